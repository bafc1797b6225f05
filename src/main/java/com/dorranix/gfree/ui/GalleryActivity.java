/*
 * A full-screen pager of zoomable images. Callers build the intent with createIntent or
 * createIntentAtIndex, which pass only the original-size URLs under "ITEMS" and an optional start
 * page under "INDEX". onCreate reads both back and gives the URLs to an ImagePagerAdapter on a
 * ZoomableViewPager. Each page inflates a zoomable PhotoView, loads its URL with Picasso, and is
 * added to and removed from the pager container by the adapter itself. The toolbar's close icon
 * finishes the activity.
 */
package com.dorranix.gfree.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorranix.gfree.R;
import com.dorranix.gfree.models.Image;
import com.dorranix.gfree.widget.ZoomableViewPager;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class GalleryActivity
    extends AppCompatActivity
    implements ViewPager.OnPageChangeListener {

    /**
     * Only each Image's original URL crosses the intent, as a string list under the "ITEMS" key
     * that onCreate reads back.
     */
    public static Intent createIntent(Context context, ArrayList<Image> items) {
        ArrayList<String> images = new ArrayList<>();
        for (Image image : items) {
            images.add(image.getOriginalUrl());
        }
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("ITEMS", images);
        return intent;
    }

    /**
     * The position is not range-checked here; onCreate clamps negative values to 0.
     */
    public static Intent createIntentAtIndex(Context context, ArrayList<Image> items, int position) {
        Intent intent = createIntent(context, items);
        intent.putExtra("INDEX", position);
        return intent;
    }

    /**
     * Each page's key object is its own inflated view, which is why isViewFromObject compares
     * identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> images;
        private LayoutInflater inflater;

        private ImagePagerAdapter(Context context, ArrayList<String> images) {
            this.images = images;
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching because addView below attaches it; instantiateItem must
            // add the page itself and return the key the pager passes back to destroyItem.
            View galleryItem = inflater.inflate(R.layout.gallery_item, container, false);
            PhotoView imageView = galleryItem.findViewById(R.id.image_view);
            imageView.setZoomable(true);

            RequestCreator creator = Picasso.get().load(images.get(position));
            // Shows black until Picasso finishes loading the image into the view.
            creator.placeholder(android.R.color.black);
            creator.into(imageView);

            container.addView(galleryItem);
            return galleryItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page view the pager no longer keeps.
            container.removeView((View)object);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        // A single space leaves no visible title text in the toolbar.
        setTitle(" ");

        ArrayList<String> items = getIntent().getStringArrayListExtra("ITEMS");
        // A missing "INDEX" gives 0 and negative values are raised to 0; values past the last page
        // are passed unchanged to ViewPager.setCurrentItem.
        int startPosition = getIntent().getIntExtra("INDEX", 0);
        if (startPosition < 0) {
            startPosition = 0;
        }
        ZoomableViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new ImagePagerAdapter(this, items));
        viewPager.setCurrentItem(startPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button, shown as a close icon, finishes the activity rather than navigating to a
        // parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
