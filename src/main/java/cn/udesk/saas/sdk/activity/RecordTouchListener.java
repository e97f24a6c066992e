package cn.udesk.saas.sdk.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows the finger on the hold-to-talk view while recording: moving more than 50dp above the
 * view readies a cancel, moving back continues, lifting the finger cancels or ends the recording.
 */
class RecordTouchListener implements View.OnTouchListener {
	private final ChatEventListener mListener;
	private boolean readyToCancel = false;

	RecordTouchListener(ChatEventListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE : {
				// Y is measured from the view's top, so it is negative above the view. At density
				// 2 the line is at -100 px.
				boolean above = event.getY() < -50 * v.getResources().getDisplayMetrics().density;
				// Listeners hear only when the line is crossed, not on every move.
				if (above != readyToCancel) {
					readyToCancel = above;
					if (above) {
						mListener.readyToCancelRecord();
					} else {
						mListener.readyToContinue();
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				// A cancelled gesture ends or cancels the recording just as lifting the finger
				// does.
				if (readyToCancel) {
					mListener.doCancelRecord();
				} else {
					mListener.endRecord();
				}
				break;
			default :
				break;
		}
		// Consumes every event, so the view keeps getting the moves and the release.
		return true;
	}
}
