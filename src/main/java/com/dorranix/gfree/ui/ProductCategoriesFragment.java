/*
 * Loads product categories from the API with Retrofit and shows the top-level ones in an
 * auto-fitting grid, with a ViewFlipper switching between loading, content and notification
 * children. loadCategories cancels any call in flight, shows the loading child and enqueues a new
 * request with this fragment as the callback. onResponse and onFailure then either build the
 * parent-to-child tree or show an error whose retry action calls loadCategories again. Item clicks
 * go to the parent fragment, the toolbar arrow pops the parent's child back stack, and onDestroy
 * cancels the pending call.
 */
package com.dorranix.gfree.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.adapters.OnItemClickListener;
import com.dorranix.gfree.adapters.ProductCategoryAdapter;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.ProductService;
import com.dorranix.gfree.misc.GridAutoFitLayoutManager;
import com.dorranix.gfree.misc.StateCheck;
import com.dorranix.gfree.models.ProductCategory;
import com.dorranix.gfree.widget.NotificationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class ProductCategoriesFragment
        extends Fragment
        implements Callback<List<ProductCategory>>,
        StateCheck, OnItemClickListener, NotificationView.ActionListener {

    private ProductCategoryAdapter adapter;
    private RecyclerView recyclerView;
    private NotificationView notificationView;
    private Toolbar toolbar;
    private ViewFlipper viewFlipper;
    private int scrollOffset;

    /**
     * The single request in flight; each load replaces it and cancels the previous one.
     */
    private Call<List<ProductCategory>> call;

    public static ProductCategoriesFragment newInstance() {

        return new ProductCategoriesFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.product_categories_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        viewFlipper = view.findViewById(R.id.view_flipper);
        notificationView = view.findViewById(R.id.notification_view);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.home_category_products);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assumes the fragment is hosted as a child fragment; with no parent,
                // getParentFragment() returns null and this line throws.
                getParentFragment().getChildFragmentManager().popBackStack();
            }
        });

        adapter = new ProductCategoryAdapter();
        adapter.setListener(this);

        recyclerView = view.findViewById(R.id.recycler_view);

        // calculate span count by using reference span size
        int referenceSpanSize = getActivity().getResources().getDimensionPixelSize(R.dimen.category_grid_item_size);
        // The reference item size is read in pixels from a dimension resource and passed to the
        // layout manager.
        GridAutoFitLayoutManager layoutManager = new GridAutoFitLayoutManager(getActivity(), referenceSpanSize);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy == 0) {
                    return;
                }

                scrollOffset = recyclerView.computeVerticalScrollOffset();
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // A fresh request starts every time the view is created.
        loadCategories();
    }

    private void loadCategories() {

        // A cancelled call reports through onFailure with isCanceled() true, which is ignored
        // there, so an older request cannot overwrite the state of the new one.
        if (call != null) {
            call.cancel();
        }

        viewFlipper.setDisplayedChild(CategoriesViewState.LOADING.ordinal());

        // The locale tag is sent with the request, so the categories come back for the current
        // locale.
        call = ApiFactory
                .createService(getActivity(), ProductService.class)
                .getProductCategories(ApiFactory.getLocaleTag());

        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<List<ProductCategory>> call, Response<List<ProductCategory>> response) {

        // Non-2xx responses show the server-error notification, with this fragment as the retry
        // listener.
        if (response.isSuccessful()) {

            showCategories(response.body());

        } else {

            notificationView.setTitle(R.string.error_server_error_title);
            notificationView.setDescription(R.string.error_server_error_description);
            notificationView.setActionRes(R.string.error_server_error_retry, this);
            notificationView.setIcon(R.drawable.ic_server_error);

            viewFlipper.setDisplayedChild(CategoriesViewState.NOTIFICATION.ordinal());
        }
    }

    /**
     * Parse categories arranging child categories to parents and set list to recycler view adapter.
     */
    private void showCategories(List<ProductCategory> categories) {

        // Works in two passes. The first pass keeps only parent categories. The second attaches to
        // each parent the subcategories found in the full list for its id. For example, with A as
        // a parent and B and C found for A's id, the adapter receives only [A], carrying [B, C].
        List<ProductCategory> parents = new ArrayList<>();

        for (ProductCategory category : categories) {

            if (category.isParent()) {

                parents.add(category);
            }
        }

        for (ProductCategory category : parents) {

            category.setSubcategories(ProductCategory.findSubcategories(categories, category.getId()));
        }

        adapter.replaceItems(parents);

        viewFlipper.setDisplayedChild(CategoriesViewState.CONTENT.ordinal());
    }

    @Override
    public void onFailure(Call<List<ProductCategory>> call, Throwable t) {

        // A cancelled call comes from a reload or from onDestroy; showing an error here would hide
        // the new loading state or touch a destroyed view.
        if (call.isCanceled()) {

            // ignore canceled request errors here

        } else {

            notificationView.setTitle(R.string.error_network_connection_title);
            notificationView.setDescription(R.string.error_network_connection_description);
            notificationView.setActionRes(R.string.error_server_error_retry, this);
            notificationView.setIcon(R.drawable.ic_no_connection);

            viewFlipper.setDisplayedChild(CategoriesViewState.NOTIFICATION.ordinal());
        }
    }

    @Override
    public void onItemClick(Object item) {

        if (getParentFragment() instanceof OnItemClickListener) {
            ((OnItemClickListener) getParentFragment()).onItemClick(item);
        }
    }

    /**
     * Retry from the notification view starts the whole load again, including the loading child.
     */
    @Override
    public void onActionClick() {

        loadCategories();
    }

    @Override
    public boolean isActive() {

        // scroll to top only if list was already initialized
        if (recyclerView != null) {

            recyclerView.smoothScrollToPosition(0);
            return true;

        } else {

            return false;
        }
    }

    /**
     * Cancelling routes the callback into the ignored cancelled branch of onFailure, so no view is
     * updated after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (call != null) {

            call.cancel();
        }
    }

    /**
     * The constant order is used as the ViewFlipper child index, so it must match
     * product_categories_fragment.
     */
    private enum CategoriesViewState {LOADING, CONTENT, NOTIFICATION}
}
