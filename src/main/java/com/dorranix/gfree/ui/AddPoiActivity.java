/*
 * Lets a signed-in user fill in and submit a new point of interest. onCreate wires the views and
 * starts loading categories, and the ViewFlipper switches between the loading, form and error
 * views by ViewState ordinal. Parent categories become tagged rows, and each row opens a dialog
 * that edits the shared selectedCategoryIds. The address comes from a Places autocomplete result
 * plus geocoding. A picked image is uploaded first, and UploadImageCallback then calls submitPoi
 * again with the returned Image. Every network call is kept in a field so a newer request or
 * onDestroy can cancel it.
 */
package com.dorranix.gfree.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorranix.gfree.R;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.ImageService;
import com.dorranix.gfree.api.PoiService;
import com.dorranix.gfree.managers.SessionManager;
import com.dorranix.gfree.models.Address;
import com.dorranix.gfree.models.ApiError;
import com.dorranix.gfree.models.Image;
import com.dorranix.gfree.models.PoiAdd;
import com.dorranix.gfree.models.PoiCategory;
import com.dorranix.gfree.util.BitmapUtils;
import com.dorranix.gfree.util.StaticMapUrlBuilder;
import com.dorranix.gfree.widget.Confirmation;
import com.dorranix.gfree.widget.NotificationView;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddPoiActivity
        extends AppCompatActivity
        implements Callback<ArrayList<PoiCategory>>, View.OnClickListener {

    /**
     * onActivityResult reads the name, LatLng and address of the returned Place, so those fields
     * must stay in this list.
     */
    private static final Place.Field[] PLACE_FIELDS = {
            Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS
    };
    /**
     * These codes tell the two startActivityForResult flows apart in onActivityResult.
     */
    private static final int REQUEST_PICK_POI = 1;
    private static final int REQUEST_PICK_IMAGE = 2;

    private ViewFlipper viewFlipper;
    private NotificationView notificationView;
    private View addButton;

    private EditText titleEdit;
    private EditText phoneEdit;
    private EditText mailEdit;
    private EditText websiteEdit;
    private LinearLayout subcategoriesLayout;
    private TextView addressView;
    private ImageView mapImage;
    private ImageView imageView;

    /**
     * Each in-flight request is kept so that onDestroy can cancel it. loadCategories and submitPoi
     * also cancel an earlier categories or add request before starting a new one.
     */
    private Call<ArrayList<PoiCategory>> categoriesCall;
    private Call<Void> addPoiCall;
    private Call<Image> uploadCall;

    /**
     * Stays null until a place is picked. submitPoi then sends every address field as null.
     */
    private Address address = null;
    /**
     * Holds the full list from the API, parents and subcategories together. showSubcategoryDialog
     * and submitPoi both filter it.
     */
    private ArrayList<PoiCategory> categories;
    /**
     * Holds the checked subcategory IDs across every parent's dialog. Keeping them here lets a
     * reopened dialog restore its checks.
     */
    private ArrayList<String> selectedCategoryIds = new ArrayList<>();

    /**
     * While this is non-null, an upload is pending and submitPoi goes through uploadImage first.
     */
    private Uri imageUri;
    /**
     * Set from a successful upload and attached to the POI by submitPoi.
     */
    private Image uploadedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_add_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.poi_add_title));
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewFlipper = findViewById(R.id.view_flipper);
        notificationView = findViewById(R.id.notification_view);
        addButton = findViewById(R.id.button_add);
        addButton.setOnClickListener(this);

        titleEdit = findViewById(R.id.edit_text_title);
        phoneEdit = findViewById(R.id.edit_text_phone);
        mailEdit = findViewById(R.id.edit_text_mail);
        websiteEdit = findViewById(R.id.edit_text_website);
        subcategoriesLayout = findViewById(R.id.layout_subcategories);

        findViewById(R.id.layout_map).setOnClickListener(this);
        addressView = findViewById(R.id.text_view_address);
        mapImage = findViewById(R.id.image_view_map);

        imageView = findViewById(R.id.image_view_image);
        findViewById(R.id.button_upload_image).setOnClickListener(this);

        // address is still null here, so this shows the "no address" text and hides the map.
        showAddress(address);

        loadCategories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each cancelled call reaches its onFailure with isCanceled() true, and every callback
        // here returns early on that.
        if (categoriesCall != null) categoriesCall.cancel();
        if (addPoiCall != null) addPoiCall.cancel();
        if (uploadCall != null) uploadCall.cancel();
    }

    @Override
    public void onResponse(Call<ArrayList<PoiCategory>> call, Response<ArrayList<PoiCategory>> response) {
        // A non-2xx reply shows the server-error view, and its retry button loads the categories
        // again.
        if (response.isSuccessful()) {
            showCategories(response.body());
        } else {
            showServerError();
        }
    }

    @Override
    public void onFailure(Call<ArrayList<PoiCategory>> call, Throwable t) {
        // A call is cancelled by onDestroy or by a newer loadCategories. Showing an error here
        // would replace the newer request's loading view.
        if (call.isCanceled()) {
            return;
        }
        t.printStackTrace();
        showNetworkError();
    }

    @Override
    public void onClick(View v) {
        // Only category rows get a tag (in showCategories), and the tag holds the parent category
        // ID. Every other click is dispatched by view ID.
        if (v.getTag() != null) {
            showSubcategoryDialog(v.getTag().toString());
        } else {
            switch (v.getId()) {
                case R.id.button_add:
                    submitPoi();
                    break;

                case R.id.layout_map:
                    openPlacePicker();
                    break;

                case R.id.button_upload_image:
                    pickImage();
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The picked image is only previewed and remembered here. It is uploaded on submit.
        if (requestCode == REQUEST_PICK_IMAGE && data != null && resultCode == RESULT_OK) {
            imageUri = data.getData();

            RequestCreator requestCreator = Picasso.get()
                    .load(data.getData());

            requestCreator.fit();
            requestCreator.centerCrop();

            requestCreator.into(imageView);
        }

        // Every other request code, including REQUEST_PICK_IMAGE, is also passed to super.
        if (requestCode == REQUEST_PICK_POI) {
            // RESULT_CANCELED does nothing, so the previously shown address stays.
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                // This local shadows the field. showAddress stores it into the field.
                Address address = new Address(place.getName(), place.getLatLng());
                address.setStreet(place.getAddress());

                // Geocoding is best effort. An empty result (get(0)), a missing or non-numeric
                // postal code (parseInt) or an I/O error is logged, and the address keeps name,
                // location, street and whatever was set before the failure. For example, postal
                // code "A1B 2C3" throws last, so only the zip stays unset.
                try {
                    Geocoder geoCoder = new Geocoder(getBaseContext());

                    android.location.Address addr = geoCoder.getFromLocation(place.getLatLng().latitude,
                            place.getLatLng().longitude, 1).get(0);

                    address.setCity(addr.getLocality());
                    address.setCounty(addr.getSubAdminArea());
                    address.setCountry(addr.getCountryCode());
                    address.setZip(Integer.parseInt(addr.getPostalCode()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when geocoding failed, with whatever fields were filled.
                showAddress(address);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                addressView.setText(R.string.places_search_error);
                mapImage.setVisibility(View.GONE);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only parent categories get a row. Subcategories are reached through the row's dialog.
     */
    private void showCategories(final ArrayList<PoiCategory> categories) {
        this.categories = categories;

        for (PoiCategory category : categories) {
            if (!category.isParent()) {
                continue;
            }

            View categoryView = getLayoutInflater().inflate(R.layout.poi_category_item,
                    subcategoriesLayout, false);

            categoryView.setOnClickListener(this);
            categoryView.setTag(category.getId());
            ((TextView) categoryView.findViewById(R.id.text_view_category))
                    .setText(category.getName());

            subcategoriesLayout.addView(categoryView);
        }

        // The enum order must match the child order in the flipper layout: LOADING is child 0,
        // CONTENT is 1 and NOTIFICATION is 2.
        viewFlipper.setDisplayedChild(ViewState.CONTENT.ordinal());
    }

    /**
     * Also called with null from onCreate, which gives the empty state.
     */
    private void showAddress(final Address address) {
        this.address = address;

        if (address == null) {
            addressView.setText(getText(R.string.poi_add_no_address));
            mapImage.setVisibility(View.GONE);
        } else {
            addressView.setText(address.getName());

            // The width is converted from pixels to dp by dividing by density. For example, a 600
            // px dimension at density 2.0 gives 300.
            String mapUrl = StaticMapUrlBuilder.buildStaticMapUrl(address.getLocation(),
                    address.getName(),
                    getResources().getDimension(R.dimen.map_details_width) / getResources().getDisplayMetrics().density,
                    getResources().getDisplayMetrics().density,
                    getString(R.string.google_maps_api_key));

            Picasso.get().load(mapUrl).into(mapImage);

            mapImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both error views offer a retry that calls loadCategories.
     */
    private void showNetworkError() {
        notificationView.setIcon(R.drawable.ic_no_connection);
        notificationView.setTitle(R.string.error_network_connection_title);
        notificationView.setDescription(R.string.error_network_connection_description);
        notificationView.setActionRes(R.string.error_network_connection_retry,
                new NotificationView.ActionListener() {
                    @Override
                    public void onActionClick() {
                        loadCategories();
                    }
                });
        viewFlipper.setDisplayedChild(ViewState.NOTIFICATION.ordinal());
    }

    private void showServerError() {
        notificationView.setIcon(R.drawable.ic_server_error);
        notificationView.setTitle(R.string.error_server_error_title);
        notificationView.setDescription(R.string.error_server_error_description);
        notificationView.setActionRes(R.string.error_server_error_retry,
                new NotificationView.ActionListener() {
                    @Override
                    public void onActionClick() {
                        loadCategories();
                    }
                });
        viewFlipper.setDisplayedChild(ViewState.NOTIFICATION.ordinal());
    }

    /**
     * Tries to parse the error body as an ApiError and show its message. Any failure, including a
     * conversion exception, falls back to the generic server-error text.
     */
    private void showApiError(ResponseBody errorBody) {
        try {
            ApiError error = ApiFactory
                    .getResponseConverter(getApplicationContext(), ApiError.class).convert(errorBody);
            Toast.makeText(getApplicationContext(),
                    error.getMessage(getApplicationContext()),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_server_error_description,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The overlay autocomplete returns its result under REQUEST_PICK_POI.
     */
    private void openPlacePicker() {
        List<Place.Field> fields = Arrays.asList(PLACE_FIELDS);

        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, fields)
                .build(this);
        startActivityForResult(intent, REQUEST_PICK_POI);
    }

    /**
     * The image is decoded with 960 x 960 passed as limits, compressed to JPEG at quality 80 and
     * Base64-encoded. If the file cannot be opened, nothing is uploaded and the POI is not sent;
     * the image is dropped, so the next submit sends the POI.
     */
    private void uploadImage() {
        String base64String;

        try {
            base64String = BitmapUtils.encodeBase64(
                    BitmapUtils.compressToJpeg(
                            BitmapUtils.decodeSampledBitmap(
                                    new BufferedInputStream(getContentResolver().openInputStream(imageUri)),
                                    960, 960),
                            80));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            imageUri = null;
            return;
        }

        // The display name becomes the uploaded image's name.
        Cursor cursor = getContentResolver().query(imageUri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        String displayName = null;

        if (cursor != null && cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            displayName = cursor.getString(nameIndex);
        }

        if (cursor != null)
            cursor.close();

        // Without a name the image is dropped, and the POI is submitted without a new image.
        if (displayName == null) {
            imageUri = null;

            submitPoi();
            return;
        }

        Image image = new Image(base64String, displayName);

        ImageService service = ApiFactory.createService(this, ImageService.class);
        uploadCall = service.upload(ApiFactory.getLocaleTag(), image);
        // UploadImageCallback handles the result.
        uploadCall.enqueue(new UploadImageCallback());
        // Like the add request, the upload runs once; UploadImageCallback re-enables it when the
        // upload ends.
        addButton.setEnabled(false);
    }

    /**
     * Works in two phases: with a pending imageUri it only uploads. UploadImageCallback clears
     * imageUri and calls back in. The gluten-free check runs after any upload, so an unconfirmed
     * form still uploads. The result stays in uploadedImage for the next submit.
     */
    private void submitPoi() {
        if (imageUri != null) {
            uploadImage();
            return;
        }

        // Submission stops here until the gluten-free confirmation is checked.
        if (!((Confirmation) findViewById(R.id.confirmation_gluten_free)).isConfirmed()) {
            Toast.makeText(getApplicationContext(), R.string.poi_add_confirmation_gluten_free_mandatory,
                    Toast.LENGTH_LONG).show();
            return;
        }

        PoiAdd poiAdd = new PoiAdd(titleEdit.getText().toString());

        // Blank or whitespace-only fields are sent as null. Non-blank text is sent untrimmed, so "
        // a@b " keeps its spaces.
        poiAdd.setMail(mailEdit.getText().toString().trim().length() > 0
                ? mailEdit.getText().toString() : null);
        poiAdd.setWeb(websiteEdit.getText().toString().trim().length() > 0
                ? websiteEdit.getText().toString() : null);
        // If setPhone throws NumberFormatException, the phone stays unset and submission
        // continues.
        if (phoneEdit.getText().toString().trim().length() > 0) {
            try {
                poiAdd.setPhone(phoneEdit.getText().toString());
            } catch (NumberFormatException ignored) {
            }
        }

        // Selected categories keep the order of the loaded list, not the order they were picked.
        // An empty selection is sent as null.
        ArrayList<PoiCategory> selected = new ArrayList<>();

        for (PoiCategory category : categories) {
            if (selectedCategoryIds.contains(category.getId())) {
                selected.add(category);
            }
        }
        poiAdd.setCategories(selected.size() > 0 ? selected : null);
        // With no picked address, all five address fields are null.
        poiAdd.setCity(address != null ? address.getCity() : null);
        poiAdd.setCountry(address != null ? address.getCountry() : null);
        poiAdd.setZip(address != null ? address.getZip() : null);
        poiAdd.setCounty(address != null ? address.getCounty() : null);
        poiAdd.setStreet(address != null ? address.getStreet() : null);
        if (uploadedImage != null) {
            poiAdd.setImage(uploadedImage);
        }

        // Cancels an earlier add request still in flight, so only the latest form is answered.
        if (addPoiCall != null) {
            addPoiCall.cancel();
        }
        PoiService poiService = ApiFactory.createService(this, PoiService.class);
        addPoiCall = poiService.addPoi(ApiFactory.getLocaleTag(), poiAdd);
        addPoiCall.enqueue(new AddPoiCallback());

        // AddPoiCallback re-enables the button on error or failure. On success the activity
        // finishes.
        addButton.setEnabled(false);
    }

    /**
     * Creates the intent to launch this activity.
     *
     * @param context The Context in which the activity should run.
     * @return Intent to launch this activity. Will return the LoginActivity if not signed in yet.
     */
    public static Intent createIntent(final Context context) {
        // A user who is not signed in gets a login intent with a hint instead of this activity.
        if (SessionManager.getUser(context) == null) {
            return LoginActivity.createIntentWithHint(context, context.getString(
                    R.string.notification_logged_out_add_poi));
        } else {
            return new Intent(context, AddPoiActivity.class);
        }
    }

    /**
     * Loads the available POI categories from the API to let the user choose the POI category.
     */
    private void loadCategories() {
        // The older call's onFailure sees isCanceled() and returns, so it does not override the
        // new loading view.
        if (categoriesCall != null) {
            categoriesCall.cancel();
        }
        viewFlipper.setDisplayedChild(ViewState.LOADING.ordinal());
        PoiService service = ApiFactory.createService(this, PoiService.class);
        categoriesCall = service.getPoiCategories(ApiFactory.getLocaleTag());
        categoriesCall.enqueue(this);
    }

    /**
     * Shows a dialog to let the user select one or multiple subcategories.
     *
     * @param categoryId Parent category ID.
     */
    private void showSubcategoryDialog(final String categoryId) {

        final ArrayList<PoiCategory> subcategories = PoiCategory.findSubcategories(
                categories, categoryId);
        final CharSequence[] subcategoryLabels = new CharSequence[subcategories.size()];

        for (int i = 0; i < subcategories.size(); i++) {
            subcategoryLabels[i] = subcategories.get(i).getName();
        }
        // Pre-checks the items from selectedCategoryIds, so reopening a dialog shows the earlier
        // picks.
        boolean checked[] = new boolean[subcategories.size()];

        for (int i = 0; i < subcategories.size(); i++) {
            checked[i] = selectedCategoryIds.contains(subcategories.get(i).getId());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.poi_add_subcategories_title));

        // On dismiss, updates the count label of the row tagged with this parent's ID. For
        // example, with 2 of its 5 subcategories checked, it shows the selection text with 2.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Finds the row by tag rather than by position. Only the first match is updated.
                for (int a = 0; a < subcategoriesLayout.getChildCount(); a++) {
                    if (!subcategoriesLayout.getChildAt(a).getTag().equals(categoryId)) {
                        continue;
                    }

                    int count = 0;
                    // Counts only this parent's subcategories, even though selectedCategoryIds is
                    // shared across parents.
                    for (PoiCategory category : subcategories) {
                        if (selectedCategoryIds.contains(category.getId())) {
                            count++;
                        }
                    }
                    TextView textView = subcategoriesLayout.getChildAt(a)
                            .findViewById(R.id.text_view_selected_count);
                    textView.setText(count > 0 ?
                            getString(R.string.poi_add_subcategories_selection, count) :
                            getString(R.string.poi_add_subcategories_selection_none));

                    break;
                }
            }
        });
        builder.setMultiChoiceItems(subcategoryLabels, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                // Each toggle edits selectedCategoryIds at once. The OK button has no listener and
                // only closes the dialog, so there is nothing to roll back.
                if (isChecked) {
                    selectedCategoryIds.add(subcategories.get(which).getId());
                } else if (selectedCategoryIds.contains(subcategories.get(which).getId())) {
                    selectedCategoryIds.remove(subcategories.get(which).getId());
                }
            }
        });
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    /**
     * ACTION_GET_CONTENT limited to images. The result comes back under REQUEST_PICK_IMAGE.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,
                getString(R.string.details_comment_image)), REQUEST_PICK_IMAGE);
    }

    /**
     * Each ordinal is used as a ViewFlipper child index.
     */
    private enum ViewState {
        LOADING,
        CONTENT,
        NOTIFICATION
    }

    private class UploadImageCallback implements Callback<Image> {
        @Override
        public void onResponse(Call<Image> call, Response<Image> response) {
            if (response.isSuccessful()) {
                // Clearing imageUri makes the submitPoi below skip the upload branch.
                imageUri = null;
                uploadedImage = response.body();
                // submitPoi disables it again once the place is sent.
                addButton.setEnabled(true);
                submitPoi();
            } else {
                // imageUri is kept, so the next submit tries the upload again.
                addButton.setEnabled(true);
                showApiError(response.errorBody());
            }
        }

        @Override
        public void onFailure(Call<Image> call, Throwable t) {
            // A cancel from onDestroy is ignored. On other failures imageUri is kept for a retry.
            if (call.isCanceled()) return;
            t.printStackTrace();
            addButton.setEnabled(true);
            Toast.makeText(getApplicationContext(), R.string.error_network_connection_description, Toast.LENGTH_LONG).show();
        }
    }

    private class AddPoiCallback implements Callback<Void> {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            Toast toast;

            // A toast made with the application context still shows after finish().
            if (response.isSuccessful()) {
                finish();
                toast = Toast.makeText(getApplicationContext(), R.string.poi_add_successful, Toast.LENGTH_LONG);
            } else {
                // Every non-2xx reply is reported as an invalid form.
                addButton.setEnabled(true);
                toast = Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_form), Toast.LENGTH_LONG);
            }

            toast.show();
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            // A cancel comes from onDestroy or a newer submit, so the button and toast are left
            // alone.
            if (call.isCanceled()) return;

            addButton.setEnabled(true);
            Toast.makeText(getApplicationContext(), R.string.error_network_connection_description, Toast.LENGTH_LONG).show();
        }
    }
}
