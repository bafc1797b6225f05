package com.dorranix.gfree.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.ContestService;
import com.dorranix.gfree.models.Contest;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Waits for the screens' server replies, which arrive on OkHttp's threads and are handed to the
 * main looper.
 */
final class AccountTestSupport {

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Runs what the main looper holds, then waits until every call enqueued so far has answered:
     * the app's client runs one request at a time, so a call enqueued now answers last.
     */
    static void drain(Context context) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean done = new AtomicBoolean();
        ApiFactory.createService(context, ContestService.class).getContests(ApiFactory.getLocaleTag())
                .enqueue(new Callback<ArrayList<Contest>>() {
                    @Override
                    public void onResponse(Call<ArrayList<Contest>> call, Response<ArrayList<Contest>> response) {
                        done.set(true);
                    }

                    @Override
                    public void onFailure(Call<ArrayList<Contest>> call, Throwable t) {
                        done.set(true);
                    }
                });
        await(done::get);
    }

    /** Whether a text view under root shows the text. */
    static boolean shows(View root, String text) {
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
}
