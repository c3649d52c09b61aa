// Stand-in for the analytics service on the desktop: it logs each call.
package org.welvidex.stubs;

import com.badlogic.gdx.Gdx;
import org.welvidex.gsm.EventSink;

public final class DesktopAnalytics implements EventSink {

    @Override
    public void onEvent(final String event) {
        Gdx.app.log("Analytics", "event " + event);
    }

    @Override
    public void onEventWithValues(final String category, final String action, final String label, final Long value) {
        Gdx.app.log("Analytics", "event " + category + " / " + action + " / " + label + " / " + value);
    }

    @Override
    public void onScreen(final String screenName) {
        Gdx.app.log("Analytics", "screen " + screenName);
    }

    @Override
    public void onFlag(final boolean on) {
        Gdx.app.log("Analytics", "enabled " + on);
    }
}
