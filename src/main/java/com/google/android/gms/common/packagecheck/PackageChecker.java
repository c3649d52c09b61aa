/*
 * Thin wrapper over one Context that answers questions about permissions, package info and the
 * caller's identity. The permission and info methods pass straight through to the context or its
 * package manager. isCallerInstantApp and isPackageOfUid choose a path by platform version. For a
 * caller in the same process, the instant-app answer comes from InstantAppDetector's cache.
 */
package com.google.android.gms.common.packagecheck;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;

import com.google.android.gms.common.util.PlatformVersion;

public final class PackageChecker {
    public final Context context;

    public PackageChecker(Context context) {
        this.context = context;
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED; outside a binder call this
     * checks the app's own process.
     */
    public final int checkCallingOrSelfPermission(String permission) {
        return this.context.checkCallingOrSelfPermission(permission);
    }

    public final int checkPackagePermission(String permission, String applicationPackage) {
        return this.context.getPackageManager().checkPermission(permission, applicationPackage);
    }

    public final ApplicationInfo getApplicationInfo(String applicationPackage, int mask) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(applicationPackage, mask);
    }

    public final boolean isCallerInstantApp() {
        // A caller in the same process skips the lookup from uid to package name and uses the
        // cached answer for this context.
        if(Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantAppDetector.isInstantApp(this.context);
        } else if(PlatformVersion.isAtLeastO()) {
            // A null name falls through to false. Before Android O, a caller from another process
            // is always reported as not an instant app.
            String packageName = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if(packageName != null) {
                return this.context.getPackageManager().isInstantApp(packageName);
            }
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final boolean isPackageOfUid(int uid, String packageName) {
        if(PlatformVersion.isAtLeastKitKat()) {
            try {
                ((AppOpsManager)this.context.getSystemService(Context.APP_OPS_SERVICE)).checkPackage(uid, packageName);
                return true;
            } catch (SecurityException e) {
                return false;
            }
        } else {
            // Before KitKat, the name is compared with every package that shares the uid; a null
            // array yields false.
            String[] packages = this.context.getPackageManager().getPackagesForUid(uid);
            if(packages != null) {
                for(int i = 0; i < packages.length; ++i) {
                    if(packageName.equals(packages[i])) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    public final PackageInfo getPackageInfo(String applicationPackage, int mask) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(applicationPackage, mask);
    }
}
