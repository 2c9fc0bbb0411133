package app.report;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

/**
 * Utility methods for url.
 */
public final class UrlUtils {
    public static final Pattern slashPattern = Pattern.compile("/");

    /**
     * Resolve the input url by building an absolute address
     * if the address is a relative one.
     */
    public static String resolveUrl(String url, String relativeTo) {
        if (!TextUtils.isEmpty(url)) {
            try {
                if (!new URI(url).isAbsolute()) {
                    if (!TextUtils.isEmpty(relativeTo)) {
                        URI thisUri = new URI(relativeTo);
                        url = thisUri.resolve(url).toString();
                    }
                }
            } catch (Exception ex) {
            }
        }
        return url;
    }

    /**
     * Returns true if url is a market uri.
     */
    public static boolean isMarketUrl(final String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return false;
        }
        Uri uri = Uri.parse(urlString);
        // The scheme check is case-sensitive.
        return null != uri.getScheme() && uri.getScheme().equals("market");
    }

    /**
     * Returns true if the input string is a http/https url pointing to android market.
     *
     * @param urlString The string to be determined to a url of play.google.com or not.
     */
    public static boolean isPlayStoreUrl(final String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return false;
        }
        Uri uri = Uri.parse(urlString);
        // The host must match exactly. The scheme prefix test accepts both http and https.
        return null != uri.getHost()
                && uri.getHost().equals("play.google.com")
                && null != uri.getScheme()
                && uri.getScheme().startsWith("http");
    }

    /** Returns true if url points to a video url. */
    public static boolean isVideoUrl(final String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return false;
        }
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // Judged by file extension only. Nothing is fetched.
        String extension = MimeTypeMap.getFileExtensionFromUrl(urlString);
        String type = mime.getMimeTypeFromExtension(extension);
        return null != type && type.startsWith("video/");
    }

    /** Returns true if the input urlString has a http/https protocol or none. */
    public static boolean isHttpUrl(final String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return false;
        } else {
            URI uri = parseUri(urlString);
            if (uri == null) {
                return false;
            } else {
                // A string with no scheme, such as "/path", counts as http. An unparseable string
                // returns false.
                return uri.getScheme() == null
                        || "http".equalsIgnoreCase(uri.getScheme())
                        || "https".equalsIgnoreCase(uri.getScheme());
            }
        }
    }

    /**
     * Returns null on a syntax error instead of throwing.
     */
    public static URI parseUri(final String urlString) {
        try {
            return new URI(urlString);
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
