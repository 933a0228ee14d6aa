/*
 * Reads the downloader's public key from the "gp_public_key" entry of this app's manifest
 * meta-data, and turns a missing package into an IllegalStateException.
 */
package com.jalvetro;

import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class SampleDownloaderService extends DownloaderService {
    @Override
    public String getPublicKey() {
        try {
            return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("gp_public_key");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
