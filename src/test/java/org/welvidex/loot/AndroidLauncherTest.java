/*
 * Drives AndroidLauncher under Robolectric and checks what reaches its listeners and services. The
 * checks cover lifecycle calls in order, banner visibility and ad requests, the consent provider
 * list, interstitial enter and exit, analytics hits and opt-out, sign-in with achievement syncing,
 * and the click sound effect. frame idles the main looper, then runs and clears the runnables
 * queued on the launcher, and tests call it after actions whose effects are posted. Each listener
 * writes into heard, which is compared whole so that order counts.
 */
package org.welvidex.loot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SoundEffectConstants;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c;
import com.google.android.gms.ads.f;
import com.google.android.gms.analytics.a_2;
import com.google.android.gms.games.achievement.Achievement;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.welvidex.gsm.GameListener;
import org.welvidex.gsm.achievement.AchievementManager;
import org.welvidex.gsm.achievement.AchievementState;
import org.welvidex.gsm.android.AdsHandler;
import org.welvidex.gsm.android.ClickSoundService;
import org.welvidex.gsm.android.LifecycleBase;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    /**
     * Shared by all listeners of a test so the whole order of events can be compared at once;
     * JUnit makes a new instance, and so an empty list, for each test.
     */
    private final List<Object> heard = new ArrayList<>();

    private static AndroidLauncher launch() {
        // setup runs the activity through creation, start and resume.
        return Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    }

    /** Runs the main looper's tasks, then what was posted to the render thread. */
    private static void frame(final AndroidLauncher launcher) {
        // The runnables are run here on the test thread once the main looper is idle, and cleared
        // so none runs twice.
        shadowOf(Looper.getMainLooper()).idle();
        for (final Runnable r : launcher.getRunnables()) r.run();
        launcher.getRunnables().clear();
    }

    private final GameListener.StateListener states = new GameListener.StateListener() {
        @Override public void onEnter() { heard.add("enter"); }
        @Override public void onExit() { heard.add("exit"); }
    };

    @Test
    public void lifeCycleReachesEachListenerInOrder() {
        // Built without setup so the listeners below are in place before onCreate, which the
        // expected list starts with.
        final ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class);
        final AndroidLauncher launcher = controller.get();
        launcher.addListener(new LifecycleBase() {
            @Override public void onCreate() { heard.add("create"); }
            @Override public void onStart() { heard.add("start"); }
            @Override public void onResume() { heard.add("resume"); }
            @Override public void onPause() { heard.add("pause"); }
            @Override public void onStop() { heard.add("stop"); }
        });
        // Also registered before setup, so its two callbacks put "analytics start" and "analytics
        // stop" into heard alongside the lifecycle entries.
        a_2.a(launcher.getApplication()).b.add(new a_2.a_3() {
            @Override public void a(final Activity activity) { heard.add("analytics start"); }
            @Override public void k_() { heard.add("analytics stop"); }
        });
        controller.setup();
        final AdView banner = launcher.findViewById(R.id.adViewId);
        // Recorded after setup and again after pause, giving false then true.
        heard.add("banner paused " + banner.paused);
        assertTrue(Gdx.app == launcher && Gdx.files != null && Gdx.audio != null && Gdx.input != null);
        assertTrue(Gdx.files.internal("levels.lvl").readString().contains("level1.tmx"));
        assertTrue(a_2.a(launcher).optOut);
        assertFalse(ConsentInformation.a(launcher).testDevices.isEmpty());
        controller.pause();
        heard.add("banner paused " + banner.paused);
        controller.stop().destroy();
        // "analytics start" comes between start and resume and "analytics stop" after stop;
        // destroy adds nothing because this listener overrides no onDestroy.
        assertEquals(List.of("create", "start", "analytics start", "resume", "banner paused false", "pause", "banner paused true", "stop",
                "analytics stop"), heard);
    }

    @Test
    public void liteBannerShowsAndHides() {
        final AndroidLauncher launcher = launch();
        final AdView banner = launcher.findViewById(R.id.adViewId);
        // The banner starts hidden; onMusicToggled(true) shows it and loads one request, and false
        // hides it again without loading another.
        assertEquals(View.GONE, banner.getVisibility());
        launcher.adManager.onMusicToggled(true);
        frame(launcher);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.loaded.size());
        launcher.adManager.onMusicToggled(false);
        frame(launcher);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(1, banner.loaded.size());
    }

    @Test
    public void personalisationRebuildsTheRequest() {
        final AndroidLauncher launcher = launch();
        final AdView banner = launcher.findViewById(R.id.adViewId);
        launcher.adManager.onMusicToggled(true);
        frame(launcher);
        final c first = banner.loaded.get(0);
        // The first request carries AdMobAdapter extras with "npa" set to "1"; after
        // onSoundToggled(true) a new request is built without those extras but with the same test
        // devices.
        assertEquals("1", first.extras.get(AdMobAdapter.class).getString("npa"));
        launcher.adManager.onSoundToggled(true);
        frame(launcher);
        final c second = banner.loaded.get(1);
        assertNotSame(first, second);
        assertFalse(second.extras.containsKey(AdMobAdapter.class));
        assertEquals(first.testDevices, second.testDevices);
    }

    @Test
    public void providersSortedAndCachedForAMinute() {
        final AndroidLauncher launcher = launch();
        final ConsentInformation consent = ConsentInformation.a(launcher);
        final GameListener.ItemListener items = new GameListener.ItemListener() {
            @Override public void onCleared() { heard.add("cleared"); }
            @Override public void onItemsLoaded(final GameListener.StringPair[] pairs) {
                for (final GameListener.StringPair p : pairs) heard.add(p.key + " " + p.value);
            }
        };
        // With error set, the first setItemListener reports only onCleared.
        consent.error = "offline";
        launcher.adManager.setItemListener(items);
        consent.error = null;
        consent.providers.add(new AdProvider("beta", "b.html"));
        consent.providers.add(new AdProvider("Alpha", "a.html"));
        consent.providers.add(new AdProvider("Gamma", "g.html"));
        // Three providers come back sorted ignoring case as Alpha, beta, Gamma, where a plain
        // string sort would put Gamma before beta.
        launcher.adManager.setItemListener(items);
        consent.providers.clear();
        // The providers are now empty, yet this third call adds nothing to heard and makes no
        // request, leaving updates at two.
        launcher.adManager.setItemListener(items);
        assertEquals(List.of("cleared", "Alpha a.html", "beta b.html", "Gamma g.html"), heard);
        assertEquals(2, consent.updates.size());
        assertEquals("loot-publisher", consent.updates.get(1)[0]);
    }

    @Test
    public void interstitialEntersAndExits() {
        final AndroidLauncher launcher = launch();
        launcher.adManager.setStateListener(states);
        // Setting the state listener reports exit at once; after onReset, setting it again reports
        // enter, and closing f.shown reports exit.
        frame(launcher);
        assertEquals(List.of("exit"), heard);
        launcher.adManager.onReset();
        frame(launcher);
        launcher.adManager.setStateListener(states);
        frame(launcher);
        assertEquals(List.of("exit", "enter"), heard);
        f.shown.close();
        frame(launcher);
        assertEquals(List.of("exit", "enter", "exit"), heard);
    }

    @Test
    public void consentAnswerReachesToggleListener() {
        final AndroidLauncher launcher = launch();
        ConsentInformation.a(launcher).inEeaOrUnknown = false;
        // Each setToggleListener passes on the inEeaOrUnknown value current at that call: false,
        // then true.
        launcher.adManager.setToggleListener(heard::add);
        ConsentInformation.a(launcher).inEeaOrUnknown = true;
        launcher.adManager.setToggleListener(heard::add);
        assertEquals(List.of(false, true), heard);
    }

    @Test
    public void analyticsHitsAndOptOut() {
        final AndroidLauncher launcher = launch();
        final a_2 analytics = a_2.a(launcher);
        // onFlag(true) stores false under analytics.opt.out and clears optOut; the two events that
        // follow become the two hits checked below.
        launcher.analytics.onFlag(true);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(launcher).getBoolean("analytics.opt.out", true));
        assertFalse(analytics.optOut);
        launcher.analytics.onEvent("menu");
        launcher.analytics.onEventWithValues("shop", "buy", "full", 2L);
        final List<Map<String, String>> hits = analytics.trackers.get(0).hits;
        assertEquals("menu", hits.get(0).get("&cd"));
        assertEquals(List.of("menu", "shop", "buy", "full", "2"),
                List.of(hits.get(1).get("&cd"), hits.get(1).get("&ec"), hits.get(1).get("&ea"), hits.get(1).get("&el"), hits.get(1).get("&ev")));
        launcher.analytics.onScreen("menu");
        assertNull(analytics.trackers.get(0).fields.get("&cd"));
        // onFlag(false) stores true and sets optOut, after which onEvent adds no hit, so the list
        // stays at two.
        launcher.analytics.onFlag(false);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(launcher).getBoolean("analytics.opt.out", false));
        assertTrue(analytics.optOut);
        launcher.analytics.onEvent("level");
        assertEquals(2, hits.size());
    }

    @Test
    public void signInThenAchievementsSync() {
        final AndroidLauncher launcher = launch();
        // The listener records isSignedIn and isSigningIn at each change: false true while the
        // sign-in activity is open, true false once its result arrives.
        launcher.billingManager.addListener(() -> heard.add(launcher.billingManager.isSignedIn() + " " + launcher.billingManager.isSigningIn()));
        launcher.billingManager.signIn();
        final Intent started = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(AdsHandler.SIGN_IN, started.getAction());
        // The result comes back with RESULT_OK and the account name in the ACCOUNT extra.
        shadowOf(launcher).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(AdsHandler.ACCOUNT, "player"));
        assertEquals(List.of("false true", "true false"), heard);

        final Map<String, Achievement> remote = com.google.android.gms.games.c.player("player");
        remote.put("won", new Achievement("won", "Won", 0, 0, 0));
        remote.put("steps", new Achievement("steps", "Steps", 1, 1, 2));
        remote.put("seen", new Achievement("seen", "Seen", 0, 1, 0));
        remote.put("hid", new Achievement("hid", "Hid", 0, 2, 0));
        // gone has no local achievement with that id.
        remote.put("gone", new Achievement("gone", "Gone", 0, 0, 0));
        // Fully qualified because the imported Achievement is the games class used for the remote
        // map.
        final org.welvidex.gsm.achievement.Achievement won = new org.welvidex.gsm.achievement.Achievement("w", "w", "i", "won", 0);
        final org.welvidex.gsm.achievement.Achievement steps = new org.welvidex.gsm.achievement.Achievement("s", "s", "i", "steps", 5);
        final org.welvidex.gsm.achievement.Achievement seen = new org.welvidex.gsm.achievement.Achievement("e", "e", "i", "seen", 0);
        final org.welvidex.gsm.achievement.Achievement hid = new org.welvidex.gsm.achievement.Achievement("h", "h", "i", "hid", 0);
        final AchievementManager manager = new AchievementManager("android-test", won, steps, seen, hid);
        // Before the sync, steps has progress 4 of its 5 and seen is set HIDDEN.
        manager.setProgress(steps, 4);
        manager.setState(seen, AchievementState.HIDDEN);
        launcher.billingManager.setAchievementManager(manager);
        // After one frame won is UNLOCKED and seen REVEALED locally, while the remote steps
        // entry's l() reads 4 and hid's k() reads 1.
        frame(launcher);
        assertEquals(AchievementState.UNLOCKED, won.getState());
        assertEquals(4, remote.get("steps").l());
        assertEquals(AchievementState.REVEALED, seen.getState());
        assertEquals(1, remote.get("hid").k());
        // Later progress reaches the remote entry at once, without another frame: l() becomes 5
        // and k() 0.
        manager.setProgress(steps, 5);
        assertEquals(5, remote.get("steps").l());
        assertEquals(0, remote.get("steps").k());
        launcher.billingManager.signOut();
        assertFalse(launcher.billingManager.isSignedIn());
    }

    @Test
    public void clickEffectWithoutClickSound() throws Exception {
        launch();
        final View view = ((AndroidGraphics) Gdx.graphics).getView();
        // The view's AttachInfo is fetched by reflection so its root callbacks can be replaced
        // below.
        final Object attachInfo = ReflectionHelpers.getField(view, "mAttachInfo");
        final Class<?> callbacks = Class.forName("android.view.View$AttachInfo$Callbacks");
        // The proxy records each method name with its first argument; add returns true, so &&
        // false makes the proxy return false.
        ReflectionHelpers.setField(attachInfo, "mRootCallbacks", Proxy.newProxyInstance(callbacks.getClassLoader(), new Class<?>[] {callbacks},
                (proxy, method, args) -> heard.add(method.getName() + " " + args[0]) && false));
        new ClickSoundService().playClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the main looper idles, exactly one playSoundEffect call with the CLICK constant
        // has been recorded.
        assertEquals(List.of("playSoundEffect " + SoundEffectConstants.CLICK), heard);
    }
}
