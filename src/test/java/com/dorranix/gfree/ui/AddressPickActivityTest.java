/*
 * Checks AddressPickActivity's search. Text typed into the location field yields predictions from
 * a geocoder whose reply the test sets in advance. Clicking a prediction finishes the screen with
 * RESULT_OK and the picked place in a LOCATION extra.
 */
package com.dorranix.gfree.ui;

import static com.dorranix.gfree.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AddressPickActivityTest {

    @Test
    public void typedTextGivesPredictionsAndPickingOneReturnsItsAddress() throws Exception {
        AddressPickActivity activity = Robolectric.buildActivity(AddressPickActivity.class,
                AddressPickActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        // apiClient is private, so reflection reaches it to set the reply on its geocoder's
        // shadow; renaming that field breaks this test.
        Field client = AddressPickActivity.class.getDeclaredField("apiClient");
        client.setAccessible(true);
        Address station = new Address(Locale.US);
        station.setFeatureName("Zürich HB");
        station.setAddressLine(0, "Bahnhofplatz, 8001 Zürich");
        station.setLatitude(47.378);
        station.setLongitude(8.54);
        // The shadowed geocoder is given this single address as its reply.
        shadowOf(((GoogleApiClient) client.get(activity)).geocoder).setFromLocation(List.of(station));

        EditText field = activity.findViewById(R.id.edit_text_location);
        // Focus is requested before the text is set, as typing would do.
        field.requestFocus();
        field.setText("Bahnhof");
        RecyclerView suggestions = activity.findViewById(R.id.recycler_view);
        await(() -> suggestions.getChildCount() == 1);
        // The suggestion row shows the address line, not the feature name.
        assertEquals("Bahnhofplatz, 8001 Zürich", ((TextView) suggestions.getChildAt(0)).getText().toString());

        suggestions.getChildAt(0).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        com.dorranix.gfree.models.Address picked = (com.dorranix.gfree.models.Address) shadowOf(activity).getResultIntent().getSerializableExtra("LOCATION");
        assertEquals("Zürich HB", picked.getName());
        assertEquals("Bahnhofplatz, 8001 Zürich", picked.getStreet());
        assertEquals(new LatLng(47.378, 8.54), picked.getLocation());
    }
}
