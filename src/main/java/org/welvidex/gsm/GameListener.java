package org.welvidex.gsm;

public interface GameListener {

	public interface ToggleListener {

		void onToggled(boolean on);

	}

	public final static class StringPair {
		public final String key, value;

		public StringPair(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public interface ItemListener {

		void onCleared();

		void onItemsLoaded(StringPair[] items);

	}

	public interface StateListener {

		void onEnter();

		void onExit();

	}

	void onReset();

	void setToggleListener(ToggleListener toggleListener);

	void setStateListener(StateListener stateListener);

	void setItemListener(ItemListener colorListener);

	/**
	 * @param on true if sounds are on, false if sounds are off
	 */
	void onSoundToggled(boolean on);

	/**
	 * @param on true if music is on, false if music is off
	 */
	void onMusicToggled(boolean on);

}
