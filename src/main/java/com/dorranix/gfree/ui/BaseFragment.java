/*
 * Calls the onEnterAnimationEnd hook when a fragment's enter animation finishes. The animation
 * comes from super or, failing that, from the nextAnim resource. Exit animations and transitions
 * without any animation never call the hook.
 */
package com.dorranix.gfree.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /**
     * Does nothing by default. Subclasses override it to defer work until the enter animation is
     * done.
     */
    protected void onEnterAnimationEnd() {
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

        // nextAnim is 0 when the transaction set no animation, and then there is nothing to load.
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (anim != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (enter) {
                        onEnterAnimationEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return anim;
    }
}
