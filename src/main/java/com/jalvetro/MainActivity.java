/*
 * Hosts a Unity player and, at creation, checks whether the main expansion (OBB) file exists in
 * the app's OBB directory, reporting the outcome to the Unity object "Engine" through
 * UnitySendMessage. When the file is missing, it checks the licensing permission and requests it
 * if needed, and startObbCheck then asks DownloaderClientMarshaller to start the download service,
 * keeping a client stub only when a download is required. The stub is connected in onStart and
 * disconnected in onStop. Once the service connects, it receives the stub's messenger, so state
 * and progress callbacks come back here and are forwarded to Unity as strings.
 */
package com.jalvetro;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class MainActivity extends UnityPlayerActivity implements IDownloaderClient {
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1337;
    /**
     * Stays null unless startObbCheck learns that a download is required, so onStart and onStop do
     * nothing with it in the other cases.
     */
    private IStub downloaderClientStub;
    /**
     * Proxy to the download service, created from the messenger that the service hands over in
     * onServiceConnected.
     */
    private IDownloaderService remoteService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The meta-data key is only logged. If the manifest has no meta-data, metaData is null
            // and the NullPointerException falls to the general catch below.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String gp_public_key = appInfo.metaData.getString("gp_public_key");
            Log.i("obb_tag", "gp_public_key:" + gp_public_key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("obb_tag", "查看OBB文件:" + getObbName());
        // The name comes from getObbName, so the check matches only the file for the installed
        // version code.
        File obbFile = new File(getObbDir(), getObbName());
        if (obbFile.exists()) {
            Log.i("obb_tag", "文件已存在");
            UnityPlayer.UnitySendMessage("Engine", "ObbFileAlreadyExists", "");
        } else {
            Log.i("obb_tag", "准备下载");
            UnityPlayer.UnitySendMessage("Engine", "ObbFileReadyDwonloader", "");
            // With the permission granted, the download check starts at once. Otherwise it waits
            // for onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(getApplication(), "com.android.vending.CHECK_LICENSE") == PackageManager.PERMISSION_GRANTED) {
                Log.i("obb_tag", "拥有权限，执行操作");
                startObbCheck();
                // 已经拥有权限，执行操作
            } else {
                // The request uses PERMISSION_CODE (9999), the same code that
                // onRequestPermissionsResult matches. The answer arrives later, asynchronously.
                Log.i("obb_tag", "没有权限，向用户请求权限");
                // 没有权限，向用户请求权限
                ActivityCompat.requestPermissions(this, new String[]{"com.android.vending.CHECK_LICENSE", "com.android.vending.BILLING",},
                        PERMISSION_CODE);
            }
        }
    }

    private void startObbCheck() {
        Log.i("obb_tag", "开始OBB检查");
        try {
            // This intent reopens this same activity and is handed to the download service.
            // NEW_TASK with CLEAR_TOP brings back an existing instance rather than stacking a new
            // one on top.
            Intent launchIntent = new Intent(this, this.getClass());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, SampleDownloaderService.class);

            // Only when the service reports that work is needed does this build a stub bound to
            // SampleDownloaderService. That stub is what onStart later connects.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        if (null != downloaderClientStub) {
            downloaderClientStub.connect(this);
        }
        super.onStart();
    }


    @Override
    protected void onStop() {
        if (null != downloaderClientStub) {
            downloaderClientStub.disconnect(this);
        }
        super.onStop();
    }


    @Override
    public void onServiceConnected(Messenger messenger) {
        // Wraps the service's messenger in a proxy, then passes the stub's own messenger back, so
        // the service can send state and progress callbacks to this activity.
        remoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
        remoteService.onClientUpdated(downloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Logs the current call stack at debug level, showing which path delivered the state
        // change.
        Log.d("obb_tag", Log.getStackTraceString(new Throwable()));
        Log.i("obb_tag", "下载状态改变:" + newState);

        // The state arrives in Unity as its decimal text, for example 5 becomes "5".
        UnityPlayer.UnitySendMessage("Engine", "OnDownloadStateChanged", String.valueOf(newState));
    }


    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Joins total, done and speed with underscores. Total 1000, progress 250 and speed 12.5
        // give "1000_250_12.5".
        UnityPlayer.UnitySendMessage("Engine", "DownloadObbProgress", String.format("%s_%s_%s", progress.mOverallTotal, progress.mOverallProgress, progress.mCurrentSpeed));
    }

    final int PERMISSION_CODE = 9999;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("obb_tag", "通过requestCode来识别是否同一个请求:" + requestCode);
        switch (requestCode) {
            // Only the first grant result is checked. An empty array from a cancelled request, or
            // a denial, leaves the download unstarted.
            case PERMISSION_CODE:
                // 如果请求被取消，结果数组是空的
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("obb_tag", "权限申请成功");
                    startObbCheck();
                    // 权限被授予了
                }
                break;
        }
    }

    private String getObbName() {
        // Version code 12 and package com.jalvetro give "main.12.com.jalvetro.obb".
        return "main." + getVersionCode() + "." + getPackageName() + ".obb";
    }

    private String getVersionCode() {
        PackageManager packageManager = getPackageManager();
        // If the package lookup fails, the empty string is returned and the name becomes
        // "main..<package>.obb".
        String version = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version += packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private void textLog(String message) {
        // Routes a text message to Unity's "AndroidTextLog" handler on the Engine object.
        UnityPlayer.UnitySendMessage("Engine", "AndroidTextLog", message);
    }
}
