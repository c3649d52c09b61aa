package org.welvidex;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** One libGDX application for all tests of a JVM: headless for tests without GL, a Lwjgl3 window (under Xvfb) for the others. */
public final class GdxTest {
    private static volatile ApplicationListener current;
    private static boolean windowed;

    private GdxTest() {
    }

    /** Gdx.app, Gdx.files and Gdx.app's preferences without GL; a window opened before is kept. */
    public static synchronized void headless() {
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {
            });
        }
    }

    /** Opens the window once; its frames render the listener given to {@link #start}. */
    public static synchronized void window() throws InterruptedException {
        if (windowed) {
            return;
        }
        final CountDownLatch ready = new CountDownLatch(1);
        final Thread thread = new Thread(() -> {
            final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setWindowedMode(1280, 720);
            config.setForegroundFPS(60);
            new Lwjgl3Application(new ApplicationAdapter() {
                @Override
                public void create() {
                    ready.countDown();
                }

                @Override
                public void resize(int width, int height) {
                    if (current != null) current.resize(width, height);
                }

                @Override
                public void render() {
                    if (current != null) current.render();
                }
            }, config);
        }, "gdx-test");
        thread.setDaemon(true);
        thread.start();
        if (!ready.await(60, TimeUnit.SECONDS)) {
            throw new IllegalStateException("no GL window");
        }
        windowed = true;
    }

    /** Opens the window if needed and makes the listener its application: create() and resize() run on the GL thread. */
    public static void start(final ApplicationListener listener) throws Exception {
        window();
        onGl(() -> {
            listener.create();
            listener.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            current = listener;
            return null;
        });
    }

    /** Runs the call on the GL thread and gives its result, or rethrows what it threw. */
    public static <T> T onGl(final Callable<T> call) throws Exception {
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                result[0] = call.call();
            } catch (Throwable t) {
                result[1] = t;
            }
            done.countDown();
        });
        if (!done.await(60, TimeUnit.SECONDS)) {
            throw new IllegalStateException("GL thread did not answer");
        }
        if (result[1] instanceof Exception) throw (Exception) result[1];
        if (result[1] instanceof Error) throw (Error) result[1];
        @SuppressWarnings("unchecked") final T t = (T) result[0];
        return t;
    }

    /** Waits for the given number of frames. */
    public static void frames(final int count) throws Exception {
        for (int i = 0; i < count; i++) {
            onGl(() -> null);
        }
    }
}
