// Stand-in for Play Games' achievements client (obfuscated a_2): unlocks and steps reach the account's achievements by id; a is the converter of a load into its result.
package com.google.android.gms.games;

import java.util.function.Function;

public final class a_2 extends com.google.android.gms.common.api.e {
    public static final Function<com.google.android.gms.games.achievement.a_2, b> a = b::new;

    a_2(final String account) {
        super(account);
    }

    public void a(final String id) {
        c.achievement(h, id).state = 0;
    }

    public void a(final String id, final int steps) {
        c.achievement(h, id).steps = steps;
    }
}
