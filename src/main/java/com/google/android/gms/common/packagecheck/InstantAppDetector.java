/*
 * Reports whether the given context's application runs as an instant app. It caches one answer,
 * keyed by the application context, under a lock shared by the whole class. A call with a
 * different application context discards the cache and recomputes. On Android O and later it asks
 * the package manager; before that it probes for a class.
 */
package com.google.android.gms.common.packagecheck;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public final class InstantAppDetector {
    private static Context appContext;
    private static Boolean cachedResult;

    public static synchronized boolean isInstantApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        if(appContext != null && cachedResult != null && appContext == applicationContext) {
            return cachedResult;
        } else {
            // Cleared first, so if the lookup throws, the next call sees no cached answer and
            // recomputes instead of reusing the previous context's result.
            cachedResult = null;
            if(PlatformVersion.isAtLeastO()) {
                cachedResult = applicationContext.getPackageManager().isInstantApp();
            } else {
                // Older platforms: the instant apps runtime class is only present inside an instant app.
                try {
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    cachedResult = Boolean.TRUE;
                } catch (ClassNotFoundException e) {
                    cachedResult = Boolean.FALSE;
                }
            }

            appContext = applicationContext;
            return cachedResult;
        }
    }
}
