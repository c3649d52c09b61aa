/*
 * Keeps a few game values in the libGDX Preferences store named by prefsName: lives, a last-life
 * timestamp, a lite flag and a last IAB check time. The constructor loads them once. Callers
 * change the setters or the package-visible lives field and must call save to write and flush
 * them. Loading, saving and the accessors all synchronize on the instance.
 */
package org.welvidex.loot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public final class GameSave
{
    int lives;
    private long lastLiveTime;
    private boolean lite;
    private long lastIabCheck;
    private final String prefsName;
    private final String liteValue;

    public GameSave(final String prefsName, final String liteValue)
    {
        this.prefsName = prefsName;
        this.liteValue = liteValue;
        load();
    }

    private synchronized void load()
    {
        final Preferences prefs = Gdx.app.getPreferences(prefsName);
        lives = prefs.getInteger("game.lives", 5);
        lastLiveTime = prefs.getLong("game.lastLive", 0L);
        lastIabCheck = prefs.getLong("game.lastIABCheck", 0L);
        // Any stored value other than liteValue means lite, including the missing-key default
        // "true". Only an exact match with liteValue turns lite off, and save writes that same
        // value back when lite is false.
        lite = !prefs.getString("game.lite", "true").equals(liteValue);
    }

    public final synchronized void save()
    {
        final Preferences prefs = Gdx.app.getPreferences(prefsName);
        prefs.putInteger("game.lives", lives);
        prefs.putLong("game.lastLive", lastLiveTime);
        prefs.putLong("game.lastIABCheck", lastIabCheck);
        prefs.putString("game.lite", lite ? "true" : liteValue);
        prefs.flush();
    }

    public final synchronized boolean isLite()
    {
        return lite;
    }

    public final synchronized void setLite(boolean lite)
    {
        this.lite = lite;
    }

    public final synchronized long getLastIabCheck()
    {
        return lastIabCheck;
    }

    public final synchronized void setLastIabCheck(long lastIabCheck)
    {
        this.lastIabCheck = lastIabCheck;
    }
}
