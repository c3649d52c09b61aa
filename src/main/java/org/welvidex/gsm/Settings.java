/*
 * Holds the sound and music on/off flags and volumes, read from a named libGDX Preferences store
 * when the object is built and written back only when save() is called. Each setter changes the
 * in-memory value and passes the new value to the listener list when that list exists. Setters do
 * not persist anything themselves. When a key is missing, the flag falls back to true and the
 * volume falls back to 0.5.
 */
package org.welvidex.gsm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;

/**
 * Game settings.
 */
public final class Settings {
    /**
     * Name of the Preferences store that both load() and save() use, so both read and write the
     * same keys.
     */
    private final String prefsName;
    /**
     * May be null, so every method that notifies listeners checks it before looping.
     */
    private Array<SettingsListener> listeners;
	private boolean musicEnabled, soundEnabled;
	private float musicVolume, soundVolume;
    /**
     * Fallbacks that load() uses when a volume key is absent.
     */
    private float defaultSoundVolume, defaultMusicVolume;

    private Settings(String prefsName) {
        this.prefsName = prefsName;
        // These defaults must be set before load() runs, because load() uses them as fallbacks; if
        // they were set after, a store with no volume keys would yield 0 instead of 0.5.
        this.defaultMusicVolume = .5f;
        this.defaultSoundVolume = .5f;
		load();
    }

    /**
     * The byte argument is never read; this constructor only delegates to the private one.
     */
    public Settings(String prefsName, byte ignored) {
        this(prefsName);
    }

	/**
	 * Reads all four values, taking true for missing flags and the defaults for missing volumes,
	 * then sends each value to every listener, if a list exists, so listeners start in step with
	 * the stored state.
	 */
	private void load() {
		Preferences prefs = Gdx.app.getPreferences(prefsName);
		soundEnabled = prefs.getBoolean("sound.enabled", true);
		musicEnabled = prefs.getBoolean("music.enabled", true);
		soundVolume = prefs.getFloat("sound.volume", defaultSoundVolume);
		musicVolume = prefs.getFloat("music.volume", defaultMusicVolume);
        if (listeners != null)
            for (int i = 0; i < listeners.size; i++) {
                Settings.SettingsListener listener = listeners.get(i);
                listener.onMusicVolumeChanged(musicVolume);
                listener.onSoundVolumeChanged(soundVolume);
                listener.onMusicEnabledChanged(musicEnabled);
                listener.onSoundEnabledChanged(soundEnabled);
            }
    }

	/**
	 * Writes the in-memory values under the same keys that load() reads; flush() commits them, so
	 * changes made through the setters are lost on restart unless this is called.
	 */
	public final void save() {
		Preferences prefs = Gdx.app.getPreferences(prefsName);
		prefs.putBoolean("sound.enabled", soundEnabled);
		prefs.putFloat("sound.volume", soundVolume);
		prefs.putBoolean("music.enabled", musicEnabled);
		prefs.putFloat("music.volume", musicVolume);
		prefs.flush();
	}

    public final float getSoundVolume() {
        return soundVolume;
    }

    /**
     * No range check is done: the value is stored and forwarded as given, so 1.5f stays 1.5f.
     */
    public final void setSoundVolume(float soundVolume) {
        this.soundVolume = soundVolume;
        if (listeners != null)
            for (int i = 0; i < listeners.size; i++) {
                listeners.get(i).onSoundVolumeChanged(soundVolume);
            }
    }

    public final float getMusicVolume() {
        return musicVolume;
    }

    public final void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
        if (listeners != null)
            for (int i = 0; i < listeners.size; i++) {
                listeners.get(i).onMusicVolumeChanged(musicVolume);
            }
    }

    public final boolean isSoundEnabled() {
        return soundEnabled;
    }

    public final void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        if (listeners != null)
            for (int i = 0; i < listeners.size; i++) {
                listeners.get(i).onSoundEnabledChanged(soundEnabled);
            }
    }

    public final boolean isMusicEnabled() {
        return musicEnabled;
    }

    public final void setMusicEnabled(boolean musicEnabled) {
        this.musicEnabled = musicEnabled;
        if (listeners != null)
            for (int i = 0; i < listeners.size; i++) {
                listeners.get(i).onMusicEnabledChanged(musicEnabled);
            }
    }

    /**
     * Listener for changes in the settings.
     */
    public interface SettingsListener {
        /**
         * Notification callback received when music volume has changed
         */
        void onMusicVolumeChanged(float volume);

        /**
         * Notification callback received when music enablement has changed
         */
        void onMusicEnabledChanged(boolean enabled);

        /**
         * Notification callback received when sound enablement has changed
         */
        void onSoundEnabledChanged(boolean enabled);

        /**
         * Notification callback received when the sound volume has changed
         */
        void onSoundVolumeChanged(float volume);
    }
}
