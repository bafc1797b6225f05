package com.dorranix.gfree.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.models.Poi;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.LocalServer;

/**
 * Shared steps of the screen tests: waiting for the local server's replies, tapping list rows,
 * putting the server's data back and the place a list hands to the details screen.
 */
final class ScreenHelper {

    /**
     * Runs the main looper until the condition holds; fails after 10 s.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Lays the list out tall enough to show every row, as a scroll to its end does.
     */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    static void clickRow(RecyclerView list, int position) {
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps a copy of the server's resources; running the result puts them back, for tests that
     * post reviews or add products.
     */
    static Runnable snapshot(LocalServer server) {
        Map<String, Map<String, Object>> copy = new LinkedHashMap<>();
        server.resources.forEach((id, resource) -> {
            Map<String, Object> kept = new LinkedHashMap<>(resource);
            kept.put("attributes", new LinkedHashMap<>((Map<?, ?>) resource.get("attributes")));
            copy.put(id, kept);
        });
        return () -> {
            synchronized (server) {
                server.resources.clear();
                server.resources.putAll(copy);
            }
        };
    }

    /**
     * A place as the search list sends it to the details screen.
     */
    static Poi poi(String uuid, String category, int nid, String title) throws IOException {
        Poi poi = new Moshi.Builder().build().adapter(Poi.class).fromJson("{\"uuid\":\"" + uuid
                + "\",\"id\":" + nid + ",\"t\":\"" + title + "\",\"url\":\"/node/" + nid + "\"}");
        poi.setCategory(category);
        return poi;
    }
}
