/*
 * Robolectric tests for the jalvetro MainActivity on a simulated phone whose download service is
 * created and registered for binding before each test. Each test builds the activity, drives the
 * service or permission callbacks by hand, and checks two things: which service start was
 * recorded, and which messages were logged under the tag "Unity". The cases covered are an
 * expansion file already present, a missing file with the licence permission, the permission
 * request and its answers, progress forwarding, and binding across stop and restart.
 */
package com.jalvetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tests that grant this before setup() take the path where the activity does not ask for
     * permissions; the permission test leaves it ungranted.
     */
    private static final String CHECK_LICENSE = "com.android.vending.CHECK_LICENSE";
    private Application app;
    private ShadowApplication shadowApp;
    private SampleDownloaderService service;

    @Before
    public void setUpPhone() {
        ShadowEnvironment.addExternalDir("sdcard");
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Robolectric only records startService calls, so the service is built here once. Its
        // binder is registered so that the activity's bindService connects to this same instance,
        // whose onStartCommand the tests then call themselves.
        service = Robolectric.buildService(SampleDownloaderService.class).create().get();
        Intent bind = new Intent(app, SampleDownloaderService.class);
        shadowApp.setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
    }

    /**
     * Keeps the logged messages in order, so comparing with a List checks their order and that no
     * other message was sent.
     */
    private static List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void expansionFilePresent_tellsUnityAndStartsNothing() throws Exception {
        shadowApp.grantPermissions(CHECK_LICENSE);
        // With a file of this exact name in the OBB directory, the activity is expected to report
        // the file as present instead of starting a download.
        File obb = new File(app.getObbDir(), "main.1.com.melvelin.showFPS.obb");
        assertTrue(obb.createNewFile());
        Robolectric.buildActivity(MainActivity.class).setup();
        obb.delete(); // the phone's storage outlives this test
        assertEquals(List.of("Engine.ObbFileAlreadyExists()"), unity());
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void fileMissingAndLicensed_startsDownloaderWhoseLicenceIsRefused() {
        shadowApp.grantPermissions(CHECK_LICENSE);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowApp.getNextStartedService();
        assertEquals(SampleDownloaderService.class.getName(), started.getComponent().getClassName());
        // This runs the start the activity requested, with startId 1. The stub licence check
        // refuses, so the service sets state 15 and sends it if a client has registered.
        service.onStartCommand(started, 0, 1);
        // Idling the main looper delivers the queued messages: the client registering with the
        // service, the state message coming back, and the activity forwarding it to Unity as
        // OnDownloadStateChanged(15).
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Engine.ObbFileReadyDwonloader()", "Engine.OnDownloadStateChanged(15)"), unity());
    }

    @Test
    public void fileMissingWithoutPermission_asksAndStartsOnlyOnGrant() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(activity.PERMISSION_CODE, request.requestCode);
        assertArrayEquals(new String[]{CHECK_LICENSE, "com.android.vending.BILLING"}, request.requestedPermissions);
        assertNull(shadowApp.getNextStartedService());

        // PERMISSION_GRANTED is 0, so the second entry is granted in every call here. Only the
        // first result, for CHECK_LICENSE, decides. A denial or an empty result array starts
        // nothing.
        activity.onRequestPermissionsResult(activity.PERMISSION_CODE, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, 0});
        activity.onRequestPermissionsResult(activity.PERMISSION_CODE, request.requestedPermissions, new int[0]);
        assertNull(shadowApp.getNextStartedService());

        activity.onRequestPermissionsResult(activity.PERMISSION_CODE, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, 0});
        assertEquals(SampleDownloaderService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void downloadProgress_isSentToUnity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadProgressInfo progress = new DownloadProgressInfo();
        progress.mOverallTotal = 1000;
        progress.mOverallProgress = 250;
        progress.mCurrentSpeed = 1.5f;
        activity.onDownloadProgress(progress);
        // The message is total_progress_speed, so 1000, 250 and 1.5f give 1000_250_1.5. Using
        // contains leaves whatever setup() itself logged out of the check.
        assertTrue(unity().contains("Engine.DownloadObbProgress(1000_250_1.5)"));
    }

    @Test
    public void stopUnbindsAndStartBindsAgain() {
        shadowApp.grantPermissions(CHECK_LICENSE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup binds once. pause().stop() moves that connection to the unbound list, and
        // restart() binds again, so binding follows the activity's start and stop.
        assertEquals(1, shadowApp.getBoundServiceConnections().size());
        controller.pause().stop();
        assertEquals(0, shadowApp.getBoundServiceConnections().size());
        assertEquals(1, shadowApp.getUnboundServiceConnections().size());
        controller.restart();
        assertEquals(1, shadowApp.getBoundServiceConnections().size());
    }
}
