/*
 * Robolectric tests for the showFPS MainActivity. getMemoryInfo is expected to return three parts
 * joined by "-": total memory, available memory and this process's memory in KB. When the process
 * list lacks this app, the last part becomes the failure text.
 */
package com.melvelin.showFPS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

    @Test
    public void memoryInfo_isTotalAvailableAndThisProcess() throws Exception {
        ActivityManager.MemoryInfo free = new ActivityManager.MemoryInfo();
        free.availMem = 3_000_000_000L;
        shadowOf(activityManager).setMemoryInfo(free);
        // Takes the second whitespace-separated field of the host's first /proc/meminfo line, a kB
        // count, so the test needs a machine with /proc/meminfo. For example, 16000000 kB times
        // 1024 gives the expected byte total.
        String totalKb = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1];
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Splitting on "-" holds only while the formatted sizes themselves contain no hyphen.
        String[] parts = activity.getMemoryInfo().split("-");
        assertEquals(Formatter.formatFileSize(app, Long.parseLong(totalKb) * 1024), parts[0]);
        assertEquals(Formatter.formatFileSize(app, 3_000_000_000L), parts[1]);
        // The third part must be a whole number without a leading zero followed by KB, so "0KB"
        // fails.
        assertTrue(parts[2], parts[2].matches("[1-9][0-9]*KB"));
    }

    @Test
    public void memoryInfo_withoutThisProcessListed_saysItFailed() {
        // The only listed process is another package, with pid 42, so the activity finds no entry
        // of its own.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.other", 42, null);
        shadowOf(activityManager).setProcesses(List.of(other));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getMemoryInfo().endsWith("-获取失败"));
    }

    @Test
    public void optionsMenu_isInflatedAndShown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = new RoboMenu(activity);
        // RoboMenu gives the activity a real Menu to inflate into; true means the menu is to be
        // shown.
        assertTrue(activity.onCreateOptionsMenu(menu));
    }
}
