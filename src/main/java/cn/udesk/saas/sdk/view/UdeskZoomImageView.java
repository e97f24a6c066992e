/*
 * Starts in FIT_CENTER and switches to MATRIX on the first pinch or drag, copying the matrix
 * FIT_CENTER computed so the image does not jump. The scale detector multiplies mScale, clamped to
 * 1..4, and scales the matrix around the fingers' focus point. Single-finger moves translate the
 * matrix while mScale is above 1. Lifting the finger at scale 1 returns to FIT_CENTER, which
 * recentres the image. Once the view has a drawable, it takes every touch event.
 */
package cn.udesk.saas.sdk.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that starts fitted to the view and can be pinch-zoomed (up to 4 times) and dragged
 * while zoomed in.
 */
public class UdeskZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    // scale relative to the fitted image
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;
    private boolean mDragging = false;

    public UdeskZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public UdeskZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        // Example: at mScale 3 a pinch factor of 2 is clamped to 4, so the matrix
                        // is scaled by only 4/3, keeping mScale and the matrix in step.
                        float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
                        factor = newScale / mScale;
                        mScale = newScale;
                        startMatrixMode();
                        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        setImageMatrix(mMatrix);
                        return true;
                    }
                });
    }

    /**
     * The first gesture takes over from FIT_CENTER, starting from the matrix it computed.
     */
    private void startMatrixMode() {
        if (getScaleType() != ScaleType.MATRIX) {
            mMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mDragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends the drag so the pinch does not also pan the image; dragging
                // does not resume until a new ACTION_DOWN.
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging && !mScaleDetector.isInProgress() && mScale > 1f) {
                    startMatrixMode();
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setImageMatrix(mMatrix);
                }
                // Updated on every move, also while pinching or not zoomed, so the next
                // translation covers only the latest step and the image does not jump.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // zoomed all the way out: back to the fitted image
                if (mScale <= 1f) {
                    setScaleType(ScaleType.FIT_CENTER);
                }
                break;
        }
        return true;
    }
}
