/*
 * Animates the foldable parts of a list item. The arrow turns between 0 and 180 degrees, and the
 * detail view's height runs between 0 and its full measured height, each over 200 ms.
 */
package com.ixmenex.common.views.recycler;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animations of a foldable list item: the arrow turns, the detail view opens or closes.
 */
public class ToggleAnimation {

    /** Turns the arrow down (expanded) or back. */
    public static void toggleArrow(View arrow, boolean expand) {
        arrow.animate().setDuration(200).rotation(expand ? 180 : 0);
    }

    public static void expand(View view) {
        // The view is measured at the parent's exact width with unbounded height to find its full
        // height, even while it is collapsed.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        animateHeight(view, 0, view.getMeasuredHeight(), View.VISIBLE);
    }

    public static void collapse(View view) {
        animateHeight(view, view.getHeight(), 0, View.GONE);
    }

    private static void animateHeight(View view, int from, int to, int visibilityAtEnd) {
        // The view is made visible first so that both growing and shrinking can be seen.
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(200);
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
            if (animation.getAnimatedFraction() == 1) {
                // At the end the height returns to WRAP_CONTENT so later content changes can
                // resize the view. collapse then hides it with GONE.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setVisibility(visibilityAtEnd);
            }
        });
        animator.start();
    }
}
