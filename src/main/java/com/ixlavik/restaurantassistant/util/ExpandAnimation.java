// SKELETON: compile-only placeholder; replace with the real class.
package com.ixlavik.restaurantassistant.util;

import android.view.View;
import android.view.animation.Animation;

public class ExpandAnimation extends Animation {
    public ExpandAnimation(View view, int duration) { setDuration(duration); }
}
