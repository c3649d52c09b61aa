/*
 * Callbacks that GsmAndroidApplication invokes, in registration order, after its own matching
 * activity lifecycle methods.
 */
package org.welvidex.gsm.android;

import android.content.Intent;

public interface LifecycleListener {
	public void onCreate ();

	public void onActivityResult (int requestCode, Intent intent);

	public void onStart ();

	public void onResume ();

	public void onPause ();

	public void onStop ();
}
