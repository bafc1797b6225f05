/*
 * Shows a list of POIs in a RecyclerView inside a ViewFlipper that switches between loading,
 * content and notification children. Its starting items, load state and category come in through
 * the argument bundle. It works as a child of PoisFragment: endless scrolling asks the parent for
 * the next page, retry buttons ask it to reload, and item clicks go to the parent when it
 * implements OnItemClickListener. The parent pushes new data through setPois and setLoadState,
 * which use the adapter, scroll listener and flipper built in onViewCreated, so they must not run
 * before it. While resumed it listens on the event bus and redraws its rows when favourites
 * change.
 */
package com.dorranix.gfree.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.dorranix.gfree.R;
import com.dorranix.gfree.adapters.OnItemClickListener;
import com.dorranix.gfree.adapters.PoiAdapter;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.events.FavoritesChangedEvent;
import com.dorranix.gfree.managers.CacheManager;
import com.dorranix.gfree.managers.EventBus;
import com.dorranix.gfree.misc.StateCheck;
import com.dorranix.gfree.models.Poi;
import com.dorranix.gfree.util.DividerItemDecoration;
import com.dorranix.gfree.util.EndlessScrollListener;
import com.dorranix.gfree.widget.NotificationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * PoisContent is the interface the parent uses to push items and load state, and StateCheck lets a
 * caller ask the list to scroll back to the top.
 */
public class PoisListFragment
        extends Fragment
        implements StateCheck, PoisFragment.PoisContent, OnItemClickListener {

    private PoiAdapter adapter;
    private RecyclerView recyclerView;
    private NotificationView notificationView;
    private EndlessScrollListener scrollListener;
    private ViewFlipper viewFlipper;
    private int scrollOffset;

    /**
     * A null state is stored as ordinal 0, the first declared LoadState constant. onViewCreated
     * later reads that ordinal back as an index into LoadState.values().
     */
    public static PoisListFragment newInstance(ArrayList<Poi> pois, LoadState state, String categoryId) {

        Bundle args = new Bundle();
        args.putSerializable("ITEMS", pois);
        args.putInt("STATE", state != null ? state.ordinal() : 0);
        args.putString("CATEGORY_ID", categoryId);

        PoisListFragment fragment = new PoisListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.pois_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        viewFlipper = view.findViewById(R.id.view_flipper);
        notificationView = view.findViewById(R.id.notification_view);

        // The adapter takes the cache manager, so rows can read cached data while binding.
        adapter = new PoiAdapter(CacheManager.getInstance(getContext()));
        adapter.setListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(
                ContextCompat.getDrawable(getContext(), R.drawable.horizontal_list_divider),
                false,
                false));

        // Skips events with no vertical movement (dy == 0), so a purely horizontal scroll keeps
        // the last recorded offset.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy == 0) {
                    return;
                }

                scrollOffset = recyclerView.computeVerticalScrollOffset();
            }
        });

        // The endless listener calls onLoadMore when scrolling nears the end of the items. The
        // request reaches the parent only when the parent is a PoisFragment; otherwise no page is
        // loaded.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                if (getParentFragment() instanceof PoisFragment) {
                    ((PoisFragment) getParentFragment()).loadNextPage();
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // Restores the state passed to newInstance. This must happen after the adapter and scroll
        // listener exist, because setPois uses both.
        if (getArguments() != null) {

            // A null ITEMS entry takes the clearing branch of setPois.
            setPois((ArrayList<Poi>) getArguments().getSerializable("ITEMS"));
            // The stored ordinal must be a valid index into LoadState.values(); newInstance only
            // ever stores a real ordinal or 0.
            setLoadState(LoadState.values()[getArguments().getInt("STATE", 0)]);

            String categoryId = getArguments().getString("CATEGORY_ID");

            // add recycler view header
            if (categoryId != null && categoryId.equals("stores") && ApiFactory.getLocaleTag().equals("de-de")) {

                // Reached only for the "stores" category when the locale tag is "de-de". The null
                // check on categoryId comes first, so equals is never called on null.
                RecyclerViewHeader header =
                        view.findViewById(R.id.recycler_view_header);

                header.setVisibility(View.VISIBLE);

                // The header is attached to the list only after the layout manager and adapter
                // were set above.
                header.attachTo(recyclerView);

                // remove top padding
                recyclerView.setPadding(
                        recyclerView.getPaddingLeft(),
                        0,
                        recyclerView.getPaddingRight(),
                        recyclerView.getPaddingBottom());
            }
        }
    }

    /**
     * A null list empties the adapter and also resets the endless-scroll state, so paging starts
     * again from the beginning. A non-null list replaces the items but leaves the scroll
     * listener's paging state as it is.
     */
    @Override
    public void setPois(ArrayList<Poi> items) {

        if (items == null) {

            adapter.clear();
            scrollListener.resetState();

        } else {

            adapter.replaceItems(items);
        }
    }

    /**
     * Maps each LoadState onto a flipper child through the ListViewState ordinals, so the layout's
     * children must appear in the order LOADING, CONTENT, NOTIFICATION. For example, CONTENT has
     * ordinal 1 and shows the second child. The error and empty states share the notification
     * child and rewrite its title, description, action and icon on every call. A null state throws
     * NullPointerException at the switch.
     */
    @Override
    public void setLoadState(LoadState state) {

        switch (state) {

            case LOADING:
                viewFlipper.setDisplayedChild(ListViewState.LOADING.ordinal());
                break;

            case CONTENT:
                viewFlipper.setDisplayedChild(ListViewState.CONTENT.ordinal());
                break;

            case NO_NETWORK:

                notificationView.setTitle(R.string.error_network_connection_title);
                notificationView.setDescription(R.string.error_network_connection_description);

                // Retry is forwarded to the parent only when it is a PoisFragment; under any other
                // parent the button does nothing.
                notificationView.setActionRes(R.string.error_server_error_retry, new NotificationView.ActionListener() {

                    @Override
                    public void onActionClick() {

                        if (getParentFragment() instanceof PoisFragment) {
                            ((PoisFragment) getParentFragment()).reloadPois();
                        }
                    }
                });

                notificationView.setIcon(R.drawable.ic_no_connection);

                viewFlipper.setDisplayedChild(ListViewState.NOTIFICATION.ordinal());
                break;

            case SERVER_ERROR:

                notificationView.setTitle(R.string.error_server_error_title);
                notificationView.setDescription(R.string.error_server_error_description);

                notificationView.setActionRes(R.string.error_server_error_retry, new NotificationView.ActionListener() {

                    @Override
                    public void onActionClick() {

                        if (getParentFragment() instanceof PoisFragment) {
                            ((PoisFragment) getParentFragment()).reloadPois();
                        }
                    }
                });

                notificationView.setIcon(R.drawable.ic_server_error);

                viewFlipper.setDisplayedChild(ListViewState.NOTIFICATION.ordinal());
                break;

            case EMPTY:

                notificationView.setTitle(R.string.pois_empty_title);
                notificationView.setDescription(R.string.pois_empty_description);
                // The empty state gets no action text and no listener, unlike the two error
                // states, which offer a retry.
                notificationView.setActionText(null, null);
                notificationView.setIcon(R.drawable.ic_search_empty);

                viewFlipper.setDisplayedChild(ListViewState.NOTIFICATION.ordinal());
                break;
        }
    }

    /**
     * Adapter clicks are passed up to the parent; under a parent that does not implement
     * OnItemClickListener they are dropped.
     */
    @Override
    public void onItemClick(Object item) {

        if (getParentFragment() instanceof OnItemClickListener) {
            ((OnItemClickListener) getParentFragment()).onItemClick(item);
        }
    }

    /**
     * Otto delivers this event only while the fragment is registered, that is between onResume and
     * onPause.
     */
    @Subscribe
    public void onFavoritesChange(FavoritesChangedEvent event) {

        // The adapter is null until onViewCreated has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the register call in onResume, so the bus never holds this fragment while it
        // is paused.
        EventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the rows on resume, because favourite changes made while the fragment was paused
        // and unregistered were not received.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        EventBus.register(this);

        if (getActivity() != null) {

            // Reports the screen to Firebase Analytics. The call is skipped when the fragment is
            // not attached to an activity.
            FirebaseAnalytics
                    .getInstance(getActivity())
                    .setCurrentScreen(getActivity(), "POI List", PoisListFragment.class.getSimpleName());
        }
    }

    /**
     * Returns true and smooth-scrolls to the first item once the view has been built, and returns
     * false before onViewCreated.
     */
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
     * The constant order is used as the ViewFlipper child index, so it must match the child order
     * in pois_list_fragment.
     */
    public enum ListViewState {LOADING, CONTENT, NOTIFICATION}
}
