/*
 * Shows the signed-in user's favorite places from three categories in one list, and lets the user
 * remove an entry by swiping it. On resume or unhide, loadFavorites either shows a sign-in prompt
 * or cancels outstanding calls, clears the list and enqueues one request per category. Each call
 * stays in pendingRequests under its category until a successful response removes it. Each success
 * appends its items, caches their ids and lets updateViewState pick the flipper child, while any
 * error cancels the rest and shows a retry notification. Flipper children are picked by ViewState
 * ordinal, so the layout's child order must follow the enum order.
 */
package com.dorranix.gfree.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.adapters.OnItemClickListener;
import com.dorranix.gfree.adapters.PoiAdapter;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.FavoritesService;
import com.dorranix.gfree.api.VoidCallback;
import com.dorranix.gfree.managers.CacheManager;
import com.dorranix.gfree.managers.SessionManager;
import com.dorranix.gfree.misc.AnimationGapDecoration;
import com.dorranix.gfree.misc.StateCheck;
import com.dorranix.gfree.misc.SwipeActionCallback;
import com.dorranix.gfree.models.FavoriteRequest;
import com.dorranix.gfree.models.Poi;
import com.dorranix.gfree.util.DeepLinkHelper;
import com.dorranix.gfree.widget.NotificationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavoritesFragment
    extends Fragment
    implements OnItemClickListener, SwipeActionCallback.SwipeListener, StateCheck, Toolbar.OnMenuItemClickListener {

    /**
     * Outstanding favorites calls keyed by category; an entry leaves only on a successful
     * response, so a non-empty map means loading is still in progress for updateViewState.
     */
    private Map<String, Call<Poi[]>> pendingRequests = new HashMap<>();
    private PoiAdapter adapter;
    private RecyclerView recyclerView;
    private ViewFlipper flipper;

    private NotificationView notificationView;

    /**
     * Cancels every tracked call and starts an empty map; canceled calls still reach
     * PoisCallback.onFailure, which returns early on isCanceled, so cancelling never shows the
     * connection error.
     */
    private void cancelRequests() {
        for (Map.Entry<String, Call<Poi[]>> entry : pendingRequests.entrySet()) {
            entry.getValue().cancel();
        }
        pendingRequests = new HashMap<>();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadFavorites();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequests();
    }

    /**
     * Runs from onResume, from onHiddenChanged when shown, and from both retry actions; each run
     * restarts loading from scratch.
     */
    private void loadFavorites() {
        // With no signed-in user no request is sent; the notification's action opens the login
        // screen instead.
        if (SessionManager.getUser(getContext()) == null) {
            notificationView.setTitle(R.string.favorites_login_title);
            notificationView.setDescription(R.string.favorites_login_description);
            notificationView.setIcon(R.drawable.ic_not_signed_in);
            notificationView.setActionRes(R.string.favorites_login_action, new NotificationView.ActionListener() {
                @Override
                public void onActionClick() {
                    Intent intent = LoginActivity.createIntent(getActivity());
                    startActivity(intent);
                }
            });
            flipper.setDisplayedChild(ViewState.NOTIFICATION.ordinal());
        } else {
            // Cancelling before clearing stops responses from an earlier load from appending to
            // the freshly emptied list and duplicating entries.
            cancelRequests();
            adapter.clear();

            // The list was just cleared, so the spinner shows while the requests run.
            if (adapter.getItemCount() == 0) {
                flipper.setDisplayedChild(ViewState.LOADING.ordinal());
            }

            FavoritesService service = ApiFactory.createService(getContext(), FavoritesService.class);
            // The three requests run in parallel, so items are appended category by category in
            // whatever order the responses arrive; the category string is both the map key and the
            // value PoisCallback stamps onto each Poi.
            for (String category : new String[] { "eat", "travel", "stores" }) {
                Call<Poi[]> call = service.getFavorites(ApiFactory.getLocaleTag(), category);
                pendingRequests.put(category, call);
                call.enqueue(new PoisCallback(category));
            }
        }
    }

    /**
     * The item leaves the list and the cache at once, and the server delete is enqueued with a
     * VoidCallback, so nothing here waits for or reacts to the server's answer.
     */
    private void removeFavorite(Poi poi) {
        adapter.removeItem(poi);
        // remove cached item
        CacheManager.getInstance(getContext()).removeFavorite(poi.getCategory(), poi.getInternalId());
        ApiFactory
            .createService(getContext(), FavoritesService.class)
            .removeFavorite(ApiFactory.getLocaleTag(), new FavoriteRequest(poi.getCategory(), poi.getInternalId()))
            .enqueue(new VoidCallback());
    }

    /**
     * Cancels the other calls first, so one failing category aborts the whole load; the retry
     * action reruns loadFavorites, which requests all three again.
     */
    private void showServerError() {
        cancelRequests();
        notificationView.setIcon(R.drawable.ic_server_error);
        notificationView.setTitle(R.string.error_server_error_title);
        notificationView.setDescription(R.string.error_server_error_description);
        notificationView.setActionRes(R.string.error_server_error_retry, new NotificationView.ActionListener() {
            @Override
            public void onActionClick() {
                loadFavorites();
            }
        });
        flipper.setDisplayedChild(ViewState.NOTIFICATION.ordinal());
    }

    /**
     * Same flow as the server error, but reached from onFailure when a call fails without being
     * canceled.
     */
    private void showConnectionError() {
        cancelRequests();
        notificationView.setIcon(R.drawable.ic_no_connection);
        notificationView.setTitle(R.string.error_network_connection_title);
        notificationView.setDescription(R.string.error_network_connection_description);
        notificationView.setActionRes(R.string.error_network_connection_retry, new NotificationView.ActionListener() {
            @Override
            public void onActionClick() {
                loadFavorites();
            }
        });
        flipper.setDisplayedChild(ViewState.NOTIFICATION.ordinal());
    }

    @Override
    public void onItemClick(Object item) {
        Poi poi = (Poi)item;
        if (getView() != null && getView().findViewById(R.id.container_details) != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.container_details, PoiDetailsFragment.newInstance(poi));
            transaction.commitNow();
        } else {
            startActivity(PoiDetailsActivity.createIntent(getContext(), poi));
        }
    }

    @Override
    public boolean isActive() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_main);
        toolbar.setOnMenuItemClickListener(this);

        flipper = view.findViewById(R.id.view_flipper);
        // Starts on the empty content child; onViewCreated runs before onResume, so views and
        // adapter exist when loadFavorites switches to loading or a notification.
        flipper.setDisplayedChild(ViewState.CONTENT.ordinal());

        notificationView = view.findViewById(R.id.notification_view);

        adapter = new PoiAdapter();
        adapter.setListener(this);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        final DividerItemDecoration dividerItemDecoration =
            new DividerItemDecoration(
                recyclerView.getContext(),
                LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        setupRecyclerView();

        // On first creation the details pane gets a placeholder; the null check keeps a child
        // fragment the manager restored after recreation instead of replacing it.
        if (view.findViewById(R.id.container_details) != null) {
            if (getChildFragmentManager().findFragmentById(R.id.container_details) == null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.container_details, new SelectContentFragment());
                transaction.commitNow();
            }
        }
    }

    @Override
    public void onSwiped(int position) {
        // The Poi is looked up by the swiped position before removeFavorite drops it from the
        // adapter.
        removeFavorite((Poi)adapter.getItems().get(position));

        // the details pane only exists in the two-pane layout
        if (getView() != null && getView().findViewById(R.id.container_details) != null) {
            // The pane is reset to the placeholder, since it may still be showing the removed
            // place.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.container_details, new SelectContentFragment());
            transaction.commitNow();
        }

        // Removing the last item switches to the empty notification, unless category requests are
        // still pending, in which case the spinner shows.
        updateViewState();
    }

    /**
     * Example: "eat" returns no items while two calls are pending, so count 0 and size 2 give
     * LOADING; once all three return empty, size 0 gives NOTIFICATION; any returned item gives
     * CONTENT even while others are pending.
     */
    private void updateViewState() {
        ViewState state;

        if (adapter.getItemCount() == 0 && pendingRequests.size() > 0) { // still loading
            state = ViewState.LOADING;
        } else if (adapter.getItemCount() > 0) { // pois loaded
            state = ViewState.CONTENT;
        } else { // empty result
            notificationView.setTitle(R.string.favorites_empty_title);
            notificationView.setDescription(R.string.favorites_empty_description);
            notificationView.setIcon(R.drawable.ic_empty_favorites);
            // Drops any login or retry action left over from an earlier notification.
            notificationView.setActionText(null, null);
            state = ViewState.NOTIFICATION;
        }
        flipper.setDisplayedChild(state.ordinal());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorite_fragment, container, false);
    }

    /**
     * Holds its category so the response items can be tagged and the matching map entry removed.
     */
    private class PoisCallback implements Callback<Poi[]> {
        private String category;

        private PoisCallback(String category) {
            this.category = category;
        }

        @Override
        public void onResponse(Call<Poi[]> call, Response<Poi[]> response) {
            if (response.isSuccessful()) {
                // Only success removes the entry; a failed status goes to showServerError, which
                // cancels all calls and replaces the whole map.
                pendingRequests.remove(category);
                ArrayList<Integer> ids = new ArrayList<>();
                for (Poi poi : response.body()) {
                    poi.setCategory(category);
                    adapter.addItem(poi);
                    ids.add(poi.getInternalId());
                }
                // Replaces the cached ids for this category with this response's ids;
                // removeFavorite later deletes single ids from the same cache.
                CacheManager.getInstance(getContext()).setFavorites(category, ids);
                updateViewState();
            } else {
                showServerError();
            }
        }

        @Override
        public void onFailure(Call<Poi[]> call, Throwable t) {
            // Calls canceled through cancelRequests end up here, and returning keeps a deliberate
            // cancel from showing the connection error.
            if (call.isCanceled()) {
                return;
            }
            t.printStackTrace();
            showConnectionError();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            case R.id.add:
                intent = AddPoiActivity.createIntent(getContext());
                break;
            case R.id.notifications:
                intent = DeepLinkHelper.createNotificationSettingsIntent(getContext());
                break;
            case R.id.profile:
                intent = ProfileActivity.createIntent(getContext());
                break;
            default:
                return false;
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, and reports the screen to analytics only while attached to an
        // activity.
        loadFavorites();
        if (getActivity() != null) {
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "Favourites", FavoritesFragment.class.getSimpleName());
        }
    }

    /**
     * Ordinals double as ViewFlipper child indices: LOADING 0, CONTENT 1, NOTIFICATION 2, so
     * reordering the constants changes which child shows.
     */
    private enum ViewState {
        LOADING,
        CONTENT,
        NOTIFICATION
    }

    /**
     * An ItemTouchHelper drives swipe-to-delete through SwipeActionCallback, which reports swipes
     * to onSwiped; the icon, the accent color and the gap decoration style the swipe.
     */
    private void setupRecyclerView() {
        // swipe to remove
        int accentColor = ContextCompat.getColor(getContext(), R.color.accent);
        Drawable deleteIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_delete_white_24dp);
        SwipeActionCallback callback = new SwipeActionCallback(deleteIcon, accentColor);
        callback.setListener(this);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addItemDecoration(new AnimationGapDecoration(accentColor));
    }
}
