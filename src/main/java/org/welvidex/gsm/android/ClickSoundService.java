/*
 * A SoundManager that plays the platform's standard click effect on the libGDX view, through the
 * UI thread, when no click sound is loaded and sound is enabled. In every other case it defers to
 * the superclass's playClick.
 */
package org.welvidex.gsm.android;

import android.app.Activity;
import android.view.SoundEffectConstants;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.welvidex.gsm.SoundManager;

public final class ClickSoundService extends SoundManager{

    public ClickSoundService() {
        super(null);
    }

    @Override
    public final void playClick() {

        if (clickSound == null && soundEnabled) {
            final View view = ((AndroidGraphics) Gdx.graphics).getView();
            // Only an Activity context can run the effect on its UI thread; with any other context
            // the click is skipped without a sound.
            if (view.getContext() instanceof Activity) {
                Activity activity = (Activity) view.getContext();
                activity.runOnUiThread(clickRunnable);
            }
        } else {
            super.playClick();
        }
    }

    private Runnable clickRunnable = new Runnable() {

        @Override
        public void run() {
            final View v = ((AndroidGraphics) Gdx.graphics).getView();
            v.playSoundEffect(SoundEffectConstants.CLICK);
        }
    };
}
