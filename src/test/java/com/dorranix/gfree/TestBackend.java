/*
 * The helpers are used in order. start runs once before any activity, signIn creates a fresh
 * account and stored session, and await drives the main looper until enqueued callbacks have run.
 * signIn calls the services synchronously, while await covers the calls the app enqueues.
 */
package com.dorranix.gfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.OAuthService;
import com.dorranix.gfree.api.UserService;
import com.dorranix.gfree.managers.SessionManager;
import com.dorranix.gfree.models.Registration;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import server.LocalServer;

/**
 * Shared test setup: the local server behind the app's default host, a signed-in user, and the
 * wait for the server's replies, which Retrofit hands to the main looper.
 */
public final class TestBackend {

    /**
     * The password of every account that signIn registers.
     */
    public static final String PASSWORD = "secret-1";

    /**
     * Starts the server once and drops ApiFactory's instance, which keeps the context of the test
     * that built it.
     */
    public static LocalServer start() throws ReflectiveOperationException {
        // Retrofit hands replies to the main thread, as on a device, only when this property names
        // Android's VM when it first loads.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        // Loading Platform here fixes its choice for the rest of the run, and the property is
        // restored right after so other code sees the real VM name.
        Class.forName("retrofit2.Platform");
        System.setProperty("java.vm.name", vm);
        // Robolectric creates no provider of the manifest; Picasso.get() takes its context from this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Field instance = ApiFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return LocalServer.start();
    }

    /**
     * Registers a new user and signs in as LoginActivity does; returns the user name, which is
     * also the mail's local part (name@example.com).
     */
    public static String signIn(Context context) throws IOException {
        // Eight hex digits of a random UUID give each run a new user name, so registration does
        // not clash with earlier accounts.
        String name = "user" + UUID.randomUUID().toString().substring(0, 8);
        String locale = ApiFactory.getLocaleTag();
        Registration registration = new Registration();
        registration.setUsername(name);
        registration.setMail(name + "@example.com");
        registration.setPassword(PASSWORD);
        UserService users = ApiFactory.createService(context, UserService.class);
        // execute() runs synchronously on this thread, so the account exists before the login
        // below.
        users.register(locale, registration).execute();
        // The login uses the app's OAuth client id and secret strings with the new mail and
        // password. Its token is stored before getCurrentUserId is called.
        SessionManager.saveAccessToken(context, ApiFactory.createService(context, OAuthService.class)
                .loginWithEmail(locale, "email_password", context.getString(R.string.oauth_client_id),
                        context.getString(R.string.oauth_client_secret), name + "@example.com", PASSWORD)
                .execute().body());
        // The id of the newly registered account is saved as the session's user id.
        SessionManager.saveUserId(context, users.getCurrentUserId(locale).execute().body().getId());
        return name;
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Idles once before the first check, so work already posted runs first.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeps briefly so a reply can arrive on its own thread before the looper runs again.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
