// Stand-in for Google Play's APK expansion downloader library: the download service. It checks the
// licence with the Google Play licence server, whose stand-in refuses every check, and tells its
// client the state.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    private int mState;
    private Messenger mClient;
    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED) {
            mClient = msg.replyTo;
            sendState();
        }
        return true;
    }));

    public abstract String getPublicKey();

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start ends in STATE_FAILED_UNLICENSED, whereas the library's service downloads the
        // files once the licence is granted.
        if (!licenceServerAllows(getPublicKey())) {
            mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
            sendState();
        }
        return START_NOT_STICKY;
    }

    // The Google Play licence server's stand-in: it refuses every key.
    private static boolean licenceServerAllows(String publicKey) {
        return false;
    }

    private void sendState() {
        if (mClient == null || mState == 0) {
            return;
        }
        try {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
