/*
 * Loads products in pages of PAGE_SIZE by offset: the first page at view creation, and each later
 * one when EndlessScrollListener asks for more. Every response is appended to the
 * ProductListAdapter, and the one request in flight is held in call and cancelled before a new
 * load and in onDestroy. The flipper shows the loading state only for the first page or a retry,
 * the list once any page arrives, and a notification on failure. That notification's retry asks
 * again from the offset the list has reached. The fragment lives in a parent fragment's child
 * manager: back pops that stack and taps go to the parent.
 */
package com.dorranix.gfree.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.adapters.OnItemClickListener;
import com.dorranix.gfree.adapters.ProductListAdapter;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.ProductService;
import com.dorranix.gfree.misc.StateCheck;
import com.dorranix.gfree.models.Product;
import com.dorranix.gfree.models.ProductCategory;
import com.dorranix.gfree.util.DividerItemDecoration;
import com.dorranix.gfree.util.EndlessScrollListener;
import com.dorranix.gfree.widget.NotificationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of the products of one category and its subcategories. A tap is handed to the parent
 * fragment; loading, error and retry work as in ProductCategoriesFragment.
 */
public class ProductsFragment
        extends Fragment
        implements Callback<List<Product>>,
        StateCheck, OnItemClickListener, NotificationView.ActionListener {

    /**
     * Items requested per page; offsets advance by the number already listed, e.g. 0, then 20,
     * then 40.
     */
    private static final int PAGE_SIZE = 20;

    private ProductListAdapter adapter;
    private RecyclerView recyclerView;
    private NotificationView notificationView;
    private ViewFlipper viewFlipper;

    private Call<List<Product>> call;

    public static ProductsFragment newInstance(String title, ProductCategory category) {
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putSerializable("CATEGORY", category);

        ProductsFragment fragment = new ProductsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.products_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewFlipper = view.findViewById(R.id.view_flipper);
        notificationView = view.findViewById(R.id.notification_view);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getArguments().getString("TITLE"));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the parent's child back stack, so this fragment must be hosted as a child
                // fragment.
                getParentFragment().getChildFragmentManager().popBackStack();
            }
        });

        adapter = new ProductListAdapter();
        adapter.setListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                ContextCompat.getDrawable(getContext(), R.drawable.horizontal_list_divider), false, false));
        // The next page starts after the items already listed.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // For example, after two full pages totalItemsCount is 40, so the request asks for
                // items from offset 40 on.
                loadProducts(totalItemsCount);
            }
        });

        loadProducts(0);
    }

    private void loadProducts(int offset) {
        if (call != null) {
            // Replacing a pending request cancels it, and its onFailure then returns early.
            call.cancel();
        }
        // Later pages keep the list visible while they load.
        if (offset == 0) {
            viewFlipper.setDisplayedChild(ProductsViewState.LOADING.ordinal());
        }

        // The category's own products and those of its subcategories.
        ProductCategory category = (ProductCategory) getArguments().getSerializable("CATEGORY");
        List<String> ids = new ArrayList<>();
        ids.add(category.getId());
        // Only direct subcategories are added; e.g. category 5 with subcategories 6 and 7 queries
        // ids 5, 6 and 7.
        if (category.getSubcategories() != null) {
            for (ProductCategory subcategory : category.getSubcategories()) {
                ids.add(subcategory.getId());
            }
        }

        call = ApiFactory
                .createService(getActivity(), ProductService.class)
                .getProducts(ApiFactory.getLocaleTag(), ApiFactory.getApiLocale(),
                        ids.toArray(new String[0]), PAGE_SIZE, offset);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
        if (response.isSuccessful()) {
            // Pages are appended; an empty page adds nothing and still shows the list.
            adapter.addItems(response.body());
            viewFlipper.setDisplayedChild(ProductsViewState.CONTENT.ordinal());
        } else {
            notificationView.setTitle(R.string.error_server_error_title);
            notificationView.setDescription(R.string.error_server_error_description);
            notificationView.setActionRes(R.string.error_server_error_retry, this);
            notificationView.setIcon(R.drawable.ic_server_error);
            viewFlipper.setDisplayedChild(ProductsViewState.NOTIFICATION.ordinal());
        }
    }

    @Override
    public void onFailure(Call<List<Product>> call, Throwable t) {
        // Cancelled calls arrive here too and must not show the connection error.
        if (call.isCanceled()) {
            return;
        }
        notificationView.setTitle(R.string.error_network_connection_title);
        notificationView.setDescription(R.string.error_network_connection_description);
        notificationView.setActionRes(R.string.error_network_connection_retry, this);
        notificationView.setIcon(R.drawable.ic_no_connection);
        viewFlipper.setDisplayedChild(ProductsViewState.NOTIFICATION.ordinal());
    }

    @Override
    public void onItemClick(Object item) {
        // Ignored unless the parent implements OnItemClickListener.
        if (getParentFragment() instanceof OnItemClickListener) {
            ((OnItemClickListener) getParentFragment()).onItemClick(item);
        }
    }

    /**
     * Retries the page that failed; the pages already loaded stay.
     */
    @Override
    public void onActionClick() {
        // Needed because loadProducts only shows the loading state itself at offset 0.
        viewFlipper.setDisplayedChild(ProductsViewState.LOADING.ordinal());
        // The item count serves as the offset: 40 loaded items retry from offset 40, and an empty
        // list retries from 0.
        loadProducts(adapter.getItemCount());
    }

    @Override
    public boolean isActive() {
        // Scrolls back to the top and reports true once the view has been created; before that it
        // returns false.
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled on destroy so no callback arrives for a fragment that is gone.
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * The ordinals are the flipper's child indexes in the layout.
     */
    private enum ProductsViewState {LOADING, CONTENT, NOTIFICATION}
}
