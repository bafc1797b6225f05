/*
 * Shows the detail screen for one point of interest. It loads the detail record from the POI
 * service and fills in the title, votes, distance, description, contact buttons, images, products,
 * static map, opening hours and ratings, then fetches a short list of reviews. A single rate
 * button steps the user through showing ratings, rating each aspect and writing a comment; a
 * picked image is uploaded and an active contest is confirmed before the review is posted.
 * Favorites are toggled through the favorites service and the local cache, and the event bus
 * refreshes the button icon. View fields are set in onViewCreated, which must run before any load,
 * and every in-flight call is kept in a field so it can be cancelled before a new one replaces it.
 */
package com.dorranix.gfree.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.adapters.ImageAdapter;
import com.dorranix.gfree.adapters.ItemAdapter;
import com.dorranix.gfree.adapters.OnItemClickListener;
import com.dorranix.gfree.adapters.ProductAdapter;
import com.dorranix.gfree.adapters.ReviewAdapter;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.FavoritesService;
import com.dorranix.gfree.api.ImageService;
import com.dorranix.gfree.api.PoiService;
import com.dorranix.gfree.api.ReviewService;
import com.dorranix.gfree.events.FavoritesChangedEvent;
import com.dorranix.gfree.managers.CacheManager;
import com.dorranix.gfree.managers.ContestCache;
import com.dorranix.gfree.managers.EventBus;
import com.dorranix.gfree.managers.LocationProvider;
import com.dorranix.gfree.managers.SessionManager;
import com.dorranix.gfree.models.ApiError;
import com.dorranix.gfree.models.FavoriteRequest;
import com.dorranix.gfree.models.Image;
import com.dorranix.gfree.models.Poi;
import com.dorranix.gfree.models.PoiDetail;
import com.dorranix.gfree.models.Product;
import com.dorranix.gfree.models.Review;
import com.dorranix.gfree.util.BitmapUtils;
import com.dorranix.gfree.util.CollapsingTitleListener;
import com.dorranix.gfree.util.DistanceFormat;
import com.dorranix.gfree.util.DividerItemDecoration;
import com.dorranix.gfree.util.StaticMapUrlBuilder;
import com.dorranix.gfree.util.ToolbarColorListener;
import com.dorranix.gfree.util.TrackingPreferences;
import com.dorranix.gfree.widget.NotificationView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the Retrofit callback for the detail request, the click listener for most
 * buttons (dispatched by view id), the toolbar menu listener and the listener for review image
 * taps.
 */
public class PoiDetailsFragment extends Fragment implements Callback<PoiDetail>, View.OnClickListener, Toolbar.OnMenuItemClickListener, ReviewAdapter.ReviewImageListener
{
    private ViewFlipper contentFlipper;
    private EditText commentTitle;
    private EditText commentBody;
    private ViewFlipper rateFlipper;
    private ViewFlipper recommendFlipper;
    private NotificationView notificationView;
    private ToggleButton recommendYesToggle;
    private ToggleButton recommendNoToggle;
    private Button rateButton;
    /**
     * Content URI of the photo picked for the review; while it is non-null, submitReview uploads
     * the photo instead of posting.
     */
    private Uri imageUri;
    private ImageView reviewImage;
    /**
     * Null until the first successful detail response; the click handlers that open reviews, the
     * map, the phone dialer and the website read it directly.
     */
    private PoiDetail poiDetail;
    /**
     * Image record returned by the upload service, attached to the next posted review and cleared
     * by loadDetail.
     */
    private Image uploadedImage;
    private Button favoriteButton;
    private ImageView mapImage;
    /**
     * These three values come from the Poi argument in onViewCreated, and category selects the
     * ratings layout, descriptions, opening hours and favorite key.
     */
    private String poiId;
    private String category;
    private String shareUrl;
    /**
     * Each call is kept so a repeated request can cancel the earlier one before the new one is
     * enqueued.
     */
    private Call<Void> submitCall;
    private Call<Void> favoriteCall;
    private Call<Image> imageUploadCall;
    /**
     * Set only by the positive button of the contest dialog, so a review is tagged with a contest
     * only after the user accepts.
     */
    private Integer contestId = null;
    private Call<PoiDetail> detailCall;
    private Call<ArrayList<Review>> reviewsCall;

    /**
     * Uses ACTION_VIEW with a tel: URI, which opens the dialer with the number filled in rather
     * than placing the call; null or empty numbers are ignored.
     */
    private void dial(String number)
    {
        if (number != null && !number.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number)));
        }
    }

    /**
     * Inflates one rating row. The aspect name is stored as the row tag, and submitReview reads
     * that tag to decide which review field gets the bar's value. In display mode the bar is
     * read-only and the value is rounded to whole stars, e.g. 3.6 becomes 4; a null value leaves
     * the bar at its layout default. In input mode the bar is editable.
     */
    private View createRatingView(LinearLayout layoutRate, boolean display, String title, RatingAspect tag, Double value)
    {
        View ratingView = getLayoutInflater().inflate(R.layout.item_rating_aspect, layoutRate, false);
        if (tag != null) {
            ratingView.setTag(tag.toString());
        }

        TextView textViewTitle = ratingView.findViewById(R.id.text_view);
        textViewTitle.setText(title);

        RatingBar ratingBar = ratingView.findViewById(R.id.rating_bar);
        if (display) {
            ratingBar.setIsIndicator(true);
            if (value != null) {
                ratingBar.setRating(Math.round(value.doubleValue()));
            }
        } else {
            ratingBar.setIsIndicator(false);
        }
        return ratingView;
    }

    /**
     * Clears the container first, so calling it again after a reload never duplicates rows. The
     * "eat" category gets four rows in the order ambiance, meals, service, variety; every other
     * category gets a single general row. The same method fills both the read-only summary and the
     * editable rating step.
     */
    private void showRatings(int layoutId, boolean display, Double vAmbiance, Double vMeals, Double vService, Double vVariety, Double vGeneral)
    {
        if (getView() == null) {
            return;
        }

        LinearLayout layoutRate = getView().findViewById(layoutId);
        layoutRate.removeAllViews();

        if (category.equals("eat")) {
            layoutRate.addView(createRatingView(layoutRate, display, getString(R.string.details_rating_ambiance), RatingAspect.AMBIANCE, vAmbiance));
            layoutRate.addView(createRatingView(layoutRate, display, getString(R.string.details_rating_meals), RatingAspect.MEALS, vMeals));
            layoutRate.addView(createRatingView(layoutRate, display, getString(R.string.details_rating_service), RatingAspect.SERVICE, vService));
            layoutRate.addView(createRatingView(layoutRate, display, getString(R.string.details_rating_variety), RatingAspect.VARIETY, vVariety));
        } else {
            layoutRate.addView(createRatingView(layoutRate, display, getString(R.string.details_rating_general), RatingAspect.GENERAL, vGeneral));
        }

        layoutRate.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the header image shown when the POI has no image URL: "travel" maps to a hotel icon,
     * "stores" to a shop icon, and anything else to a restaurant icon.
     */
    private int placeholderForCategory(String category)
    {
        switch (category) {
            case "travel":
                return R.drawable.ic_placeholder_cat_hotel;
            case "stores":
                return R.drawable.ic_placeholder_cat_shop;
            default:
                return R.drawable.ic_placeholder_cat_restaurant;
        }
    }

    /**
     * Both fields must contain at least one character, and whitespace counts, so " " passes. It
     * returns false once the fragment has no view.
     */
    private boolean isCommentFilled()
    {
        if (getView() == null) {
            return false;
        }
        return commentTitle.getText().toString().length() > 0
                && commentBody.getText().toString().length() > 0;
    }

    /**
     * Counts the rows in the editable rating layout whose bar is non-zero. The result is true only
     * when every row is rated: for "eat" with three of four bars set, 3 != 4 gives false. With no
     * rows the count is 0 == 0, which is true.
     */
    private boolean isRatingComplete()
    {
        if (getView() == null) {
            return false;
        }
        LinearLayout linearLayout = getView().findViewById(R.id.layout_rate);
        int completedRatings = 0;
        for (int i = 0; i < linearLayout.getChildCount(); ++i) {
            RatingBar ratingBar = linearLayout.getChildAt(i).findViewById(R.id.rating_bar);
            float rating = ratingBar.getRating();
            if (rating != 0) {
                ++completedRatings;
            }
        }
        return completedRatings == linearLayout.getChildCount();
    }

    /**
     * Cancels any pending reviews request and asks for at most three reviews. The total count is
     * not sent; it travels in the callback so showReviews can print it and decide whether to show
     * the "all reviews" link.
     */
    private void loadReviews(String poiId, int count)
    {
        if (reviewsCall != null) {
            reviewsCall.cancel();
        }
        reviewsCall = ApiFactory.createService(getActivity(), ReviewService.class)
                .getReviews(ApiFactory.getLocaleTag(), poiId, 3);
        reviewsCall.enqueue(new ReviewsCallback(count));
    }

    /**
     * Resets the review flow to its first step and drops any picked or uploaded image and the
     * accepted contest. A reload after posting therefore starts with an empty form.
     */
    private void loadDetail(String poiId)
    {
        if (detailCall != null) {
            detailCall.cancel();
        }
        // Flipper children are picked by enum ordinal, so the layout's child order must match the
        // enums: loading 0, content 1, notification 2.
        contentFlipper.setDisplayedChild(ContentViewState.LOADING.ordinal());
        recommendFlipper.setDisplayedChild(RecommendViewState.EMPTY.ordinal());
        rateFlipper.setDisplayedChild(RateViewState.SHOW.ordinal());
        uploadedImage = null;
        imageUri = null;
        contestId = null;
        reviewImage.setImageResource(R.drawable.ic_camera_alt_gray_24dp);
        rateButton.setText(R.string.details_rating_step_1);
        detailCall = ApiFactory.createService(getActivity(), PoiService.class)
                .getPoiDetail(ApiFactory.getLocaleTag(), poiId);
        // The fragment handles the reply in onResponse and onFailure.
        detailCall.enqueue(this);
    }

    /**
     * Used when the fragment is embedded, so no back arrow is added to the toolbar.
     */
    public static PoiDetailsFragment newInstance(Poi poi)
    {
        return newInstanceWithActivityFlag(poi, false);
    }

    /**
     * The Poi and the activity flag go into the arguments, which onViewCreated reads; the POI
     * entry is required because onViewCreated uses it unchecked.
     */
    public static PoiDetailsFragment newInstanceWithActivityFlag(Poi poi, boolean isActivity)
    {
        Bundle args = new Bundle();
        args.putSerializable("POI", poi);
        args.putBoolean("IS_ACTIVITY", isActivity);

        PoiDetailsFragment fragment = new PoiDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Requires a logged-in user and otherwise opens login. The switch cases 0, 1 and 2 are the
     * RateViewState ordinals SHOW, RATE and COMMENT. The first tap reveals editable ratings and
     * the recommend toggles. The second tap advances only when every aspect is rated. The third
     * tap, with title and body filled, disables the button until a callback or error re-enables
     * it. An incomplete step ignores the tap without any message.
     */
    private void onRateClicked()
    {
        if (SessionManager.getUser(getContext()) == null) {
            startActivity(LoginActivity.createIntent(getContext()));
            return;
        }
        switch (rateFlipper.getDisplayedChild()) {
            case 0:
                rateFlipper.setDisplayedChild(RateViewState.RATE.ordinal());
                recommendFlipper.setDisplayedChild(RecommendViewState.RECOMMEND.ordinal());
                rateButton.setText(R.string.details_rating_step_2);
                // Input mode with no preset values builds fresh, editable rows in the rate layout.
                showRatings(R.id.layout_rate, false, null, null, null, null, null);
                break;
            case 1:
                if (isRatingComplete()) {
                    rateButton.setText(R.string.details_rating_step_3);
                    rateFlipper.setDisplayedChild(RateViewState.COMMENT.ordinal());
                }
                break;
            case 2:
                if (isCommentFilled()) {
                    rateButton.setEnabled(false);
                    // If this contest is not active, confirmContest submits at once; otherwise it
                    // asks first.
                    confirmContest(ContestCache.CONTEST_ID);
                }
                break;
        }
    }

    /**
     * Reachable only through the comments block, whose click listener is attached in showReviews
     * after the detail has loaded.
     */
    private void openReviews()
    {
        startActivity(ReviewsActivity.newIntent(getContext(), poiDetail.getId()));
    }

    /**
     * The header tap does nothing until a detail with at least one image has loaded; the list is
     * copied into an ArrayList for the intent.
     */
    private void openGallery()
    {
        if (poiDetail == null || poiDetail.getImages() == null || poiDetail.getImages().size() == 0) {
            return;
        }
        startActivity(GalleryActivity.createIntent(getContext(), new ArrayList<>(poiDetail.getImages())));
    }

    /**
     * The coordinates are given both as the map center and as the query, with the label in
     * parentheses, so map apps drop a labelled pin, e.g. geo:45.1,7.2?q=45.1,7.2(My%20Place). The
     * label is URI-encoded so spaces or parentheses in a title don't break the query.
     */
    private void openMap(String label, LatLng location)
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" +location.latitude +"," +location.longitude +"?q=" +location.latitude + ","+location.longitude + "(" + Uri.encode(label) + ")")));
    }

    private void openWebsite(String url)
    {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Runs from the contest dialog's dismissal, from a successful image upload, and from
     * uploadImage when the picked file has no name. A pending photo is uploaded first, and the
     * upload callback calls back here with imageUri cleared. The review is then built from the
     * editable rating rows, the recommendation toggle, the comment, the session user, the uploaded
     * image and the accepted contest.
     */
    private void submitReview()
    {
        if (getView() == null) {
            return;
        }
        // A picked image is uploaded first; the upload callback then submits the review
        if (imageUri != null) {
            uploadImage();
            return;
        }

        Review review = new Review();
        LinearLayout linearLayout = getView().findViewById(R.id.layout_rate);

        for (int i = 0; i < linearLayout.getChildCount(); ++i) {
            View view = linearLayout.getChildAt(i);

            RatingBar ratingBar = view.findViewById(R.id.rating_bar);
            // Aspect votes are whole stars, e.g. a bar at 3.5 is sent as 4.
            Integer vote = Math.round(ratingBar.getRating());
            String tag = (String) view.getTag();

            if (tag.equals(RatingAspect.AMBIANCE.toString())) {
                review.setVoteAmbiance(vote);
            } else  if (tag.equals(RatingAspect.SERVICE.toString())) {
                review.setVoteService(vote);
            } else  if (tag.equals(RatingAspect.VARIETY.toString())) {
                review.setVoteVariety(vote);
            } else  if (tag.equals(RatingAspect.MEALS.toString())) {
                review.setVoteMeals(vote);
            } else if (tag.equals(RatingAspect.GENERAL.toString())) {
                // The general row keeps the bar's float value as the overall rating instead of a
                // rounded vote.
                review.setRating(ratingBar.getRating());
            }
        }

        review.setEntityId(poiDetail.getInternalId());
        review.setRecommended(recommendYesToggle.isChecked());

        // Empty fields are left unset, although the comment step only calls submit when both are
        // filled.
        if (commentTitle.getText().toString().length() > 0) {
            review.setSubject(commentTitle.getText().toString());
        }
        if (commentBody.getText().toString().length() > 0) {
            review.setBody(commentBody.getText().toString());
        }

        review.setUser(SessionManager.getUser(getContext()));
        if (uploadedImage != null) {
            ArrayList<Image> images = new ArrayList<>();
            images.add(uploadedImage);
            review.setImages(images);
        }
        // The contest is recorded locally as entered when the request is sent, before its result
        // is known.
        if (contestId != null) {
            review.setContestReference(contestId);
            TrackingPreferences.saveSignedUpContest(getContext(), contestId);
        }

        // A pending post is cancelled so only one submission is in flight.
        if (submitCall != null) {
            submitCall.cancel();
        }
        submitCall = ApiFactory.createService(getContext(), ReviewService.class)
                .postReview(ApiFactory.getLocaleTag(), poiId, review);
        submitCall.enqueue(new CommentPostCallback());
    }

    /**
     * Request code 1 must match the check in onActivityResult; the chooser lets the user pick any
     * app that returns an image.
     */
    private void pickImage()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.details_comment_image)), 1);
    }

    /**
     * reviews holds the few fetched reviews, while count is the total from the detail record. A
     * null list or zero count shows the empty state. For count 5, the header reads "(5)" and the
     * "all reviews" link appears because 5 > 3. The divider is added only once, because a reload
     * calls this again on the same RecyclerView. The comments block is hidden until this method
     * makes it visible.
     */
    private void showReviews(View view, ArrayList<Review> reviews, int count)
    {
        ViewFlipper viewFlipper = view.findViewById(R.id.view_flipper_reviews);
        View reviewsView = view.findViewById(R.id.layout_comments);

        if (reviews != null && count != 0) {
            TextView countView = view.findViewById(R.id.text_view_reviews_count);
            countView.setText(getString(R.string.details_reviews_count) + " (" + count + ")");

            ReviewAdapter adapter = new ReviewAdapter();
            adapter.setImageClickListener(this);
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view_reviews);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_list_divider), false, false));
            }
            adapter.replaceItems(reviews);

            if (count > 3) {
                View reviewAll = view.findViewById(R.id.view_reviews_all);
                reviewAll.setVisibility(View.VISIBLE);
            }
            reviewsView.setOnClickListener(this);
            viewFlipper.setDisplayedChild(ReviewsViewState.CONTENT.ordinal());
        } else {
            viewFlipper.setDisplayedChild(ReviewsViewState.EMPTY.ordinal());
        }
        reviewsView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from the async detail callback, so it returns if the view is gone or the fragment is
     * detached. Each section is only switched to visible here when its data is present and is
     * never hidden again, so a rebind after posting keeps earlier sections shown.
     */
    private void bindDetail(View view, PoiDetail poiDetail)
    {
        if (view == null || !isAdded()) {
            return;
        }
        TextView title = view.findViewById(R.id.text_view_title);
        title.setText(poiDetail.getTitle());

        if (poiDetail.getVotes() != null) {
            // The vote figure is formatted with precision argument 1, followed by the review count
            // in parentheses when it is positive.
            String votes = DistanceFormat.formatNumber(poiDetail.getVotes(), 1);
            if (poiDetail.getReviewsCount() != null && poiDetail.getReviewsCount() > 0) {
                votes += " (" + poiDetail.getReviewsCount() + ")";
            }
            TextView votesView = view.findViewById(R.id.text_view_votes);
            votesView.setText(votes);
            votesView.setVisibility(View.VISIBLE);
        }

        if (poiDetail.getCategory() != null && poiDetail.getCategory().getName() != null && !poiDetail.getCategory().getName().isEmpty()) {
            TextView categoryView = view.findViewById(R.id.text_view_category);
            categoryView.setText(poiDetail.getCategory().getName());
        }

        // Distance is shown only when both the POI position and a last known device location
        // exist.
        if (poiDetail.getPosition() != null && LocationProvider.getInstance().getLastLocation() != null) {
            TextView distance = view.findViewById(R.id.text_view_distance);
            distance.setText(DistanceFormat.formatDistance(poiDetail.getDistanceTo(LocationProvider.getInstance().getLastLocation())));
            distance.setVisibility(View.VISIBLE);
        }

        TextView description = view.findViewById(R.id.text_view_description);
        CharSequence descriptionText;
        // With no description for this category, the placeholder text is shown in italics across
        // its whole length.
        if (poiDetail.getDescription(category) == null || poiDetail.getDescription(category).isEmpty()) {
            SpannableString hintText = new SpannableString(getString(R.string.details_description_empty));
            hintText.setSpan(new StyleSpan(Typeface.ITALIC), 0, hintText.length(), 0);
            descriptionText = hintText;
        } else {
            descriptionText = poiDetail.getDescription(category);
        }
        description.setText(descriptionText);

        if (poiDetail.getBusinessPhone() != null && !poiDetail.getBusinessPhone().isEmpty()) {
            View phoneButton = view.findViewById(R.id.button_actions_phone);
            phoneButton.setOnClickListener(this);
            phoneButton.setVisibility(View.VISIBLE);
        }

        if (poiDetail.getWebsite() != null && !poiDetail.getWebsite().isEmpty()) {
            View websiteButton = view.findViewById(R.id.button_actions_website);
            websiteButton.setOnClickListener(this);
            websiteButton.setVisibility(View.VISIBLE);
        }

        // The image strip's click listener gets its own copy of the list so the gallery opens at
        // the tapped index.
        if (poiDetail.getImages() != null && poiDetail.getImages().size() > 0) {
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view_images);
            ItemAdapter imageAdapter = new ImageAdapter(ImageAdapter.ImageSize.LARGE);

            imageAdapter.setListener(new ImageClickListener(new ArrayList<>(poiDetail.getImages())));
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(imageAdapter);
            imageAdapter.addItems(poiDetail.getImages());

            View layoutAssets = view.findViewById(R.id.layout_assets);
            layoutAssets.setVisibility(View.VISIBLE);
        }

        if (poiDetail.getProducts() != null && poiDetail.getProducts().size() > 0) {
            RecyclerView recyclerView = view.findViewById(R.id.recycler_view_products);
            ItemAdapter productAdapter = new ProductAdapter();

            productAdapter.setListener(new PoiDetailsFragment.ProductClickListener());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(productAdapter);
            productAdapter.addItems(poiDetail.getProducts());

            View layoutProducts = view.findViewById(R.id.layout_products);
            layoutProducts.setVisibility(View.VISIBLE);
        }

        // The map image is requested at the fragment's width in density-independent pixels, e.g.
        // 1080 px at density 3 gives 360, and the density is passed along for scaling. getView is
        // checked because its width is read here.
        if (poiDetail.getPosition() != null && getView() != null) {
            View layoutMap = view.findViewById(R.id.layout_map);

            float density = getResources().getDisplayMetrics().density;
            String staticMapUrl = StaticMapUrlBuilder.buildStaticMapUrl(
                    poiDetail.getPosition(),
                    poiDetail.getTitle(),
                    getView().getWidth() / density,
                    density,
                    getString(R.string.google_maps_api_key)
            );

            RequestCreator requestCreator = Picasso.get().load(staticMapUrl);
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.into(mapImage);

            if (!poiDetail.getAddress().isEmpty()) {
                view.findViewById(R.id.layout_address).setVisibility(View.VISIBLE);
                TextView address = view.findViewById(R.id.text_view_address);
                address.setText(poiDetail.getAddress());
            }

            layoutMap.setOnClickListener(this);
            layoutMap.setVisibility(View.VISIBLE);
        }

        // Both columns are cleared first so a rebind does not duplicate days. Days 0 to 6 line up
        // with the days string array. Several intervals on one day are joined with newlines, e.g.
        // "09:00 - 12:00\n15:00 - 19:00", and a day with none shows the closed text.
        if (poiDetail.hasOpeningHours(category)) {
            String[] days = getResources().getStringArray(R.array.days);
            LinearLayout layoutOpeningHours = view.findViewById(R.id.layout_opening_hours);
            LinearLayout layoutOpeningHoursLeft = layoutOpeningHours.findViewById(R.id.layout_opening_hours_left);
            LinearLayout layoutOpeningHoursRight = layoutOpeningHours.findViewById(R.id.layout_opening_hours_right);
            layoutOpeningHoursLeft.removeAllViews();
            layoutOpeningHoursRight.removeAllViews();

            for (int i = 0; i < 7; ++i) {
                View openingHoursItem = getLayoutInflater().inflate(R.layout.opening_hours_item, layoutOpeningHours, false);
                ArrayList<PoiDetail.SpecificInfo.OpeningHour> openingHoursPerDay = poiDetail.getOpeningHoursPerDay(category, i);

                TextView textViewDay = openingHoursItem.findViewById(R.id.text_view_day);
                textViewDay.setText(days[i]);
                TextView textViewHours = openingHoursItem.findViewById(R.id.text_view_hours);
                if (openingHoursPerDay != null && openingHoursPerDay.size() > 0) {
                    ArrayList<String> openingHours = new ArrayList<>();
                    for (PoiDetail.SpecificInfo.OpeningHour hour : openingHoursPerDay) {
                        openingHours.add(hour.getStartHours() + " - " + hour.getEndHours());
                    }
                    textViewHours.setText(TextUtils.join("\n", openingHours));
                } else {
                    textViewHours.setText(R.string.details_opening_hours_closed);
                }

                // First four days go into the left column, the rest into the right one
                if (i < 4) {
                    layoutOpeningHoursLeft.addView(openingHoursItem);
                } else {
                    layoutOpeningHoursRight.addView(openingHoursItem);
                }
            }
            layoutOpeningHours.setVisibility(View.VISIBLE);
        }

        LinearLayout layoutRating = view.findViewById(R.id.layout_rating);

        // The recommendation share is shown as a whole percentage, and the recommend flipper shows
        // either these figures or its empty state.
        if (poiDetail.getRecommendations() != null && poiDetail.getVotes() != null) {
            TextView recommendation = view.findViewById(R.id.text_view_recommendation);
            recommendation.setText(DistanceFormat.formatNumber(poiDetail.getRecommendations(), 0) + "%");

            TextView ratingPoints = view.findViewById(R.id.text_view_rating_points);
            ratingPoints.setText(DistanceFormat.formatNumber(poiDetail.getVotes(), 1));

            recommendFlipper.setDisplayedChild(RecommendViewState.SHOW.ordinal());
        } else {
            recommendFlipper.setDisplayedChild(RecommendViewState.EMPTY.ordinal());
        }
        // For non-"eat" categories the overall vote figure fills the single general row.
        showRatings(R.id.layout_rating_aspects, true, poiDetail.getVoteAmbiance(), poiDetail.getVoteMeals(), poiDetail.getVoteService(), poiDetail.getVoteVariety(), poiDetail.getVotes());
        layoutRating.setVisibility(View.VISIBLE);
        // Called directly with a null event to set the favorite icon from the cache now that
        // poiDetail is assigned.
        onFavoritesChange(null);

        // The content is shown last, after every section has been filled.
        contentFlipper.setDisplayedChild(ContentViewState.CONTENT.ordinal());
    }

    /**
     * Shares the host string plus the POI's share path as plain text through the system send
     * intent.
     */
    private void shareDetail()
    {
        String url = getString(R.string.share_host) + shareUrl;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * Shows the no-connection message in the notification child, with a retry that reloads the
     * detail.
     */
    private void showNetworkError()
    {
        notificationView.setIcon(R.drawable.ic_no_connection);
        notificationView.setTitle(R.string.error_network_connection_title);
        notificationView.setDescription(R.string.error_network_connection_description);
        notificationView.setActionRes(R.string.error_network_connection_retry, new NotificationView.ActionListener() {

            @Override
            public void onActionClick()
            {
                loadDetail(poiId);
            }
        });
        contentFlipper.setDisplayedChild(ContentViewState.NOTIFICATION.ordinal());
    }

    /**
     * Shows the server-error message in the notification child, with a retry that reloads the
     * detail.
     */
    private void showServerError()
    {
        notificationView.setIcon(R.drawable.ic_server_error);
        notificationView.setTitle(R.string.error_server_error_title);
        notificationView.setDescription(R.string.error_server_error_description);
        notificationView.setActionRes(R.string.error_server_error_retry, new NotificationView.ActionListener() {

            @Override
            public void onActionClick()
            {
                loadDetail(poiId);
            }
        });
        contentFlipper.setDisplayedChild(ContentViewState.NOTIFICATION.ordinal());
    }

    /**
     * Parses the error body into ApiError with the API's converter and shows its message. Any
     * parsing failure falls back to the generic server error text.
     */
    private void showApiError(ResponseBody body)
    {
        if (getActivity() == null) {
            return;
        }
        try
        {
            ApiError error = ApiFactory.getResponseConverter(getActivity(), ApiError.class).convert(body);
            Toast.makeText(getContext(), error.getMessage(getActivity()), Toast.LENGTH_LONG).show();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();

            Toast.makeText(getContext(), R.string.error_server_error_description, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An inactive contest goes straight to submission. For an active contest, "yes" stores the id
     * before the dismissal fires, and "no" just closes the dialog. The dismissal then posts the
     * review once with or without the contest.
     */
    private void confirmContest(final Integer contestId)
    {
        if (getActivity() == null) {
            return;
        }
        if (!ContestCache.getInstance().isActive(contestId)) {
            submitReview();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.contest_confirmation_title);
        builder.setMessage(R.string.contest_confirmation_description);

        builder.setPositiveButton(R.string.contest_confirmation_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                PoiDetailsFragment.this.contestId = contestId;
            }
        });
        builder.setNegativeButton(R.string.contest_confirmation_no, null);
        // The review is submitted whichever way the dialog is closed
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                submitReview();
            }
        });
        builder.show();
    }

    /**
     * Requires login. Whether to add or remove is decided by the local cache, not the server. The
     * button stays disabled until the callback finishes. The cache is changed only on success, and
     * onFavoritesChange reads that same cache to redraw the icon.
     */
    private void toggleFavorite()
    {
        if (SessionManager.getUser(getContext()) == null) {
            startActivity(LoginActivity.createIntent(getContext()));
            return;
        }
        FavoritesService service = ApiFactory.createService(getContext(), FavoritesService.class);
        FavoriteRequest request = new FavoriteRequest(category, poiDetail.getInternalId());
        if (favoriteCall != null) {
            favoriteCall.cancel();
        }

        if (CacheManager.getInstance(getActivity()).isFavorite(category, poiDetail.getInternalId()))
        {
            favoriteCall = service.removeFavorite(ApiFactory.getLocaleTag(), request);
            favoriteCall.enqueue(new FavoriteRemoveCallback());
        } else {
            favoriteCall = service.addFavorite(ApiFactory.getLocaleTag(), request);
            favoriteCall.enqueue(new FavoriteAddCallback());
        }

        favoriteButton.setEnabled(false);
    }

    /**
     * Decodes the picked image with 960 as both the width and height arguments, compresses it to
     * JPEG at quality 80 and Base64-encodes it. It then looks up the file's display name through
     * the content resolver. With a name, the upload is sent and its callback continues the
     * submission. Without a name, the photo is dropped and the review is posted without it.
     */
    private void uploadImage()
    {
        try {
            final int MAX_IMAGE_SIZE = 960;
            final int JPEG_QUALITY = 80;

            BufferedInputStream inputStream = new BufferedInputStream(getActivity().getContentResolver().openInputStream(imageUri));
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(inputStream, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
            String encodedImage = BitmapUtils.encodeBase64(BitmapUtils.compressToJpeg(bitmap, JPEG_QUALITY));

            String fileName = null;
            Cursor cursor = getActivity().getContentResolver().query(imageUri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                fileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
            }
            if (cursor != null) {
                cursor.close();
            }
            if (fileName != null) {
                Image image = new Image(encodedImage, fileName);
                imageUploadCall = ApiFactory.createService(getContext(), ImageService.class)
                        .upload(ApiFactory.getLocaleTag(), image);
                imageUploadCall.enqueue(new ImageUploadCallback());
            } else {
                imageUri = null;
                submitReview();
            }
        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
            // The photo is dropped, so the next tap posts the review without it.
            imageUri = null;
            rateButton.setEnabled(true);
        }
    }

    /**
     * On success the detail is stored and bound. Reviews are fetched only when the count is
     * positive; otherwise the empty reviews state is shown at once. Any non-2xx reply shows the
     * server error view.
     */
    @Override
    public void onResponse(Call<PoiDetail> call, Response<PoiDetail> response)
    {
        if (response.isSuccessful()) {
            poiDetail = response.body();

            bindDetail(getView(), poiDetail);

            if (poiDetail.getReviewsCount() != null && poiDetail.getReviewsCount() > 0) {
                loadReviews(poiDetail.getId(), poiDetail.getReviewsCount());
            } else {
                showReviews(getView(), null, 0);
            }
        } else {
            showServerError();
        }
    }

    /**
     * Any transport failure shows the network error view with its retry.
     */
    @Override
    public void onFailure(Call<PoiDetail> call, Throwable t)
    {
        t.printStackTrace();
        showNetworkError();
    }

    /**
     * Called by the review list when an image inside a review is tapped; the gallery opens at that
     * image's position in the review's image list.
     */
    @Override
    public void onImageClick(List<Image> images, Image selectedImage)
    {
        if (images == null || selectedImage == null) {
            return;
        }
        startActivity(GalleryActivity.createIntentAtIndex(getContext(), new ArrayList<>(images), images.indexOf(selectedImage)));
    }

    /**
     * Only results for request code 1 with data are used. The URI is kept for upload at submit
     * time and previewed in the review image view now.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data.getData() != null) {
            imageUri = data.getData();

            RequestCreator requestCreator = Picasso.get().load(data.getData());
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.into(reviewImage);
        }
    }

    /**
     * The map, phone and website cases are reachable only after bindDetail has attached their
     * listeners, so poiDetail is set by then.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.button_rate:
                onRateClicked();
                break;
            case R.id.button_upload_image:
                pickImage();
                break;
            case R.id.layout_comments:
                openReviews();
                break;
            case R.id.layout_map:
                openMap(poiDetail.getTitle(), poiDetail.getPosition());
                break;
            case R.id.button_actions_phone:
                dial(poiDetail.getBusinessPhone());
                break;
            case R.id.button_actions_website:
                openWebsite(poiDetail.getWebsite());
                break;
            case R.id.image_view_header:
                openGallery();
                break;
            case R.id.button_actions_favorite:
                toggleFavorite();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.poi_details_fragment, container, false);
    }

    /**
     * The replies fill this view, so they are cancelled with it; onViewCreated loads them again.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (detailCall != null) {
            detailCall.cancel();
        }
        if (reviewsCall != null) {
            reviewsCall.cancel();
        }
    }

    /**
     * Otto delivers this while the fragment is resumed, and bindDetail also calls it directly. It
     * shows the filled or the outlined icon depending on whether the cache lists this category and
     * internal id as a favorite.
     */
    @Subscribe
    public void onFavoritesChange(FavoritesChangedEvent ignored)
    {
        if (poiDetail == null || getContext() == null) {
            return;
        }
        if (CacheManager.getInstance(getContext()).isFavorite(category, poiDetail.getInternalId())) {
            favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.ic_favorites_accent_24dp), null, null);
        } else {
            favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), R.drawable.ic_favorite_border_gray_24dp), null, null);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        if (menuItem.getItemId() == R.id.share) {
            shareDetail();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unregisters in onPause to pair with the registration in onResume, so bus events reach the
     * fragment only while it is resumed.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        EventBus.unregister(this);
    }

    /**
     * Registration happens on every resume, and the analytics screen name is reported each time
     * the screen returns to the foreground.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        EventBus.register(this);

        if (getActivity() != null) {
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(),
                    "Detail View", PoiDetailsFragment.class.getSimpleName());
        }
    }

    /**
     * Reads the Poi arguments, looks up the views and attaches the listeners. The header shows the
     * list image or a category placeholder before the detail arrives. Finally it starts the detail
     * load. The collapsing layout's own title is a single space, and the POI title is passed to
     * CollapsingTitleListener instead.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Poi poi = null;
        boolean isActivity = false;
        if (getArguments() != null) {
            poi = (Poi) getArguments().getSerializable("POI");
            poiId = poi.getId();
            category = poi.getCategory();
            shareUrl = poi.getShareUrl();
            isActivity = getArguments().getBoolean("IS_ACTIVITY", false);
        }
        ImageView headerImage = view.findViewById(R.id.image_view_header);

        contentFlipper = view.findViewById(R.id.view_flipper);
        rateFlipper = view.findViewById(R.id.view_flipper_rate);
        recommendFlipper = view.findViewById(R.id.view_flipper_recommend);
        notificationView = view.findViewById(R.id.notification_view);

        rateButton = view.findViewById(R.id.button_rate);
        rateButton.setOnClickListener(this);
        commentTitle = view.findViewById(R.id.edit_text_comment_title);
        commentBody = view.findViewById(R.id.edit_text_comment_body);

        recommendYesToggle = view.findViewById(R.id.toggle_recommendation_yes);
        recommendYesToggle.setOnClickListener(new RecommendToggleListener());
        recommendNoToggle = view.findViewById(R.id.toggle_recommendation_no);
        recommendNoToggle.setOnClickListener(new RecommendToggleListener());

        favoriteButton = view.findViewById(R.id.button_actions_favorite);
        favoriteButton.setOnClickListener(this);

        reviewImage = view.findViewById(R.id.image_view_review_image);
        View uploadImageButton = view.findViewById(R.id.button_upload_image);
        mapImage = view.findViewById(R.id.image_view_map);

        uploadImageButton.setOnClickListener(this);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        CollapsingToolbarLayout collapsingToolbar = view.findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitle(" ");

        AppBarLayout appBar = view.findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(new CollapsingTitleListener(collapsingToolbar, poi.getTitle()));
        appBar.addOnOffsetChangedListener(new ToolbarColorListener(collapsingToolbar, toolbar, ContextCompat.getColor(getContext(), R.color.accent)));

        // The back arrow is added only when the fragment fills its own activity, and it finishes
        // that activity.
        if (isActivity) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    getActivity().finish();
                }
            });
        }

        if (TextUtils.isEmpty(poi.getImageUrl())) {
            headerImage.setImageDrawable(ContextCompat.getDrawable(getContext(),
                    placeholderForCategory(category)));
        } else {
            Picasso.get().load(poi.getImageUrl()).into(headerImage);
        }

        headerImage.setOnClickListener(this);
        headerImage.setVisibility(View.VISIBLE);

        toolbar.inflateMenu(R.menu.menu_poi_details);
        toolbar.setOnMenuItemClickListener(this);

        loadDetail(poiId);
    }

    /**
     * Opens product details for tapped items that are Product instances and ignores anything else.
     */
    private class ProductClickListener implements OnItemClickListener
    {
        @Override
        public void onItemClick(Object item)
        {
            if (item instanceof Product) {
                startActivity(ProductDetailsActivity.newIntent(getContext(), (Product) item));
            }
        }
    }

    /**
     * On success the favorite is removed from the local cache; an error reply shows the API
     * message. A cancelled call returns without re-enabling the button, because the replacement
     * call from toggleFavorite will re-enable it.
     */
    private class FavoriteRemoveCallback implements Callback<Void>
    {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response)
        {
            if (response.isSuccessful()) {
                CacheManager.getInstance(getContext()).removeFavorite(category, poiDetail.getInternalId());
            } else {
                showApiError(response.errorBody());
            }
            favoriteButton.setEnabled(true);
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t)
        {
            if (call.isCanceled()) {
                return;
            }
            t.printStackTrace();
            Toast.makeText(getContext(), R.string.error_network_connection_description, Toast.LENGTH_LONG).show();

            favoriteButton.setEnabled(true);
        }
    }

    /**
     * Mirrors the remove callback: the favorite is added to the cache only on a successful reply,
     * and cancellation leaves the button to the newer call.
     */
    private class FavoriteAddCallback implements Callback<Void>
    {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response)
        {
            if (response.isSuccessful()) {
                CacheManager.getInstance(getContext()).addFavorite(category, poiDetail.getInternalId());
            } else {
                showApiError(response.errorBody());
            }
            favoriteButton.setEnabled(true);
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t)
        {
            if (call.isCanceled()) {
                return;
            }
            t.printStackTrace();
            Toast.makeText(getContext(), R.string.error_network_connection_description, Toast.LENGTH_LONG).show();

            favoriteButton.setEnabled(true);
        }
    }

    /**
     * Opens the gallery at the tapped image's position in the list captured when the strip was
     * bound.
     */
    private class ImageClickListener implements OnItemClickListener
    {
        private ArrayList<Image> images;

        @Override
        public void onItemClick(Object item)
        {
            if (images == null || !(item instanceof Image)) {
                return;
            }
            startActivity(GalleryActivity.createIntentAtIndex(getContext(), images, images.indexOf(item)));
        }

        public ImageClickListener(ArrayList<Image> images)
        {
            this.images = images;
        }
    }

    /**
     * Keeps the two toggles opposite: the untapped one is set to the inverse of the tapped one's
     * new state. Checking "yes" unchecks "no", and unchecking "yes" checks "no". Only the "yes"
     * toggle is read when the review is built.
     */
    private class RecommendToggleListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            ToggleButton other, tapped;
            if (view.getId() == recommendYesToggle.getId()) {
                other = recommendNoToggle;
                tapped = recommendYesToggle;
            } else {
                other = recommendYesToggle;
                tapped = recommendNoToggle;
            }
            other.setChecked(!tapped.isChecked());
        }
    }

    /**
     * On success, if the activity is still attached, it re-enables the button, shows a
     * confirmation and reloads the detail, which also resets the form. The toast uses the
     * application context. A failed reply re-enables the button and shows the server's message,
     * while a cancelled call is ignored.
     */
    private class CommentPostCallback implements Callback<Void>
    {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response)
        {
            if (response.isSuccessful()) {
                if (getActivity() != null && getActivity().getApplicationContext() != null) {
                    rateButton.setEnabled(true);
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.details_comment_posted), Toast.LENGTH_LONG).show();
                    loadDetail(poiId);
                }
            } else {
                rateButton.setEnabled(true);
                showApiError(response.errorBody());
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t)
        {
            if (call.isCanceled() || getActivity() == null) {
                return;
            }
            t.printStackTrace();
            rateButton.setEnabled(true);
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_network_connection_description), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Carries the total review count from the detail response into showReviews. A failed request
     * is only logged, which leaves the reviews block hidden.
     */
    private class ReviewsCallback implements Callback<ArrayList<Review>>
    {
        private int count;

        @Override
        public void onResponse(Call<ArrayList<Review>> call, Response<ArrayList<Review>> response)
        {
            if (response.isSuccessful()) {
                showReviews(getView(), response.body(), count);
            }
        }

        @Override
        public void onFailure(Call<ArrayList<Review>> call, Throwable t)
        {
            t.printStackTrace();
        }

        public ReviewsCallback(int count)
        {
            this.count = count;
        }
    }

    /**
     * A successful upload clears imageUri so the next submitReview call posts instead of uploading
     * again, and it keeps the returned image for the review. Errors re-enable the rate button so
     * the user can try again.
     */
    private class ImageUploadCallback implements Callback<Image>
    {
        @Override
        public void onResponse(Call<Image> call, Response<Image> response)
        {
            if (response.isSuccessful()) {
                imageUri = null;
                uploadedImage = response.body();
                submitReview();
            } else {
                rateButton.setEnabled(true);
                showApiError(response.errorBody());
            }
        }

        @Override
        public void onFailure(Call<Image> call, Throwable t)
        {
            if (call.isCanceled()) {
                return;
            }
            t.printStackTrace();

            rateButton.setEnabled(true);
            Toast.makeText(getContext(), R.string.error_network_connection_description, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The ordinals of the view-state enums below index ViewFlipper children, so reordering
     * constants or layout children changes which child is shown.
     */
    private enum ContentViewState
    {
        LOADING, CONTENT, NOTIFICATION
    }

    private enum RateViewState
    {
        SHOW, RATE, COMMENT
    }

    private enum RecommendViewState
    {
        EMPTY, SHOW, RECOMMEND
    }

    /**
     * toString of each constant is the row tag written in createRatingView and matched in
     * submitReview.
     */
    private enum RatingAspect
    {
        GENERAL, AMBIANCE,SERVICE,VARIETY,MEALS
    }

    private enum ReviewsViewState
    {
        CONTENT, EMPTY
    }
}
