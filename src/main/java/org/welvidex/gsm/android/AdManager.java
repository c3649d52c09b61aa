/*
 * Manages a banner ad, an interstitial ad and the consent-related ad settings for one context.
 * onCreate must run first: it performs a locked setup step, creates a Handler on the main looper
 * and builds the first ad request. The setters and the load and show calls post their work to that
 * handler so it runs on the main thread. The banner and the interstitial share one cached
 * adRequest, which is rebuilt whenever the personalization flag changes. Interstitial outcomes go
 * back to the game through a StateListener whose methods are posted to the libGDX render thread.
 */
package org.welvidex.gsm.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.internal.ads.anl;
import com.google.android.gms.internal.ads.anq;
import com.google.android.gms.internal.ads.anv;
import com.google.android.gms.internal.ads.apw;
import com.google.android.gms.internal.ads.apx;
import com.google.android.gms.internal.ads.mb;

import java.util.Arrays;
import java.util.List;

import org.welvidex.gsm.GameListener;
import org.welvidex.gsm.GameListener.ItemListener;
import org.welvidex.gsm.GameListener.StateListener;
import org.welvidex.gsm.GameListener.StringPair;
import org.welvidex.gsm.GameListener.ToggleListener;
import org.welvidex.loot.R;

public final class AdManager extends LifecycleBase implements GameListener {
	private final String tag = "AdMobService";
    private final String appId;
    public final String publisherId;
    private final String bannerAdUnitId;
    private final String interstitialAdUnitId;
    private final int adViewId;
    public final Context context;
	private AdView adView;
	private com.google.android.gms.ads.c adRequest;
    private com.google.android.gms.ads.f interstitialAd;
    private Handler handler;
    /**
     * Starts false, so requests are non-personalized until setPersonalizedAds(true) is called.
     */
    private boolean personalizedAds = false;
    private boolean bannerVisible = false;
	/**
	 * Zero means no consent update has succeeded yet. requestAdProviders treats a non-zero value
	 * younger than one minute as fresh, and ConsentLocationListener also writes it.
	 */
	public long lastConsentTime = 0; // [ms]

    /**
     * Set only while an interstitial is being shown; the close callback consumes it and clears it.
     */
    StateListener pendingCallback;

    public AdManager(Context context, String publisherId, String appId, String bannerAdUnitId, String interstitialAdUnitId) {
		this.publisherId = publisherId;
        this.appId = appId;
        this.bannerAdUnitId = bannerAdUnitId;
		this.interstitialAdUnitId = interstitialAdUnitId;
		this.context=context;
		this.adViewId = R.id.adViewId;
    }

    @Override
	public final void onCreate(){
		// Initialize the mobile ads SDK.
		apw settingManager = apw.a();
		// The block is skipped whenever the shared field is already set, and the lock stops two
		// callers from both entering it. A null context throws before anything is built, and a
		// RemoteException is logged and swallowed, so onCreate still continues.
		synchronized (apw.a) {
			if (settingManager.b == null) {
				if (context == null) {
					throw new IllegalArgumentException("Context cannot be null.");
				}
				try {
					anl clientApi = anv.b();
					settingManager.b = anl.a(context, false, new anq(clientApi, context));
					settingManager.b.a();
					if (appId != null) {
						settingManager.b.a(appId, com.google.android.gms.b.b.a(new apx(settingManager, context)));
					}
				} catch (RemoteException ex) {
					mb.c("MobileAdsSettingManager initialization failed", ex);
				}
			}
		}
		// Init gdpr tool.
		ConsentInformation.a(context).testDevices.add("A0A94987137CBDF8E4EF5F70963A5392");

		// Created after setup and before the first request. setBannerVisible, setPersonalizedAds,
		// loadInterstitial and showInterstitial all post to it, so calling any of them before
		// onCreate throws a NullPointerException.
		handler = new Handler(context.getMainLooper());

		// Builds the initial request. No banner load starts here unless the banner is already
		// visible and a view exists.
		loadBannerRequest();
	}

	@Override
	public final void onResume (){
		// The banner view exists only after recreateBannerView, so resume and pause forwarding is
		// skipped until then.
		if (adView != null) adView.a();
	}

	@Override
	public final void onPause (){
		if (adView != null) adView.b();
	}

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    public final void setBannerVisible(boolean visible) {
        Gdx.app.log(tag, "Changing ad banner visibility to: " + visible);
        bannerVisible = visible;
        // The flag is stored first and the view change is posted to the main thread, so the posted
        // task always reads the newest value.
        handler.post(this::updateBannerVisibility);
    }

    private void updateBannerVisibility() {
        if (adView != null) {
            adView.setVisibility(bannerVisible ? View.VISIBLE : View.GONE);
        }
        // Each time the banner is shown, a fresh load starts with the current request; hiding it
        // only sets GONE.
        if (bannerVisible && adView != null && adRequest != null) {
            adView.a(adRequest);
        }
    }

    public final void setPersonalizedAds(boolean personalized) {
        personalizedAds = personalized;
        // The request is rebuilt on the main thread. A visible banner reloads with it at once,
        // while the interstitial uses it on its next loadInterstitial.
        handler.post(this::loadBannerRequest);
    }

    public final void requestAdProviders(ItemListener callback) {
		// Consent info fetched within the last 60000 ms is reused without a new consent update.
		// For example, a call 30 s after a successful update goes straight to collectAdProviders.
		if(lastConsentTime != 0 && TimeUtils.timeSinceMillis(lastConsentTime) <= DateUtils.MINUTE_IN_MILLIS) {
			collectAdProviders(callback);
			return;
		}
		ConsentInformation.a(context).a(new String[] {publisherId}, new ConsentInfoUpdateListener() {
			@Override
			public final void a() {
				lastConsentTime = TimeUtils.millis();
				collectAdProviders(callback);
			}

			@Override
			public final void a(final String errorDescription) {
				// Failed to get consent info.
				Gdx.app.error(tag, "Consent update error: " + errorDescription);
				// On failure the callback gets onCleared instead of items, and lastConsentTime
				// stays unchanged, so the next call attempts the update again.
				callback.onCleared();
			}
		});
    }

	private void collectAdProviders(ItemListener callback) {
		final List<AdProvider> providers = ConsentInformation.a(context).b();
		// An empty provider list gives an empty array, which is still passed to onItemsLoaded.
		final StringPair[] result = new StringPair[providers.size()];
		// Map providers to StringPairs of name < - > privacy URL.
		Gdx.app.log(tag, result.length + " ad providers retrieved.");
		for (int i = 0; i < result.length; i++) result[i] = new StringPair(providers.get(i).name, providers.get(i).privacyPolicyUrlString);
		// Sorting ignores case, so "alpha" comes before "Beta".
		Arrays.sort(result, (first, second) -> compareByName(first, second));
		callback.onItemsLoaded(result);
	}

	private static int compareByName(StringPair first, StringPair second) {
		return first.key.compareToIgnoreCase(second.key);
	}

	private void loadBannerRequest(){
		final com.google.android.gms.ads.c.a_2 builder = new com.google.android.gms.ads.c.a_2();
		builder.a("B3EEABB8EE11C2BE770B684D95219ECB");
		builder.a("5B966C7633FC80EF30487160344D369F");
		builder.a("AF2846D59096FB6E0379BDBF7C480B2B");
		builder.a("A0A94987137CBDF8E4EF5F70963A5392");
		builder.a("3B6E6021ED2BC963F5C0FCB8DE0B3D7B");
		// Request non-personalized ads unless personalized ads are allowed.
		if (!personalizedAds) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.a(AdMobAdapter.class, extras);
		}
		// The new request replaces the shared one, and a visible banner loads it immediately.
		adRequest = builder.a();
		if (bannerVisible && adView != null) adView.a(adRequest);
	}

    public final AdView recreateBannerView() {
		// If a banner already exists, the new view takes over its layout params and parent: the
		// old view is removed, c() is called on it, and the new view is added to the same parent.
		// On the first call the caller must attach the returned view itself.
		ViewGroup.LayoutParams params = null;
		RelativeLayout parent = null;
		if (adView != null) {
			params = adView.getLayoutParams();
			parent = (RelativeLayout) adView.getParent();
			parent.removeView(adView);
			adView.c();
		}
		adView = new AdView(context);
		adView.setAdSize(com.google.android.gms.ads.d.g);
		adView.setAdUnitId(bannerAdUnitId);
		// Reusing the resource id gives each replacement the same id as the view it replaces.
		adView.setId(adViewId);
		if (params != null) adView.setLayoutParams(params);
		adView.setBackgroundColor(Color.BLACK);
		adView.setVisibility(bannerVisible ? View.VISIBLE : View.GONE);
		// A hidden banner is created without loading; loading starts once setBannerVisible(true)
		// runs.
		if (bannerVisible && adRequest != null) adView.a(adRequest);
		if (parent != null) parent.addView(adView);
		return adView;
	}

	public final void loadInterstitial() {
		handler.post(this::createInterstitial);
	}

	private void createInterstitial() {
		// The interstitial and its listener are created once and reused. Each later call only
		// starts another load with the current request, and no load starts while adRequest is
		// still null.
		if(interstitialAd == null) {
			interstitialAd = new com.google.android.gms.ads.f(context);
			interstitialAd.a(interstitialAdUnitId);
			interstitialAd.a(new com.google.android.gms.ads.a_2() {
				@Override
				public final void a() {
					Log.i(tag, "onAdLoaded");
				}
				@Override
				public final void a(int errorCode) {
					Log.i(tag, "onAdFailedToLoad");
				}
				@Override
				public final void b() {
					Log.i(tag, "onAdOpened");
				}
				@Override
				public final void d() {
					Log.i(tag, "onAdLeftApplication");
				}
				@Override
				public final void c() {
					Log.i(tag, "onAdClosed");
					if (pendingCallback != null) {
						final StateListener cb = pendingCallback;
						// The callback is captured before the field is cleared, so onExit runs on
						// the render thread once for this show, even if another show later sets a
						// new callback.
						Gdx.app.postRunnable(() -> cb.onExit());
						pendingCallback = null;
					}
				}
			});
		}
		if (adRequest != null) interstitialAd.a(adRequest);
	}

    public final void showInterstitial(StateListener cb) {
        handler.post(() -> showInterstitialNow(cb));
    }

    private void showInterstitialNow(StateListener cb) {
        // When the interstitial exists and interstitialAd.a.a() returns true, the callback is kept
        // for the close event and onEnter is posted. Otherwise pendingCallback is reset and onExit
        // is posted at once, so the caller gets onExit either immediately or from the close
        // handler.
        if (interstitialAd != null && interstitialAd.a.a()) {
            pendingCallback = cb;
            interstitialAd.a.c();
			Gdx.app.postRunnable(cb::onEnter);
        }
        else {
            pendingCallback = null;
            Log.d(tag, "The interstitial wasn't loaded yet.");
			Gdx.app.postRunnable(() -> cb.onExit());
        }
	}

	@Override
	public final void onSoundToggled(boolean personalised) {
		setPersonalizedAds(personalised);
	}

	@Override
	public final void onMusicToggled(boolean adsEnabled) {
		setBannerVisible(adsEnabled);
	}

	@Override
	public final void onReset() {
		loadInterstitial();
	}

	@Override
	public final void setStateListener(StateListener l) {
		showInterstitial(l);
	}

	@Override
	public final void setItemListener(ItemListener l) {
		requestAdProviders(l);
	}

	@Override
	public final void setToggleListener(ToggleListener l) {
		ConsentInformation.a(context).a(new String[] {publisherId}, new ConsentLocationListener(this, l));
	}

	@Override
	public final void onActivityResult(int requestCode, Intent intent) {
	}

	/**
	 * A consent-update listener for an AdManager. On success it stamps the manager's lastConsentTime,
	 * logs the boolean from ConsentInformation's d() and passes that boolean to the ToggleListener. On
	 * failure it only logs the error, so the ToggleListener is not called.
	 */
	static final class ConsentLocationListener implements ConsentInfoUpdateListener {

		final AdManager manager;

		final ToggleListener listener;

		ConsentLocationListener(AdManager manager, ToggleListener listener) {
			this.manager = manager;
			this.listener = listener;
		}
		@Override
		public final void a() {
			manager.lastConsentTime = TimeUtils.millis();
			Gdx.app.log("AdMobService", "Consent update location is in EEA or unknown: " + ConsentInformation.a(manager.context).d());
			listener.onToggled(ConsentInformation.a(manager.context).d());
		}

		@Override
		public final void a(String param) {
			Gdx.app.error("AdMobService", "Consent update error: " + param);
		}
	}
}
