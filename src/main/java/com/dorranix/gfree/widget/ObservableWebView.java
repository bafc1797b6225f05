/*
 * Web view that reports each scroll change to one optional listener.
 */
package com.dorranix.gfree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

    private ScrollListener scrollCallback;

    public ObservableWebView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public ScrollListener getOnScrollChangedCallback() {
        return scrollCallback;
    }

    /**
     * Calls super first, then passes only the new horizontal and vertical offsets and drops the
     * old ones. With no listener set, scrolling reports nothing.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallback != null) scrollCallback.onScrolled(l, t);
    }

    public void setOnScrollChangedCallback(ScrollListener scrollCallback) {

        this.scrollCallback = scrollCallback;
    }

    public interface ScrollListener {

        void onScrolled(int l, int t);
    }
}
