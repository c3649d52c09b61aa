// Stand-in for Play Games' achievement (obfuscated members): b() id, c() type (1 = with steps), d() name, k() state (0 unlocked, 1 revealed, 2 hidden), l() steps.
package com.google.android.gms.games.achievement;

public final class Achievement {
    public final String id;
    public final String name;
    public final int type;
    public int state;
    public int steps;

    public Achievement(final String id, final String name, final int type, final int state, final int steps) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.state = state;
        this.steps = steps;
    }

    public String b() {
        return id;
    }

    public int c() {
        return type;
    }

    public String d() {
        return name;
    }

    public int k() {
        return state;
    }

    public int l() {
        return steps;
    }
}
