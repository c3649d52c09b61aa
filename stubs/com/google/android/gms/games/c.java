// Stand-in for Play Games' entry point (obfuscated c): a() gives the achievements client of an account, g loads and reveals achievements; each player's achievements are kept in memory by id.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class c {
    public static final Achievements g = new Achievements();
    private static final Map<String, Map<String, Achievement>> PLAYERS = new HashMap<>();

    public static a_2 a(final Context context, final String account) {
        return new a_2(account);
    }

    /** The remote achievements of an account, by id. */
    public static synchronized Map<String, Achievement> player(final String account) {
        return PLAYERS.computeIfAbsent(account, k -> new LinkedHashMap<>());
    }

    static Achievement achievement(final String account, final String id) {
        return player(account).computeIfAbsent(id, k -> new Achievement(id, id, 0, 2, 0));
    }

    public static final class Achievements {
        public com.google.android.gms.games.achievement.a_2 a(final String account) {
            return new com.google.android.gms.games.achievement.a_2(new ArrayList<>(player(account).values()));
        }

        public void a(final String account, final String id) {
            final Achievement remote = achievement(account, id);
            if (remote.state == 2) remote.state = 1;
        }
    }
}
