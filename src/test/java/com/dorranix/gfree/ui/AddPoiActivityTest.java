/*
 * Drives AddPoiActivity through Robolectric against the local backend. Signed out, the intent
 * leads to the login screen with a hint. Signed in, the screen loads categories, takes a
 * subcategory, an address picked on the map and a gallery photo, and sends a place request only
 * once the gluten-free box is ticked. Photos answers queries for the photo URIs, while their bytes
 * come from streams registered on the shadow content resolver. The server records requests and
 * uploaded files, which the tests inspect after the screen acts.
 */
package com.dorranix.gfree.ui;

import static com.dorranix.gfree.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.dorranix.gfree.R;
import com.dorranix.gfree.TestBackend;
import com.dorranix.gfree.managers.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AddPoiActivityTest {

    /** A gallery with one photo, content://photos/photo.png, named by its last segment. */
    public static class Photos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @Test
    public void signedOutGetsTheLoginWithItsHint() {
        // Clears any session left by an earlier test, so createIntent sees a signed-out user.
        SessionManager.clearSession(app);

        Intent intent = AddPoiActivity.createIntent(app);
        // createIntent chooses the screen itself: signed out, it targets LoginActivity instead of
        // AddPoiActivity.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.notification_logged_out_add_poi), ((TextView) screen.findViewById(R.id.text_view_hint)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void signedInSendsThePlaceWithCategoryAddressAndPhoto() throws Exception {
        TestBackend.signIn(app);
        AddPoiActivity activity = Robolectric.buildActivity(AddPoiActivity.class, AddPoiActivity.createIntent(app)).setup().get();
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        // Waits until the flipper switches to child 1, the form, after its load from the backend.
        await(() -> flipper.getDisplayedChild() == 1);

        // One row for each top category; Eat's first subcategory picked in its dialog.
        ViewGroup rows = activity.findViewById(R.id.layout_subcategories);
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 in the dialog list is the first subcategory; dismissing and idling the main
        // looper lets the row's count text update before it is read.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.poi_add_subcategories_selection, 1), ((TextView) rows.getChildAt(0).findViewById(R.id.text_view_selected_count)).getText().toString());

        activity.findViewById(R.id.layout_map).performClick();
        // Supplies a place name and coordinates as if picked on the map; the address text and the
        // map image must then show.
        ScreenHelper.pickPlace(activity, "Zürich HB", 47.378, 8.54);
        assertEquals("Zürich HB", ((TextView) activity.findViewById(R.id.text_view_address)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_view_map).getVisibility());

        Uri photo = Uri.parse("content://photos/photo.png");
        // The provider answers name queries for the photos authority, and the stream supplier
        // returns a drawable resource as the photo's bytes.
        Robolectric.setupContentProvider(Photos.class, "photos");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> app.getResources().openRawResource(R.drawable.ic_marker));
        activity.findViewById(R.id.button_upload_image).performClick();
        // Hands the started picker intent a RESULT_OK reply carrying the photo URI, as a gallery
        // would.
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));

        ((EditText) activity.findViewById(R.id.edit_text_title)).setText("Glutenfrei am Bahnhof");
        activity.findViewById(R.id.button_add).performClick();
        // The button is disabled right after the click and enabled again once the refusal toast
        // has appeared.
        assertFalse(activity.findViewById(R.id.button_add).isEnabled());
        String mandatory = app.getString(R.string.poi_add_confirmation_gluten_free_mandatory);
        await(() -> mandatory.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.button_add).isEnabled());
        // Without the ticked gluten-free box, no place request with this title reaches the server.
        assertTrue(server.ofType("pos_request--pos_request").stream().noneMatch(r -> "Glutenfrei am Bahnhof".equals(((Map<String, Object>) r.get("attributes")).get("name"))));

        activity.findViewById(R.id.check_box).performClick();
        activity.findViewById(R.id.button_add).performClick();
        // The wait ends once the activity closes itself after sending.
        await(activity::isFinishing);
        assertEquals(app.getString(R.string.poi_add_successful), ShadowToast.getTextOfLatestToast());
        Map<String, Object> sent = null;
        // Other requests of this type may already exist, so the one carrying this title is picked
        // out.
        for (Map<String, Object> request : server.ofType("pos_request--pos_request")) {
            if ("Glutenfrei am Bahnhof".equals(((Map<String, Object>) request.get("attributes")).get("name"))) {
                sent = (Map<String, Object>) request.get("attributes");
            }
        }
        assertNotNull(sent);
        // The street sent is the picked name with the country appended: "Zürich HB" becomes
        // "Zürich HB, Switzerland".
        assertEquals("Zürich HB, Switzerland", sent.get("street"));
        // The category is sent as a list holding one target_id map, for the subcategory picked in
        // the dialog.
        assertEquals(List.of(Map.of("target_id", 11L)), sent.get("field_pos_category"));
        long fid = ((Number) ((List<Map<String, Object>>) sent.get("field_pos_photo")).get(0).get("target_id")).longValue();
        // The server keys stored files as id, dash, file name, so a photo with fid 5 would be
        // stored as 5-photo.png.
        assertTrue(server.files.containsKey(fid + "-photo.png"));
    }

    @Test
    public void unreadablePhotoIsDroppedAndANamelessPlaceIsRefused() throws Exception {
        TestBackend.signIn(app);
        AddPoiActivity activity = Robolectric.buildActivity(AddPoiActivity.class, AddPoiActivity.createIntent(app)).setup().get();
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        await(() -> flipper.getDisplayedChild() == 1);
        activity.findViewById(R.id.check_box).performClick();
        Uri photo = Uri.parse("content://photos/note.txt");
        // As on a device, data that is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream("no image".getBytes()));
        activity.findViewById(R.id.button_upload_image).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(photo));
        // Counts requests before the first Add, so any request that click sends shows as a change
        // in size.
        int requests = server.requests.size();

        activity.findViewById(R.id.button_add).performClick();
        // The first click sends no request at all, neither an upload nor the place.
        assertEquals(requests, server.requests.size());

        // The next Add sends the place, which the server refuses without a name.
        activity.findViewById(R.id.button_add).performClick();
        String invalid = app.getString(R.string.error_invalid_form);
        await(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        // The first request after the count is the place POST, so no photo upload went before it.
        assertTrue(server.requests.get(requests).startsWith("POST /en-us/jsonapi/pos_request/pos_request"));
        // After the refusal the button is enabled again, so the form can be corrected and sent.
        assertTrue(activity.findViewById(R.id.button_add).isEnabled());
    }
}
