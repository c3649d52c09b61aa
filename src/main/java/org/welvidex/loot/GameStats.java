/*
 * Holds play statistics and privacy choices in memory and mirrors them to a libGDX Preferences
 * store named at construction. The constructor loads every value, package code reads and changes
 * the fields directly, and save writes them all back and flushes.
 */
package org.welvidex.loot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public final class GameStats {

    public static final class Level {
        public static final int level1 = 1;
        public static final int level2 = 2;
        public static final int level3 = 3;
        public static final int level4 = 4;
        public static final int level5 = 5;
        public static final int level6 = 6;

        private static final int[] levels = {
                level1,
                level2,
                level3,
                level4,
                level5,
                level6
        };

        protected Level() {
        }
    }

    private final String prefsName;

    float totalTime;

    int gamesPlayed;

    int aiVictories;

    int levelsWonAgainstAi;

    int winsAgainstAi;

    float fastestWinAgainstAi;

    boolean privacyProcessed;

    boolean targetedAds;

    Listener listener;

    public GameStats(String name) {
        this.prefsName = name;
        load();
    }

    private synchronized void load() {
        // Keys missing from the store fall back to 0 or false, so a first run starts with zeroed
        // statistics.
        Preferences prefs = Gdx.app.getPreferences(prefsName);
        totalTime = prefs.getFloat("game.time", 0);
        gamesPlayed = prefs.getInteger("game.played", 0);
        aiVictories = prefs.getInteger("game.aiVictories", 0);
        levelsWonAgainstAi = prefs.getInteger("game.levelWonAgainstAi", 0);
        winsAgainstAi = prefs.getInteger("game.nWonAgainstAi", 0);
        fastestWinAgainstAi = prefs.getFloat("game.fastestWinAgainstAi", 0);
        privacyProcessed = prefs.getBoolean("privacy.processed", false);
        targetedAds = prefs.getBoolean("targeted.ads", false);
    }

    /**
     * Synchronized like load, so a save never interleaves with a load on the same object; the keys
     * must stay identical to those in load or the values will not be read back.
     */
    public synchronized void save() {
        Preferences prefs = Gdx.app.getPreferences(prefsName);
        prefs.putFloat("game.time", totalTime);
        prefs.putInteger("game.played", gamesPlayed);
        prefs.putInteger("game.aiVictories", aiVictories);
        prefs.putInteger("game.levelWonAgainstAi", levelsWonAgainstAi);
        prefs.putInteger("game.nWonAgainstAi", winsAgainstAi);
        prefs.putFloat("game.fastestWinAgainstAi", fastestWinAgainstAi);
        prefs.putBoolean("privacy.processed", privacyProcessed);
        prefs.putBoolean("targeted.ads", targetedAds);
        // Without flush the put calls are not guaranteed to reach storage.
        prefs.flush();
    }

    public void setTime(float seconds) {
        // Replaces the accumulated total rather than adding to it.
        totalTime = seconds;
    }

    public interface Listener {
    }
}
