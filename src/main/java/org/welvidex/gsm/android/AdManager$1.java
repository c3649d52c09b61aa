/*
 * A consent-update listener for an AdManager. On success it stamps the manager's lastConsentTime,
 * logs the boolean from ConsentInformation's d() and passes that boolean to the ToggleListener. On
 * failure it only logs the error, so the ToggleListener is not called.
 */
package org.welvidex.gsm.android;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;

import org.welvidex.gsm.GameListener.ToggleListener;

public final class AdManager$1 implements ConsentInfoUpdateListener {

	final AdManager manager;

	final ToggleListener listener;

	public AdManager$1(AdManager manager, ToggleListener listener) {
		this.manager = manager;
		this.listener = listener;
	}
	@Override
	public final void a() {
		manager.lastConsentTime = TimeUtils.millis();
		Gdx.app.log("AdMobService", "Consent update location is in EEA or unknown: " + ConsentInformation.a(manager.context).d());
		listener.onToggled(ConsentInformation.a(manager.context).d());
	}

	@Override
	public final void a(String param) {
		Gdx.app.error("AdMobService", "Consent update error: " + param);
	}
}
