// Stand-in for the ad and consent services on the desktop: consent location unknown, no interstitial, no provider list.
package org.welvidex.stubs;

import com.badlogic.gdx.Gdx;
import org.welvidex.gsm.GameListener;

public final class DesktopAds implements GameListener {

    @Override
    public void onReset() {
        Gdx.app.log("Ads", "interstitial requested");
    }

    @Override
    public void setToggleListener(final ToggleListener toggleListener) {
        toggleListener.onToggled(true);
    }

    @Override
    public void setStateListener(final StateListener stateListener) {
        stateListener.onExit();
    }

    @Override
    public void setItemListener(final ItemListener itemListener) {
        itemListener.onCleared();
    }

    @Override
    public void onSoundToggled(final boolean on) {
        Gdx.app.log("Ads", "personalised " + on);
    }

    @Override
    public void onMusicToggled(final boolean on) {
        Gdx.app.log("Ads", "enabled " + on);
    }
}
