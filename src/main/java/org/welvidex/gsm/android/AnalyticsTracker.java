/*
 * Sends screen and event hits to an analytics tracker and applies an opt-out setting kept in
 * default shared preferences. The tracker is built lazily on first use and reused. onEvent sets
 * the &cd field and sends a hit, onScreen clears &cd only when the name matches the current one,
 * and onEventWithValues sends a hit with &ec, &ea, &el and &ev fields. onCreate and onFlag apply
 * the opt-out, while onStart and onStop forward the activity to each element of inst.b.
 */
package org.welvidex.gsm.android;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.internal.measurement.cb;

import org.welvidex.gsm.EventSink;

public final class AnalyticsTracker extends LifecycleBase implements LifecycleListener, EventSink {
	private final String trackingId;
	private com.google.android.gms.analytics.d tracker;
	private String currentScreen;
	protected final Activity activity;

	public AnalyticsTracker(Activity activity, String trackingId) {
		this.activity = activity;
		this.trackingId = trackingId;
	}

	private com.google.android.gms.analytics.d getTracker() {
		// The tracker is built only on the first call, so the settings applied here happen once
		// per AnalyticsTracker.
		if (tracker == null) {
			tracker = com.google.android.gms.analytics.a_2.a(activity).a(trackingId);
			tracker.a = false;
			tracker.a("&aip", cb.a());
		}
		return tracker;
	}

	@Override
	public final void onCreate (){
		// The stored value defaults to true when the key has never been written.
		final boolean optedOut = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("analytics.opt.out", true);
		applyOptOut(!optedOut);
	}

	@Override
	public final void onFlag (boolean enabled){
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("analytics.opt.out", !enabled).apply();
		applyOptOut(enabled);
	}

	private void applyOptOut (boolean enabled){
		com.google.android.gms.analytics.a_2.a(activity.getApplicationContext()).a(!enabled);
		if(!enabled) {
			// Any error while deleting the gaClientId file is ignored; the opt-out call above has
			// already run by then.
			try {
				activity.getApplicationContext().deleteFile("gaClientId");
			} catch (Exception ex) {
				// Ignore.
			}
		}
	}


	@Override
	public final void onStart() {
		com.google.android.gms.analytics.a_2 inst = com.google.android.gms.analytics.a_2.a(activity);
		// Skipped when inst.c is true; otherwise each element of inst.b gets the activity on start
		// and k_() on stop.
		if (!inst.c) {
			for (com.google.android.gms.analytics.a_2.a_3 lc : inst.b) {
				lc.a(activity);
			}
		}
	}

	@Override
	public final void onStop() {
		com.google.android.gms.analytics.a_2 inst = com.google.android.gms.analytics.a_2.a(activity);
		if (!inst.c) {
			for (com.google.android.gms.analytics.a_2.a_3 lc : inst.b) {
				lc.k_();
			}
		}
	}

	@Override
	public final void onEvent(String event) {
		// This is logged only: the new name replaces the previous one without the previous one
		// being ended first.
		if (currentScreen != null) Log.d("GSM-Utils", "GA-LogEnteredExited into '" + event + "' while still being in '" + currentScreen + "'");
		com.google.android.gms.analytics.d tracker = getTracker();
		tracker.a("&cd", event);
		tracker.a(new com.google.android.gms.analytics.b.c().a());
		currentScreen = event;
	}

	@Override
	public final void onScreen(String screen) {
		// A mismatch only logs and leaves the current screen and &cd in place. For example,
		// onScreen("menu") while "game" is current changes nothing.
		if (currentScreen == null || !currentScreen.equals(screen)) {
			Log.d("GSM-Utils", "GA-LogScreenExited from '" + screen + "' while in '" + currentScreen + "'");
		} else {
			currentScreen = null;
			com.google.android.gms.analytics.d t = getTracker();
			t.a("&cd", null);
		}
	}

	@Override
	public final void onEventWithValues(String category, String action, String label, Long value) {
		com.google.android.gms.analytics.d t = getTracker();
		com.google.android.gms.analytics.b.a_2 sb = new com.google.android.gms.analytics.b.a_2();
		sb.a("&ec", category);//category
		sb.a("&ea", action);   //action
		sb.a("&el", label);    //label
		sb.a("&ev", Long.toString(value));   //value (long)
		t.a(sb.a());
	}
}
