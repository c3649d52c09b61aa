/*
 * An Android activity base that keeps an ordered list of LifecycleListener objects. After each
 * framework lifecycle callback has gone through the superclass, it calls the matching method on
 * every registered listener in insertion order. A listener must be added before onCreate runs to
 * see the creation event, because past events are never replayed to later additions. It also
 * creates a ClickSoundService with the activity and logs activity and permission results under the
 * tag given to the constructor.
 */
package org.welvidex.gsm.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.utils.Array;

/** Android application that forwards the activity life-cycle events to its registered {@link LifecycleListener}s. */
public class GsmAndroidApplication extends AndroidApplication {
	public final String				logTag;
	/**
	 * Order of registration is order of notification, and the same listener added twice is called
	 * twice.
	 */
	final Array<LifecycleListener>	listeners;

	protected ClickSoundService soundService;
	
	public GsmAndroidApplication (String logTag) {
		this.logTag = logTag;
		listeners = new Array<LifecycleListener>();
		soundService = new ClickSoundService();
	}

	/** Adds and returns the passed in listener */
	public final <T extends LifecycleListener> T addListener (T listener) {
		listeners.add(listener);
		return listener;
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		// requestWindowFeature throws once content has been set, so that failure is only logged
		// and creation goes on without the feature.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception ex) {
			Log.i("AndroidApplication", "Content already displayed, cannot request FEATURE_NO_TITLE", ex);
		}

		// Listeners are notified only after super.onCreate returns, so they see the activity as
		// the superclass left it.
		super.onCreate(savedInstanceState);

		// The size is read once, so a listener added during this loop is not called until the next
		// event.
		int s = listeners.size;
		for (int i = 0; i < s; i++) {
			listeners.get(i).onCreate();
		}
	}

	@Override
	public void onStart () {
		super.onStart();
		int s = listeners.size;
		for (int i = 0; i < s; i++) {
			listeners.get(i).onStart();
		}
	}

	@Override
	public void onPause () {
		super.onPause();
		int s = listeners.size;
		for (int i = 0; i < s; i++) {
			listeners.get(i).onPause();
		}
	}

	@Override
	public void onResume () {
		super.onResume();
		int s = listeners.size;
		for (int i = 0; i < s; i++) {
			listeners.get(i).onResume();
		}
	}

	@Override
	public void onStop () {
		super.onStop();
		int s = listeners.size;
		for (int i = 0; i < s; i++) {
			listeners.get(i).onStop();
		}
	}

	@Override
	public void onActivityResult (int request, int response, Intent data) {
        Log.d(logTag, "onActivityResult(" + request + "," + response + "," + data + ")");
		super.onActivityResult(request, response, data);
		int s = listeners.size;
		for (int i = 0; i < s; i++) {
			// The response code is not forwarded; listeners get only the request code and the
			// result Intent.
			listeners.get(i).onActivityResult(request, data);
		}
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        Log.d(logTag, "onRequestPermissionsResult(" + requestCode + "," + permissions + "," + grantResults + ")");
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		int s = listeners.size;
		for (int i = 0; i < s; i++) {
			// Listeners are not notified of permission results.
			listeners.get(i);
		}
	}
}
