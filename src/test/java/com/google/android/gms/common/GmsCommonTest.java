/*
 * Robolectric tests for several common Play services helpers: a binder service reached directly
 * and through a proxy, tagged logging, package and permission checks against the running app, and
 * a scheduled executor. Each test first sets up Robolectric shadows such as bound services, log
 * levels, granted permissions or the calling uid. It then calls the code under test and asserts on
 * what comes back.
 */
package com.google.android.gms.common;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.executor.ScheduledExecutorProvider;
import com.google.android.gms.common.internal.commonservice.CommonApis;
import com.google.android.gms.common.internal.commonservice.CommonCallbacks;
import com.google.android.gms.common.internal.commonservice.CommonService;
import com.google.android.gms.common.internal.service.PlayCommonService;
import com.google.android.gms.common.logging.Logger;
import com.google.android.gms.common.packagecheck.PackageChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GmsCommonTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void callServiceGivesTheStatusThatTheServiceSent() {
        // In one process the service is its own interface; through a proxy the call carries the interface token.
        PlayCommonService service = new PlayCommonService(5);
        assertSame(service, CommonService.Stub.asInterface(service));
        // A one-element array lets the anonymous callback write the status back, because captured
        // locals must be effectively final.
        int[] status = new int[1];
        // Wrapping the service in a plain Binder hides the local interface, so asInterface builds
        // a proxy that marshals the call into a Parcel and forwards it through onTransact.
        CommonService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        }).getService(new CommonCallbacks.Stub() {
            @Override
            public void onResult(int statusCode) {
                status[0] = statusCode;
            }
        });
        // The callback has already run by this point because the transact is in-process; 5 is the
        // status given to the constructor.
        assertEquals(5, status[0]);

        // Registers a PlayCommonService with status 7 to answer a bind for the START action in the
        // gms package, so callService can connect inside Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.google.android.gms.common.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "CommonService"), new PlayCommonService(7));
        PendingResult<Status> result = CommonApis.commonApiHelper.callService(new GoogleApiClient(app));
        // Idling the main looper runs the queued bind and callback work that produces the result.
        shadowOf(Looper.getMainLooper()).idle();
        // 7 shows the status came from the bound service and not from the first instance, which
        // was built with 5.
        assertEquals(7, result.await().getStatusCode());
    }

    @Test
    public void loggerPrefixesMessagesAndDropsVerboseAndDebugBelowItsLevel() {
        // Only the debug tag is made loggable at DEBUG; the info tag keeps the default level, so
        // its verbose and debug calls are expected to be dropped.
        ShadowLog.setLoggable("debug", Log.DEBUG);
        // Extra arguments become the comma-joined prefix "[a,b] "; with none, as for debug,
        // messages carry no prefix.
        Logger info = new Logger("info", "a", "b");
        Logger debug = new Logger("debug");
        info.verbose("v");
        info.debug("d");
        info.info("i %d", 1);
        // The expected output keeps the lone % intact, so a message without arguments is not run
        // through formatting.
        info.warn("w 100%");
        // With a null throwable, only the message text is logged.
        info.error("e", null);
        // At DEBUG the verbose call is filtered out and the debug call passes, which leaves just
        // "d x".
        debug.verbose("v");
        debug.debug("d %s", "x");
        assertEquals(List.of("[a,b] i 1", "[a,b] w 100%", "[a,b] e"), messages("info"));
        assertEquals(List.of("d x"), messages("debug"));
    }

    /**
     * Collects only the message text of each record logged under the tag, in logging order.
     */
    private static List<String> messages(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void packageCheckerAnswersForTheRunningApp() throws Exception {
        String name = app.getPackageName();
        // Grants INTERNET through the shadow so the checker sees it as held, while CAMERA stays
        // denied.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        PackageChecker checker = new PackageChecker(app);
        assertEquals(PERMISSION_GRANTED, checker.checkCallingOrSelfPermission(Manifest.permission.INTERNET));
        assertEquals(PERMISSION_DENIED, checker.checkCallingOrSelfPermission(Manifest.permission.CAMERA));
        assertEquals(PERMISSION_GRANTED, checker.checkPackagePermission(Manifest.permission.INTERNET, name));
        assertEquals(PERMISSION_DENIED, checker.checkPackagePermission(Manifest.permission.CAMERA, name));
        assertEquals(name, checker.getApplicationInfo(name, 0).packageName);
        assertEquals(name, checker.getPackageInfo(name, 0).packageName);
        // Process.myUid maps to the running package, so any other package name is rejected for
        // that uid.
        assertTrue(checker.isPackageOfUid(Process.myUid(), name));
        assertFalse(checker.isPackageOfUid(Process.myUid(), "com.example.other"));

        assertFalse(checker.isCallerInstantApp());
        // Flagging the app's package as instant leaves the first checker's answer false; only the
        // wrapper checker below, whose application context is itself, reports true.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(name).applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        assertFalse(checker.isCallerInstantApp());
        assertTrue(new PackageChecker(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        }).isCallerInstantApp());
        // Once a different calling uid is mapped to the same flagged package, the first checker
        // reports the caller as instant too.
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid() + 1, name);
        assertTrue(checker.isCallerInstantApp());
    }

    @Test
    public void executorFactoryRunsScheduledTasksOnItsSingleThread() throws Exception {
        ScheduledExecutorService executor = ScheduledExecutorProvider.getFactory().create();
        try {
            // submit hands back the thread that ran the task, showing that work runs off the test
            // thread.
            Thread worker = executor.submit(Thread::currentThread).get();
            assertNotSame(Thread.currentThread(), worker);
            // A delayed task lands on the same worker thread as the immediate one.
            assertSame(worker, executor.schedule(Thread::currentThread, 20, TimeUnit.MILLISECONDS).get());
        } finally {
            // Shutting down in finally stops the worker thread even when an assertion fails.
            executor.shutdown();
        }
    }
}
