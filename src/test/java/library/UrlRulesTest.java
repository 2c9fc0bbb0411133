/*
 * Checks the static URL helpers, asset-type classification by file extension, and the order
 * PriorityComparator gives to queued Runnables.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.report.AssetTypes;
import app.report.HttpRequestMethod;
import app.report.PriorityComparator;
import app.report.UrlUtils;
import app.report.WeakTaskWrapper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlRulesTest {
    @Test
    public void urlRules() {
        // A relative path resolves against the base URL's scheme, host and port. An absolute URL
        // is returned unchanged.
        assertEquals("http://127.0.0.1:8090/next?x=1",
                UrlUtils.resolveUrl("/next?x=1", "http://127.0.0.1:8090/first"));
        assertEquals("https://other.example/x",
                UrlUtils.resolveUrl("https://other.example/x", "http://127.0.0.1:8090/first"));

        // isHttpUrl accepts a bare path and an uppercase scheme. It rejects other schemes, a host
        // containing a space, and the empty string.
        assertTrue(UrlUtils.isHttpUrl("/path/only"));
        assertTrue(UrlUtils.isHttpUrl("HTTPS://example.com/"));
        assertFalse(UrlUtils.isHttpUrl("market://details?id=x"));
        assertFalse(UrlUtils.isHttpUrl("http://bad host/"));
        assertFalse(UrlUtils.isHttpUrl(""));

        // The market check is case-sensitive on the scheme. The store check needs the exact host
        // under an http or https scheme, so a longer host or ftp fails. The video check goes by
        // extension: .mp4 passes and .png does not.
        assertTrue(UrlUtils.isMarketUrl("market://details?id=x"));
        assertFalse(UrlUtils.isMarketUrl("MARKET://details?id=x"));
        assertTrue(UrlUtils.isPlayStoreUrl("https://play.google.com/store/apps"));
        assertFalse(UrlUtils.isPlayStoreUrl("https://play.google.com.example/store"));
        assertFalse(UrlUtils.isPlayStoreUrl("ftp://play.google.com/store"));
        assertTrue(UrlUtils.isVideoUrl("http://example.com/clip.mp4"));
        assertFalse(UrlUtils.isVideoUrl("http://example.com/photo.png"));
    }

    @Test
    public void assetTypeFollowsExtensionAfterQueryAndFragment() {
        // Only the last path segment's extension counts, read after the query and fragment are
        // stripped. "photo.jpg" gives 3 even though ".mp4" appears in the query and ".txt" in the
        // fragment. A dot only in an earlier segment, or no path at all, gives 1.
        assertEquals(3, AssetTypes.getAssetType("http://example.com/a.b/photo.jpg?v=2.mp4#top.txt"));
        assertEquals(2, AssetTypes.getAssetType("http://example.com/clip.mp4"));
        assertEquals(4, AssetTypes.getAssetType("http://example.com/readme.txt"));
        assertEquals(1, AssetTypes.getAssetType("http://example.com/doc.pdf"));
        assertEquals(1, AssetTypes.getAssetType("http://example.com/a.b/noext"));
        assertEquals(1, AssetTypes.getAssetType("http://example.com"));
    }

    private static HttpRequestMethod session(int attempts) {
        HttpRequestMethod request = new HttpRequestMethod();
        request.attempts = attempts;
        return request;
    }

    @Test
    public void fewestAttemptsFirstOthersLast() {
        Runnable plain = () -> { };
        HttpRequestMethod two = session(2);
        HttpRequestMethod zero = session(0);
        WeakTaskWrapper wrapped = new WeakTaskWrapper(zero);
        HttpRequestMethod one = session(1);
        // The expected order after sorting is: requests by attempts ascending, with the wrapper
        // ranked by its wrapped request's 0 and so first, then 1, then 2, then the plain Runnable,
        // and null last.
        List<Runnable> tasks = new ArrayList<>(Arrays.asList(plain, two, null, wrapped, one));
        tasks.sort(new PriorityComparator());
        assertEquals(Arrays.asList(wrapped, one, two, plain, null), tasks);
    }
}
