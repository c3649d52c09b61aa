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

	void setItemListener(ItemListener itemListener);

	/**
	 * @param on true if ads may be personalised, false if they may not
	 */
	void onSoundToggled(boolean on);

	/**
	 * @param on true if ads are shown (the lite version), false if they are not
	 */
	void onMusicToggled(boolean on);

}
