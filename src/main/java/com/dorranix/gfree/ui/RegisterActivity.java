/*
 * Runs the sign-up screen: it fetches the server's registration questions, builds one
 * MultiSelectView per visible question, and posts the filled-in form. A ViewFlipper switches
 * between loading, form and error children by ContentState ordinal. The question request starts in
 * onCreate, and its callback fills the shared questions map that submitRegistration later reads
 * back. Country and region spinners are linked through onItemSelected. Both network calls are kept
 * in fields, so a new request cancels the old one and onDestroy cancels whatever is still running.
 */
package com.dorranix.gfree.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorranix.gfree.R;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.UserService;
import com.dorranix.gfree.util.CountryLoader;
import com.dorranix.gfree.models.ApiError;
import com.dorranix.gfree.models.Area;
import com.dorranix.gfree.models.Question;
import com.dorranix.gfree.models.Registration;
import com.dorranix.gfree.widget.MultiSelectView;
import com.dorranix.gfree.widget.NotificationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, Callback<Map<String, Question>>,
        AdapterView.OnItemSelectedListener, View.OnTouchListener {

    /**
     * Constant order must match the ViewFlipper's child order, because each ordinal is passed to
     * setDisplayedChild: LOADING is child 0, CONTENT is 1 and NOTIFICATION is 2.
     */
    private enum ContentState {
        LOADING,
        CONTENT,
        NOTIFICATION
    }

    /**
     * Indexed by gender spinner position, so its order must match the R.array.gender entries;
     * position 0 maps to "" and submitRegistration then sends no gender at all.
     */
    public static String[] genderValues = new String[]{"", "m", "f"};

    private ViewFlipper viewFlipper;
    private NotificationView notificationView;
    private LinearLayout questionsLayout;
    private Spinner genderSpinner;
    private Spinner countrySpinner;
    private Spinner regionSpinner;
    private View regionButton;

    private Button registerButton;
    private EditText usernameField;
    private EditText passwordField;
    private EditText firstNameField;
    private EditText surnameField;
    private EditText mailField;

    /**
     * Filled from the questions response and read back on submit, where each entry's answers are
     * overwritten before the whole map is sent.
     */
    private Map<String, Question> questions;

    /**
     * Kept so a repeated submit or onDestroy can cancel the request still in flight.
     */
    private Call<Void> submitCall;
    private Call<Map<String, Question>> questionsCall;

    public static Intent newIntent(Context context) {
        return new Intent(context, RegisterActivity.class);
    }

    //region Utilities

    private void setupSpinner(List<Area> areas, Spinner spinner, Area selection) {
        // A spinner that already has an adapter is left untouched; onItemSelected clears the
        // region adapter first so new regions can be set.
        if (spinner.getAdapter() != null) {
            return;
        }
        ArrayAdapter<Area> areaAdapter = new ArrayAdapter<Area>(this, android.R.layout.simple_spinner_item, areas);
        spinner.setAdapter(areaAdapter);
        if (selection != null) {
            // indexOf relies on Area equality to find the position of the preselected entry.
            spinner.setSelection(areas.indexOf(selection));
        }
        // The activity handles selections for every spinner set up here, but onItemSelected only
        // reacts to the country spinner.
        spinner.setOnItemSelectedListener(this);
    }

    private void setupGenderSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.gender, android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
        // Preselects the position of "m" in genderValues, which is 1, on the assumption that the
        // resource array uses the same order.
        genderSpinner.setSelection(Arrays.asList(genderValues).indexOf("m"));
    }

    /**
     * Does a linear search for the first map key whose question has the given id and returns null
     * when none matches, for example a view tag with no matching question.
     */
    private String findQuestionKeyById(Map<String, Question> questions, String questionId) {
        for (String questionKey : questions.keySet()) {
            Question question = questions.get(questionKey);
            if (question.getQuestionId().equals(questionId)) {
                return questionKey;
            }
        }
        return null;
    }

    //endregion

    //region Network

    // get the questions we have to display to the user
    private void loadQuestions() {
        if (questionsCall != null) {
            questionsCall.cancel();
        }
        // Shows the loading child until onResponse or onFailure picks the next state.
        viewFlipper.setDisplayedChild(ContentState.LOADING.ordinal());

        UserService service = ApiFactory.createService(this, UserService.class);
        questionsCall = service.getRegistrationQuestions(ApiFactory.getLocaleTag());
        questionsCall.enqueue(this);
    }

    // open browser with privacy policy
    private void openPrivacyPolicy() {
        // The locale tag fills the %s path segment, so the page opened follows the API locale.
        String url = String.format("https://www.company.example/%s/privacy", ApiFactory.getLocaleTag());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    // submit registration
    private void submitRegistration() {
        if (submitCall != null) {
            submitCall.cancel();
        }
        Registration registration = new Registration();
        registration.setUsername(usernameField.getText().toString());
        registration.setFirstname(firstNameField.getText().toString());
        registration.setSurname(surnameField.getText().toString());
        registration.setPassword(passwordField.getText().toString());
        if (genderSpinner.getSelectedItemPosition() > 0) {
            registration.setGender(genderValues[genderSpinner.getSelectedItemPosition()]);
        }
        registration.setMail(mailField.getText().toString());

        // The country list is loaded again here, and the country spinner position indexes into it,
        // so both calls must return the list in the order used in onCreate.
        List<Area> countries = CountryLoader.loadCountries(this);
        if (countries != null) {
            Area country = countries.get(countrySpinner.getSelectedItemPosition());
            registration.setCountry(country.getCode());

            // A region code is sent only when the chosen country has regions and the region
            // spinner has an adapter; its position indexes into that country's region list.
            if (country.hasRegions() && regionSpinner != null && regionSpinner.getAdapter() != null) {
                registration.setCounty(country.getRegions().get(regionSpinner.getSelectedItemPosition()).getCode());
            }
        }

        if (questions != null) {
            for (Map.Entry<String, Question> entry : questions.entrySet()) {
                Question question = entry.getValue();
                String questionKey = entry.getKey();
                Map<String, Boolean> answers;
                // The hidden question under key "ZZ_HIDDEN" has no view, so all of its answers are
                // sent as true. Other hidden questions also have no view, so findViewWithTag
                // returns null and they are skipped.
                if (question.getControlType() == MultiSelectView.SelectionType.HIDDEN && questionKey.equals("ZZ_HIDDEN")) {
                    answers = new HashMap<>();
                    for (String answer : question.getAnswers()) {
                        answers.put(answer, true);
                    }
                } else {
                    MultiSelectView multiSelectView = questionsLayout.findViewWithTag(question.getQuestionId());
                    if (multiSelectView == null) {
                        continue;
                    }
                    // The view tag is the question id set in onResponse, so this maps the view
                    // back to the first map key that has that id.
                    questionKey = findQuestionKeyById(questions, multiSelectView.getTag().toString());
                    if (questionKey == null) {
                        continue;
                    }
                    question = questions.get(questionKey);
                    answers = multiSelectView.getAnswers();
                }
                question.setAnswers(answers);
            }
            registration.setQuestions(questions);
        }

        // Disabled until the call ends, to stop duplicate submits; SubmitCallback enables it again
        // on every non-cancelled failure.
        registerButton.setEnabled(false);
        UserService service = ApiFactory.createService(this, UserService.class);
        submitCall = service.register(ApiFactory.getLocaleTag(), registration);
        submitCall.enqueue(new SubmitCallback());
    }

    /**
     * Handles the registration result: on success it shows a toast, logs a form sign-up event and
     * closes the screen; otherwise it re-enables the button and reports the error.
     */
    private class SubmitCallback implements Callback<Void> {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (response.isSuccessful()) {
                Toast.makeText(getApplicationContext(), R.string.register_submitted, Toast.LENGTH_LONG).show();
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(RegisterActivity.this);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "form");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
                finish();
            } else {
                registerButton.setEnabled(true);
                showApiError(response.errorBody());
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            // Calls cancelled by a new submit or by onDestroy end here silently, so nothing
            // touches the views of a closing activity.
            if (call.isCanceled()) {
                return;
            }
            t.printStackTrace();
            registerButton.setEnabled(true);
            Toast.makeText(getApplicationContext(), R.string.error_network_connection_description, Toast.LENGTH_LONG).show();
        }
    }

    // callback for loading the registration questions
    @Override
    public void onResponse(Call<Map<String, Question>> call, Response<Map<String, Question>> response) {
        // Only non-hidden questions get a view; the tag set on each view is how submitRegistration
        // finds its answers later.
        ContentState nextState;
        if (response.isSuccessful()) {
            questions = response.body();

            if (questions != null) {
                for (Question question : questions.values()) {
                    if (question.getControlType() == MultiSelectView.SelectionType.HIDDEN) {
                        continue;
                    }
                    // The control type from the server decides how the MultiSelectView lets the
                    // user pick answers.
                    MultiSelectView questionView = new MultiSelectView(getBaseContext(), question.getControlType());
                    questionView.setQuestion(question.getQuestion(), question.isRequired());
                    questionView.setTag(question.getQuestionId());
                    questionView.setOptions(question.getAnswers());
                    questionsLayout.addView(questionView);
                }
            }

            nextState = ContentState.CONTENT;
        } else {
            notificationView.setIcon(R.drawable.ic_server_error);
            notificationView.setTitle(R.string.error_server_error_title);
            notificationView.setDescription(R.string.error_server_error_description);
            notificationView.setActionRes(R.string.error_server_error_retry, new NotificationView.ActionListener() {
                @Override
                public void onActionClick() {
                    loadQuestions();
                }
            });
            nextState = ContentState.NOTIFICATION;
        }
        viewFlipper.setDisplayedChild(nextState.ordinal());
    }

    @Override
    public void onFailure(Call<Map<String, Question>> call, Throwable t) {
        // A cancel from loadQuestions or onDestroy is ignored; any other failure still shows the
        // form, just without questions.
        if (call.isCanceled()) {
            return;
        }
        viewFlipper.setDisplayedChild(ContentState.CONTENT.ordinal());
    }

    /**
     * Parses the error body as ApiError and toasts its message; any exception while converting or
     * reading falls back to the generic server error text.
     */
    private void showApiError(ResponseBody errorBody) {
        try {
            Converter<ResponseBody, ApiError> errorConverter = ApiFactory.getResponseConverter(this, ApiError.class);
            ApiError error = errorConverter.convert(errorBody);
            Toast.makeText(getApplicationContext(), error.getMessage(this), Toast.LENGTH_LONG).show();
        } catch (Exception exception) {
            Toast.makeText(getApplicationContext(), R.string.error_server_error_description, Toast.LENGTH_LONG).show();
        }
    }

    //endregion

    //region OnClickListener

    @Override
    public void onClick(View v) {
        // Only the privacy link and the register button register this listener in onCreate.
        switch (v.getId()) {
            case R.id.view_privacy:
                openPrivacyPolicy();
                break;
            case R.id.button_register:
                submitRegistration();
                break;
        }
    }

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every view lookup below depends on this layout being set first.
        setContentView(R.layout.register_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewFlipper = findViewById(R.id.view_flipper);
        notificationView = findViewById(R.id.notification_view);

        questionsLayout = findViewById(R.id.layout_questions);
        genderSpinner = findViewById(R.id.spinner_gender);
        countrySpinner = findViewById(R.id.spinner_country);
        regionButton = findViewById(R.id.button_region);
        regionSpinner = findViewById(R.id.spinner_region);
        passwordField = findViewById(R.id.edit_text_password);
        View showPasswordButton = findViewById(R.id.button_show_password);
        showPasswordButton.setOnTouchListener(this);
        View privacyLink = findViewById(R.id.view_privacy);
        privacyLink.setOnClickListener(this);

        registerButton = findViewById(R.id.button_register);
        usernameField = findViewById(R.id.edit_text_username);
        firstNameField = findViewById(R.id.edit_text_name);
        surnameField = findViewById(R.id.edit_text_surname);
        mailField = findViewById(R.id.edit_text_mail);
        registerButton.setOnClickListener(this);

        // Runs after viewFlipper is assigned, because loadQuestions switches its displayed child
        // at once.
        loadQuestions();
        setupGenderSpinner();
        List<Area> countries = CountryLoader.loadCountries(this);
        if (countries != null) {
            // When the country spinner reports its first selection, onItemSelected fills the
            // region spinner for that country.
            setupSpinner(countries, countrySpinner, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling both calls makes their callbacks return early on isCanceled rather than
        // update destroyed views.
        super.onDestroy();
        if (submitCall != null) {
            submitCall.cancel();
        }
        if (questionsCall != null) {
            questionsCall.cancel();
        }
    }

    //region OnItemSelectedListener

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Region spinner selections also arrive here and are ignored; only country changes rebuild
        // the regions.
        if (parent.getId() == countrySpinner.getId()) {
            Object selection = parent.getAdapter().getItem(position);
            Area country = null;
            if (selection instanceof Area) {
                country = (Area) selection;
            }
            if (country != null && country.hasRegions()) {
                List<Area> regions = country.getRegions();
                // Dropping the previous country's adapter lets setupSpinner fill in this one's regions.
                regionSpinner.setAdapter(null);
                setupSpinner(regions, regionSpinner, null);
                regionButton.setVisibility(View.VISIBLE);
            } else {
                // Countries without regions hide the region control, and submitRegistration then
                // sends no county.
                regionButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar close icon, set up as home in onCreate, closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen to Firebase Analytics under the name "Registration" each time the
        // activity resumes.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, "Registration", RegisterActivity.class.getSimpleName());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Make password visible when button is pressed
            passwordField.setTransformationMethod(null);
        } else if (motionEvent.getAction() != MotionEvent.ACTION_MOVE
                && motionEvent.getAction() != MotionEvent.ACTION_HOVER_MOVE) {
            // Hide password again on any action other than moving
            passwordField.setTransformationMethod(new PasswordTransformationMethod());
        }
        // move selection to last character
        passwordField.setSelection(passwordField.getText().length());
        // Returning true consumes every touch, so the button still receives the up event that
        // hides the password.
        return true;
    }
}
