// Stand-in for the phone's per-process memory, which Robolectric's ActivityManager leaves null:
// each pid gets a Debug.MemoryInfo whose dalvikPrivateDirty is this JVM's heap in use, in KB.
package phone;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowProcessMemoryActivityManager extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Runtime runtime = Runtime.getRuntime();
        int heapInUseKb = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].dalvikPrivateDirty = heapInUseKb;
        }
        return infos;
    }
}
