/*
 * Hosts the app's two bottom-navigation tabs, home and favorites, and keeps the bar and the shown
 * page in step. A FragmentPageSwitcher built from MainPageSource swaps the tab fragments into
 * R.id.content and saves its page across recreation. Tab selection maps menu item ids to MainTab
 * values by reading same-named fields of ViewIds through reflection. Back and reselect presses
 * first unwind the current tab's child back stack. On create it asks for location permission and
 * fetches contests, whose response may lead to a contest dialog; the location service is started
 * on resume when permitted and stopped on pause.
 */
package com.dorranix.gfree.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorranix.gfree.R;
import com.dorranix.gfree.ViewIds;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.ContestService;
import com.dorranix.gfree.managers.ContestCache;
import com.dorranix.gfree.managers.SessionManager;
import com.dorranix.gfree.misc.FragmentPageSource;
import com.dorranix.gfree.misc.FragmentPageSwitcher;
import com.dorranix.gfree.misc.StateCheck;
import com.dorranix.gfree.models.Contest;
import com.dorranix.gfree.services.LocationUpdateService;
import com.dorranix.gfree.util.TrackingPreferences;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as listener for both bottom-bar events and as the Retrofit callback for the contest request
 * started in onCreate.
 */
public class MainActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener,
        BottomNavigationView.OnNavigationItemReselectedListener, Callback<ArrayList<Contest>> {
    /**
     * The order must match the positions in MainPageSource.getItem and the ordinal stored under
     * "SCREEN". Each lowercased name must be a field in ViewIds, for example HOME -> "home".
     */
    public enum MainTab {HOME, FAVORITES}

    /**
     * Created in onCreate before the bar listeners are attached, so the handlers below can use it.
     */
    private FragmentPageSwitcher navigator;
    private BottomNavigationView bottomNavigation;
    /**
     * Kept so onDestroy can cancel the request; a cancelled request ends in onFailure, which does
     * nothing.
     */
    private Call<ArrayList<Contest>> contestCall;

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * onCreate only checks whether the ordinal is above zero, so HOME (0) starts like createIntent
     * and FAVORITES (1) opens the favorites tab.
     */
    public static Intent createTabIntent(Context context, MainTab tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("SCREEN", tab.ordinal());
        return intent;
    }

    /**
     * The category reaches HomeFragment through MainPageSource when the home page is built.
     */
    public static Intent createCategoryIntent(Context context, String categoryId){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("HOME_CATEGORY", categoryId);
        return intent;
    }

    /**
     * Shows the contest promotion at most once per seven days, and only to a signed-in user who
     * has not yet signed up for the given contest; each failed check returns without showing
     * anything.
     */
    private void showContestDialog(Integer contestId){
        if(SessionManager.getUser(this) == null){
            return;
        }
        boolean isSignedUp = TrackingPreferences.isSignedUpForContest(this, contestId);
        if(isSignedUp){
            return;
        }
        long dialogHintShowTime = TrackingPreferences.getHintShownTime(this);
        // Only show dialog every 7 days
        long currentTime = System.currentTimeMillis() / 1000;
        // The gap is taken in seconds, 604800 being 7 × 24 × 3600: a gap of 600000 is below it and
        // skips the dialog, while 604800 or more lets it through.
        if((currentTime - dialogHintShowTime) < 604800){
            return;
        }
        // After the state is saved no dialog can be shown; the next start offers it again.
        if(getSupportFragmentManager().isStateSaved()){
            return;
        }

        ContestDialog dialog = ContestDialog.newInstance(
                getString(R.string.contest_ad_title),
                getString(R.string.contest_ad_description),
                getString(R.string.contest_ad_hint));
        dialog.show(getSupportFragmentManager(), "contest");
        // Recorded only after show is called, so every early return leaves the last shown time
        // unchanged.
        TrackingPreferences.recordHintShown(this);
    }

    /**
     * Returns true when the current tab fragment had child back-stack entries and they were
     * popped, telling the caller the press was consumed. With immediate true every entry is popped
     * at once, back to the tab's root; otherwise only the top entry is popped, asynchronously.
     */
    private boolean popChildFragment(boolean immediate){
        // Pop the child back stack of the current fragment first if possible
        if(navigator.getCurrentFragment() != null) {
            FragmentManager manager = navigator.getCurrentFragment().getChildFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                if (immediate) {
                    manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    manager.popBackStack();
                }
                return true;
            }
        }
        return false;
    }

    private void selectTab(MainTab tab) {
        navigator.setCurrentItem(tab.ordinal(), false);
    }

    /**
     * Called from onResume and after the permission result, so the service starts only if the
     * permission is granted at that moment.
     */
    private void startLocationServiceIfPermitted(){
        int locationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if(locationPermission == PackageManager.PERMISSION_GRANTED){
            startService(new Intent(this, LocationUpdateService.class));
        }
    }

    /**
     * Reads the public static int field of ViewIds named idName, for example "favorites" for
     * FAVORITES; returns -1 when no such field exists or it cannot be read.
     */
    public int getIdByName(String idName) {
        try {
            Field field = ViewIds.class.getField(idName);
            return field.getInt(null);
        }
        catch (NoSuchFieldException e) {
            return -1;
        }
        catch (IllegalAccessException e) {
            return -1;
        }
    }

    /**
     * Tries each MainTab in order, comparing the item id with the ViewIds field of the tab's
     * lowercased name; returning false for an unmatched id leaves the bar's selection unchanged.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        for(MainTab tab : MainTab.values()){
            if(item.getItemId() == getIdByName(tab.toString().toLowerCase())){
                selectTab(tab);
                return true;
            }
        }
        return false;
    }

    /**
     * Handler for re-selecting bottom navigation items
     */
    @Override
    public void onNavigationItemReselected(MenuItem item) {
        // Pop the child back stack of the current fragment first if possible
        if(popChildFragment(true)){
            // An unwound child stack consumes the reselect, so fragments are notified only when
            // the tab already shows its root.
            return;
        }

        // Notify fragments when tab receives click
        if(navigator.getCurrentFragment() instanceof StateCheck){
            ((StateCheck) navigator.getCurrentFragment()).isActive();
        }else{
            // Otherwise notify the child fragments of the current fragment
            for (Fragment fragment : navigator.getCurrentFragment().getChildFragmentManager().getFragments()) {
                if(fragment instanceof StateCheck){
                    ((StateCheck) fragment).isActive();
                }
            }

        }
    }

    /**
     * Retrofit delivers this on the main thread; an unsuccessful, bodiless or empty response
     * leaves ContestCache untouched.
     */
    @Override
    public void onResponse(Call<ArrayList<Contest>> call, Response<ArrayList<Contest>> response) {
        if(response.isSuccessful() && response.body() != null && response.body().size() > 0){
            ArrayList<Contest> contests = new ArrayList<>();
            // Only keep active contests
            for(Contest contest : response.body()){
                if(contest.isActive()){
                    contests.add(contest);
                }
            }
            // The cache gets the filtered list, which is empty when no contest is active; the
            // dialog is then offered only if the contest with ContestCache.CONTEST_ID is in it.
            ContestCache.getInstance().setContests(contests);
            if(ContestCache.getInstance().containsContest(ContestCache.CONTEST_ID)) {
                showContestDialog(ContestCache.CONTEST_ID);
            }
        }
    }

    /**
     * Network failures and the cancellation from onDestroy both end here and are ignored, so no
     * contest dialog appears.
     */
    @Override
    public void onFailure(Call<ArrayList<Contest>> call, Throwable t) {

    }

    /**
     * Builds tab pages on request from the switcher; positions 0 and 1 match the HOME and
     * FAVORITES ordinals, and getCount follows the enum size, 2.
     */
    private class MainPageSource implements FragmentPageSource {
        String category;
        public MainPageSource(String category){
            this.category = category;
        }

        @Override
        public String getPageTitle(int position) {
            return MainTab.values()[position].toString();
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    return HomeFragment.newInstance(category);
                case 1:
                    return new FavoritesFragment();
                default:
                    // Any position beyond the two tabs yields null.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return MainTab.values().length;
        }
    }

    /**
     * A press first pops one entry from the current tab's child back stack; only when that stack
     * is empty does the default back handling run.
     */
    @Override
    public void onBackPressed() {
        if(popChildFragment(false)){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // A missing SCREEN gives 0, which is HOME; HOME_CATEGORY is null when the intent lacks it.
        int startScreenIndex = getIntent().getIntExtra("SCREEN", 0);
        String startCategory = getIntent().getStringExtra("HOME_CATEGORY");

        navigator = new FragmentPageSwitcher(
                getSupportFragmentManager(),
                new MainPageSource(startCategory),
                R.id.content
        );
        // Restores the page shown before recreation, before the bar listeners are attached.
        navigator.restoreState(savedInstanceState);

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        bottomNavigation.setOnNavigationItemReselectedListener(this);

        // Preselect first screen or the one provided by the intent
        if(savedInstanceState == null){
            // Committed at once, so that the tab the intent opens below finds HOME to hide.
            navigator.applyCurrentItem(MainTab.HOME.ordinal(), false, true);
        }
        // Any positive "SCREEN" opens FAVORITES on the first start; a recreation keeps its page. The
        // simulated click goes through onNavigationItemSelected, so the bar and the page change
        // together.
        if(savedInstanceState == null && startScreenIndex > 0) {
            int menuItemId = getIdByName(MainTab.FAVORITES.toString().toLowerCase());
            bottomNavigation.findViewById(menuItemId).performClick();
        }

        // Request location permission if not yet granted
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            // Request code 1 is matched in onRequestPermissionsResult; background location is
            // requested alongside fine location, but only the first result, fine location, decides
            // whether the service starts.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    1
            );
        }

        ContestService contestService = ApiFactory.createService(this, ContestService.class);
        contestCall = contestService.getContests(ApiFactory.getLocaleTag());
        // Runs asynchronously; the result comes back through onResponse or onFailure on this
        // activity.
        contestCall.enqueue(this);
    }
    @Override
    protected void onDestroy() {
        // Cancelling stops onResponse from trying to show a dialog on a destroyed activity; the
        // cancel ends in the empty onFailure.
        super.onDestroy();
        if(contestCall != null){
            contestCall.cancel();
        }
    }

    @Override
    protected void onPause() {
        // Together with onResume, this keeps the location service running only while the activity
        // is in the foreground.
        super.onPause();
        stopService(new Intent(this, LocationUpdateService.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case 1:
                // grantResults[0] is the fine-location result because that permission comes first
                // in the requested array.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    startLocationServiceIfPermitted();
                }
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        startLocationServiceIfPermitted();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The switcher's state goes into the same bundle that onCreate later passes to
        // restoreState.
        navigator.saveState(outState);
    }
}
