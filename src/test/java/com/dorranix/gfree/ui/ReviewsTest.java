/*
 * Robolectric tests of the reviews of one place, run against the local test backend. setUp takes a
 * snapshot of the server's resources, signs in, uploads a photo twice and posts two reviews
 * through the app's own services; tearDown puts the snapshot back. openReviews checks the place
 * details, which show the newest three reviews and the total, then opens the full list. The tests
 * check the order of that list and that tapping a review photo opens the gallery at that photo.
 */
package com.dorranix.gfree.ui;

import static com.dorranix.gfree.TestBackend.await;
import static com.dorranix.gfree.ui.ScreenHelper.clickRow;
import static com.dorranix.gfree.ui.ScreenHelper.layOut;
import static com.dorranix.gfree.ui.ScreenHelper.poi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorranix.gfree.R;
import com.dorranix.gfree.TestBackend;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.ImageService;
import com.dorranix.gfree.api.ReviewService;
import com.dorranix.gfree.models.Image;
import com.dorranix.gfree.models.Review;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import server.LocalServer;

/**
 * Café Linde gets two more reviews, the newest with two photos, so it has four.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;
    /**
     * Runs in tearDown and puts back the resources as they were before the reviews were posted.
     */
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Taken before anything is posted, so the restore removes both new reviews and the
        // uploaded images.
        restore = ScreenHelper.snapshot(server);
        TestBackend.signIn(context);
        // The photo is a drawable from the app's own sources, read relative to the working
        // directory and Base64 encoded on one line.
        String photo = Base64.encodeToString(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_product_placeholder.png")), Base64.NO_WRAP);
        ImageService images = ApiFactory.createService(context, ImageService.class);
        post("Gluten-free scones", new ArrayList<>());
        // Each upload returns the stored Image, and these are what the review then refers to.
        post("Two photos", new ArrayList<>(Arrays.asList(
                images.upload(ApiFactory.getLocaleTag(), new Image(photo, "first.png")).execute().body(),
                images.upload(ApiFactory.getLocaleTag(), new Image(photo, "second.png")).execute().body())));
    }

    @After
    public void tearDown() {
        restore.run();
    }

    private void post(String subject, ArrayList<Image> images) throws Exception {
        Review review = new Review();
        // Entity 1001 is the same nid the details screen gets for pos-linde in openReviews.
        review.setEntityId(1001);
        review.setSubject(subject);
        review.setRating(5f);
        review.setImages(images);
        // Posted without a signature change or retry; the test depends on setUp having signed in
        // first.
        ApiFactory.createService(context, ReviewService.class).postReview(ApiFactory.getLocaleTag(), "pos-linde", review).execute();
    }

    private static List<String> subjects(RecyclerView list) {
        // Every row must be laid out first, or findViewHolderForAdapterPosition returns null for
        // rows off screen.
        layOut(list);
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            subjects.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.text_view_subject)).getText().toString());
        }
        return subjects;
    }

    /**
     * Opens all the reviews from the details.
     */
    private ReviewsActivity openReviews() throws Exception {
        PoiDetailsActivity details = Robolectric.buildActivity(PoiDetailsActivity.class,
                PoiDetailsActivity.createIntent(context, poi("pos-linde", "eat", 1001, "Café Linde"))).setup().get();
        RecyclerView newest = details.findViewById(R.id.recycler_view_reviews);
        // The adapter is set only after the reply, so the wait checks it for null before counting.
        await(() -> newest.getAdapter() != null && newest.getAdapter().getItemCount() == 3);
        assertEquals("Reviews (4)", ((TextView) details.findViewById(R.id.text_view_reviews_count)).getText().toString());
        // Compared as sets, because this check does not depend on the order of the newest three.
        assertEquals(new HashSet<>(Arrays.asList("Gluten-free scones", "Two photos", "Nice breakfast")), new HashSet<>(subjects(newest)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.view_reviews_all).getVisibility());

        // Opening all reviews starts ReviewsActivity with the place id as the extra "ID".
        details.findViewById(R.id.layout_comments).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals("pos-linde", intent.getStringExtra("ID"));
        ReviewsActivity reviews = Robolectric.buildActivity(ReviewsActivity.class, intent).setup().get();
        ViewFlipper flipper = reviews.findViewById(R.id.view_flipper);
        await(() -> flipper.getDisplayedChild() == 1);
        return reviews;
    }

    @Test
    public void newestThreeOnDetailsAndAllInList() throws Exception {
        List<String> all = subjects(openReviews().findViewById(R.id.recycler_view));
        assertEquals(4, all.size());
        // Nice breakfast is among the newest three and Great cakes is not, so the full list is
        // expected newest first.
        assertTrue(all.indexOf("Nice breakfast") < all.indexOf("Great cakes"));
    }

    @Test
    public void reviewPhotoOpensGalleryFromIt() throws Exception {
        ReviewsActivity reviews = openReviews();
        RecyclerView list = reviews.findViewById(R.id.recycler_view);
        // The row is found by its subject, because its place in the list is not fixed.
        int row = subjects(list).indexOf("Two photos");
        // The review row holds a list of its photos; row 1 is the second photo.
        clickRow(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.recycler_view), 1);

        Intent intent = shadowOf(reviews).getNextStartedActivity();
        assertEquals(2, intent.getStringArrayListExtra("ITEMS").size());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The gallery opens at the tapped photo, index 1.
        assertEquals(1, pager.getCurrentItem());
        // The shown page loads the second photo.
        String second = "GET " + Uri.parse(intent.getStringArrayListExtra("ITEMS").get(1)).getPath();
        await(() -> server.requests.contains(second));
    }
}
