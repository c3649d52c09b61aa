package org.welvidex.gsm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/**
 * Manages sounds and music in a game.
 */
public class SoundManager implements Settings.SettingsListener {
	private final String tag = "SoundManager";
	private AssetManager assets;
	/**
	 * the click sound
	 */
	protected Sound clickSound;
	protected boolean soundEnabled;
	private float soundVolume;
	private String musicPath;
	private boolean musicEnabled;
	public float musicVolume;
    public Music music;

	public SoundManager(AssetManager assets) {
		this.assets = assets;
		soundEnabled = true;
        soundVolume = 0f;
		musicEnabled = true;
        musicVolume = 0f;
	}

	/**
	 * Sets the click {@link Sound} object to be used. Should be called before
	 * {@link #playClick()}.
	 *
	 * @param path the path of the desired click sound
	 */
	public final void setClickSound(String path) {
		Gdx.app.debug(tag, "Click sound defined to : " + path);
		this.clickSound = assets.get(path, Sound.class);
	}

	/**
	 * Plays the click sound.
	 */
	public void playClick() {
		if (clickSound != null && soundEnabled) {
			Gdx.app.debug(tag, "Playing click sound");
			clickSound.play(soundVolume);
		}
	}

	/**
	 * Plays a sound specified by the given path.
	 *
	 * @param path the path of the sound to be played
	 */
	public final void playSound(String path) {
		if (soundEnabled) {
			Gdx.app.debug(tag, "Playing sound : " + path);
			Sound s = assets.get(path, Sound.class);
			s.play(soundVolume);
		}
	}

	/**
	 * Sets the background {@link Music} object to be used. Replays the music if it is
	 * different.
	 *
	 * @param path the path of the desired soundtrack.
	 */
	public final void setMusic(String path) {
		if (path.equals(this.musicPath)) {
			return;
		}
		if (music != null) {
			music.stop();
			assets.unload(this.musicPath);
			music = null;
			musicPath = null;
		}
		this.musicPath = path;

		if (musicEnabled) {
			loadAndPlayMusic();
		}
	}

	/**
	 * Creates the soundtrack.
	 */
	private void loadAndPlayMusic() {
		Gdx.app.debug(tag, "Loading and playing music : " + musicPath);
		assets.load(musicPath, Music.class);
		assets.finishLoading();
		music = assets.get(musicPath, Music.class);
		music.setVolume(musicVolume);
		music.setLooping(true);
		music.play();
	}

	/**
	 * Update internal music enablement state
	 *
	 * @param musicEnabled true if music is enabled
	 */
	@Override
	public final void onMusicEnabledChanged(boolean musicEnabled) {
		if (this.musicEnabled == musicEnabled) return;
		this.musicEnabled = musicEnabled;
		if (musicEnabled && musicPath != null) {
			if (music == null) {
				loadAndPlayMusic();
			} else {
				music.play();
			}
		}
		if (!musicEnabled && music != null) {
			music.pause();
		}
	}

	/**
	 * Notification callback received when music volume has changed
	 */
	@Override
	public final void onMusicVolumeChanged(float volume) {
		if (this.musicVolume==volume) return;
		musicVolume = volume;
		if (music!=null)
			music.setVolume(musicVolume);
	}

	/**
	 * Notification callback received when sound enablement has changed
	 */
	@Override
	public final void onSoundEnabledChanged(boolean enabled) {
		this.soundEnabled = enabled;
	}

	/**
	 * Notification callback received when the sound volume has changed
	 */
	@Override
	public final void onSoundVolumeChanged(float volume) {
		this.soundVolume=volume;
	}
}
