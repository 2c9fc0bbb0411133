/*
 * Completion listener for a download of a media asset into a temporary file. On success it swaps
 * the temporary file in as the final file and, only if the rename works, saves the asset URL under
 * a preferences key. If the download failed or left no temporary file, it schedules
 * AssetFiles.retryRename ten seconds later and raises the retry count only while the network is
 * reported connected. In both cases it clears the pending request on the shared AssetFiles.
 */
package app.report;

import android.content.SharedPreferences;

public final class AssetRenameCallback implements DownloadRequest.RequestListener {
    public final SharedPreferences preferences;
    public final String assetUrl;
    public final AssetFiles assets;

    @Override
    public final void onComplete(DownloadRequest request) {
        if (!request.succeeded || !this.assets.tempFile.exists()) {
            if (NetworkStateReceiver.getInstance().connected) {
                this.assets.retryCount++;
            }
            CoreManager.getInstance().postOnMainHandlerDelayed(new SafeTask() {
                @Override
                public final void execute() {
                    AssetFiles.retryRename(assets);
                }
            }, 10000L);
        } else {
            // The old final file is deleted first because File.renameTo does not reliably replace
            // an existing destination on every platform.
            this.assets.finalFile.delete();
            if (this.assets.tempFile.renameTo(this.assets.finalFile)) {
                SharedPreferences.Editor edit = this.preferences.edit();
                edit.putString("flurry_last_media_asset_url", this.assetUrl);
                edit.apply();
            }
        }
        // This runs on both paths, so the AssetFiles holds no pending request once this callback
        // returns, even while a retry is scheduled.
        this.assets.pendingRequest = null;
    }

    public AssetRenameCallback(AssetFiles assets, SharedPreferences preferences, String assetUrl) {
        this.assets = assets;
        this.preferences = preferences;
        this.assetUrl = assetUrl;
    }
}
