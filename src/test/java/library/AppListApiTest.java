/*
 * Checks the API client against a local server that is started once for the class. getClient
 * builds its Retrofit instance from the api.base.url system property on every call, so each test
 * sets the property first and the @After hook clears it. The tests cover fetching and parsing the
 * app list, checking the base URL and the converter order, and how getResponseString decodes a
 * body without using it up.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galrono.photovideomakerwithmusic.Data.APIClient;
import com.galrono.photovideomakerwithmusic.Data.APIInterface;
import com.galrono.photovideomakerwithmusic.Data.AppList;

import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import testsupport.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class AppListApiTest {
    @BeforeClass
    public static void server() {
        AppHarness.startServer();
    }

    @After
    public void clearSetting() {
        System.clearProperty("api.base.url");
    }

    @Test
    public void fetchesAppListFromLocalServer() throws Exception {
        // The port must match the one the harness server listens on, and the trailing slash is
        // required, as the next test shows.
        System.setProperty("api.base.url", "http://127.0.0.1:8089/");
        AppList list = APIClient.getClient().create(APIInterface.class)
                .doGetAppList("com.example.host").execute().body();
        assertEquals("success", list.mESSAGE);
        // Two entries are expected. The first is checked by package name and the second by its
        // boxed iD, so both JSON fields must map.
        assertEquals(2, list.dATA.size());
        assertEquals("com.example.notes", list.dATA.get(0).packageName);
        assertEquals(Integer.valueOf(2), list.dATA.get(1).iD);
    }

    @Test
    public void clientChecksBaseUrlAndPutsGsonAfterBuiltIns() {
        System.setProperty("api.base.url", "http://127.0.0.1:8089/api/");
        Retrofit retrofit = APIClient.getClient();
        assertEquals("http://127.0.0.1:8089/api/", retrofit.baseUrl().toString());
        // Index 0 holds Retrofit's own built-in converters, so Gson at index 1 means it is the
        // first factory the client adds.
        assertTrue(retrofit.converterFactories().get(1) instanceof GsonConverterFactory);
        // A base URL without a trailing slash, and text that is not a URL, must both make
        // getClient throw IllegalArgumentException; fail is reached only if nothing was thrown.
        for (String bad : new String[] {"http://127.0.0.1:8089/api", "not a url"}) {
            System.setProperty("api.base.url", bad);
            try {
                APIClient.getClient();
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void responseStringUsesBodyCharsetAndLeavesBodyUnread() throws Exception {
        // In ISO-8859-1 the accented letter is the single byte 0xE9, which is not valid UTF-8. A
        // matching result therefore shows the declared charset was used.
        byte[] latin1 = "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1);
        Response response = new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("text/plain; charset=ISO-8859-1"), latin1))
                .build();
        assertEquals("caf\u00e9", APIClient.getResponseString(response));
        // Reading the body again afterwards must still give the full text, so getResponseString
        // must leave the original body unconsumed.
        assertEquals("caf\u00e9", response.body().string());

        byte[] utf8 = "caf\u00e9".getBytes(StandardCharsets.UTF_8);
        // With no media type there is no declared charset, and UTF-8 bytes must still decode to
        // the same text.
        Response plain = response.newBuilder().body(ResponseBody.create(null, utf8)).build();
        assertEquals("caf\u00e9", APIClient.getResponseString(plain));
    }
}
