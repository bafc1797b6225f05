/*
 * Hosts the home screen: a category list in R.id.container and, when the layout has
 * R.id.container_details, a details pane beside it, all inside the child fragment manager. Clicks
 * reach onItemClick, which picks an action by item type. List screens are pushed onto the child
 * back stack. Detail or web content goes into the pane without a back-stack entry, or opens as its
 * own activity on single-pane layouts. Every back-stack change fades the logo and resets the pane
 * to SelectContentFragment. onViewCreated must run first, since it sets logoView and registers the
 * listener.
 */
package com.dorranix.gfree.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorranix.gfree.R;
import com.dorranix.gfree.adapters.OnItemClickListener;
import com.dorranix.gfree.models.Category;
import com.dorranix.gfree.models.Poi;
import com.dorranix.gfree.models.Product;
import com.dorranix.gfree.models.ProductCategory;
import com.google.firebase.analytics.FirebaseAnalytics;

public class HomeFragment extends Fragment implements OnItemClickListener, FragmentManager.OnBackStackChangedListener {

    private View logoView;
    private int animationDuration;

    /**
     * Pushes a list screen with slide animations. The four animations cover enter and exit on
     * push, then enter and exit on pop. Each call adds one back-stack entry, so one back press
     * returns to the previous list.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                R.anim.slide_in_right, R.anim.slide_out_right);
        transaction.replace(R.id.container, fragment, fragment.toString());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * A null or empty category is not stored. onViewCreated then reads null and opens only the
     * home list. The Bundle is always attached, so getArguments() is non-null for instances made
     * here.
     */
    public static HomeFragment newInstance(String category) {
        Bundle args = new Bundle();
        if (category != null && !category.isEmpty()) {
            args.putString("CATEGORY", category);
        }

        HomeFragment instance = new HomeFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * A category with a link, even an empty one, always shows web content and never pushes a list.
     * Without a link, the id picks the list screen.
     */
    private void showCategory(Category category) {
        if (category == null) return;
        if (category.getLink() != null) {
            // Two-pane layout shows the content beside the list
            if (getView() != null && getView().findViewById(R.id.container_details) != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.container_details,
                        WebViewFragment.newInstance(category.getName(), category.getLink()));
                transaction.commitAllowingStateLoss();
            } else {
                startActivity(WebViewActivity.newIntent(getContext(), category.getName(), category.getLink()));
            }
        } else {
            // Only the id "products" opens the product category list. Any other id opens a POI
            // list filtered by that id.
            Fragment fragment = category.getId().equals("products") ?
                    ProductCategoriesFragment.newInstance() : PoisFragment.newInstance(category.getName(), category.getId());
            replaceFragment(fragment);
        }
    }

    private void showPoi(Poi poi) {
        // The pane is replaced without a back-stack entry, so back does not restore the previous
        // detail. Any later push or pop resets the pane through onBackStackChanged.
        if (getView() != null && getView().findViewById(R.id.container_details) != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.container_details, PoiDetailsFragment.newInstance(poi));
            transaction.commitAllowingStateLoss();
        } else {
            startActivity(PoiDetailsActivity.createIntent(getContext(), poi));
        }
    }

    private void showProduct(Product product) {
        if (getView() != null && getView().findViewById(R.id.container_details) != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.container_details, ProductDetailsFragment.newInstance(product));
            transaction.commitAllowingStateLoss();
        } else {
            startActivity(ProductDetailsActivity.newIntent(getContext(), product));
        }
    }

    private void showProductCategory(ProductCategory productCategory) {
        // Always pushes a list screen, even on two-pane layouts, so the pane resets to its
        // placeholder.
        replaceFragment(ProductsFragment.newInstance(productCategory.getName(), productCategory));
    }

    // The logo is only visible while the back stack is empty
    private void updateLogoAlpha() {
        ViewPropertyAnimator animator;
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            // Uses the short system animation time read in onViewCreated. Example: push one list
            // and the count becomes 1, so the logo fades to 0. Pop it and the count returns to 0,
            // so the logo fades back to 1.
            animator = logoView.animate().alpha(1);
        } else {
            animator = logoView.animate().alpha(0);
        }
        animator.setDuration(animationDuration).start();
    }

    @Override
    public void onItemClick(Object item) {
        if (item instanceof Category) {
            showCategory((Category) item);
        } else if (item instanceof Poi) {
            showPoi((Poi) item);
        } else if (item instanceof ProductCategory) {
            showProductCategory((ProductCategory) item);
        } else if (item instanceof Product) {
            showProduct((Product) item);
        }
    }

    @Override
    public void onBackStackChanged() {
        updateLogoAlpha();
        if (getView() != null && getView().findViewById(R.id.container_details) != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.container_details, new SelectContentFragment());
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Reports the screen as "Home" each time the fragment resumes. It is skipped when the
            // fragment is not attached to an activity.
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "Home", HomeFragment.class.getSimpleName());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logoView = view.findViewById(R.id.image_view_logo);
        animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        getChildFragmentManager().addOnBackStackChangedListener(this);
        String category = null;
        if (getArguments() != null) {
            category = getArguments().getString("CATEGORY");
        }

        // After recreation the child manager restores its fragments, so the home list is only
        // added when the container is empty. This avoids stacking a second copy.
        if (getChildFragmentManager().findFragmentById(R.id.container) == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.container, HomeCategoriesFragment.newInstance(), "HomeCategoriesFragment");
            transaction.commitAllowingStateLoss();
        }

        // The placeholder is added only on two-pane layouts and only if no restored fragment fills
        // the pane already.
        if (view.findViewById(R.id.container_details) != null) {
            if (getChildFragmentManager().findFragmentById(R.id.container_details) == null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.container_details, new SelectContentFragment());
                transaction.commitAllowingStateLoss();
            }
        }
        // Runs after the home list is placed so the requested category is pushed on top of it. A
        // recreated view has it in the restored back stack already.
        if (savedInstanceState == null && category != null && !category.isEmpty()) {
            showCategory(HomeCategoriesFragment.createCategory(getContext(), category));
        }
        // Sets the logo to match a back stack that may have been restored non-empty.
        updateLogoAlpha();
    }
}
