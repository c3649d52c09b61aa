/*
 * Desktop entry point: a 1280 by 720 window capped at 60 fps, running the game with the stub
 * store, sign-in, analytics and ads.
 */
package org.welvidex.loot;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import org.welvidex.gsm.font.FontDataGeneratorFactory;
import org.welvidex.stubs.AppStore;
import org.welvidex.stubs.DesktopAds;
import org.welvidex.stubs.DesktopAnalytics;
import org.welvidex.stubs.DesktopSignIn;

public final class DesktopLauncher
{
    /** What GameSave stores for the full version; only a purchase writes it. */
    static final String LITE_VALUE = "full";

    public static void main(final String[] args)
    {
        final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Loot");
        config.setWindowedMode(1280, 720);
        config.setForegroundFPS(60);
        // Shares LITE_VALUE with the Android launcher.
        new Lwjgl3Application(new LootGame(new FontDataGeneratorFactory(), new BillingBridge(new AppStore()), new DesktopSignIn(),
                LITE_VALUE, new DesktopAnalytics(), new DesktopAds()), config);
    }
}
