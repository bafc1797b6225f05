/*
 * Runs PoiDetailsActivity against the local test backend to check rating and reviewing. Signed
 * out, the rate and favourite buttons lead to login; signed in, a review with four aspect votes,
 * text and a photo is posted and then listed. Before each test the server is started, its state is
 * snapshotted for tearDown to restore, and the contest cache is emptied. Each test calls open()
 * first, which waits for the reviews list to get its adapter. The checks read both the screen and
 * what the server recorded: the order of its requests and its stored comment--review documents.
 */
package com.dorranix.gfree.ui;

import static com.dorranix.gfree.TestBackend.await;
import static com.dorranix.gfree.ui.ScreenHelper.layOut;
import static com.dorranix.gfree.ui.ScreenHelper.poi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.TestBackend;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.ContestService;
import com.dorranix.gfree.managers.ContestCache;
import com.dorranix.gfree.util.TrackingPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.LocalServer;

/**
 * Reviews of Trattoria Sole, which has one review already.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteReviewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Its requests list and its ofType documents are what the assertions read.
     */
    private LocalServer server;
    /**
     * Built by ScreenHelper.snapshot(server) and run in tearDown to put back what the snapshot
     * captured.
     */
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        restore = ScreenHelper.snapshot(server);
        // Every test starts with no contests cached; only the posting test fills the cache from
        // the server.
        ContestCache.getInstance().setContests(new ArrayList<>());
    }

    @After
    public void tearDown() {
        restore.run();
    }

    /**
     * Opens pos-sole, then polls with await until the reviews list has an adapter, which the tests
     * take as the screen being ready.
     */
    private PoiDetailsActivity open() throws Exception {
        PoiDetailsActivity activity = Robolectric.buildActivity(PoiDetailsActivity.class,
                PoiDetailsActivity.createIntent(context, poi("pos-sole", "eat", 1002, "Trattoria Sole"))).setup().get();
        RecyclerView reviews = activity.findViewById(R.id.recycler_view_reviews);
        await(() -> reviews.getAdapter() != null);
        return activity;
    }

    /**
     * Rates the four aspects 2 to 5, recommends, writes title and text and picks the photo; the
     * last tap sends.
     */
    private static void writeReview(PoiDetailsActivity activity, Uri photo) {
        Button rate = activity.findViewById(R.id.button_rate);
        rate.performClick();
        ViewGroup aspects = activity.findViewById(R.id.layout_rate);
        // Exactly four aspect rows must exist, because the loop gives row i the rating i + 2: rows
        // 0 to 3 get 2, 3, 4 and 5.
        assertEquals(4, aspects.getChildCount());
        for (int i = 0; i < 4; i++) {
            ((RatingBar) aspects.getChildAt(i).findViewById(R.id.rating_bar)).setRating(i + 2);
        }
        activity.findViewById(R.id.toggle_recommendation_yes).performClick();
        rate.performClick();
        ((EditText) activity.findViewById(R.id.edit_text_comment_title)).setText("Crisp crust");
        ((EditText) activity.findViewById(R.id.edit_text_comment_body)).setText("Safe and tasty.");
        // Hands the photo straight to the fragment in android.R.id.content as a successful result
        // with request code 1, as if a picker had returned it.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .onActivityResult(1, Activity.RESULT_OK, new Intent().setData(photo));
        rate.performClick();
    }

    @Test
    public void signedOutRateAndFavouriteOpenLogin() throws Exception {
        PoiDetailsActivity activity = open();
        activity.findViewById(R.id.button_rate).performClick();
        // getNextStartedActivity consumes each started intent, so the second assertion sees only
        // the intent from the favourite tap.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.button_actions_favorite).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postsReviewWithPhotoAndContestThenListsIt() throws Exception {
        // Signing in and caching the server's contests makes the send step ask about the contest.
        TestBackend.signIn(context);
        ContestCache.getInstance().setContests(ApiFactory.createService(context, ContestService.class)
                .getContests(ApiFactory.getLocaleTag()).execute().body());
        PoiDetailsActivity activity = open();
        Uri photo = Uri.parse("content://com.dorranix.gfree.test/photo");
        // The app's placeholder PNG gives real image bytes, so the photo decodes.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_product_placeholder.png"));
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png));
        // The cursor answers "photo.png" for any column the activity asks for.
        shadowOf(activity.getContentResolver()).setCursor(photo, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String columnName) {
                return 0;
            }

            @Override
            public String getString(int columnIndex) {
                return "photo.png";
            }

            @Override
            public void close() {
            }
        });

        writeReview(activity, photo);
        AlertDialog contest = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the contest dialog is what should attach contest 301 to the review below.
        contest.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper so the upload and the post get under way.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView reviews = activity.findViewById(R.id.recycler_view_reviews);
        // There was one review before, so a count of 2 means the list has reloaded with the new
        // one.
        await(() -> reviews.getAdapter().getItemCount() == 2);

        // The photo went up first, and the review links it.
        List<String> requests = new ArrayList<>(server.requests);
        // The image upload must come before the review's POST, so that the review can link the
        // file.
        int upload = requests.indexOf("POST /en-us/jsonapi/file/image");
        assertTrue(upload >= 0 && upload < requests.indexOf("POST /en-us/jsonapi/comment/review?filter[entity_id.uuid][value]=pos-sole"));
        Map<String, Object> review = server.ofType("comment--review").get(server.ofType("comment--review").size() - 1);
        Map<?, ?> attributes = (Map<?, ?>) review.get("attributes");
        assertEquals("Crisp crust", attributes.get("subject"));
        assertEquals("Safe and tasty.", attributes.get("field_comment_body"));
        assertEquals(true, attributes.get("field_recommendation"));
        // Ambience got the first row's 2 and variety the last row's 5, following the order of the
        // aspect rows.
        assertEquals(2.0, ((Number) attributes.get("field_vote_ambience")).doubleValue(), 0);
        assertEquals(5.0, ((Number) attributes.get("field_vote_variety")).doubleValue(), 0);
        // The same 301 must also be recorded in TrackingPreferences as a contest sign-up.
        assertEquals(301.0, ((Number) attributes.get("field_otg_contest_reference")).doubleValue(), 0);
        assertEquals(1, ((List<?>) ((Map<?, ?>) review.get("relationships")).get("field_images")).size());
        assertTrue(TrackingPreferences.isSignedUpForContest(context, 301));

        // The reload lists it first, with no second set of hours or dividers.
        layOut(reviews);
        assertEquals("Crisp crust", ((TextView) reviews.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.text_view_subject)).getText().toString());
        // Four hour rows and one decoration are the counts left by the first load; a reload that
        // added them again would raise both.
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.layout_opening_hours_left)).getChildCount());
        assertEquals(1, reviews.getItemDecorationCount());
        // The rate flipper is back on its first child, ready for another review.
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.view_flipper_rate)).getDisplayedChild());

        // A second review, with the contest declined, carries no contest reference.
        writeReview(activity, photo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Three reviews now: the original one and both new ones.
        await(() -> reviews.getAdapter().getItemCount() == 3);
        review = server.ofType("comment--review").get(server.ofType("comment--review").size() - 1);
        assertNull(((Map<?, ?>) review.get("attributes")).get("field_otg_contest_reference"));
    }

    @Test
    public void unreadablePhotoIsDroppedAndRateSendsWithoutIt() throws Exception {
        TestBackend.signIn(context);
        PoiDetailsActivity activity = open();
        Uri photo = Uri.parse("content://com.dorranix.gfree.test/note.txt");
        // As on a device, data that is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream("no image".getBytes()));
        writeReview(activity, photo);
        // Right after writeReview the button is still enabled, and the server holds only the one
        // earlier review with node pos-sole.
        assertTrue(activity.findViewById(R.id.button_rate).isEnabled());
        assertEquals(1, server.ofType("comment--review").stream().filter(r -> "pos-sole".equals(r.get("node"))).count());

        // One more tap must bring that count to 2, so the review still goes out without the photo.
        activity.findViewById(R.id.button_rate).performClick();
        await(() -> server.ofType("comment--review").stream().filter(r -> "pos-sole".equals(r.get("node"))).count() == 2);
    }
}
