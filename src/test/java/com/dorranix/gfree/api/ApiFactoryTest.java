/*
 * Checks how services built by ApiFactory handle the stored access token. A token outside the
 * expiry margin is sent as is, and one inside it is refreshed through the token endpoint before
 * the call. A refused refresh clears the session, while a refresh that cannot reach a server
 * leaves it in place. setUp starts the backend, signs in, builds a UserService and then clears the
 * recorded requests, so tokenRequests counts only calls made by the test itself.
 */
package com.dorranix.gfree.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.dorranix.gfree.TestBackend;
import com.dorranix.gfree.managers.SessionManager;
import com.dorranix.gfree.models.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ApiFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private UserService users;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.signIn(context);
        users = ApiFactory.createService(context, UserService.class);
        // Without this clear, any /oauth/token request made while signing in would count toward
        // tokenRequests.
        server.requests.clear();
    }

    private int getUser() throws Exception {
        // Returns only the HTTP status, so a 401 after a failed refresh shows up as a code, not as
        // an exception.
        return users.getUser(ApiFactory.getLocaleTag(), SessionManager.getUserId(context)).execute().code();
    }

    private long tokenRequests() {
        // Copies the request list before streaming it, so requests recorded while counting do not
        // disturb the stream.
        return new ArrayList<>(server.requests).stream().filter(r -> r.contains("/oauth/token")).count();
    }

    /** Saves the signed-in token again as one that expires in 20 s, within the 30 s margin. */
    private void expireToken(String refreshToken) {
        AccessToken token = SessionManager.getAccessToken(context);
        SessionManager.saveAccessToken(context, new AccessToken("Bearer", token.getAccessToken(), refreshToken, 20.0));
    }

    @Test
    public void validTokenIsSentAndNotRefreshed() throws Exception {
        assertEquals(200, getUser());
        assertEquals(200, getUser());
        assertEquals(0, tokenRequests());
    }

    @Test
    public void expiredTokenIsRefreshedOnce() throws Exception {
        expireToken(SessionManager.getAccessToken(context).getRefreshToken());

        assertEquals(200, getUser());
        assertEquals(200, getUser());
        // Two calls but one refresh: the first call replaces the near-expiry token, and the second
        // reuses the new one.
        assertEquals(1, tokenRequests());
    }

    @Test
    public void failedRefreshLogsOut() throws Exception {
        // The server does not know this refresh token, so the refresh fails; the call must then
        // end as a 401 with both token and user cleared.
        expireToken("unknown");

        assertEquals(401, getUser());
        assertNull(SessionManager.getAccessToken(context));
        assertNull(SessionManager.getUser(context));
    }

    @Test
    public void unreachableRefreshKeepsSession() throws Exception {
        expireToken(SessionManager.getAccessToken(context).getRefreshToken());
        // commit() writes synchronously, so the new HOST is stored before the service below is
        // built from it.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("HOST", "http://localhost:8399/").commit();
        TestBackend.start();

        // A fresh service is built so that it reads the changed HOST; the stored token must
        // survive the IOException.
        assertThrows(IOException.class, () -> ApiFactory.createService(context, UserService.class)
                .getUser(ApiFactory.getLocaleTag(), SessionManager.getUserId(context)).execute());
        assertNotNull(SessionManager.getAccessToken(context));
    }
}
