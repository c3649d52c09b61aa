/*
 * Links the game's AchievementManager to the Play Games client objects reached through the
 * AdsHandler host; sign-in, the signing-in state and callback registration are passed straight to the host.
 * While signed in, unlock and progress events from the manager are passed on by achievement id.
 * Setting a manager registers this object as its listener and, when signed in, loads the remote
 * achievement list and reconciles it with the local states on the render thread. During that pass
 * this object is unregistered, so the local changes it makes are not echoed back as new events.
 */
package org.welvidex.gsm.android;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.internal.l;

import java.util.Iterator;

import org.welvidex.gsm.achievement.AchievementListener;
import org.welvidex.gsm.achievement.AchievementManager;
import org.welvidex.gsm.achievement.AchievementState;
import org.welvidex.gsm.playback.PlaybackListener;
import org.welvidex.gsm.playback.Playable.Callback;

public final class BillingManager implements AchievementListener, PlaybackListener {

    final AdsHandler host;

    AchievementManager                achievementManager;

	public BillingManager(AdsHandler host) {
		this.host = host;
    }

	@Override
	public final boolean isSignedIn () {
		return host.isSignedIn();
    }

	@Override
	public final boolean isSigningIn () {
		return host.signingIn;
	}

	@Override
	public final void signIn () {
		host.signIn();
    }

	@Override
	public final void signOut () {
		host.signOut();
	}

	@Override
	public final void addListener (Callback callback) {
		host.addCallback(callback);
	}

	@Override
	public final void removeListener (Callback callback) {
		host.removeCallback(callback);
	}

	@Override
    public final boolean onUnlocked(org.welvidex.gsm.achievement.Achievement achievement, boolean alreadyConsumed) {
        // Returns false when signed out, so nothing is passed on; it returns true only after the
        // id has been handed to games.a.
        if (!host.isSignedIn()) return false;
        com.google.android.gms.games.a_2 games = com.google.android.gms.games.c.a(host.activity, com.google.android.gms.auth.api.signin.internal.p.a(host.activity).b());
        games.a(achievement.getId());
        return true;
    }

	@Override
    public final boolean onProgressUpdated(org.welvidex.gsm.achievement.Achievement achievement) {
        if (host.isSignedIn()) {
            com.google.android.gms.games.a_2 games = com.google.android.gms.games.c.a(host.activity, com.google.android.gms.auth.api.signin.internal.p.a(host.activity).b());
            games.a(achievement.getId(), achievement.getProgress());
        }
        // Always returns false, even when the progress was passed on while signed in.
        return false;
    }

	@Override
	public final void setAchievementManager (AchievementManager achievementManager) {
		// Detaches from the previous manager before switching, so one object never listens to two
		// managers; passing null only detaches.
		if (this.achievementManager != null) this.achievementManager.removeListener(this);
        this.achievementManager = achievementManager;
        if (this.achievementManager != null) this.achievementManager.addListener(this);

        // The sync runs only if the user is signed in when the manager is set; signing in later
        // does not trigger it from here.
        if (host.isSignedIn() && this.achievementManager != null) {
            com.google.android.gms.common.api.e client = com.google.android.gms.games.c.a(host.activity, com.google.android.gms.auth.api.signin.internal.p.a(host.activity).b());

            l.a(com.google.android.gms.games.c.g.a(client.h), com.google.android.gms.games.a_2.a).a(new com.google.android.gms.c.c() {
                @Override
                public final void a(Object result) {
                    final com.google.android.gms.games.b data = (com.google.android.gms.games.b) result;

					// Synchronize the loaded achievements on the render thread.
					Gdx.app.postRunnable(new Runnable(){

						@Override
                        public final void run() {
                            Log.i("GPGAchievements","Starting achievement sync");
                            // Removing this listener first means the setProgress and setState
                            // calls below do not reach onUnlocked or onProgressUpdated. It is
                            // registered again after the loop.
                            BillingManager.this.achievementManager.removeListener(BillingManager.this);
                            com.google.android.gms.games.a_2 games = com.google.android.gms.games.c.a(BillingManager.this.host.activity, com.google.android.gms.auth.api.signin.internal.p.a(BillingManager.this.host.activity).b());
                            for (Iterator iterator = ((com.google.android.gms.games.achievement.a_2) data.a).iterator(); iterator.hasNext();) {
                                Achievement ca = (Achievement) iterator.next();
                                String id = ca.b();
                                // Remote ids with no local match are logged and skipped; nothing
                                // is created locally.
                                org.welvidex.gsm.achievement.Achievement achievement = BillingManager.this.achievementManager.findById(id);
                                if (achievement == null) {
                                    Log.e("GPGAchievements", "G+ report an unknown achievement : " + ca.d() + " / id : " + ca.b());
                                    continue;
                                }
                                // Keep the higher progress on both sides.
                                if (ca.c() == 1) {
                                    // Progress is compared only when ca.c() is 1. With remote 3
                                    // and local 5, the local value is set to 5, and 5 is sent back
                                    // because it differs from 3. With remote 5 and local 3, only
                                    // the local value becomes 5.
                                    int progress = Math.max(ca.l(), achievement.getProgress());
                                    BillingManager.this.achievementManager.setProgress(achievement, progress);
                                    if (progress != ca.l()) games.a(achievement.getId(), progress);
                                }

                                // A k() of 0 makes the local state UNLOCKED. With 1 or 2, a
                                // locally UNLOCKED achievement has its id passed to games.a. With
                                // 1, a HIDDEN local entry becomes REVEALED, and with 2, a REVEALED
                                // local entry's id is passed to c.g.a. Any other k() value changes
                                // nothing.
                                if (ca.k() == 0) {
                                    BillingManager.this.achievementManager.setState(achievement, AchievementState.UNLOCKED);
                                } else
                                    if (ca.k() == 1) {
                                        if (achievement.getState() == AchievementState.UNLOCKED) {
                                            games.a(achievement.getId());
                                        }
                                        if (achievement.getState() == AchievementState.HIDDEN) {
                                            BillingManager.this.achievementManager.setState(achievement, AchievementState.REVEALED);
                                        }
                                    } else
                                        if (ca.k() == 2) {
                                            if (achievement.getState() == AchievementState.UNLOCKED) {
                                                games.a(achievement.getId());
                                            }
                                            if (achievement.getState() == AchievementState.REVEALED) {
                                                com.google.android.gms.games.c.g.a(games.h, achievement.getId());
                                            }
                                        }
                            }
                            ((com.google.android.gms.games.achievement.a_2) data.a).b();
                            // Registering again last restores the normal forwarding of unlock and
                            // progress events.
                            BillingManager.this.achievementManager.addListener(BillingManager.this);
                        }
                    });
                }
            });
        }
	}

}
