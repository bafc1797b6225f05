/*
 * Robolectric tests of the profile screen for a signed-in user, run against the local test
 * backend. setUp starts the backend, signs a user in, opens the profile activity and waits for its
 * content. The tests then save a changed name, change the password through its dialog, or log out.
 * They check the result both in the app's session and in the server's stored user.
 */
package com.dorranix.gfree.ui;

import static com.dorranix.gfree.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.dorranix.gfree.R;
import com.dorranix.gfree.TestBackend;
import com.dorranix.gfree.managers.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private String name;
    private ProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // signIn returns the user name, and the tests expect the mail to be that name at
        // example.com.
        name = TestBackend.signIn(context);
        activity = Robolectric.buildActivity(ProfileActivity.class, ProfileActivity.createIntent(context)).setup().get();
        // Child 1 of the flipper is the loaded profile; before that the fields are not filled in.
        await(() -> ((ViewFlipper) activity.findViewById(R.id.view_flipper)).getDisplayedChild() == 1);
    }

    @Test
    public void showsUserAndSavesChangedName() throws Exception {
        assertEquals(name + "@example.com", ((TextView) activity.findViewById(R.id.text_view_mail)).getText().toString());
        assertEquals(name, ((EditText) activity.findViewById(R.id.edit_text_username)).getText().toString());

        ((EditText) activity.findViewById(R.id.edit_text_name)).setText("Nora");
        activity.findViewById(R.id.button_save).performClick();
        // The saved toast is the sign that the server has answered, so the stored attributes are
        // read only after it.
        await(() -> context.getString(R.string.profile_saved).equals(ShadowToast.getTextOfLatestToast()));
        @SuppressWarnings("unchecked")
        Map<String, Object> attributes = (Map<String, Object>) server.resources.get(SessionManager.getUserId(context)).get("attributes");
        assertEquals("Nora", attributes.get("field_account_name"));
    }

    private void changePassword(String old) {
        // Requires the password dialog to be showing: the test clicks the update button and idles
        // the main looper first, so that the dialog is there to find by its tag.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("password_update");
        ((EditText) dialog.getDialog().findViewById(R.id.edit_text_password_old)).setText(old);
        ((EditText) dialog.getDialog().findViewById(R.id.edit_text_password_new)).setText("secret-2");
        dialog.getDialog().findViewById(R.id.button_positive).performClick();
    }

    @Test
    public void passwordChangeChecksOldPasswordAndEndsSession() throws Exception {
        String uuid = SessionManager.getUserId(context);
        activity.findViewById(R.id.button_password_update).performClick();
        // Runs the pending fragment transaction so the dialog exists before changePassword looks
        // it up.
        shadowOf(Looper.getMainLooper()).idle();
        changePassword("wrong");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the server's message, and a wrong old password leaves the session in
        // place.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your current password is missing or incorrect"));
        assertNotNull(SessionManager.getUser(context));

        // With the right old password the screen finishes, the session is cleared and the server
        // stores the new password.
        changePassword(TestBackend.PASSWORD);
        await(activity::isFinishing);
        assertNull(SessionManager.getUser(context));
        assertEquals("secret-2", server.resources.get(uuid).get("pass"));
    }

    @Test
    public void logoutEndsSession() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Logout acts at once, so no waiting is needed before the checks.
        toolbar.getMenu().performIdentifierAction(R.id.logout, 0);

        assertTrue(activity.isFinishing());
        assertNull(SessionManager.getUser(context));
        // With no session left, createIntent leads to the login screen instead of the profile.
        assertEquals(LoginActivity.class.getName(), ProfileActivity.createIntent(context).getComponent().getClassName());
    }
}
