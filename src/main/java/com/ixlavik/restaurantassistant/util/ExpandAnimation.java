package com.ixlavik.restaurantassistant.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view in or out at the bottom by animating its bottom margin: from minus its height to
 * 0 when the margin is not 0 (slide in, the view is shown first), else from 0 to minus its height
 * (slide out, the view is hidden at the end).
 */
public class ExpandAnimation extends Animation {
    private final View view;
    private final ViewGroup.MarginLayoutParams params;
    private final int start, end;
    private final boolean hideAfter;
    private boolean ended;

    public ExpandAnimation(View view, int duration) {
        setDuration(duration);
        this.view = view;
        params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        start = params.bottomMargin;
        // For example, a 120 px view at margin 0 goes from 0 to -120, and at margin -120 it goes
        // from -120 to 0.
        end = start == 0 ? -view.getHeight() : 0;
        // Hiding depends on the view's visibility at construction, not on the direction of the
        // margin.
        hideAfter = view.getVisibility() == View.VISIBLE;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Frames after the last one change nothing, so the hide runs only once.
        if (ended) {
            return;
        }
        // For example, halfway with start -120 and end 0 gives -120 + 60 = -60.
        params.bottomMargin = start + (int) ((end - start) * interpolatedTime);
        if (interpolatedTime >= 1) {
            ended = true;
            if (hideAfter) {
                view.setVisibility(View.GONE);
            }
        }
        view.requestLayout();
    }
}
