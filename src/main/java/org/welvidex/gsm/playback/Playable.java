/*
 * Sign-in contract: callers query the state, ask to sign in or out, and register callbacks that
 * hear about changes.
 */
package org.welvidex.gsm.playback;

public interface Playable {
    boolean isSignedIn();

    boolean isSigningIn();

    void signIn();

    void signOut();

    void addListener(Callback listener);

    void removeListener(Callback listener);

    interface Callback {
        void onSignInChanged();
    }
}
