// Stand-in for Google Play's APK expansion downloader library: starts the download service and
// passes the service's messages to the client. Nothing is downloaded while the licence is refused,
// so a licence check is always required.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    /**
     * This stub ignores the notification PendingIntent, always starts the service and always
     * returns LVL_CHECK_REQUIRED. The library's version first checks whether a download is needed
     * and can return NO_DOWNLOAD_REQUIRED without starting anything.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(IDownloaderClient client, Class<?> downloaderService) {
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                client.onDownloadStateChanged(msg.arg1);
            } else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
                client.onDownloadProgress((DownloadProgressInfo) msg.obj);
            }
            return true;
        }));
        return new IStub() {
            private boolean bound;
            private final ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                bound = c.bindService(new Intent(c, downloaderService), connection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void disconnect(Context c) {
                if (bound) {
                    c.unbindService(connection);
                    bound = false;
                }
            }
        };
    }
}
