// Stand-in for the analytics SDK's reply codec: a reply is a JSON object with a "result" string
// and an "errors" array.
package app.report;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class ResponseCodec {
    public static final String TAG = "ResponseCodec";
    public final String name;

    public final Serializer<ResultWithErrors> resultSerializer = new Serializer<ResultWithErrors>() {
        @Override
        public void write(OutputStream outputStream, ResultWithErrors value) {
            try {
                JSONObject json = new JSONObject();
                json.put("result", value.result);
                json.put("errors", new JSONArray(value.errors));
                outputStream.write(json.toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public ResultWithErrors read(InputStream inputStream) {
            try {
                JSONObject json = new JSONObject(new String(CommonUtils.readAllBytes(inputStream), StandardCharsets.UTF_8));
                ResultWithErrors result = new ResultWithErrors();
                result.result = json.optString("result");
                result.errors = new ArrayList<>();
                JSONArray errors = json.optJSONArray("errors");
                for (int i = 0; errors != null && i < errors.length(); i++) {
                    result.errors.add(errors.getString(i));
                }
                return result;
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    };

    public ResponseCodec(String name) {
        this.name = name;
    }

    public static void logBytes(byte[] bytes) {
        Log.d(TAG, "Reply of " + bytes.length + " bytes");
    }
}
