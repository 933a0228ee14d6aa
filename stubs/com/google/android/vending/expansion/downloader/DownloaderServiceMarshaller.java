// Stand-in for Google Play's APK expansion downloader library: sends a client's calls to the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    public static final int MSG_CLIENT_UPDATED = 1;

    public static IDownloaderService CreateProxy(Messenger service) {
        return clientMessenger -> {
            Message msg = Message.obtain(null, MSG_CLIENT_UPDATED);
            msg.replyTo = clientMessenger;
            try {
                service.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        };
    }
}
