/*
 * Builds a two-row settings table of music and sound controls bound to a Settings object. Each row
 * has an icon toggle and a 0–1 volume slider. Every interaction follows the same order: update
 * Settings, notify the SettingsListener, persist with save. Toggles also swap their icon to match
 * the new state.
 */
package org.welvidex.loot;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.welvidex.gsm.Settings;

public final class SettingsPanel {

	public static Table create(final Settings settings, final Skin skin, final Settings.SettingsListener listener) {
		final TextureAtlas atlas = skin.getAtlas();
		final Table settingsTable = new Table(skin);

		final ImageCheckBox musicControl = new ImageCheckBox(atlas, settings.isMusicEnabled() ? "icon-music" : "icon-no-music");
		final ImageCheckBox soundControl = new ImageCheckBox(atlas, settings.isSoundEnabled() ? "icon-sound" : "icon-no-sound");
		// Sliders cover 0 to 1 in steps of 0.01, so a volume is one of 101 values.
		final Slider musicSlider = new Slider(0f, 1f, .01f, false, skin);
		final Slider soundSlider = new Slider(0f, 1f, .01f, false, skin);
		// Initial values are set before any listener is attached, so building the panel neither
		// notifies the listener nor saves.
		musicSlider.setValue(settings.getMusicVolume());
		soundSlider.setValue(settings.getSoundVolume());

		settingsTable.add(musicControl).pad(5).center();
		settingsTable.add(musicSlider).pad(5).expandX();
		settingsTable.row();
		settingsTable.add(soundControl).pad(5).center();
		settingsTable.add(soundSlider).pad(5).expandX();

		musicControl.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, float x, float y) {
				// The new state is the negation of what Settings currently holds, not the widget's
				// own state. The icon is swapped last, once the change is saved.
				final boolean musicEnabled = !settings.isMusicEnabled();
				settings.setMusicEnabled(musicEnabled);
				listener.onMusicEnabledChanged(musicEnabled);
				settings.save();
				musicControl.setRegions(atlas, musicEnabled ? "icon-music" : "icon-no-music");
			}
		});
		soundControl.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, float x, float y) {
				final boolean soundEnabled = !settings.isSoundEnabled();
				settings.setSoundEnabled(soundEnabled);
				listener.onSoundEnabledChanged(soundEnabled);
				settings.save();
				soundControl.setRegions(atlas, soundEnabled ? "icon-sound" : "icon-no-sound");
			}
		});
		musicSlider.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				// Runs on every slider change, including each step of a drag, so save is called
				// repeatedly while dragging. The listener receives the volume read back from
				// Settings rather than the raw slider value.
				settings.setMusicVolume(musicSlider.getValue());
				listener.onMusicVolumeChanged(settings.getMusicVolume());
				settings.save();
			}
		});
		soundSlider.addListener(new ChangeListener() {
			@Override
			public void changed(final ChangeEvent event, final Actor actor) {
				settings.setSoundVolume(soundSlider.getValue());
				listener.onSoundVolumeChanged(settings.getSoundVolume());
				settings.save();
			}
		});

		return settingsTable;
	}
}
