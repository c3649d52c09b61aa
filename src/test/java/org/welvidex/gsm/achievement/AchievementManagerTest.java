/*
 * Exercises AchievementManager against libGDX preferences from the headless application. It checks
 * progress events, one unlock event passed through two listeners, and queries on unlocked
 * achievements. It then reloads the stored states into fresh Achievement objects by building a
 * second manager over the same preferences name.
 */
package org.welvidex.gsm.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;

import org.junit.BeforeClass;
import org.junit.Test;
import org.welvidex.GdxTest;

public class AchievementManagerTest {
    private static final String PREFS = "org.welvidex.gsm.test.achievements";

    @BeforeClass
    public static void app() {
        GdxTest.headless();
    }

    private static Achievement[] achievements() {
        // The last argument is 3 for the achievement whose progress is tested and 0 for the one
        // that rejects addProgress further down.
        return new Achievement[] {new Achievement("first", "d1", "i1", "id1", 0), new Achievement("three", "d3", "i3", "id3", 3)};
    }

    @Test
    public void progressUnlocksOnceAndStatesPersist() {
        final Preferences prefs = Gdx.app.getPreferences(PREFS);
        // Cleared and flushed first so the manager built below starts without states saved by an
        // earlier run.
        prefs.clear();
        prefs.flush();
        final Achievement[] a = achievements();
        final AchievementManager manager = new AchievementManager(PREFS, a);
        assertEquals(AchievementState.REVEALED, a[1].getState());
        final Array<String> events = new Array<>();
        manager.addListener(new AchievementListener() {
            @Override
            public boolean onUnlocked(Achievement achievement, boolean alreadyConsumed) {
                events.add("unlocked " + achievement.getId() + " " + alreadyConsumed);
                // Returning true here is what the second listener then receives as
                // alreadyConsumed, which gives the expected "second true" entry.
                return true;
            }

            @Override
            public boolean onProgressUpdated(Achievement achievement) {
                events.add("progress " + achievement.getProgress());
                return false;
            }
        });
        manager.addListener(new AchievementListener() {
            @Override
            public boolean onUnlocked(Achievement achievement, boolean alreadyConsumed) {
                events.add("second " + alreadyConsumed);
                return false;
            }

            @Override
            public boolean onProgressUpdated(Achievement achievement) {
                return false;
            }
        });

        manager.incrementProgress(a[1]);
        // Setting progress to the value it already holds adds no event, so the list holds only
        // progress 1 and progress 6.
        manager.setProgress(a[1], 1);
        assertEquals(AchievementState.REVEALED, a[1].getState());
        manager.addProgress(a[1], 5);
        manager.setState(a[1], AchievementState.UNLOCKED);
        // Progress 6 exceeds the 3 given to this achievement, and the state is then set to
        // UNLOCKED as well, yet only one unlock reaches the listeners.
        assertEquals("[progress 1, progress 6, unlocked id3 false, second true]", events.toString());
        manager.setState(a[0], AchievementState.HIDDEN);
        assertEquals(1, manager.getUnlockedCount());
        assertSame(a[1], manager.getUnlockedAchievements().first());
        assertSame(a[1], manager.findById("id3"));
        assertNull(manager.findById("none"));
        try {
            manager.addProgress(a[0], 1);
            throw new AssertionError("progress on an achievement without progress");
        } catch (RuntimeException expected) {
            assertEquals(AchievementState.HIDDEN, a[0].getState());
        }

        final Achievement[] loaded = achievements();
        // The new manager is not kept; its constructor is what loads the stored states and
        // progress into the loaded objects.
        new AchievementManager(PREFS, loaded);
        assertEquals(AchievementState.HIDDEN, loaded[0].getState());
        assertEquals(AchievementState.UNLOCKED, loaded[1].getState());
        assertEquals(6, loaded[1].getProgress());
    }
}
