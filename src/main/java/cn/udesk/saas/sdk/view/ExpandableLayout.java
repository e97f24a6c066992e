/*
 * Animates the banner's height over 300 ms by rewriting its layout params on each animation frame
 * and asking for a new layout. expand measures the content first to learn the height to grow to,
 * then ends on WRAP_CONTENT so later content changes still fit. collapse shrinks from the current
 * measured height and ends GONE with WRAP_CONTENT restored, ready for the next expand.
 */
package cn.udesk.saas.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Status banner over the conversation that slides open (expand) or shut (collapse), e.g. when the
 * agent goes online or offline.
 */
public class ExpandableLayout extends LinearLayout {

    private static final long DURATION = 300;

    public ExpandableLayout(Context context) {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand() {
        int parentWidth = ((View) getParent()).getWidth();
        // The content is measured against the parent's width so wrapped text gets the height it
        // will really have; a parent not yet laid out (width 0) falls back to an unspecified
        // width.
        measure(parentWidth > 0 ? MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int targetHeight = getMeasuredHeight();
        // 1, not 0: a view of height 0 would not be drawn, and so not animated
        getLayoutParams().height = 1;
        setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                getLayoutParams().height = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                requestLayout();
            }
        };
        animation.setDuration(DURATION);
        startAnimation(animation);
    }

    public void collapse() {
        final int initialHeight = getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    setVisibility(View.GONE);
                    getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                } else {
                    // Example: from 120 px at interpolatedTime 0.25 the height is 120 - 30 = 90.
                    getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                requestLayout();
            }
        };
        animation.setDuration(DURATION);
        startAnimation(animation);
    }
}
