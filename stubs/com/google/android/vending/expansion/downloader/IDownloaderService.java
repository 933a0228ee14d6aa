// Stand-in for Google Play's APK expansion downloader library: what a client tells the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    void onClientUpdated(Messenger clientMessenger);
}
