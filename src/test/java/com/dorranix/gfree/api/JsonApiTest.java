/*
 * Runs the JSON:API conversion end to end against the local backend. Reading a place detail must
 * resolve its category, products, images and opening hours from the included resources. Posting a
 * review must send its rating, user and uploaded image as relationships that come back when the
 * reviews are read again.
 */
package com.dorranix.gfree.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorranix.gfree.TestBackend;
import com.dorranix.gfree.managers.SessionManager;
import com.dorranix.gfree.models.Image;
import com.dorranix.gfree.models.PoiDetail;
import com.dorranix.gfree.models.Review;
import com.dorranix.gfree.util.BitmapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class JsonApiTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String locale = ApiFactory.getLocaleTag();

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @Test
    public void poiDetailResolvesItsIncludedRelationships() throws Exception {
        // Everything asserted below comes from this one response, so a relationship not resolved
        // from the included section shows as a null or wrong value.
        PoiDetail poi = ApiFactory.createService(context, PoiService.class).getPoiDetail(locale, "pos-linde").execute().body();

        assertEquals("Café Linde", poi.getTitle());
        assertEquals("Café", poi.getCategory().getName());
        assertEquals("Country loaf", poi.getProducts().get(0).getTitle());
        assertEquals("https://localhost:8381/files/place-linde.png", poi.getImages().get(0).getThumbnailUrl());
        assertEquals("07:30", poi.getOpeningHoursPerDay("eat", 0).get(0).getStartHours());
        // The place has no opening hours for the stores type, so hasOpeningHours answers false.
        assertFalse(poi.hasOpeningHours("stores"));
    }

    @Test
    public void reviewIsSentAsJsonApiDocumentWithItsRelationships() throws Exception {
        // The upload and the review post both run with this session, and setUser below reads the
        // user it stores.
        TestBackend.signIn(context);
        Image upload = new Image(BitmapUtils.encodeBase64(new byte[]{(byte) 0xFF, (byte) 0xD8, 1}), "photo.jpg");
        Image image = ApiFactory.createService(context, ImageService.class).upload(locale, upload).execute().body();
        ArrayList<Image> images = new ArrayList<>();
        images.add(image);
        // A random subject lets the loop below find this test's review among earlier ones on the
        // same place.
        String subject = "Cake " + UUID.randomUUID();
        Review review = new Review();
        review.setSubject(subject);
        review.setRating(4f);
        review.setEntityId(1001);
        review.setUser(SessionManager.getUser(context));
        review.setImages(images);

        ReviewService service = ApiFactory.createService(context, ReviewService.class);
        assertTrue(service.postReview(locale, "pos-linde", review).execute().isSuccessful());

        Review sent = null;
        // If several reviews share the subject, the last one read wins; none matching leaves sent
        // null and fails on the next line.
        for (Review read : service.getReviews(locale, "pos-linde", null).execute().body()) {
            if (subject.equals(read.getSubject())) sent = read;
        }
        assertEquals(4f, sent.getRating(), 0);
        // The stored user value is compared with the id in the review's user relationship, so the
        // two must be equal.
        assertEquals(SessionManager.getUser(context), sent.getUser().getId());
        assertTrue(sent.getImages().get(0).getOriginalUrl().endsWith("photo.jpg"));
    }
}
