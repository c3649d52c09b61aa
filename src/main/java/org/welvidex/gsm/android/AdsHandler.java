/*
 * The sign-in helper behind BillingManager. signIn() starts the sign-in activity and sets signingIn
 * until its result comes back through onActivityResult; the account it returns is kept by the
 * sign-in store. Every change of the sign-in state is told to the callbacks.
 */
package org.welvidex.gsm.android;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.utils.Array;
import com.google.android.gms.auth.api.signin.internal.p;

import org.welvidex.gsm.playback.Playable.Callback;

public final class AdsHandler extends LifecycleBase {
	public static final String SIGN_IN = "org.welvidex.gsm.android.SIGN_IN";
	public static final String ACCOUNT = "account";
	static final int RC_SIGN_IN = 9001;
	public final Activity activity;
	/** True while a sign-in is under way. */
	public boolean signingIn;
	private final Array<Callback> callbacks = new Array<Callback>();

	public AdsHandler (Activity activity) {
		this.activity = activity;
	}

	public final boolean isSignedIn () {
		return p.a(activity).b() != null;
	}

	public final void signIn () {
		signingIn = true;
		notifyCallbacks();
		activity.startActivityForResult(new Intent(SIGN_IN), RC_SIGN_IN);
	}

	public final void signOut () {
		p.a(activity).set(null);
		notifyCallbacks();
	}

	@Override
	public final void onActivityResult (int requestCode, Intent intent) {
		if (requestCode != RC_SIGN_IN) return;
		signingIn = false;
		if (intent != null && intent.getStringExtra(ACCOUNT) != null) p.a(activity).set(intent.getStringExtra(ACCOUNT));
		notifyCallbacks();
	}

	public final void addCallback (Callback callback) {
		callbacks.add(callback);
	}

	public final void removeCallback (Callback callback) {
		callbacks.removeValue(callback, true);
	}

	private void notifyCallbacks () {
		for (Callback callback : callbacks)
			callback.onSignInChanged();
	}
}
