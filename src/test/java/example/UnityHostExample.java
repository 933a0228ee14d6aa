package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalvetro.SampleDownloaderService;
import com.sun.management.OperatingSystemMXBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.management.ManagementFactory;

// The start: plays the phone's and Unity's part for both plug-ins and prints what the game receives.
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        // The phone: shared storage, CHECK_LICENSE granted at install, this machine's free memory,
        // and the download service, started and bound as the system would.
        ShadowEnvironment.addExternalDir("sdcard");
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication phone = shadowOf(app);
        phone.grantPermissions("com.android.vending.CHECK_LICENSE");
        ActivityManager.MemoryInfo free = new ActivityManager.MemoryInfo();
        // The host's free physical memory, read through com.sun.management, so the run needs a JDK
        // that provides that bean.
        free.availMem = ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getFreeMemorySize();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(free);
        // Registered before the activity starts, so the activity's bindService reaches this
        // service instance.
        SampleDownloaderService service = Robolectric.buildService(SampleDownloaderService.class).create().get();
        Intent bind = new Intent(app, SampleDownloaderService.class);
        phone.setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));

        // Unity loads the expansion-file plug-in on a fresh install: no expansion file yet.
        Robolectric.buildActivity(com.jalvetro.MainActivity.class).setup();
        // The intent the activity started. With no expansion file present, this is the
        // downloader's intent.
        service.onStartCommand(phone.getNextStartedService(), 0, 1);
        // Runs the queued messages so the Unity log is complete before it is printed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.getLogsForTag("Unity").forEach(item -> System.out.println("Unity received: " + item.msg));

        // The game's C# script asks the showFPS plug-in for the memory.
        com.melvelin.showFPS.MainActivity showFps = Robolectric.buildActivity(com.melvelin.showFPS.MainActivity.class).setup().get();
        // Prints total, available and process memory joined by '-'.
        System.out.println("getMemoryInfo(): " + showFps.getMemoryInfo());
    }
}
