package org.welvidex.gsm.android;

import android.content.Intent;

/** A {@link LifecycleListener} whose methods do nothing unless overridden. */
public abstract class LifecycleBase implements LifecycleListener {
	@Override
	public void onCreate () {
	}

	@Override
	public void onActivityResult (int requestCode, Intent intent) {
	}

	@Override
	public void onStart () {
	}

	@Override
	public void onResume () {
	}

	@Override
	public void onPause () {
	}

	@Override
	public void onStop () {
	}
}
