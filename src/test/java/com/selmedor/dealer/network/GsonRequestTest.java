/*
 * Runs GsonRequest's parsing step on its own. A body is wrapped in a NetworkResponse and passed to
 * parseNetworkResponse, with no request queue and no network involved.
 */
package com.selmedor.dealer.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.selmedor.dealer.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** GsonRequest turns the app-data body into AppData, or a body that isn't JSON into a ParseError. */
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    private static Response<AppData> parse(String body) {
        // Only the target class AppData matters here; the URL is never fetched and both listeners
        // are empty.
        GsonRequest<AppData> request = new GsonRequest<>(Request.Method.GET, "http://www.shop.example/a.json",
                AppData.class, data -> { }, error -> { });
        return request.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void parsesAppDataOrGivesParseError() {
        // Nested JSON objects map onto nested getters, so deploy.downloadUrl.playStore is read as
        // getDeploy().getDownloadUrl().getPlayStore().
        Response<AppData> ok = parse("{\"ist\":\"store\",\"deploy\":{\"version\":\"1.2.3\",\"isForceUpdate\":true,"
                + "\"downloadUrl\":{\"playStore\":\"market://x\"}}}");
        assertEquals("1.2.3", ok.result.getDeploy().getVersion());
        assertEquals("market://x", ok.result.getDeploy().getDownloadUrl().getPlayStore());
        assertTrue(ok.result.getDeploy().isForceUpdate());

        // Truncated JSON is expected to come back as a Response carrying a ParseError, not as a
        // thrown exception.
        Response<AppData> bad = parse("{\"deploy\":[");
        assertTrue(bad.error instanceof ParseError);
    }
}
