/*
 * Shows the reviews for one point of interest, whose id comes from the "ID" intent extra.
 * loadReviews starts the request while a ViewFlipper shows its loading child. The callback then
 * shows either the list or an error child with a retry action that calls loadReviews again with
 * the stored id. Tapping a review image opens the gallery at that image.
 */
package com.dorranix.gfree.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.adapters.ReviewAdapter;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.ReviewService;
import com.dorranix.gfree.models.Image;
import com.dorranix.gfree.models.Review;
import com.dorranix.gfree.util.DividerItemDecoration;
import com.dorranix.gfree.widget.NotificationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class ReviewsActivity extends AppCompatActivity implements Callback<ArrayList<Review>>, ReviewAdapter.ReviewImageListener {

    /**
     * The id stored under "ID" is read back in onCreate and used for the first load and for every
     * retry.
     */
    public static Intent newIntent(Context context, String poiId) {
        Intent intent = new Intent(context, ReviewsActivity.class);
        intent.putExtra("ID", poiId);
        return intent;
    }

    /**
     * The ordinals are passed to setDisplayedChild, so this order must match the ViewFlipper's
     * children: loading 0, content 1, notification 2.
     */
    private enum ContentState {
        LOADING,
        CONTENT,
        NOTIFICATION
    }

    private ViewFlipper viewFlipper;
    private NotificationView notificationView;

    /**
     * Kept so a retry or onDestroy can cancel the pending request.
     */
    private Call<ArrayList<Review>> reviewsCall;
    private String poiId;

    //region Server Calls

    // show loading view and start network call
    private void loadReviews(String poiId) {
        if (reviewsCall != null) {
            reviewsCall.cancel();
        }
        viewFlipper.setDisplayedChild(ContentState.LOADING.ordinal());

        ReviewService service = ApiFactory.createService(getBaseContext(), ReviewService.class);
        // The last argument is passed as null to getReviews.
        reviewsCall = service.getReviews(ApiFactory.getLocaleTag(), poiId, null);
        reviewsCall.enqueue(this);
    }

    // show reviews in recycler view and hide other views
    private void showReviews(ArrayList<Review> reviews) {
        // Builds a new adapter, layout manager and divider on each call and then switches to the
        // content child.
        ReviewAdapter adapter = new ReviewAdapter();
        adapter.setImageClickListener(this);
        // setup the recycler view
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false));
        // add line divider
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.horizontal_list_divider);
        recyclerView.addItemDecoration(new DividerItemDecoration(divider, false, false));
        // add reviews to view
        adapter.replaceItems(reviews);
        viewFlipper.setDisplayedChild(ContentState.CONTENT.ordinal());
    }

    // show network error message and hide other views
    private void showNetworkError() {
        notificationView.setIcon(R.drawable.ic_no_connection);
        notificationView.setTitle(R.string.error_network_connection_title);
        notificationView.setDescription(R.string.error_network_connection_description);
        notificationView.setActionRes(R.string.error_network_connection_retry, new NotificationView.ActionListener() {
            @Override
            public void onActionClick() {
                loadReviews(poiId);
            }
        });
        viewFlipper.setDisplayedChild(ContentState.NOTIFICATION.ordinal());
    }

    // show server error message and hide other views
    private void showServerError() {
        notificationView.setIcon(R.drawable.ic_server_error);
        notificationView.setTitle(R.string.error_server_error_title);
        notificationView.setDescription(R.string.error_server_error_description);
        notificationView.setActionRes(R.string.error_server_error_retry, new NotificationView.ActionListener() {
            @Override
            public void onActionClick() {
                loadReviews(poiId);
            }
        });
        viewFlipper.setDisplayedChild(ContentState.NOTIFICATION.ordinal());
    }

    //region Callback

    // success listener for retrofit call
    @Override
    public void onResponse(Call<ArrayList<Review>> call, Response<ArrayList<Review>> response) {
        // A non-2xx status means the server was reached, so it shows the server error; transport
        // failures go to onFailure and show the network error.
        if (response.isSuccessful()) {
            // received reviews successfully so show them
            showReviews(response.body());
        } else {
            // a server error occurred
            showServerError();
        }
    }

    // error listener for retrofit call
    @Override
    public void onFailure(Call<ArrayList<Review>> call, Throwable t) {
        t.printStackTrace();
        // show network error message
        showNetworkError();
    }

    //endregion

    //endregion

    @Override
    public void onImageClick(List<Image> images, Image clickedImage) {
        // Opens GalleryActivity at the tapped image; the list is copied into an ArrayList for the
        // intent, and the start index comes from indexOf, so for three images with the second
        // tapped it is 1.
        if (images == null || clickedImage == null) {
            return;
        }
        ArrayList<Image> imageList = new ArrayList<>(images);
        int index = images.indexOf(clickedImage);
        Intent intent = GalleryActivity.createIntentAtIndex(this, imageList, index);
        startActivity(intent);
    }

    //region Activity Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reviews_activity);
        // Must be read before loadReviews, and before any retry action, since both use this field.
        poiId = getIntent().getStringExtra("ID");
        // init toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.reviews_title);
        // find views
        viewFlipper = findViewById(R.id.view_flipper);
        notificationView = findViewById(R.id.notification_view);

        loadReviews(poiId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending review request when the screen is destroyed.
        if (reviewsCall != null) {
            reviewsCall.cancel();
        }
    }

    //endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar close icon, set up as home, finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
