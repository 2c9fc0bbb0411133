package app.report;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

/**
 * This class lists the different types of assets that the SDK supports.
 */
public enum AssetTypes {
    ;

    /* package */ static final int AUDIO = 1;

    /* package */ static final int VIDEO = 2;

    /* package */ static final int IMAGE = 3;

    /* package */ static final int TEXT = 4;

    // All asset types
    public static final int[] TYPES = {AUDIO, VIDEO, IMAGE, TEXT};

    public static final String TAG = AssetTypes.class.getSimpleName();

    private AssetTypes() {
        //To avoid instantiating this class.
    }

    /**
     * Determines the type of an asset from the asset url.
     *
     * @param assetUrl The url of the asset whose type needs to be determined.
     * @return The type of the asset.
     */
    public static int getAssetType(final String assetUrl) {
        // Precondition: assetUrl is defined

        int assetType = AssetTypes.AUDIO;

        final Uri parsedAssetUrl = Uri.parse(assetUrl);
        final String assetPath = parsedAssetUrl.getPath();

        if (TextUtils.isEmpty(assetPath)) {
            "No file path found for asset ".concat(String.valueOf(assetUrl));
            return assetType;
        }

        // Strip the fragment, the query and the directories, then take what follows the last dot
        String extension = "";
        if (!TextUtils.isEmpty(assetUrl)) {
            final int fragmentIndex = assetUrl.lastIndexOf('#');
            String fileName;
            // The check is > 0, so a '#' or '?' at index 0 is kept as part of the name.
            if (fragmentIndex > 0) {
                fileName = assetUrl.substring(0, fragmentIndex);
            } else {
                fileName = assetUrl;
            }
            final int queryIndex = fileName.lastIndexOf('?');
            if (queryIndex > 0) {
                fileName = fileName.substring(0, queryIndex);
            }
            final int slashIndex = fileName.lastIndexOf('/');
            if (slashIndex >= 0) {
                fileName = fileName.substring(slashIndex + 1);
            }
            // A name with no dot, or ending in a dot, leaves the extension empty.
            if (!fileName.isEmpty()) {
                final int dotIndex = fileName.lastIndexOf('.');
                if (dotIndex >= 0) {
                    extension = fileName.substring(dotIndex + 1);
                }
            }
        }
        String assetMimeType = null;

        if (extension != null) {
            assetMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        if (!TextUtils.isEmpty(assetMimeType)) {
            // Any other type, such as one starting with "audio", keeps AUDIO. An extension mapped
            // to "image/jpeg" yields IMAGE.
            if (assetMimeType.startsWith("image")) {
                assetType = AssetTypes.IMAGE;
            } else if (assetMimeType.startsWith("video")) {
                assetType = AssetTypes.VIDEO;
            } else if (assetMimeType.startsWith("text")) {
                assetType = AssetTypes.TEXT;
            } else {
                "Unknown asset type for ".concat(String.valueOf(assetUrl));
            }
        } else {
            "No mime type found for asset ".concat(String.valueOf(assetUrl));
        }

        return assetType;
    }
}
