/*
 * Image view that plays the intro frame animation once, as soon as it is inflated.
 */
package com.dorranix.gfree.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorranix.gfree.R;

public class AnimationLoader extends AppCompatImageView {

    public AnimationLoader(Context context, AttributeSet attrs) {

        super(context, attrs);
        playIntroAnimation();
    }

    private void playIntroAnimation() {

        setBackgroundResource(R.drawable.ic_intro);
        // The cast holds only if ic_intro is an animation-list. setOneShot stops it on its last
        // frame, and post defers start until the queued message runs after construction.
        final AnimationDrawable animation = (AnimationDrawable) getBackground();
        animation.setOneShot(true);
        post(new Runnable() {
            public void run() {
                animation.start();
            }
        });
    }
}
