/*
 * Checks PreferenceManager's two cookie stores in the application context. A saved string of
 * name=value pieces separated by semicolons reads back as a map. Saving an empty string makes that
 * map read back as null.
 */
package com.selmedor.dealer.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The cookie parsing that the saved session rests on. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void sessionCookieIsParsedCachedAndDroppedWhenReplaced() {
        // The middle piece has no "=" and is expected to be skipped, leaving two entries. A parsed
        // session then counts as logged in.
        PreferenceManager.setSessionCookie(app, "dasysMSeq=5; broken; dasysMlevel=1");
        HashMap<String, String> info = PreferenceManager.getLoginInfo(app);
        assertEquals(2, info.size());
        assertEquals("5", info.get("dasysMSeq"));
        assertTrue(PreferenceManager.isLogin(app));

        // Saving an empty string is expected to drop the map parsed from the earlier cookie as
        // well.
        PreferenceManager.setSessionCookie(app, "");
        assertNull(PreferenceManager.getLoginInfo(app));
        assertFalse(PreferenceManager.isLogin(app));
    }

    @Test
    public void siteCookieIsParsedOrNull() {
        // A value that itself ends in "=", such as YQ==, is expected to come back whole, padding
        // included.
        PreferenceManager.setSelmedorCookie(app, "memberKey=abc; token=YQ==");
        HashMap<String, String> cookie = PreferenceManager.getSelmedorCookie(app);
        assertEquals("abc", cookie.get("memberKey"));
        assertEquals("YQ==", cookie.get("token"));
        PreferenceManager.setSelmedorCookie(app, "");
        assertNull(PreferenceManager.getSelmedorCookie(app));
    }
}
