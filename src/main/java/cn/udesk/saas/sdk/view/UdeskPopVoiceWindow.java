/*
 * Shows a centred popup while a voice message is recorded, switching between a recording state
 * with a level image, a cancel hint and a too-short hint. Resource ids and hint strings are looked
 * up by name once at construction through ResIdLoader. show inflates the layout and binds the
 * views, so readyToContinue, readyToCancelRecord, showTooShortHint and updateRecordStatus need
 * show to have run first. A Handler closes the popup 60 s after show (after notifying the
 * callback) or 600 ms after the too-short hint. Dismissal clears the handler, callback and loader,
 * so an instance serves a single recording.
 */
package cn.udesk.saas.sdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cn.udesk.saas.sdk.ResIdLoader;

public class UdeskPopVoiceWindow extends PopupWindow implements
        OnDismissListener {

    /**
     * Message codes for mTimeHandler: 0 ends the recording on the time limit, 1 closes the popup
     * after the too-short hint.
     */
    private final int HandleTypeTimeOver = 0;
    private final int HandleTypeShowTooShort = 1;
    private ImageView mIvState;
    private ImageView mIvCancle;
    private View stateLinear;
    private TextView mRecordHint;
    /**
     * Id of the image last set, used to skip repeated image loads and to stop level updates while
     * the cancel or too-short state is showing.
     */
    private int mAudioTipsImgId;
    private String udeskHintRecording;
    private String udeskHintCancel;
    private String udeskHintTooShort;
    private int ID_udesk_im_record_cancel;
    private int ID_udesk_im_record_too_short;
    private int ID_udesk_im_recording;
    private int WIDTH;
    private int HEIGHT;
    private int MAIN_LAYOUT;
    private Context mContext;
    UdeskTimeEndCallback mCallback;
    private ResIdLoader mResIdLoader;

    public UdeskPopVoiceWindow(Context context, UdeskTimeEndCallback callback) {
        super(context);
        mContext = context;
        mCallback = callback;
        init(context);
    }

    private void init(Context context) {
        mAudioTipsImgId = 0;
        mResIdLoader = ResIdLoader.getResIdLoaderInstance(context);

        initResId(context);
        // Not focusable or touchable, so touches go to the window below, which keeps receiving the
        // finger while recording.
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(
                android.R.color.transparent));
    }

    public void show(Context context, View anchorView) {
        // Views are rebound on every show, since the layout is inflated anew each time.
        final ViewGroup root = (ViewGroup) LayoutInflater.from(context)
                .inflate(MAIN_LAYOUT, null);
        setContentView(root);
        mRecordHint = (TextView) root.findViewById(mResIdLoader
                .getResIdID("udesk_im_record_hint"));
        mIvState = (ImageView) root.findViewById(mResIdLoader
                .getResIdID("udesk_im_record_state"));
        mIvCancle = (ImageView) root.findViewById(mResIdLoader
                .getResIdID("udesk_im_record_cancle"));
        stateLinear = root
                .findViewById(mResIdLoader.getResIdID("udesk_record_linearLayout"));
        // Registering itself lets onDismiss release resources however the popup closes.
        setOnDismissListener(this);
        setWidth(WIDTH);
        setHeight(HEIGHT);
        showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        // A recording is limited to 60 s: then onTimeOver and dismiss run.
        mTimeHandler.sendEmptyMessageDelayed(HandleTypeTimeOver, 60 * 1000L);
    }

    private void recycleResource() {
        // Removes any pending time-over or too-short message so neither can fire after the popup
        // is gone; this must run before the handler field is nulled.
        mTimeHandler.removeCallbacksAndMessages(null);
        mCallback = null;
        udeskHintRecording = null;
        udeskHintCancel = null;
        mResIdLoader = null;
        mTimeHandler = null;
        mContext = null;
        udeskHintTooShort = null;
    }

    /**
     * Created without a Looper, so it runs on the thread that constructed the window.
     */
    Handler mTimeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandleTypeTimeOver:
                    if (mCallback != null) {
                        mCallback.onTimeOver();
                    }
                    // resources are released in onDismiss
                    dismiss();
                    break;
                case HandleTypeShowTooShort:
                    dismiss();
                    break;
            }
        }
    };

    public void readyToContinue() {
        this.mRecordHint.setText(udeskHintRecording);
        stateLinear.setVisibility(View.VISIBLE);
        mIvCancle.setVisibility(View.GONE);
        this.mIvState.setImageResource(ID_udesk_im_recording);
        // Setting the recording id here lets updateRecordStatus change the level image again after
        // a cancel state.
        mAudioTipsImgId = ID_udesk_im_recording;
    }

    public void readyToCancelRecord() {
        this.mRecordHint.setText(udeskHintCancel);
        stateLinear.setVisibility(View.GONE);
        mIvCancle.setVisibility(View.VISIBLE);
        this.mIvCancle.setImageResource(ID_udesk_im_record_cancel);
        mAudioTipsImgId = ID_udesk_im_record_cancel;
    }

    public void showTooShortHint() {
        this.mRecordHint.setText(udeskHintTooShort);
        stateLinear.setVisibility(View.GONE);
        mIvCancle.setVisibility(View.VISIBLE);
        this.mIvCancle.setImageResource(ID_udesk_im_record_too_short);
        // Stores the cancel id, which also makes updateRecordStatus return early while the hint is
        // visible.
        mAudioTipsImgId = ID_udesk_im_record_cancel;
        // The hint stays for 600 ms before the handler dismisses the popup.
        mTimeHandler.sendEmptyMessageDelayed(HandleTypeShowTooShort, 600L);
    }

    @Override
    public void onDismiss() {
        recycleResource();
    }

    private void initResId(Context context) {
        MAIN_LAYOUT = mResIdLoader.getResLayoutID("udesk_im_record_popup");
        Resources resources = context.getResources();
        WIDTH = resources.getDimensionPixelOffset(mResIdLoader
                .getResDimenID("udesk_im_record_popup_width"));
        HEIGHT = resources.getDimensionPixelOffset(mResIdLoader
                .getResDimenID("udesk_im_record_popup_height"));
        udeskHintRecording = resources.getString(mResIdLoader
                .getResStringID("udesk_label_hint_recording"));
        udeskHintCancel = resources.getString(mResIdLoader
                .getResStringID("udesk_label_hint_cancel"));
        udeskHintTooShort = resources.getString(mResIdLoader
                .getResStringID("udesk_label_hint_too_short"));
        ID_udesk_im_record_cancel = mResIdLoader
                .getResDrawableID("udesk_im_record_cancel");
        ID_udesk_im_record_too_short = mResIdLoader
                .getResDrawableID("udesk_im_record_too_short");
        ID_udesk_im_recording = mResIdLoader
                .getResDrawableID("udesk_im_recording10");
    }

    /**
     * Maps a level to a frame image: 1 to 8 pick udesk_im_recording2 to udesk_im_recording9, e.g.
     * 3 gives udesk_im_recording4; 0, negatives and values above 8 show udesk_im_recording10, the
     * same frame readyToContinue sets. Ids are looked up by name on each call.
     */
    public void updateRecordStatus(int status) {

        // While the cancel or too-short state is shown, level reports must not overwrite it.
        if (mAudioTipsImgId == ID_udesk_im_record_cancel
                || mAudioTipsImgId == ID_udesk_im_record_too_short) {
            return;
        }

        switch (status) {
            case 1:
                changePopupTips(mResIdLoader.getResDrawableID("udesk_im_recording2"));
                break;
            case 2:
                changePopupTips(mResIdLoader.getResDrawableID("udesk_im_recording3"));
                break;
            case 3:
                changePopupTips(mResIdLoader.getResDrawableID("udesk_im_recording4"));
                break;
            case 4:
                changePopupTips(mResIdLoader.getResDrawableID("udesk_im_recording5"));
                break;
            case 5:
                changePopupTips(mResIdLoader.getResDrawableID("udesk_im_recording6"));
                break;
            case 6:
                changePopupTips(mResIdLoader.getResDrawableID("udesk_im_recording7"));
                break;
            case 7:
                changePopupTips(mResIdLoader.getResDrawableID("udesk_im_recording8"));
                break;
            case 8:
                changePopupTips(mResIdLoader.getResDrawableID("udesk_im_recording9"));
                break;
            default:
                changePopupTips(mResIdLoader.getResDrawableID("udesk_im_recording10"));
                break;
        }
    }

    private void changePopupTips(int imageId) {
        // Only changes the image when the id differs, so repeated reports of the same level do no
        // work.
        if (imageId != mAudioTipsImgId) {
            mAudioTipsImgId = imageId;
            mIvState.setImageResource(imageId);
        }
    }

    /**
     * Told when the 60 s limit ends the recording, just before the popup closes.
     */
    public interface UdeskTimeEndCallback{
        void onTimeOver();
    }
}
