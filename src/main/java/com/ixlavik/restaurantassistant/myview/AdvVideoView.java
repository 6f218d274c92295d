package com.ixlavik.restaurantassistant.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills its frame instead of keeping the video's aspect ratio.
 */
public class AdvVideoView extends VideoView {

    public AdvVideoView(Context context) {
        super(context);
    }

    public AdvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers, or 0 when the spec is unspecified, and ignores the
        // video size. The picture therefore stretches to fill.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
