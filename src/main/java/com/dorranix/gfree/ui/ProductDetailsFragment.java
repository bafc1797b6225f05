/*
 * Shows one product in three flipper states. The product passed in the arguments supplies the
 * toolbar title and the id, and loadProduct fetches the full record. onResponse or onFailure then
 * switch to the bound content or to an error notification whose retry button calls loadProduct
 * again. The field call holds the one request in flight: it is cancelled before a new load and in
 * onDestroy. onFailure ignores cancelled calls, and both callbacks ignore results arriving after
 * the view is gone.
 */
package com.dorranix.gfree.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dorranix.gfree.R;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.ProductService;
import com.dorranix.gfree.models.Allergy;
import com.dorranix.gfree.models.AnalysisParagraph;
import com.dorranix.gfree.models.PoiFilter;
import com.dorranix.gfree.models.Product;
import com.dorranix.gfree.util.DistanceFormat;
import com.dorranix.gfree.widget.NotificationView;
import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Details of one product, loaded in full by its id: teaser image, title, category, description,
 * weight, ingredients, allergies and analysis, each hidden when empty. "Find nearby" lists the
 * shops that carry it.
 */
public class ProductDetailsFragment extends Fragment
        implements Callback<Product>, NotificationView.ActionListener, View.OnClickListener {

    /**
     * Starts as the argument copy and is replaced by the fetched product on success.
     */
    private Product product;
    private ViewFlipper viewFlipper;
    private NotificationView notificationView;
    /**
     * The pending request, kept so it can be cancelled.
     */
    private Call<Product> call;

    public static ProductDetailsFragment newInstance(Product product) {
        // Embedded use: no back arrow.
        return newInstance(product, false);
    }

    /**
     * IS_ACTIVITY adds a back arrow that finishes the host activity.
     */
    public static ProductDetailsFragment newInstance(Product product, boolean isActivity) {
        Bundle args = new Bundle();
        // The product travels as a Serializable, so Product must stay Serializable.
        args.putSerializable("PRODUCT", product);
        args.putBoolean("IS_ACTIVITY", isActivity);

        ProductDetailsFragment fragment = new ProductDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        product = (Product) getArguments().getSerializable("PRODUCT");
        viewFlipper = view.findViewById(R.id.view_flipper);
        notificationView = view.findViewById(R.id.notification_view);
        view.findViewById(R.id.button_find_nearby).setOnClickListener(this);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The title comes from the argument copy, so it shows while the full product loads.
        toolbar.setTitle(product.getTitle());
        if (getArguments().getBoolean("IS_ACTIVITY")) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only set when hosted as its own activity, so finishing closes the screen.
                    getActivity().finish();
                }
            });
        }

        loadProduct();
    }

    private void loadProduct() {
        if (call != null) {
            // Cancelling first keeps a retry from racing an older request; the cancelled call
            // reaches onFailure, which ignores it.
            call.cancel();
        }
        viewFlipper.setDisplayedChild(ProductViewState.LOADING.ordinal());
        call = ApiFactory.createService(getActivity(), ProductService.class)
                .getProduct(ApiFactory.getLocaleTag(), product.getId());
        call.enqueue(this);
    }

    private void bindProduct(View view) {
        ImageView teaserView = view.findViewById(R.id.image_view_teaser);
        // No teaser image means the placeholder drawable. Otherwise Picasso loads the detail-size
        // URL and shows the same placeholder while it downloads.
        if (product.getTeaserImage() == null) {
            teaserView.setImageResource(R.drawable.ic_product_placeholder);
        } else {
            Picasso.get().load(product.getTeaserImage().getDetailUrl())
                    .placeholder(R.drawable.ic_product_placeholder).into(teaserView);
        }

        setText(view.findViewById(R.id.text_view_title), product.getTitle());
        setText(view.findViewById(R.id.text_view_category),
                product.getCategory() == null ? null : product.getCategory().getName());
        setText(view.findViewById(R.id.text_view_description), product.getDescription());
        // A null weight hides the row. Otherwise the number is formatted by
        // DistanceFormat.formatNumber with 0 passed and put into the products_weight string.
        setText(view.findViewById(R.id.text_view_weight), product.getWeight() == null ? null
                : getString(R.string.products_weight, DistanceFormat.formatNumber(product.getWeight(), 0)));

        CharSequence ingredients = product.getIngredients();
        setText(view.findViewById(R.id.text_view_ingredients), ingredients);
        // The wrapping content_ingredients block is hidden too, not only the text view.
        showSection(view, R.id.content_ingredients, !TextUtils.isEmpty(ingredients));

        FlexboxLayout allergiesView = view.findViewById(R.id.flex_box_allergies);
        // Cleared first so every bind starts from an empty container.
        allergiesView.removeAllViews();
        for (Allergy allergy : product.getAllergies()) {
            View item = getLayoutInflater().inflate(R.layout.product_allergy_item, allergiesView, false);
            ((TextView) item.findViewById(R.id.text_view)).setText(allergy.getName());
            ImageView symbolView = item.findViewById(R.id.image_view);
            // An allergy without a symbol hides its icon; the others load the symbol's thumbnail
            // URL.
            if (allergy.getSymbol() == null) {
                symbolView.setVisibility(View.GONE);
            } else {
                Picasso.get().load(allergy.getSymbol().getThumbnailUrl()).into(symbolView);
            }
            allergiesView.addView(item);
        }
        // Shown only when at least one allergy row was added.
        showSection(view, R.id.content_allergies, allergiesView.getChildCount() > 0);

        ViewGroup analysisView = view.findViewById(R.id.linear_layout_analysis);
        analysisView.removeAllViews();
        List<AnalysisParagraph> analysis = product.getAnalysis();
        // Analysis may be null, in which case no rows are added and the section is hidden.
        if (analysis != null) {
            for (AnalysisParagraph paragraph : analysis) {
                // Each row shows a label and a value: a value "12" with unit "g" shows "12 g", and
                // with a null unit just "12".
                View row = getLayoutInflater().inflate(R.layout.product_analysis_item, analysisView, false);
                ((TextView) row.findViewById(R.id.text_view_label)).setText(paragraph.getName());
                ((TextView) row.findViewById(R.id.text_view_value)).setText(paragraph.getUnit() == null
                        ? paragraph.getValue() : paragraph.getValue() + " " + paragraph.getUnit());
                analysisView.addView(row);
            }
        }
        showSection(view, R.id.content_analysis, analysisView.getChildCount() > 0);
    }

    private static void setText(TextView textView, CharSequence text) {
        textView.setText(text);
        // Null and empty text both hide the view, so missing fields take no space.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static void showSection(View view, int id, boolean show) {
        view.findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResponse(Call<Product> call, Response<Product> response) {
        // The response can arrive after the view is destroyed, and binding then would touch views
        // that are gone.
        if (getView() == null) {
            return;
        }
        if (response.isSuccessful()) {
            // The fetched product replaces the argument copy, so Find nearby uses its internal id.
            product = response.body();
            bindProduct(getView());
            viewFlipper.setDisplayedChild(ProductViewState.CONTENT.ordinal());
        } else {
            // Any unsuccessful status shows the server-error notification, whose retry reloads
            // through onActionClick.
            notificationView.setTitle(R.string.error_server_error_title);
            notificationView.setDescription(R.string.error_server_error_description);
            notificationView.setActionRes(R.string.error_server_error_retry, this);
            notificationView.setIcon(R.drawable.ic_server_error);
            viewFlipper.setDisplayedChild(ProductViewState.NOTIFICATION.ordinal());
        }
    }

    @Override
    public void onFailure(Call<Product> call, Throwable t) {
        // Cancellation also comes through onFailure, so it is skipped instead of showing the
        // connection error.
        if (call.isCanceled() || getView() == null) {
            return;
        }
        notificationView.setTitle(R.string.error_network_connection_title);
        notificationView.setDescription(R.string.error_network_connection_description);
        notificationView.setActionRes(R.string.error_network_connection_retry, this);
        notificationView.setIcon(R.drawable.ic_no_connection);
        viewFlipper.setDisplayedChild(ProductViewState.NOTIFICATION.ordinal());
    }

    @Override
    public void onActionClick() {
        // A retry repeats the whole load from the loading state.
        loadProduct();
    }

    /**
     * "Find nearby": the shops whose products facet holds this product's node id.
     */
    @Override
    public void onClick(View view) {
        PoiFilter filter = new PoiFilter();
        // For example, internal id 42 gives the list ["42"]. A mutable ArrayList copy is passed
        // rather than the fixed singleton list.
        filter.setProductIds(new ArrayList<>(Collections.singletonList(String.valueOf(product.getInternalId()))));
        // Opens the stores list titled with the product name.
        startActivity(PoisActivity.createFilteredIntent(getContext(), product.getTitle(), "stores", filter));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (call != null) {
            // Stops a pending load so no callback outlives the fragment.
            call.cancel();
        }
    }

    /**
     * The ordinals are the flipper's child indexes in the layout.
     */
    private enum ProductViewState {LOADING, CONTENT, NOTIFICATION}
}
