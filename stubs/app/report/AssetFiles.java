// Stand-in for the ad SDK's media asset files: the asset at url is downloaded to tempFile and
// then renamed to finalFile.
package app.report;

import android.content.SharedPreferences;

import java.io.File;

public final class AssetFiles {
    public final String url;
    public final SharedPreferences preferences;
    public final File tempFile;
    public final File finalFile;
    public int retryCount;
    public DownloadRequest pendingRequest;

    public AssetFiles(String url, SharedPreferences preferences, File tempFile, File finalFile) {
        this.url = url;
        this.preferences = preferences;
        this.tempFile = tempFile;
        this.finalFile = finalFile;
    }

    /** Starts the download again unless one is still pending. */
    public static void retryRename(AssetFiles assets) {
        if (assets.pendingRequest != null) {
            return;
        }
        assets.pendingRequest = new DownloadRequest(assets.url, assets.tempFile,
                new AssetRenameCallback(assets, assets.preferences, assets.url));
        assets.pendingRequest.start();
    }
}
