/*
 * Signs a user in by email and password, or through a social provider page opened in
 * LoginSocialActivity. Email login requests a token (this activity is its callback), saves it,
 * then fetches and saves the user id through UserIdCallback. A social login sends the returned
 * token to loginWithOneAll. A known account gets a token and follows the same path. An unknown one
 * is registered from the profile with a random password, then logged in by email. UserIdCallback
 * then links the social identity held in socialLink. Each error path re-enables the form and
 * clears the stored token. onDestroy cancels pending calls and registers the push contact.
 */
package com.dorranix.gfree.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.dorranix.gfree.R;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.OAuthService;
import com.dorranix.gfree.api.UserService;
import com.dorranix.gfree.models.AccessToken;
import com.dorranix.gfree.models.ApiError;
import com.dorranix.gfree.models.Registration;
import com.dorranix.gfree.models.SocialLink;
import com.dorranix.gfree.models.User;
import com.dorranix.gfree.models.UserId;
import com.dorranix.gfree.managers.SessionManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.salesforce.marketingcloud.MarketingCloudSdk;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, Callback<AccessToken> {
    private ViewFlipper viewFlipper;
    private View facebookButton;
    private View googleButton;
    private View loginButton;
    private EditText emailField;
    private EditText passwordField;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Each pending request is kept so a new attempt can cancel the old one and onDestroy can
     * cancel them all. Cancelled calls return early in onFailure and leave the UI alone.
     */
    private Call<AccessToken> accessTokenCall;
    private Call<UserId> userIdCall;
    private Call<Map<String, Object>> oneAllCall;
    private Call<Void> registerCall;
    private Call<Void> linkSocialCall;
    /**
     * Set only by a successful parseRegistration. When UserIdCallback sees it non-null after a
     * login, the new account is linked to that social identity.
     */
    private SocialLink socialLink;
    private String lastEmail;

    /**
     * The ordinals serve as ViewFlipper child indexes: CONTENT is 0 and LOADING is 1. The
     * flipper's children in the layout must keep this order.
     */
    private enum ViewState {
        CONTENT,
        LOADING
    }

    private class UserIdCallback implements Callback<UserId> {

        @Override
        public void onResponse(Call<UserId> call, Response<UserId> response) {
            // A successful response still counts as failure when the body or its id is missing or
            // empty. In that case the error body is null and showApiError falls back to whatever
            // the converter yields or its generic message.
            if (response.isSuccessful() && (response.body() != null) && !TextUtils.isEmpty(response.body().getId())) {
                SessionManager.saveUserId(getBaseContext(), response.body().getId());
                if (socialLink != null) {
                    UserService userService = ApiFactory.createService(LoginActivity.this, UserService.class);
                    // Reached only after a social registration followed by the email login. The
                    // identity saved by parseRegistration is attached to the now-known user before
                    // the activity finishes.
                    linkSocialCall = userService.linkSocialAccount(ApiFactory.getLocaleTag(), socialLink.getProvider(), socialLink.getIdentityToken(), socialLink.getUserToken());
                    linkSocialCall.enqueue(new SignUpCallback());
                } else {
                    finish();
                }
            } else {
                showApiError(response.errorBody());
            }
        }

        @Override
        public void onFailure(Call<UserId> call, Throwable t) {
            if (call.isCanceled()) return;
            t.printStackTrace();
            showNetworkError();
        }
    }

    private class SignUpCallback implements Callback<Void> {

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            // Closes the social sign-up flow with a toast and a sign_up analytics event. If the
            // link fails, the error clears the token but the saved user id stays.
            if (response.isSuccessful()) {
                Toast.makeText(getApplicationContext(), R.string.register_submitted, Toast.LENGTH_LONG).show();
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(LoginActivity.this);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "form");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
                finish();
            } else {
                showError(null);
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            if (call.isCanceled()) return;
            t.printStackTrace();
            showNetworkError();
        }
    }

    private class RegistrationCallback implements Callback<Void> {
        /**
         * Holds the registration so its generated password can be used for the login that follows.
         */
        private Registration registration;

        public RegistrationCallback(Registration registration) {
            this.registration = registration;
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (response.isSuccessful()) {
                // Logs in with the same email and the random password set in registerUser, so the
                // user never types it. The rest of the chain then runs through onResponse and
                // UserIdCallback.
                loginWithEmail(registration.getEmail(), registration.getPassword());
            } else {
                showApiError(response.errorBody());
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            if (call.isCanceled()) return;
            t.printStackTrace();
            showNetworkError();
        }
    }

    private void setFormEnabled(boolean enabled) {
        // Passing false shows the loading child and disables every input and button, so no second
        // request can start while one is pending. Passing true reverses this.
        viewFlipper.setDisplayedChild((enabled ? LoginActivity.ViewState.CONTENT : LoginActivity.ViewState.LOADING).ordinal());
        emailField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
        loginButton.setEnabled(enabled);
        googleButton.setEnabled(enabled);
        facebookButton.setEnabled(enabled);
    }

    private void submitLogin() {
        // A social identity from an earlier, failed sign-up belongs to no account of this login.
        socialLink = null;
        loginWithEmail(emailField.getText().toString(), passwordField.getText().toString());
    }

    private void loginWithOneAll(String token) {
        // Cancelling a previous exchange keeps a stale response from starting a second login or
        // registration.
        if (oneAllCall != null) oneAllCall.cancel();
        // Only this exchange's profile may be linked; parseRegistration sets it again.
        socialLink = null;
        OAuthService service = ApiFactory.createService(LoginActivity.this, OAuthService.class);
        oneAllCall = service.loginWithOneAll(ApiFactory.getLocaleTag(), "oneall_extended",
                getString(R.string.oauth_client_id),
                getString(R.string.oauth_client_secret), token);
        oneAllCall.enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                if (response.isSuccessful()) {
                    try {
                        Map<String, Object> data = response.body();
                        // A known account gets a token, an unknown one is registered from the social profile
                        if (data.containsKey("token_type")) {
                            // The cast of expires_in assumes the number arrives as a Double. A
                            // null body, a missing key or another type throws and lands in the
                            // catch below, shown as not registered.
                            String tokenType = (String) data.get("token_type");
                            double expiresIn = (double) data.get("expires_in");
                            String accessToken = (String) data.get("access_token");
                            String refreshToken = (String) data.get("refresh_token");
                            AccessToken accessTokenObj = new AccessToken(tokenType, accessToken, refreshToken, expiresIn);
                            saveTokenAndFetchUser(accessTokenObj);
                        } else {
                            // The profile is a JSON string inside the map, parsed separately. If
                            // parseRegistration returns null, registerUser throws when it sets the
                            // password. That also ends in the not-registered message.
                            String jsonData = (String) response.body().get("http_data");
                            JSONObject json = new JSONObject(jsonData);
                            registerUser(parseRegistration(json));
                        }
                    } catch (Exception e) {
                        showError(getString(R.string.api_error_not_registered));
                    }
                } else {
                    showApiError(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                if (call.isCanceled()) return;
                t.printStackTrace();
                showNetworkError();
            }
        });
        // Runs right after enqueue and before any callback, so the form is already disabled when a
        // response re-enables it.
        setFormEnabled(false);
    }

    private void loginWithEmail(String email, String password) {
        // Only one token request may feed the chain. A cancelled one returns early in onFailure.
        if (accessTokenCall != null) accessTokenCall.cancel();
        // Used in onDestroy for the push subscriber, also after a social sign-up.
        lastEmail = email;
        OAuthService service = ApiFactory.createService(LoginActivity.this, OAuthService.class);
        accessTokenCall = service.loginWithEmail(ApiFactory.getLocaleTag(),
                "email_password",
                getString(R.string.oauth_client_id),
                getString(R.string.oauth_client_secret), email, password);
        accessTokenCall.enqueue(LoginActivity.this);
        setFormEnabled(false);
    }

    /**
     * Expects the nesting response.result.data.user and uses only the first email. Any missing key
     * returns null. socialLink is assigned last, so a failed parse leaves it null.
     */
    private Registration parseRegistration(JSONObject json) {
        try {
            JSONObject user = json.getJSONObject("response").getJSONObject("result").getJSONObject("data").getJSONObject("user");
            JSONObject identity = user.getJSONObject("identity");
            String email = identity.getJSONArray("emails")
                    .getJSONObject(0).getString("value");

            Registration registration = new Registration();
            registration.setMail(email);
            registration.setFirstname(identity.getJSONObject("name").getString("givenName"));
            registration.setSurname(identity.getJSONObject("name").getString("familyName"));
            registration.setUsername(email.split("@")[0]);
            registration.setCountry(identity.getJSONObject("loginLocation").getJSONObject("country").getString("iso_alpha2"));

            String userToken = user.getString("user_token");
            String identityToken = identity.getString("identity_token");
            String provider = identity.getString("provider");
            // Built only after every field above was read, so a missing key leaves socialLink
            // null, as the method comment says.
            socialLink = new SocialLink(provider, identityToken, userToken);
            return registration;
        } catch (Exception e) {
            return null;
        }
    }

    private void showPasswordReset() {
        new PasswordResetDialog().show(getSupportFragmentManager(), "password_reset");
    }

    private void openRegister() {
        startActivity(RegisterActivity.newIntent(getBaseContext()));
    }

    private void registerUser(Registration registration) {
        UserService userService = ApiFactory.createService(LoginActivity.this, UserService.class);
        // The password is a fixed prefix plus a random UUID, new on every call. It exists only in
        // this Registration and the login that follows.
        registration.setPassword("Pa!_" + UUID.randomUUID().toString());
        registerCall = userService.register(ApiFactory.getLocaleTag(), registration);
        registerCall.enqueue(new RegistrationCallback(registration));
    }

    private void saveTokenAndFetchUser(AccessToken accessToken) {
        // The token is stored before the user id is fetched. If that fetch fails, the error
        // handlers clear the token. If the activity closes first, onDestroy drops a token that has
        // no user id.
        SessionManager.saveAccessToken(LoginActivity.this, accessToken);
        //Fetch user id
        UserService userService = ApiFactory.createService(LoginActivity.this, UserService.class);
        userIdCall = userService.getCurrentUserId(ApiFactory.getLocaleTag());
        userIdCall.enqueue(new UserIdCallback());
    }

    private void registerPushSubscriber(String mail) {
        MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {

            @Override
            public void ready(MarketingCloudSdk marketingCloudSdk) {
                // Runs whenever the SDK reports ready, which may be after this activity is gone.
                // The mail becomes the push contact key.
                marketingCloudSdk.getRegistrationManager().edit().setContactKey(mail).commit();
            }
        });
    }

    private void showError(String message) {
        // A null message falls back to the generic server error title.
        if (message == null) message = getString(R.string.error_server_error_title);
        setFormEnabled(true);
        SessionManager.saveAccessToken(getBaseContext(), null);
        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }

    private void showNetworkError() {
        setFormEnabled(true);
        SessionManager.saveAccessToken(getBaseContext(), null);
        Snackbar.make(coordinatorLayout, R.string.error_network_connection_description, Snackbar.LENGTH_LONG).show();
    }

    private void showApiError(ResponseBody responseBody) {
        setFormEnabled(true);
        //destroy session on errors
        SessionManager.saveAccessToken(getBaseContext(), null);
        try {
            // Any failure to turn the body into an ApiError, such as an unparseable or empty body,
            // shows the generic server error description instead.
            ApiError error = ApiFactory.getResponseConverter(LoginActivity.this, ApiError.class).convert(responseBody);
            Snackbar.make(coordinatorLayout, error.getMessage(this), Snackbar.LENGTH_LONG).show();
        } catch (Exception parseEx) {
            Snackbar.make(coordinatorLayout, R.string.error_server_error_description, Snackbar.LENGTH_LONG).show();
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * The hint is shown above the form by onCreate.
     */
    public static Intent createIntentWithHint(Context context, String hint) {
        Intent intent = createIntent(context);
        intent.putExtra("HINT", hint);
        return intent;
    }

    @Override
    public void onResponse(Call<AccessToken> call, Response<AccessToken> response) {
        if (response.isSuccessful()) {
            // This is the callback for accessTokenCall from loginWithEmail. The token is handed on
            // to fetch and save the user id.
            saveTokenAndFetchUser(response.body());
        } else {
            showApiError(response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<AccessToken> call, Throwable t) {
        if (call.isCanceled()) return;
        t.printStackTrace();
        showNetworkError();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is shared by both social buttons. LoginSocialActivity returns RESULT_OK
        // only when its callback URI was reached, so a closed page triggers nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loginWithOneAll(data.getStringExtra("ONE_ALL_TOKEN"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_sign_up:
                openRegister();
                break;
            case R.id.text_view_password_reset:
                showPasswordReset();
                break;
            case R.id.button_login:
                submitLogin();
                break;
            case R.id.button_login_facebook:
                // The provider key is passed into LoginSocialActivity's URL template. The first
                // argument is the toolbar title there.
                startActivityForResult(LoginSocialActivity.createIntent(LoginActivity.this,
                        "Facebook", "facebook"), 1);
                break;
            case R.id.button_login_google:
                startActivityForResult(LoginSocialActivity.createIntent(LoginActivity.this,
                        "Google", "google"), 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        //noinspection ConstantConditions
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewFlipper = findViewById(R.id.view_flipper);

        loginButton = findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);

        coordinatorLayout = findViewById(R.id.coordinator_layout);
        emailField = findViewById(R.id.edit_text_email);
        passwordField = findViewById(R.id.edit_text_password);

        findViewById(R.id.text_view_password_reset).setOnClickListener(this);
        TextView signUpButton = findViewById(R.id.text_view_sign_up);
        signUpButton.setOnClickListener(this);

        if (getIntent().hasExtra("HINT")) {
            TextView hintLabel = findViewById(R.id.text_view_hint);
            hintLabel.setText(getIntent().getStringExtra("HINT"));
            hintLabel.setVisibility(View.VISIBLE);
        }

        googleButton = findViewById(R.id.button_login_google);
        googleButton.setOnClickListener(this);
        facebookButton = findViewById(R.id.button_login_facebook);
        facebookButton.setOnClickListener(this);

        String hintText = getString(R.string.login_no_account);
        String signUpText = getString(R.string.login_register);
        // The accent colour starts at the end of the hint text and runs to the end of the string.
        // It covers the joining space and the whole sign-up text. With a 10-character hint, the
        // span runs from index 10 to the end.
        SpannableString spannableText = new SpannableString(hintText + " " + signUpText);
        spannableText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.accent)), hintText.length(), spannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        signUpButton.setText(spannableText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further callbacks from touching this finished activity or
        // continuing the login chain.
        if (accessTokenCall != null) accessTokenCall.cancel();
        if (userIdCall != null) userIdCall.cancel();
        if (registerCall != null) registerCall.cancel();
        if (linkSocialCall != null) linkSocialCall.cancel();
        if (oneAllCall != null) oneAllCall.cancel();
        // A token without a user id is a login whose id fetch was just cancelled: it is dropped
        // as an error would drop it.
        if (SessionManager.getUserId(this) == null) SessionManager.saveAccessToken(this, null);
        // A token left here belongs to a completed login, or to a session that existed before this
        // screen opened. The contact key uses lastEmail when an email login set it. Otherwise, as
        // after a social login of a known account, the user is fetched by id first. A failed fetch
        // registers nothing.
        if (SessionManager.getAccessToken(this) != null) {
            if (lastEmail != null) {
                registerPushSubscriber(lastEmail);
            } else {
                UserService userService = ApiFactory.createService(this, UserService.class);
                userService.getUser(ApiFactory.getLocaleTag(), SessionManager.getUserId(this)).enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if (response.isSuccessful()) {
                            String mail = response.body().getMail();
                            registerPushSubscriber(mail);
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The close icon in the toolbar finishes the screen without a result.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen as "Login" each time the activity resumes.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Login", LoginActivity.class.getSimpleName());
    }
}
