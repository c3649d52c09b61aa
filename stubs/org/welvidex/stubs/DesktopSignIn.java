// Stand-in for the game service sign-in on the desktop: a signed-in flag, no account, no callback.
package org.welvidex.stubs;

import com.badlogic.gdx.Gdx;
import org.welvidex.gsm.achievement.AchievementManager;
import org.welvidex.gsm.playback.PlaybackListener;

public final class DesktopSignIn implements PlaybackListener {
    private boolean signedIn;

    @Override
    public boolean isSignedIn() {
        return signedIn;
    }

    @Override
    public boolean isSigningIn() {
        return false;
    }

    @Override
    public void signIn() {
        signedIn = true;
    }

    @Override
    public void signOut() {
        signedIn = false;
    }

    @Override
    public void addListener(final Callback listener) {
    }

    @Override
    public void removeListener(final Callback listener) {
    }

    @Override
    public void setAchievementManager(final AchievementManager achievementManager) {
        Gdx.app.log("SignIn", "achievements attached");
    }
}
