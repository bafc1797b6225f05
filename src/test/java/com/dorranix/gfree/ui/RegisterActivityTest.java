/*
 * Robolectric tests of the registration form, run against the local test backend. open() starts
 * the activity and waits until its questions have loaded. fill() then enters a complete account.
 * The tests check three things: a successful registration stores the user with the answers given,
 * a taken mail is refused with the server's text, and the region list changes with the chosen
 * country.
 */
package com.dorranix.gfree.ui;

import static com.dorranix.gfree.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.dorranix.gfree.R;
import com.dorranix.gfree.TestBackend;
import com.dorranix.gfree.models.Area;
import com.dorranix.gfree.util.CountryLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    private RegisterActivity open() throws InterruptedException {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Child 1 means the questions have loaded; until then the questions layout is empty.
        await(() -> ((ViewFlipper) activity.findViewById(R.id.view_flipper)).getDisplayedChild() == 1);
        return activity;
    }

    /**
     * Name, surname and password are fixed, and the caller picks the user name and mail so each
     * test can make them unique or taken.
     */
    private static void fill(RegisterActivity activity, String name, String mail) {
        ((EditText) activity.findViewById(R.id.edit_text_username)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_text_name)).setText("Nora");
        ((EditText) activity.findViewById(R.id.edit_text_surname)).setText("Keller");
        ((EditText) activity.findViewById(R.id.edit_text_mail)).setText(mail);
        ((EditText) activity.findViewById(R.id.edit_text_password)).setText("pass-1");
    }

    @Test
    public void registersWithAnsweredQuestions() throws Exception {
        RegisterActivity activity = open();
        LinearLayout questions = activity.findViewById(R.id.layout_questions);
        // Two questions come from the backend, one of them tagged "diet".
        assertEquals(2, questions.getChildCount());
        RadioGroup diet = questions.findViewWithTag("diet").findViewById(R.id.radio_group_selection);
        ((RadioButton) diet.getChildAt(0)).setChecked(true);
        // A user name made unique by System.nanoTime, so that repeated runs against the same
        // server data do not clash.
        String name = "reg" + System.nanoTime();
        fill(activity, name, name + "@example.com");
        activity.findViewById(R.id.button_register).performClick();
        // The activity finishes only after a successful registration.
        await(activity::isFinishing);

        // The new user is found by the mail it was registered with.
        Map<String, Object> user = server.ofType("user--user").stream()
                .filter(u -> (name + "@example.com").equals(u.get("mail"))).findFirst().get();
        @SuppressWarnings("unchecked")
        Map<String, Object> attributes = (Map<String, Object>) user.get("attributes");
        assertEquals("Nora", attributes.get("field_account_name"));
        String answers = (String) attributes.get("field_crm_profiles");
        // The answers are stored as one JSON text; the check needs the chosen option and the app
        // entry to be true, and it passes the whole text as the message so a failure shows it.
        assertTrue(answers, answers.contains("\"Coeliac disease\":true") && answers.contains("\"app\":true"));
    }

    @Test
    public void takenMailIsRefusedWithServerMessage() throws Exception {
        // Signing in first gives the name of a user that already exists, so its mail is taken.
        String mail = TestBackend.signIn(context) + "@example.com";
        RegisterActivity activity = open();
        fill(activity, "other" + System.nanoTime(), mail);
        activity.findViewById(R.id.button_register).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The email address " + mail + " is already taken.", ShadowToast.getTextOfLatestToast());
        // A refused registration keeps the form open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void regionsFollowTheSelectedCountry() throws Exception {
        RegisterActivity activity = open();
        Spinner countries = activity.findViewById(R.id.spinner_country);
        Spinner regions = activity.findViewById(R.id.spinner_region);
        List<Area> all = CountryLoader.loadCountries(context);
        // Entries 0 and 3 are two different countries, so the region list has to change between
        // the two passes.
        for (int i : new int[]{0, 3}) {
            countries.setSelection(i);
            // Runs the selection listener, which fills the region adapter.
            shadowOf(Looper.getMainLooper()).idle();
            // The first region and the count must match what CountryLoader reads for that country.
            assertEquals(all.get(i).getRegions().get(0).getCode(), ((Area) regions.getAdapter().getItem(0)).getCode());
            assertEquals(all.get(i).getRegions().size(), regions.getAdapter().getCount());
        }
    }
}
