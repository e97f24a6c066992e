/*
 * Tracks a pull that starts while the first row is visible: onTouchEvent turns the finger's travel
 * into a top padding on the header, and changeState maps each state to that padding, the progress
 * bar's visibility and the tip text. The header rests hidden by a negative padding equal to its
 * measured height. Pulled by at least that height it offers release, and lifting the finger then
 * shows it fully and calls the listener once. The state stays refreshing, ignoring further pulls,
 * until the owner calls onRefreshComplete. Every touch event is still passed on to ListView, so
 * scrolling and clicks work as usual.
 */
package cn.udesk.saas.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.udesk.saas.sdk.ResIdLoader;

/**
 * ListView with a "get more" header: pulled down at the top past the header's height and released,
 * it calls onRefresh and shows the header loading until onRefreshComplete.
 */
public class UDPullGetMoreListView extends ListView {

    /**
     * DONE means the header is hidden, PULL that it is partly shown but short of its height,
     * RELEASE that it is pulled far enough, and REFRESHING that it is loading.
     */
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    // the header follows the finger at half its speed
    private static final int RATIO = 2;

    private View mHeaderView;
    private ProgressBar mProgressBar;
    private TextView mTipsText;
    private String mTipsPull;
    private String mTipsRelease;
    private String mTipsLoading;
    private int mHeaderHeight;
    private int mState = STATE_DONE;
    private boolean mTracking = false;
    private float mStartY;
    /**
     * Stays -1 until a row is clicked.
     */
    private int mRealPosition = -1;
    private OnRefreshListener mRefreshListener;

    public UDPullGetMoreListView(Context context) {
        super(context);
        init(context);
    }

    public UDPullGetMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UDPullGetMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        ResIdLoader resIdLoader = ResIdLoader.getResIdLoaderInstance(context);
        mHeaderView = LayoutInflater.from(context).inflate(
                resIdLoader.getResLayoutID("udesk_layout_get_more"), this, false);
        mProgressBar = (ProgressBar) mHeaderView.findViewById(resIdLoader
                .getResIdID("udesk_get_more_progress"));
        mTipsText = (TextView) mHeaderView.findViewById(resIdLoader
                .getResIdID("udesk_get_more_tips"));
        mTipsPull = context.getString(resIdLoader.getResStringID("udesk_pull_to_get_more"));
        mTipsRelease = context.getString(resIdLoader.getResStringID("udesk_release_to_get_more"));
        mTipsLoading = context.getString(resIdLoader.getResStringID("udesk_getting_more"));
        // Measured once with no bounds, so mHeaderHeight is the header's natural height and the
        // hiding padding never changes afterwards.
        mHeaderView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        // Must come before setAdapter; the header is not selectable and has no item.
        addHeaderView(mHeaderView, null, false);
        changeState(STATE_DONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void onRefreshComplete() {
        changeState(STATE_DONE);
    }

    /**
     * The adapter position of the row last clicked, without the header.
     */
    public int getRealPosition() {
        return mRealPosition;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // The header counts as position 0, so with one header a click on position 3 gives adapter
        // row 2.
        mRealPosition = position - getHeaderViewsCount();
        return super.performItemClick(view, position, id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can start only when the touch begins with the header row, position 0, as
                // the first visible row.
                if (getFirstVisiblePosition() == 0) {
                    mTracking = true;
                    mStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // a list scrolled back to the top during the move starts the pull from there
                if (!mTracking && getFirstVisiblePosition() == 0) {
                    mTracking = true;
                    mStartY = ev.getY();
                }
                if (mTracking && mState != STATE_REFRESHING) {
                    // Example: a finger 200 px below the start with a 60 px header gives offset
                    // 100, padding 40 and RELEASE; at 80 px it gives offset 40, padding -20 and
                    // PULL.
                    int offset = (int) (ev.getY() - mStartY) / RATIO;
                    if (offset > 0) {
                        mHeaderView.setPadding(0, offset - mHeaderHeight, 0, 0);
                        changeState(offset >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
                    } else if (mState != STATE_DONE) {
                        changeState(STATE_DONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a lift in RELEASE starts a refresh; ACTION_CANCEL falls through to the same
                // code, so a cancelled gesture past the threshold also refreshes.
                if (mState == STATE_RELEASE) {
                    changeState(STATE_REFRESHING);
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh();
                    }
                } else if (mState == STATE_PULL) {
                    changeState(STATE_DONE);
                }
                mTracking = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void changeState(int state) {
        mState = state;
        switch (state) {
            case STATE_DONE:
                // A negative padding equal to the header's height pushes it fully above the list's
                // top.
                mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
                mProgressBar.setVisibility(View.GONE);
                mTipsText.setText(mTipsPull);
                break;
            case STATE_PULL:
                mProgressBar.setVisibility(View.GONE);
                mTipsText.setText(mTipsPull);
                break;
            case STATE_RELEASE:
                mProgressBar.setVisibility(View.GONE);
                mTipsText.setText(mTipsRelease);
                break;
            case STATE_REFRESHING:
                // Zero padding keeps the whole header in view while loading.
                mHeaderView.setPadding(0, 0, 0, 0);
                mProgressBar.setVisibility(View.VISIBLE);
                mTipsText.setText(mTipsLoading);
                break;
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
