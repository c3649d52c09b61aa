/*
 * Android entry point: registers the ad, analytics and sign-in listeners, builds the billing
 * manager on the sign-in helper and the game on them, then puts the game view and a bottom-aligned
 * banner into one layout.
 */
package org.welvidex.loot;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import org.welvidex.gsm.android.AdManager;
import org.welvidex.gsm.android.AdsHandler;
import org.welvidex.gsm.android.AnalyticsTracker;
import org.welvidex.gsm.android.BillingManager;
import org.welvidex.gsm.android.GsmAndroidApplication;
import org.welvidex.gsm.font.FontDataGeneratorFactory;
import org.welvidex.stubs.AppStore;

public final class AndroidLauncher extends GsmAndroidApplication
{
    AdManager adManager;
    AnalyticsTracker analytics;
    AdsHandler signIn;
    BillingManager billingManager;
    LootGame game;

    public AndroidLauncher()
    {
        super("Loot");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // The listeners are created before super.onCreate; signIn must exist before the
        // BillingManager is built from it below.
        adManager = addListener(new AdManager(this, "loot-publisher", "loot-app", "loot-banner", "loot-interstitial"));
        analytics = addListener(new AnalyticsTracker(this, "loot-tracking"));
        signIn = addListener(new AdsHandler(this));
        super.onCreate(savedInstanceState);
        billingManager = new BillingManager(signIn);
        // Shares LITE_VALUE with the desktop launcher.
        game = new LootGame(new FontDataGeneratorFactory(), new BillingBridge(new AppStore()), billingManager,
                DesktopLauncher.LITE_VALUE, analytics, adManager);
        final RelativeLayout layout = new RelativeLayout(this);
        layout.addView(initializeForView(game, new AndroidApplicationConfiguration()));
        // Full width, content height: the banner is as tall as its own content and sits at the
        // bottom over the game view, which fills the layout.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(adManager.recreateBannerView(), params);
        setContentView(layout);
    }
}
