/*
 * Adds a way to attach an achievement manager to the sign-in contract.
 */
package org.welvidex.gsm.playback;

import org.welvidex.gsm.achievement.AchievementManager;

public interface PlaybackListener extends Playable {

    void setAchievementManager(AchievementManager achievementManager);

}
