/*
 * Exercises LoginActivity against the local backend. It covers email login with a wrong and then a
 * right password, and a token response that arrives after the screen closes. It also covers social
 * sign-up and sign-in through LoginSocialActivity, and the password reset dialog. The server
 * records each request as a line, along with users and reset mails, which the user and requests
 * helpers read. Several steps run on background calls, so the tests wait with await or drain
 * instead of asserting at once.
 */
package com.dorranix.gfree.ui;

import static com.dorranix.gfree.TestBackend.await;
import static com.dorranix.gfree.ui.ScreenHelper.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorranix.gfree.R;
import com.dorranix.gfree.TestBackend;
import com.dorranix.gfree.managers.SessionManager;
import com.dorranix.gfree.models.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import retrofit2.Response;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private Map<String, Object> user(String mail) {
        // Returns the first user resource on the server whose mail matches, or null when none
        // does.
        return server.ofType("user--user").stream().filter(u -> mail.equals(u.get("mail"))).findFirst().orElse(null);
    }

    private long requests(String part) {
        // Counts recorded requests containing a fragment such as a method and path; the list is
        // copied first, as requests may still be added.
        return new ArrayList<>(server.requests).stream().filter(r -> r.contains(part)).count();
    }

    /** Whether a text view under root shows the text. */
    private static boolean shows(View root, String text) {
        // Searches the tree depth-first, so an exact match in any nested TextView under the decor
        // view is found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void emailLoginStoresSessionWrongPasswordShowsMessage() throws Exception {
        // signIn returns a name that, with the domain added, is the mail of a registered account;
        // the session is then cleared so the screen starts signed out.
        String mail = TestBackend.signIn(context) + "@example.com";
        SessionManager.clearSession(context);
        LoginActivity activity = open();
        // A social sign-up with the same mail is refused; its identity is linked to nothing later.
        server.requests.clear();
        signInWithGoogle(activity, mail);
        // The login button is enabled again once the refused social attempt is over.
        await(() -> activity.findViewById(R.id.button_login).isEnabled());
        ((EditText) activity.findViewById(R.id.edit_text_email)).setText(mail);
        ((EditText) activity.findViewById(R.id.edit_text_password)).setText("wrong");
        activity.findViewById(R.id.button_login).performClick();
        await(() -> shows(activity.getWindow().getDecorView(), context.getString(R.string.api_error_invalid_grant)));
        // A wrong password leaves no token stored.
        assertNull(SessionManager.getAccessToken(context));

        ((EditText) activity.findViewById(R.id.edit_text_password)).setText(TestBackend.PASSWORD);
        activity.findViewById(R.id.button_login).performClick();
        await(activity::isFinishing);
        assertNotNull(SessionManager.getAccessToken(context));
        assertEquals(user(mail).get("id"), SessionManager.getUserId(context));
        // No social-link request was sent, either by the refused sign-up or by the later email
        // login.
        assertEquals(0, requests("POST /en-us/social-link"));
    }

    @Test
    public void closingBeforeTheUserIdArrivesLeavesNoSession() throws Exception {
        TestBackend.signIn(context);
        AccessToken saved = SessionManager.getAccessToken(context);
        // A copy of the signed-in token, valid for 300 s, is kept for the screen before the
        // session is cleared.
        AccessToken token = new AccessToken("Bearer", saved.getAccessToken(), saved.getRefreshToken(), 300.0);
        SessionManager.clearSession(context);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // The server holds the user id request until the screen is closed.
        synchronized (server) {
            // The token is handed to onResponse directly, as the token call would do; the user id
            // request that follows stays held until the lock is released.
            controller.get().onResponse(null, Response.success(token));
            controller.pause().stop().destroy();
        }
        // Lets the held user id reply arrive after destroy; no token may be stored then.
        drain(context);
        assertNull(SessionManager.getAccessToken(context));
    }

    /** Signs in on the sign-in stand-in's page, as the web view would, and hands the result back. */
    private void signInWithGoogle(LoginActivity login, String mail) throws Exception {
        login.findViewById(R.id.button_login_google).performClick();
        Intent social = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity page = Robolectric.buildActivity(LoginSocialActivity.class, social).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        // Opens the page the web view would load, with the mail added, and stops at the redirect
        // so its Location header can be passed to the web view client.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl() + "&email=" + mail).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        // The client must take over the redirect URL and finish the social screen, whose result
        // then goes back to the login as if from the started activity.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, connection.getHeaderField("Location")));
        assertTrue(page.isFinishing());
        shadowOf(login).receiveResult(social, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void socialLoginRegistersLinksThenLogsIn() throws Exception {
        // nanoTime makes the mail unique, so the first social sign-in registers a new user.
        String mail = "social" + System.nanoTime() + "@example.com";
        server.requests.clear();
        LoginActivity first = open();
        signInWithGoogle(first, mail);
        await(first::isFinishing);
        String uuid = (String) user(mail).get("id");
        assertEquals(uuid, SessionManager.getUserId(context));
        // The first social sign-in registers the user and links the identity exactly once.
        assertEquals(1, requests("POST /en-us/social-link"));

        SessionManager.clearSession(context);
        LoginActivity second = open();
        signInWithGoogle(second, mail);
        await(second::isFinishing);
        assertEquals(uuid, SessionManager.getUserId(context));
        // Still one registration after the second sign-in: the linked identity logs in to the same
        // user id.
        assertEquals(1, requests("POST /en-us/user/register"));
    }

    @Test
    public void passwordResetSendsMail() throws Exception {
        String mail = TestBackend.signIn(context) + "@example.com";
        LoginActivity activity = open();
        activity.findViewById(R.id.text_view_password_reset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the dialog fragment be added before it is looked up by its password_reset
        // tag.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("password_reset");
        ((EditText) dialog.getDialog().findViewById(R.id.edit_text_email)).setText(mail);
        dialog.getDialog().findViewById(R.id.button_positive).performClick();
        await(() -> context.getString(R.string.password_reset_confirmation).equals(ShadowToast.getTextOfLatestToast()));
        // The last reset mail the server recorded is for the typed address.
        assertEquals(mail, server.resetMails.get(server.resetMails.size() - 1));
    }
}
