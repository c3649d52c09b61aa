package org.welvidex.gsm.playback;

import org.welvidex.gsm.a.AchievementManager;

public interface PlaybackListener extends Playable {

    void onAchievementUpdated(AchievementManager achievementManager);

}
