/*
 * Runs a customer-to-agent chat screen: it loads stored conversation history in pages, asks the
 * server for an agent through the event bus, and once an agent is assigned starts an XmppThread
 * that carries text, image and voice messages. Each outgoing message is stored, added to the
 * ChatAdapter, then sent directly or uploaded with UploadManager first, and a sending record lets
 * a Timer task mark it failed after a minute without a receipt. Incoming images and voice clips
 * are downloaded one at a time from a queue. mUiHandler on the main looper does view work and
 * noUiHandler on a worker thread does database and connection work. The views are dropped in
 * onDestroyView, after which view messages are ignored.
 */
package cn.udesk.saas.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.event.UdeskEventBus;
import cn.udesk.http.api.UdeskHttpApi;
import cn.udesk.saas.sdk.UdeskConstants;
import cn.udesk.saas.sdk.UdeskConversationArgs;
import cn.udesk.saas.sdk.activity.ChatAdapter.ChatImageViewHolder;
import cn.udesk.saas.sdk.activity.ChatAdapter.ChatRecordViewHolder;
import cn.udesk.saas.sdk.activity.ChatAdapter.ChatViewHolder;
import cn.udesk.saas.sdk.activity.adapter.EmojiAdapter;
import cn.udesk.saas.sdk.db.MessageDbManager;
import cn.udesk.saas.sdk.model.ChatMessage;
import cn.udesk.saas.sdk.model.CommodityItem;
import cn.udesk.saas.sdk.utils.FileUtils;
import cn.udesk.saas.sdk.utils.IdUtils;
import cn.udesk.saas.sdk.utils.KeyboardUtils;
import cn.udesk.saas.sdk.utils.NetworkUtils;
import cn.udesk.saas.sdk.utils.SdCardUtils;
import cn.udesk.saas.sdk.view.ExpandableLayout;
import cn.udesk.saas.sdk.view.UDPullGetMoreListView;
import cn.udesk.saas.sdk.view.UdeskConfirmPopWindow;
import cn.udesk.saas.sdk.view.UdeskPopContextMenuWindow;
import cn.udesk.saas.sdk.view.UdeskPopVoiceWindow;
import cn.udesk.saas.sdk.voice.ChatRecordPlayer;
import cn.udesk.saas.sdk.voice.PlayCallback;
import cn.udesk.saas.sdk.voice.RecordFilePlayer;
import cn.udesk.saas.sdk.voice.VoiceRecordManager;
import cn.udesk.saas.sdk.voice.recorder.VoiceRecorder;
import cn.udesk.saas.sdk.xmpp.XmppThread;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for clicks, long clicks, touches, list items and the voice
 * popup, so each callback first tells apart which view or list fired it.
 */
public class UdeskIMFragment extends UdeskMainFragment
		implements
			OnClickListener,
			OnLongClickListener,
			OnTouchListener,
			OnItemClickListener,
			OnItemLongClickListener,
			ChatEventListener,
			UdeskPopVoiceWindow.UdeskTimeEndCallback {
	/**
	 * Request codes matched in onActivityResult to tell a camera result from a gallery result.
	 */
	private final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 101;
	private final int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 102;
	// 需要使用这个值来判断SESSION超时
	private final long SESSION_TIME_STAMP = 5 * 60 * 1000;
	/**
	 * Delay before asking for an agent again after being queued; at zero the retry is posted to
	 * the worker at once.
	 */
	private final long QUEUE_RETEY_TIME = 0 * 60 * 1000;
	// A message still without a receipt after this long has failed
	private final long SEND_TIME_OUT = 60 * 1000;
	static final String TAG = UdeskIMFragment.class.getSimpleName();
	/**
	 * Built in onCreate from a resource pattern with Locale.CHINA and nulled again in dispose.
	 */
	DateFormat mTimeFormat;

	Handler mUiHandler;
	
	/**
	 * Created only on the first agent assignment; while it is null, text messages are stored and
	 * shown but not sent.
	 */
	XmppThread xmppThread = null;
	String agentNick = null;
	/**
	 * Zero makes the first message handled by showNewTime always add a time divider.
	 */
	private long lastSessionTime = 0;

	UdeskConversationArgs mArgs;

	ChatAdapter mChatAdapter;

	RecordFilePlayer mRecordFilePlay;

	/**
	 * historyCount is the stored message count read on the worker; offset is the start of the
	 * oldest loaded page, -1 before any page and 0 once the oldest page is in.
	 */
	int historyCount = 0;
	int offset = -1;

	/**
	 * FIFO of media URLs; the first element is the one being downloaded, and startNextDownload
	 * removes it when its download reports back.
	 */
	private Vector downloadStack = new Vector();
	/**
	 * Non-null while a download runs, which holds back every other start until 10003 arrives.
	 */
	private DownloadTask downloadTask;

	/**
	 * Set only between recordStart and doRecordStop.
	 */
	private VoiceRecordManager mVoiceRecord = null;
	UdeskPopVoiceWindow mVoicePopWindow;
	private String mRecordTmpFile = null;
	ExpandableLayout expandableLayout = null;

	/**
	 * Static so that the static startOrStopPlayState can walk its rows; dispose sets it to null.
	 */
	static UDPullGetMoreListView lvConversation;

	private LinearLayout llContent;
	View recordBackground;

	/**
	 * Gates sending: the send button and commodity rows only send while this is true.
	 */
	boolean currentStatusIsOnline = false;
	boolean firstStatusIsOffline = false;

	LinearLayout lloptions;
	LinearLayout llemojis;
	private RelativeLayout llBottom;

	EditText etMessage;
	private ImageView ivOptions;
	private ImageView ivEmojis;
	TextView tvSend;
	ImageView ivRecoreKeyboard;
	private View btnCamera;
	private View btnPhoto;
	private GridView gvEmojis;

	private EmojiAdapter mEmojiAdapter;

	/**
	 * Resource ids found at runtime in onViewCreated and compared against the clicked view's id in
	 * onClick.
	 */
	private int ID_udesk_bottom_recore_keyboard;
	private int ID_udesk_bottom_send;
	/**
	 * Its tag holds the current SendViewState, compared by identity to see whether the state
	 * changed.
	 */
	ViewGroup panelRecoreKeyboard;

	/**
	 * Output uri of the last camera request, used when the camera result carries no thumbnail.
	 */
	private Uri photoUri;

	/**
	 * Started in onCreate and quit in onDestroyView; noUiHandler runs all its messages on this
	 * thread, in order.
	 */
	final private HandlerThread noUiWorkerThread = new HandlerThread(
			"udesk-backgroud");
	Handler noUiHandler;

	/**
	 * While text input is shown, the next record/keyboard click switches to voice;
	 * showStateImageVoice flips it each time.
	 */
	private boolean textInputShown = true;

	/**
	 * Null means no retry task is scheduled; callers check it before calling startTimeTask.
	 */
	RetrySendingTask mRetrySendingTask = null;
	Timer timer = null;
	/**
	 * Created lazily and shared by every upload of that kind; each maps upload keys to their
	 * messages.
	 */
	MyUpCompletionImgHandler mMyUpCompletionImgHandler = null;
	MyUpCompletionAudioHandler mMyUpCompletionAudioHandler = null;

	/**
	 * Kept so that a new offline-form prompt first closes the one before it.
	 */
	UdeskConfirmPopWindow confirmWindow = null;

	/**
	 * Makes the commodity card go out at most once per fragment, on the first connection.
	 */
	boolean hasSendCommodity = false;
	CommodityItem mCommodityitem = null;
	private PlayCallback mPlayCallback;

	/**
	 * TextReadyState and RecordViewInputState are linked as each other's next in onViewCreated;
	 * EditingState is only reached through the text watcher.
	 */
	TextReadyState mTextReadyState = new TextReadyState();
	RecordViewInputState mRecordViewInputState = new RecordViewInputState();
	EditingState mEditingState = new EditingState();

	/**
	 * The handler is made in the constructor, on the main looper, so it exists before any event
	 * bus reply or worker post can reach it.
	 */
	public UdeskIMFragment() {
		mUiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Cases 10018 and 10021 run even after the views are gone: one only needs the
					// activity and the other checks its own references.
					case 10018 :
						if (getActivity() != null) {
							Toast.makeText(
									getActivity(),
									mResIDLoader.getResStringID("udesk_begin_connect"),
									Toast.LENGTH_LONG).show();
						}
						break;
					case 10021 :
						changeVoiceDuration((String) msg.obj, msg.arg1);
						break;
					default :
						// The cases below need the views; after onDestroyView they are dropped.
						if (mChatAdapter != null) {
							handleUiMessage(msg);
						}
						break;
				}
			}
		};
	}

	/**
	 * mUiHandler's cases that need the views: -1 agent assigned, 10012 queued, 10010 no agent
	 * online (obj the agent answer); 10001 history loaded; 10002 a history page (obj); 10003 a
	 * download done (obj url and local path); and XmppThread's HANDLE_ cases.
	 */
	final void handleUiMessage(Message msg) {
		switch (msg.what) {
			case -1 :
				try {
					// The agent reply is read as result.agent, with nick for the banner and jid
					// for the connection.
					JSONObject agent = new JSONObject((String) msg.obj)
							.getJSONObject("result").getJSONObject("agent");
					agentNick = agent.getString("nick");
					currentStatusIsOnline = true;
					showCustomerState(getString(
							mResIDLoader.getResStringID("udesk_label_customer_online"), agentNick));
					showStatusInfo();
					// Only the first assignment starts a connection; later ones refresh the nick
					// and status only.
					if (xmppThread == null) {
						xmppThread = new XmppThread(mUiHandler, agent.getString("jid"));
						xmppThread.start();
					}
				} catch (JSONException e) {
					Log.e(TAG, "agent", e);
				}
				break;
			case 10012 :
				// Queued: shown, and the agent asked for again.
				showCustomerState(getString(mResIDLoader.getResStringID("udesk_label_customer_queue")));
				// requestAgent runs on the worker, so the network request stays off the main
				// thread.
				noUiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						requestAgent();
					}
				}, QUEUE_RETEY_TIME);
				break;
			case 10010 :
				currentStatusIsOnline = false;
				showCustomerState(getString(mResIDLoader.getResStringID("udesk_label_customer_offline")));
				showStatusInfo();
				// mArgs is null when the fragment has no arguments, and then no form is offered.
				if (mArgs != null && mArgs.isShowFormWhenOffline()) {
					confirmToForm();
				}
				break;
			case 10001 :
				// Ends the pull-to-refresh spinner; loadHistoryRecords sends this a second after
				// each load as a fallback.
				lvConversation.onRefreshComplete();
				break;
			case 10002 :
				setDataResult((ArrayList<ChatMessage>) msg.obj);
				break;
			case 10003 : {
				String[] download = (String[]) msg.obj;
				// The queue advances before the rows are touched, so a failed download (null path)
				// still lets the next one start.
				startNextDownload();
				if (download[1] != null) {
					// Every row whose content is that URL gets the path, so a media message shown
					// twice is updated in both rows.
					for (int i = 0; i < mChatAdapter.getCount(); i++) {
						ChatMessage message = mChatAdapter.getMessage(i);
						if (download[0].equals(message.content)) {
							message.filePath = download[1];
						}
					}
					mChatAdapter.notifyDataSetChanged();
				}
				break;
			}
			case XmppThread.HANDLE_STATE : {
				// arg1 is the new send state of the message whose id is obj: 1 sent, 3 failed.
				String id = (String) msg.obj;
				// The stored state is updated first, then every matching adapter message, then the
				// one visible row that shows it.
				MessageDbManager.getInstance().updateSendState(id, msg.arg1);
				for (int i = 0; i < mChatAdapter.getCount(); i++) {
					ChatMessage message = mChatAdapter.getMessage(i);
					if (id.equals(message.sendId)) {
						message.sendState = msg.arg1;
					}
				}
				changeImState(id, msg.arg1);
				break;
			}
			case XmppThread.HANDLE_CONNECTED :
				// The connection is up, so the commodity card can be sent; hasSendCommodity keeps
				// it to the first connection.
				sendCommodityMessage();
				break;
			case XmppThread.HANDLE_MESSAGE : {
				ChatMessage message = (ChatMessage) msg.obj;
				// The divider is handled before the message so it is stored and shown above it.
				showNewTime();
				insertMessageInNoUi(message);
				mChatAdapter.addMessage(message);
				lvConversation.smoothScrollToPosition(mChatAdapter.getCount());
				// Bit 4 marks an image and bit 0x10 a voice clip; for both the content is a URL to
				// fetch.
				if ((message.msgState & 4) == 4 || (message.msgState & 0x10) == 0x10) {
					addDownloadTask(message.content);
				}
				break;
			}
			case XmppThread.HANDLE_PRESENCE :
				// arg1 1 means online; any other value shows offline and opens the banner.
				currentStatusIsOnline = msg.arg1 == 1;
				showCustomerState(currentStatusIsOnline
						? getString(mResIDLoader.getResStringID("udesk_label_customer_online"), agentNick)
						: getString(mResIDLoader.getResStringID("udesk_label_customer_offline")));
				showStatusInfo();
				break;
			default :
				break;
		}
	}

	/**
	 * The banner over the conversation opens while the agent is offline and closes when online.
	 */
	final void showStatusInfo() {
		if (currentStatusIsOnline) {
			if (expandableLayout.getVisibility() == View.VISIBLE)
				expandableLayout.collapse();
		} else {
			((TextView) expandableLayout.findViewById(mResIDLoader.getResIdID("udesk_change_status_text")))
					.setText(mResIDLoader.getResStringID("udesk_label_customer_offline"));
			if (expandableLayout.getVisibility() != View.VISIBLE)
				expandableLayout.expand();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The time format is built before super.onCreate from a resource string pattern.
		mTimeFormat = new SimpleDateFormat(getString(mResIDLoader.getResStringID("udesk_im_time_format")),
				Locale.CHINA);
		// The worker starts here so noUiHandler exists before onViewCreated sends it message 1.
		noUiWorkerThread.start();
		noUiHandler = new NoUiHandler(noUiWorkerThread.getLooper());
	    // The conversation options come from the "tag_data" parcelable and may be absent.
	    mArgs = getArguments() != null ? (UdeskConversationArgs) getArguments()
				.getParcelable("tag_data") : null;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(mResIDLoader.getResLayoutID("udesk_activity_im"),
				container, false);
	}

	@Override
	@SuppressLint("NewApi")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		expandableLayout = (ExpandableLayout) view.findViewById(mResIDLoader.getResIdID("udesk_change_status_info"));
		llContent = (LinearLayout) view.findViewById(mResIDLoader.getResIdID("udesk_im_content"));
		recordBackground = view.findViewById(mResIDLoader.getResIdID("udesk_im_long_voice_view"));
		// A long press on the hold-to-talk view starts recording in onLongClick.
		recordBackground.setOnLongClickListener(this);
		mChatAdapter = new ChatAdapter(getActivity());
		lvConversation = (UDPullGetMoreListView) view.findViewById(mResIDLoader.getResIdID("udesk_conversation"));
		// Always scrolls to the newest row when the data changes.
		lvConversation.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lvConversation.setAdapter(mChatAdapter);
		lvConversation.setOnRefreshListener(new UDPullGetMoreListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pulling passes 0 and the first load passes 1; the value travels as arg1 to
				// message 10002, whose case reads only obj.
				loadHistoryRecords(0);
			}
		});
		mChatAdapter.setOnResendListener(new ChatAdapter.OnResendListener() {
			@Override
			public void onResend(ChatMessage message) {
				confirmRetry(message);
			}
		});
		lvConversation.setOnItemClickListener(this);
		lvConversation.setOnItemLongClickListener(this);
		// A row moved to the scrap heap stops the clip it was playing, so no audio keeps playing
		// for a row that has left the screen.
		lvConversation.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View scrapView) {
				checkRecoredView(scrapView);
			}
		});
		llBottom = (RelativeLayout) view.findViewById(mResIDLoader.getResIdID("udesk_bottom"));
		panelRecoreKeyboard = (ViewGroup) view.findViewById(mResIDLoader.getResIdID("udesk_bottom_right_panel"));
		ID_udesk_bottom_recore_keyboard = mResIDLoader.getResIdID("udesk_bottom_recore_keyboard");
		ID_udesk_bottom_send = mResIDLoader.getResIdID("udesk_bottom_send");
		tvSend = (TextView) panelRecoreKeyboard.findViewById(ID_udesk_bottom_send);
		tvSend.setOnClickListener(this);
		ivRecoreKeyboard = (ImageView) panelRecoreKeyboard.findViewById(ID_udesk_bottom_recore_keyboard);
		ivRecoreKeyboard.setOnClickListener(this);
		etMessage = (EditText) view.findViewById(mResIDLoader.getResIdID("udesk_bottom_input"));
		ivOptions = (ImageView) view.findViewById(mResIDLoader.getResIdID("udesk_bottom_show_option"));
		ivEmojis = (ImageView) view.findViewById(mResIDLoader.getResIdID("udesk_bottom_show_emoji"));
		llemojis = (LinearLayout) view.findViewById(mResIDLoader.getResIdID("udesk_bottom_emojis"));
		mEmojiAdapter = new EmojiAdapter(getActivity());
		gvEmojis = (GridView) view.findViewById(mResIDLoader.getResIdID("udesk_bottom_emoji_pannel"));
		gvEmojis.setAdapter(mEmojiAdapter);
		gvEmojis.setOnItemClickListener(this);
		lloptions = (LinearLayout) view.findViewById(mResIDLoader.getResIdID("udesk_bottom_options"));
		btnCamera = view.findViewById(mResIDLoader.getResIdID("udesk_bottom_option_camera"));
		btnCamera.setOnClickListener(this);
		btnPhoto = view.findViewById(mResIDLoader.getResIdID("udesk_bottom_option_photo"));
		btnPhoto.setOnClickListener(this);
		// The two states point at each other, so handleSendEvent flips between text input and
		// voice input.
		mTextReadyState.setNext(mRecordViewInputState);
		mRecordViewInputState.setNext(mTextReadyState);
		panelRecoreKeyboard.setTag(mTextReadyState);
		mTextReadyState.apply();
		etMessage.setOnTouchListener(this);
		etMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text picks TextReadyState and any text picks EditingState; apply runs only
				// on a change, so typing a second character does nothing here.
				SendViewState state = TextUtils.isEmpty(s)
						? mTextReadyState
						: mEditingState;
				if (panelRecoreKeyboard.getTag() != state) {
					panelRecoreKeyboard.setTag(state);
					state.apply();
				}
			}
		});
		checkEmojiPictureVisible(view);
		// Message 1 opens the store and starts the history load, commodity card and sign-in on the
		// worker.
		noUiHandler.sendEmptyMessage(1);
	}

	private void checkEmojiPictureVisible(View rootView) {
		// Without arguments both the emoji and the picture buttons are shown.
		boolean isShowEmojiBtn = mArgs == null ? true : mArgs
				.isShowEmotionFunction();
		boolean isShowPictureBtn = mArgs == null ? true : mArgs
				.isShowPictureFunction();
		// With both buttons hidden, the input and the hold-to-talk view move to the left edge.
		if (!isShowEmojiBtn && !isShowPictureBtn) {
			ivOptions.setVisibility(View.GONE);
			ivEmojis.setVisibility(View.GONE);
			setParentLeft(etMessage);
			setParentLeft(recordBackground);
		} else {
			if (isShowPictureBtn) {
				ivOptions.setVisibility(View.VISIBLE);
				ivOptions.setOnClickListener(this);
			}
			if (isShowEmojiBtn) {
				ivEmojis.setVisibility(View.VISIBLE);
				ivEmojis.setOnClickListener(this);
			} else
				ivEmojis.setTag(false);

			if (isShowEmojiBtn) {
				// With only the emoji button, the input is placed to its right instead of at the
				// left edge.
				if (!isShowPictureBtn) {
					RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) etMessage
							.getLayoutParams();
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
					params.addRule(RelativeLayout.RIGHT_OF, ivEmojis.getId());

				}
			} else {
				// With only the picture button, that button itself goes to the left edge.
				if (isShowPictureBtn) {
					setParentLeft(ivOptions);
				}
			}

		}
	}

	/**
	 * Passing 0 as the anchor of RIGHT_OF removes that rule, so the view lines up with the
	 * parent's left side only.
	 */
	private void setParentLeft(View view) {
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) view
				.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.RIGHT_OF, 0);
	}

	final void showCustomerState(String state) {
		// The state text is shown only when the host is a UdeskMainActivity; in any other host it
		// is dropped.
		Activity activity = getActivity();
		if (activity != null && activity instanceof UdeskMainActivity) {
			((UdeskMainActivity) activity).setAgentState(new String(state));
		}
	}

	/**
	 * All four commodity keys must be present in the bundle, since new String on a missing value
	 * throws a NullPointerException.
	 */
	public CommodityItem createUdeskCommodityItem(Bundle args) {
		CommodityItem tempItem = new CommodityItem();
		tempItem.url = new String(args.getString("commodity_url"));
		tempItem.subtitle = new String(args.getString("commodity_subtitle"));
		tempItem.thumbnailUrl = new String(args.getString("commodity_thumbnail_url"));
		tempItem.title = new String(args.getString("commodity_title"));
		return tempItem;
	}

	/**
	 * The reply handler is bound before the request; OnAgentJson unbinds itself, so each request
	 * gets one reply callback.
	 */
	final void requestAgent() {
		checkDeviceHasUpload();
		UdeskEventBus.getInstance().agentJsonEvent
				.bind(UdeskIMFragment.this, "OnAgentJson");
		UdeskHttpApi
				.getAgent(UdeskCustomerInfo
						.getInstance().getCustomerId());

	}

	/**
	 * Asks the server to create a customer with the stored nick name; the id comes back through
	 * customersJsonEvent to OncustomersJsonEnd, which signs in.
	 */
	final void tryCustomerId() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("nick_name", UdeskCustomerInfo
				.getInstance().getNickName());
		UdeskHttpApi.createCustomer(getActivity(), null, params, null, null, true);

	}

	/**
	 * Stops playback and drops the player and callback; clickRecordFile makes new ones on the next
	 * tap.
	 */
	final void recycleVoiceRes() {
		if (mRecordFilePlay != null) {
			mRecordFilePlay.recycle();
			mRecordFilePlay.stop();
			mRecordFilePlay = null;
		}
		mPlayCallback = null;
	}

	@Override
	public void onDestroyView() {
		// Event bus callbacks are removed first so none arrive while the rest is torn down.
		unBind();
		recycleVoiceRes();
		MessageDbManager.getInstance().clean(3);
		MessageDbManager.getInstance().stopTasks();
		MessageDbManager.getInstance().close();
		// The retry task stops before the handlers are cleared, so it posts no more failed states.
		cancelTimeTask();
		noUiHandler.removeCallbacksAndMessages(null);
		mUiHandler.removeCallbacksAndMessages(null);
		// After the looper quits, messages sent to noUiHandler are no longer handled.
		noUiWorkerThread.quit();
		// dispose clears mChatAdapter, which makes mUiHandler ignore every view case from here on.
		dispose();
		super.onDestroyView();
	}

	/**
	 * agentJsonEvent is unbound here too, for a request still waiting for its reply.
	 */
	private void unBind() {

		UdeskEventBus.getInstance().imJsonEvent
				.unbind(UdeskIMFragment.this);
		UdeskEventBus.getInstance().agentJsonEvent
				.unbind(UdeskIMFragment.this);
		UdeskEventBus.getInstance().customersJsonEvent
				.unbind(UdeskIMFragment.this);
		UdeskEventBus.getInstance().commodityImgEvent
				.unbind(UdeskIMFragment.this);
		UdeskEventBus.getInstance().audioDurationEvent
				.unbind(UdeskIMFragment.this);
	}

	/**
	 * Drops references to views and helpers; the adapter, download, player and confirm window are
	 * also released, cancelled or closed.
	 */
	private void dispose() {
		if (mChatAdapter != null) {
			mChatAdapter.release();
			mChatAdapter = null;
		}

		if (mMyUpCompletionImgHandler != null) {
			mMyUpCompletionImgHandler = null;
		}
		if (mMyUpCompletionAudioHandler != null) {
			mMyUpCompletionAudioHandler = null;
		}
		if (lvConversation != null) {
			lvConversation = null;
		}
		if (mEmojiAdapter != null) {
			mEmojiAdapter = null;
		}
		if (this.gvEmojis != null) {
			gvEmojis = null;
		}
		if (llContent != null) {
			llContent = null;
		}
		if (lloptions != null) {
			lloptions = null;
		}
		if (llemojis != null) {
			llemojis = null;
		}
		if (llBottom != null) {
			llBottom = null;
		}
		if (etMessage != null) {
			etMessage = null;
		}
		if (ivOptions != null) {
			ivOptions = null;
		}
		if (ivEmojis != null) {
			ivEmojis = null;
		}
		if (tvSend != null) {
			tvSend = null;
		}

		if (ivRecoreKeyboard != null) {
			ivRecoreKeyboard = null;
		}
		if (panelRecoreKeyboard != null) {
			panelRecoreKeyboard = null;
		}

		if (btnPhoto != null) {
			btnPhoto = null;
		}

		if (btnCamera != null) {
			btnCamera = null;
		}
		if (recordBackground != null) {
			recordBackground = null;
		}

		if (mTimeFormat != null) {
			mTimeFormat = null;
		}

		if (downloadStack != null) {
			downloadStack = null;
		}

		if (this.downloadTask != null) {
			// A cancelled download stops reading and returns without reporting back.
			this.downloadTask.cancelTask();
			downloadTask = null;
		}
		if (mVoiceRecord != null) {
			mVoiceRecord = null;
		}

		if (mVoicePopWindow != null) {
			mVoicePopWindow = null;
		}
		if (mRecordFilePlay != null) {
			mRecordFilePlay.recycle();
			mRecordFilePlay.stop();
			mRecordFilePlay = null;
		}

		if (confirmWindow != null) {
			confirmWindow.cancle();
			confirmWindow = null;
		}
	}

	/**
	 * Visible rows are searched from the bottom up, since the newest messages sit lowest, and the
	 * search stops at the first row the adapter updates.
	 */
	final void changeImState(String id, int state) {
		UDPullGetMoreListView listView = lvConversation;
		int counts = listView.getChildCount();
		for (int i = counts - 1; i >= 0; i--) {
			View view = listView.getChildAt(i);
			if (view == null)
				continue;
			if (mChatAdapter.updateSendState(view, id, state))
				break;
		}
	}

	/**
	 * Whitespace-only input counts as empty; the text is trimmed, sent only with a network, and
	 * the input cleared, and true comes back only after a send.
	 */
	private boolean readyForSendTextMessage(Activity activity) {
		boolean result = false;
		String msg = etMessage.getText().toString().trim();
		if (TextUtils.isEmpty(msg)) {
			Toast.makeText(activity,
					mResIDLoader.getResStringID("udesk_send_message_empty"),
					Toast.LENGTH_SHORT).show();
		} else {
			if (NetworkUtils.isNetworkAvailable(activity)) {
				sendTextMessage(msg);
				// Clearing the input makes the text watcher switch back to TextReadyState.
				etMessage.setText("");
				result = true;
			} else {
				Toast.makeText(
						activity,
						mResIDLoader.getResStringID("udesk_error_network"),
						Toast.LENGTH_SHORT).show();
			}
		}

		return result;
	}

	/**
	 * Opens or closes the emoji panel; the options panel is always closed first so at most one
	 * panel is open.
	 */
	private void switchEmoji() {
		if (lloptions.getVisibility() == View.VISIBLE) {
			lloptions.setVisibility(View.GONE);
		}
		if (llemojis.getVisibility() == View.VISIBLE) {
			llemojis.setVisibility(View.GONE);
			if (etMessage.isFocused()) {
				KeyboardUtils.showKeyboard(getActivity(),
						etMessage);
			}
		} else {
			textInputShown = true;
			focusEditText(etMessage);
			// Text already typed shows the send button; an empty input shows the record button.
			if (!TextUtils.isEmpty(etMessage.getText())) {
				tvSend.setVisibility(View.VISIBLE);
				tvSend.setText(mResIDLoader.getResStringID("udesk_send_message"));
				ivRecoreKeyboard.setVisibility(View.GONE);
			} else {
				ivRecoreKeyboard.setImageResource(mResIDLoader.getResDrawableID("udesk_btn_record_normal"));
				ivRecoreKeyboard.setVisibility(View.VISIBLE);
			}

			recordBackground.setVisibility(View.GONE);
			etMessage.setVisibility(View.VISIBLE);
			llemojis.setVisibility(View.VISIBLE);
			KeyboardUtils
					.hideKeyboard(getActivity(),
							etMessage);

		}
	}

	/**
	 * Same toggle for the picture options panel, closing the emoji panel first.
	 */
	private void switchOptions() {
		if (llemojis.getVisibility() == View.VISIBLE) {
			llemojis.setVisibility(View.GONE);
		}
		if (lloptions.getVisibility() == View.VISIBLE) {
			lloptions.setVisibility(View.GONE);
			showSoftKeyboard();
		} else {
			textInputShown = true;
			if (!TextUtils.isEmpty(etMessage.getText())) {
				tvSend.setVisibility(View.VISIBLE);
				tvSend.setText(mResIDLoader.getResStringID("udesk_send_message"));
				ivRecoreKeyboard.setVisibility(View.GONE);
			} else {
				ivRecoreKeyboard.setImageResource(mResIDLoader.getResDrawableID("udesk_btn_record_normal"));
				ivRecoreKeyboard.setVisibility(View.VISIBLE);
			}
			recordBackground.setVisibility(View.GONE);
			etMessage.setVisibility(View.VISIBLE);
			lloptions.setVisibility(View.VISIBLE);
			// A non-clickable input loses focus and focusability while the options panel is open.
			if (etMessage.isClickable()) {
				focusEditText(etMessage);
			} else {
				etMessage.clearFocus();
				etMessage.setFocusable(false);
			}
			hideSoftKeyboard();
		}
	}

	public void focusEditText(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}

	public void hideSoftKeyboard() {
		InputMethodManager inputMgr = ((InputMethodManager) UdeskIMFragment.this
				.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));

		inputMgr.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
	}

	/**
	 * toggleSoftInput flips the keyboard's current state rather than forcing it open.
	 */
	public void showSoftKeyboard() {
		InputMethodManager inputMgr = ((InputMethodManager) UdeskIMFragment.this
				.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
		inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Both panels are closed first; then the hold-to-talk view and the keyboard switch according
	 * to textInputShown.
	 */
	public void showStateImageVoice() {
		if (llemojis != null)
			llemojis.setVisibility(View.GONE);
		if (lloptions != null)
			lloptions.setVisibility(View.GONE);
		if (textInputShown) {
			hideSoftKeyboard();
			recordBackground.setVisibility(View.VISIBLE);
			ivRecoreKeyboard.setImageResource(mResIDLoader.getResDrawableID("udesk_btn_keyboard"));
			textInputShown = false;
		} else {
			ivRecoreKeyboard.setImageResource(mResIDLoader.getResDrawableID("udesk_btn_record"));
			recordBackground.setVisibility(View.GONE);
			focusEditText(etMessage);
			showSoftKeyboard();
			textInputShown = true;
		}
	}

	/*
	 * change Send BTN <=> Record Keyboard State
	 */
	private void handleSendEvent(Activity activity) {
		SendViewState sendViewState = (SendViewState) panelRecoreKeyboard
				.getTag();
		// In EditingState a click sends, and the state returns to TextReadyState only when the
		// send went out.
		if (sendViewState instanceof EditingState) {
			if (readyForSendTextMessage(activity)) {
				panelRecoreKeyboard.setTag(mTextReadyState);
				mTextReadyState.apply();
			}
		} else {
			// In the other two states the click moves along the next link between text and voice
			// input.
			SendViewState nextState = sendViewState
					.next();
			nextState.apply();
			panelRecoreKeyboard.setTag(nextState);
		}
	}

	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		if (activity == null)
			return;
		if (v.getId() == ID_udesk_bottom_send) {
			// While offline nothing is sent and a toast says why.
			if (currentStatusIsOnline) {
				handleSendEvent(activity);
				focusEditText(etMessage);
			} else {

				Toast.makeText(
						activity,
						mResIDLoader.getResStringID("udesk_agent_offline_no_send"),
						Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == ID_udesk_bottom_recore_keyboard) {
			showStateImageVoice();
		} else if (v.getId() == mResIDLoader.getResIdID("udesk_bottom_show_option")) {
			// The picture panel opens only when an upload token is held, because pictures are sent
			// by upload.
			if (TextUtils.isEmpty(UdeskCustomerInfo.getInstance()
					.getUploadToken())) {
				Toast.makeText(
						activity,
						mResIDLoader.getResStringID("udesk_upload_image_forbidden"),
						Toast.LENGTH_LONG).show();
			} else {
				switchOptions();
			}
		} else if (v.getId() == mResIDLoader.getResIdID("udesk_bottom_show_emoji")) {
			switchEmoji();
		} else if (v.getId() == mResIDLoader.getResIdID("udesk_bottom_option_camera")) {
			takePhoto();
			lloptions.setVisibility(View.GONE);
		} else if (v.getId() == mResIDLoader.getResIdID("udesk_bottom_option_photo")) {
			selectPhoto();
			lloptions.setVisibility(View.GONE);
		}

	}

	/**
	 * Message 5 closes the connection on the worker; removing a queued one first keeps it to a
	 * single close. false lets the default back handling run.
	 */
	@Override
	public boolean onBackPressed() {
		noUiHandler.removeMessages(5);
		noUiHandler.sendEmptyMessageAtTime(5,
				SystemClock.uptimeMillis());
		return false;
	}

	/**
	 * Closes the connection like back, then finishes the host; false when the fragment is no
	 * longer attached.
	 */
	@Override
	public boolean onLeftClicked() {
		noUiHandler.removeMessages(5);
		noUiHandler.sendEmptyMessageAtTime(5,
				SystemClock.uptimeMillis());
		Activity hostActivity = getActivity();
		if (hostActivity == null) {
			return false;
		}
		hostActivity.finish();
		return true;
	}

	/**
	 * Touching the input closes both panels so the keyboard is not covered.
	 */
	private void checkEmojisPanel() {
		if (llemojis.getVisibility() == View.VISIBLE) {
			llemojis.setVisibility(View.GONE);
		}
		if (lloptions.getVisibility() == View.VISIBLE) {
			lloptions.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (UdeskConstants.isDebugMode) {
			Log.w(TAG, "onItemClick position:" + position + " id:" + id);
		}
		if (parent == lvConversation) {
			// For the conversation list the row id is used as the adapter index.
			dispatchClickForItem(view, id);
		} else if (parent == gvEmojis) {
			clickEmoji(id);
		}
	}

	/**
	 * Rows whose holder refuses clicks are skipped; then only commodity rows and rows held by a
	 * ChatImageViewHolder go on, and the holder's handleClick can still stop it.
	 */
	private void dispatchClickForItem(View view, long id) {
		Object tag = view.getTag();
		if (tag != null && tag instanceof ChatViewHolder
				&& ((ChatViewHolder) tag).canClick()) {
		} else {
			return;
		}

		ChatMessage message = mChatAdapter.getMessage((int) id);
		if (tag != null
				&& tag instanceof ChatViewHolder
				&& ((message instanceof CommodityItem) || ((tag instanceof ChatImageViewHolder) && ((message
						.msgState & 4) != 8)))) {
			ChatViewHolder holder = (ChatViewHolder) tag;
			if (!holder.handleClick(view, lvConversation.getRealPosition()))
				return;

			// Bit 4 opens the image preview, bit 0x10 plays the clip, and a commodity card sends
			// its URL as text.
			if ((message.msgState & 4) == 4) {
				previewPhoto(message);
			} else if ((message.msgState & 0x10) == 16) {
				clickRecordFile(message, (ChatRecordViewHolder) holder);
			} else if (message instanceof CommodityItem) {
				if (currentStatusIsOnline) {
					sendTextMessage(((CommodityItem) message).url);
				} else {
					Toast.makeText(
							getActivity(),
							mResIDLoader.getResStringID("udesk_agent_offline_no_send"),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * The last grid cell is delete; any other cell inserts its code at the cursor and puts the
	 * cursor just after it.
	 */
	private void clickEmoji(long index) {
		Context context = getActivity();
		if (context == null)
			return;
		if (index == mEmojiAdapter.getCount() - 1) {
			String input = etMessage.getText().toString();

			int cursorIndex = Selection.getSelectionEnd(etMessage.getText());
			String subString = input.substring(0, cursorIndex);
			// Delete does nothing when the cursor is at the start of the input.
			if (subString.length() > 0) {
				String newString = deleteLastEmotion(subString);
				if (newString.length() > 0) {
					refreshInputEmjio(context,
							newString + input.substring(cursorIndex));
				} else {
					refreshInputEmjio(context,
							"" + input.substring(cursorIndex));
				}
				Editable textable = etMessage.getText();
				if (textable instanceof Spannable) {
					Spannable spanText = (Spannable) textable;
					// The whole text was replaced, so the cursor is put back at the end of the
					// shortened part.
					Selection.setSelection(spanText, newString.length());
				}
			}
		} else {
			CharSequence input = etMessage.getText();
			int cursorIndex = Selection.getSelectionEnd(input);
			refreshInputEmjio(context, input.toString().substring(0,
					cursorIndex)
					+ mEmojiAdapter.getEmojiCode((int) index)
					+ input.toString().substring(cursorIndex));
			Editable textable = etMessage.getText();
			if (textable instanceof Spannable) {
				Spannable spanText = (Spannable) textable;
				Selection.setSelection(spanText, cursorIndex
						+ mEmojiAdapter.getEmojiCode((int) index)
								.length());
			}
		}
	}

	/**
	 * Replaces the whole input with a copy whose emoji codes are drawn as pictures sized to the
	 * text.
	 */
	private void refreshInputEmjio(Context context, String newString) {
		etMessage.setText(EmojiAdapter
				.parseEmoji(context, newString,
						(int) etMessage.getTextSize()));
	}

	/**
	 * Removes a whole emoji code when the text ends in one, else one character: for "ok" it
	 * returns "o", and for "a[emoji" it returns "a[emoj", since that tail is not a known code.
	 */
	private String deleteLastEmotion(String subString) {
		if (TextUtils.isEmpty(subString))
			return "";
		List<String> emojiCodes = new ArrayList<String>();
		for (int i = 0, length = mEmojiAdapter.getCount(); i < length; i++) {
			if (mEmojiAdapter.getEmojiCode(i) != null)
				emojiCodes.add(mEmojiAdapter
						.getEmojiCode(i));
		}
		// Only the last "[emoji" is checked, and it counts only if the text from it to the end
		// matches one of the adapter's codes exactly.
		int startIndex = subString.lastIndexOf("[emoji");
		String lastString = "";
		if (startIndex > -1) {
			lastString = subString.substring(startIndex);
			if (emojiCodes.contains(lastString))
				lastString = subString.substring(0, startIndex);
			else {
				lastString = subString.substring(0, subString.length() - 1);
			}
		} else {
			lastString = subString.substring(0, subString.length() - 1);
		}
		return lastString;
	}

	/**
	 * The player and its callback are made once and reused; the callback starts and stops the row
	 * animation when a clip starts and ends.
	 */
	private void clickRecordFile(ChatMessage msg, ChatRecordViewHolder holder) {
		if (mRecordFilePlay == null) {
			mRecordFilePlay = new ChatRecordPlayer(mChatAdapter);
		}
		if (mPlayCallback == null) {
			mPlayCallback = new PlayCallback() {

				@Override
				public void startPlayVoice(ChatMessage msg) {
					startOrStopPlayState(msg, true);
				}

				@Override
				public void playerPrepared(ChatMessage msg) {
				}

				@Override
				public void onCompletionPlayVoice(ChatMessage msg) {
					startOrStopPlayState(msg, false);
				}

			};
		}
		mRecordFilePlay.play(msg, mPlayCallback);

	}

	/**
	 * Every visible voice row's animation is stopped, then the row whose holder holds this same
	 * message object starts again when playing; a null message changes nothing.
	 */
	public static void startOrStopPlayState(ChatMessage msg, boolean isPlayer) {
		if (msg != null) {
			int counts = lvConversation.getChildCount();
			for (int i = 0; i < counts; i++) {
				View child = lvConversation.getChildAt(i);
				if (child == null || child.getTag() == null
						|| !(child.getTag() instanceof ChatRecordViewHolder))
					continue;
				ChatRecordViewHolder holder = (ChatRecordViewHolder) child
						.getTag();
				ChatMessage saveMsg = holder.message;
				holder.stopPlayAnim();
				if (saveMsg == msg) {
					if (isPlayer) {
						holder.startPlayAnim();
					} else {
						holder.stopPlayAnim();
					}
				}
			}
		}
	}

	/**
	 * A recycled row stops playback only when the playing path matches its message's local path or
	 * URL, ignoring case.
	 */
	final void checkRecoredView(View v) {
		Object tag = v.getTag();
		if (tag == null || !(tag instanceof ChatRecordViewHolder))
			return;
		ChatRecordViewHolder holder = (ChatRecordViewHolder) tag;
		if (mRecordFilePlay == null)
			return;
		String playPath = mRecordFilePlay.getPlayingPath();
		if (playPath == null)
			return;
		if (playPath.equalsIgnoreCase(holder.message
				.filePath)
				|| playPath.equalsIgnoreCase(holder.message
						.content)) {
			mRecordFilePlay.stop();
		}
	}

	/**
	 * Shows a retry prompt over the whole window; only confirming resends.
	 */
	final void confirmRetry(ChatMessage msg) {
		final Activity parentActivity = getActivity();
		if (parentActivity == null) {
			return;
		}
		UdeskConfirmPopWindow confirmpopwindow = new UdeskConfirmPopWindow(
				parentActivity);
		confirmpopwindow.show(parentActivity,
				parentActivity.getWindow().getDecorView(),
				getString(mResIDLoader.getResStringID("udesk_retry")),
				getString(mResIDLoader.getResStringID("udesk_cancel")),
				getString(mResIDLoader.getResStringID("udesk_msg_retry")),
				new UdeskConfirmPopWindow.UdeskConfirmPopWindowListener() {
					@Override
					public void onReturn() {
					}

					@Override
					public void onConfirm() {
						startRetry(msg);
					}
				});
	}

	final void startRetry(ChatMessage msg) {
		// State 2 goes to the message, its visible row and a fresh sending record, so the
		// one-minute timeout counts from this retry.
		msg.sendState = 2;
		changeImState(msg.sendId, 2);
		MessageDbManager.getInstance().addSendingRecord(msg.sendId, 2,
				System.currentTimeMillis());
		if (xmppThread != null) {
			// Text is resent as is; images re-upload the "_upload.jpg" copy derived from the
			// thumbnail path and voice re-uploads its file, each on a new thread.
			if ((msg.msgState & 2) == 2) {
				xmppThread.sendMessage(msg.msgState, msg.content,
						msg.sendId, false, 0);
			} else if ((msg.msgState & 4) == 4) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						upLoadImageFile(getOriginalImgpath(msg.filePath), msg);
					}
				}).start();
			} else if ((msg.msgState & 0x10) == 16) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						upLoadVoiceFile(msg.filePath, msg);
					}
				}).start();
			}
		}
		// Without a connection nothing is resent, but the started timer will mark the message
		// failed once its record is a minute old.
		if (mRetrySendingTask == null)
			startTimeTask();
	}

	/**
	 * A one-item menu: any choice copies the message text.
	 */
	private void handleText(final ChatMessage msg, View view) {
		Activity activity = getActivity();
		if (activity == null)
			return;
		String strings[] = new String[1];
		strings[0] = getString(mResIDLoader.getResStringID("udesk_copy"));
		final UdeskPopContextMenuWindow dialog = new UdeskPopContextMenuWindow(
				activity);
		dialog.show(activity, view, strings,
				new UdeskPopContextMenuWindow.OnPopMenuClick() {

					@Override
					public void onClick(int which) {
						doCopy(msg.content);
					}
				});

	}

	@SuppressLint("NewApi")
	final void doCopy(String content) {
		Activity activity = getActivity();
		if (activity == null)
			return;
		// Above API level 11 the content ClipboardManager is used; level 11 and below take the
		// older text clipboard.
		if (Build.VERSION.SDK_INT > 11) {
			ClipboardManager clipboard = (ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(null, content);
			clipboard.setPrimaryClip(clip);

		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(content);

		}
	}

	private void previewPhoto(ChatMessage message) {
		if (TextUtils.isEmpty(message.filePath))
			return;
		// Bit 1 marks a picture sent from here, whose full copy is "_upload"; received pictures
		// use "_download", as "x_thumbnail.jpg" becomes "x_upload.jpg" or "x_download.jpg".
		final String filename = (message.msgState & 1) == 1 ? message
				.filePath.replace("_thumbnail", "_upload")
				: message.filePath.replace("_thumbnail",
						"_download");
		if (UdeskConstants.isDebugMode) {
			Log.w(TAG, filename);
		}
		File file = new File(filename);
		// When the full copy is missing the tap does nothing.
		if (!file.exists()) {
			return;
		}
		// The zoom view is hosted by UdeskBaseActivity and gets the file uri as "image_path" in
		// "tag_data".
		Intent intent = new Intent(getActivity(), UdeskBaseActivity.class);
		intent.putExtra("tag_fragment_name",
				UdeskZoomImageViewFragment.class.getName());
		Bundle data = new Bundle();
		data.putParcelable("image_path", Uri.fromFile(file));
		intent.putExtra("tag_data", data);
		startActivity(intent);
	}

	final void confirmToForm() {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		// Any earlier prompt is closed, so at most one offline prompt is shown.
		if (confirmWindow != null) {
			confirmWindow.cancle();
			confirmWindow = null;
		}
		confirmWindow = new UdeskConfirmPopWindow(activity);
		confirmWindow
				.show(activity,
						activity.getWindow().getDecorView(),
						getString(mResIDLoader.getResStringID("udesk_ok")),
						getString(mResIDLoader.getResStringID("udesk_cancel")),
						getString(mResIDLoader.getResStringID("udesk_msg_offline_to_form")),
						new UdeskConfirmPopWindow.UdeskConfirmPopWindowListener() {
							@Override
							public void onReturn() {
							}

							@Override
							public void onConfirm() {
								goToForm(activity);
							}
						});
	}

	/**
	 * Opens UdeskMainActivity hosting the form fragment.
	 */
	final void goToForm(Activity activity) {
		Intent intent = new Intent(activity, UdeskMainActivity.class);
		intent.putExtra("tag_fragment_name",
				UdeskFormFragment.class.getName());
		startActivity(intent);
	}

	final void loadHistoryRecords(final int load) {
		// The normal mode stops the list jumping to the bottom while older rows are added above;
		// sending switches nothing back.
		lvConversation.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		// offset 0 means the oldest page is already shown, so only a toast and the end of refresh
		// follow.
		if (offset == 0) {
			Toast.makeText(getActivity(),
					mResIDLoader.getResStringID("udesk_no_more_history"),
					Toast.LENGTH_SHORT).show();
			lvConversation.onRefreshComplete();
			lvConversation.setSelection(0);
		} else {
			// Pages are 20 rows back from the newest: with 45 stored, offset goes 25, then 5, then
			// -15 clamped to 0, and the next pull shows the toast.
			if (offset == -1) {
				offset = historyCount - 20;
			} else {
				offset = offset - 20;
			}
			offset = offset >= 0 ? offset : 0;
			// A page read still queued is dropped so only the newest offset is read.
			noUiHandler.removeMessages(3);
			Message message = noUiHandler.obtainMessage(3);
			message.arg1 = load;
			noUiHandler.sendMessage(message);
		}
		// The refresh ends after one second even if the page has not arrived.
		mUiHandler.removeMessages(10001);
		mUiHandler.sendEmptyMessageDelayed(10001, 1000);

	}

	/**
	 * The page goes to the adapter and the selection moves to the index equal to the page size.
	 */
	final void setDataResult(ArrayList<ChatMessage> historys) {

		mChatAdapter.addHistory(historys);
		lvConversation.onRefreshComplete();
		lvConversation.setSelection(historys.size());
	}

	/**
	 * Runs on the UI thread: stamps the time, gives an id when none is set, queues the store on
	 * the worker and returns the id used for the sending record.
	 */
	final String insertMessageInNoUi(ChatMessage message) {
		message.createdAt = MessageDbManager.currentTime();
		if (TextUtils.isEmpty(message.sendId)) {
			message.sendId = String.valueOf(IdUtils.nextId());
		}
		noUiHandler.sendMessage(noUiHandler.obtainMessage(6, message));
		return message.sendId;
	}

	void sendTextMessage(String text) {
		// 评估session 时间
		showNewTime();
		ChatMessage message = new ChatMessage();
		// 3 is text (bit 2) sent from here (bit 1); sendState 0 until a receipt.
		message.msgState = 3;
		message.content = text;
		message.sendState = 0;

		String id = insertMessageInNoUi(message);
		mChatAdapter.addMessage(message);
		lvConversation.smoothScrollToPosition(mChatAdapter.getCount());
		// Without a connection the message is stored and shown but gets no sending record, so the
		// timer never marks it failed.
		if (xmppThread != null) {
			xmppThread
					.sendMessage(message.msgState, message.content, id,
							false, 0);
			MessageDbManager.getInstance().addSendingRecord(id, 0,
					System.currentTimeMillis());
			changeImState(id, 0);
			if (mRetrySendingTask == null)
				startTimeTask();
		}
	}

	/**
	 * Runs on the worker through message 5.
	 */
	final void closeConnection() {
		if (xmppThread != null) {
			xmppThread.close();
			xmppThread = null;
		}
	}

	final void showNewTime() {
		// A divider is added when five minutes or more passed since the last message handled here:
		// one 4 minutes after adds none, one 6 minutes after adds one.
		if (System.currentTimeMillis() - lastSessionTime >= SESSION_TIME_STAMP) {
			lastSessionTime = System.currentTimeMillis();
			ChatMessage divider = new ChatMessage();
			divider.msgState = 8;
			divider.timestamp = lastSessionTime;
			divider.sendState = -1;
			insertMessageInNoUi(divider);
			mChatAdapter.addMessage(divider);
		} else {
			// The time is refreshed on every call, so the gap is measured from the last message,
			// not from the last divider.
			lastSessionTime = System.currentTimeMillis();
		}
	}

	final void addDownloadTask(String task) {
		// The same task string is queued only once, but it is still offered to startDownloadTask.
		if (!downloadStack.contains(task)) {
			downloadStack.add(task);
		}
		startDownloadTask(task);
	}

	/**
	 * Called when a download reports back; the head it removes is the one that just finished.
	 */
	final void startNextDownload() {
		downloadTask = null;
		if (downloadStack.size() > 0) {
			downloadStack.remove(0);
		}
		if (downloadStack.size() > 0) {
			startDownloadTask(((String) downloadStack.firstElement()));
		}
	}

	/**
	 * Only one download runs at a time; others wait in downloadStack until startNextDownload
	 * reaches them.
	 */
	private void startDownloadTask(String task) {
		if (downloadTask == null) {
			downloadTask = new DownloadTask(getActivity(), task, mUiHandler);
			downloadTask.execute();
		}
	}

	private void selectPhoto() {
		Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
		intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
		intentFromGallery.setType("image/*");
		startActivityForResult(intentFromGallery,
				SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	private void takePhoto() {
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The uri is kept in photoUri for the case where the camera returns no thumbnail.
		photoUri = FileUtils.createPhotoUri();
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intentFromCapture,
				CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera sends its thumbnail bitmap when the result has one, else the photo file at
		// photoUri.
		if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				if (data != null && data.hasExtra("data")) {
					// A thumbnail bitmap in the "data" extra is sent when present; else the photo
					// at the output uri.
					if (data.hasExtra("data")) {
						Bitmap thumbnail = (Bitmap) data.getParcelableExtra("data");
						if (UdeskConstants.isDebugMode) {
							Log.e(TAG, "data != null");
						}
						if (thumbnail != null) {
							sendBitmapMessage(thumbnail);
						}
					}
				} else {
					if (UdeskConstants.isDebugMode) {
						Log.e(TAG, "data == null");
					}
					sendBitmapMessage(photoUri.getPath());
				}
			}
		} else if (SELECT_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
			if (resultCode == Activity.RESULT_OK && null != data) {
				Uri selectedImage = data.getData();
				if (UdeskConstants.isDebugMode) {
					Log.e(TAG, "uri=" + selectedImage);
				}
				// A gallery uri is decoded in full; a result without a uri may still carry a
				// bitmap in its "data" extra.
				if (selectedImage != null) {
					ContentResolver cr = getActivity()
							.getContentResolver();
					try {
						sendBitmapMessage(BitmapFactory.decodeStream(cr.openInputStream(selectedImage)));
					} catch (FileNotFoundException e) {
						Log.e("Exception", e.getMessage(), e);
					}
				} else {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap bit = (Bitmap) bundle.getParcelable("data");
						if (bit != null)
							sendBitmapMessage(bit);
					}
				}
			}
		}
	}

	private void sendBitmapMessage(Bitmap btm) {
		if (btm != null) {
			if (UdeskConstants.isDebugMode) {
				Log.e(TAG, "sendBitmapMessage:h=" + btm.getHeight() + " w="
						+ btm.getWidth());
			}
			scaleBitmap(getActivity(), null, btm);
		}
	}

	private void sendBitmapMessage(String potoPath) {
		if (UdeskConstants.isDebugMode) {
			Log.w(TAG, "sendBitmapMessage : potoPath=" + potoPath);
		}
		scaleBitmap(getActivity(), potoPath, null);
	}

	/**
	 * A non-empty path is decoded by the task itself; otherwise the bitmap is scaled as given.
	 */
	private void scaleBitmap(Context context, String potoPath, Bitmap btm) {
		if (!TextUtils.isEmpty(potoPath)) {
			new ScaleBitmapTask(context).execute(potoPath);
		} else {
			new ScaleBitmapTask(context).execute(btm);
		}
	}

	/**
	 * Runs on a plain thread; the handler maps the upload key to the message so each completion
	 * finds its own message, and a second upload with the same key replaces the first mapping.
	 */
	final void upLoadImageFile(String imagePath, ChatMessage message) {
		UploadManager upLoadManager = new UploadManager();
		if (mMyUpCompletionImgHandler == null) {
			mMyUpCompletionImgHandler = new MyUpCompletionImgHandler();
		}

		String key = FileUtils.getUploadKey(new File(imagePath));

		Log.w(TAG, "UpCompletion : key=" + key);
		mMyUpCompletionImgHandler.setTarget(key, message);
		upLoadManager.put(imagePath, key,
				UdeskCustomerInfo
						.getInstance()
						.getUploadToken(),
				mMyUpCompletionImgHandler, new UploadOptions(null, null, false,
						mUpProgressHandler, null));
	}

	/**
	 * Progress is only logged; rows show no upload progress.
	 */
	private UpProgressHandler mUpProgressHandler = new UpProgressHandler() {

		@Override
		public void progress(String key, double percent) {
			Log.w(TAG, "mUpProgressHandler" + key + ": " + percent);
		}

	};

	/**
	 * Derives the full upload copy from a thumbnail path, as "/c/x_thumbnail.jpg" gives
	 * "/c/x_upload.jpg"; an empty path gives "".
	 */
	final String getOriginalImgpath(String imagePath) {
		return !TextUtils.isEmpty(imagePath) ? imagePath.split("_thumbnail")[0]
				+ "_upload.jpg"
				: "";
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == etMessage && event.getAction() == MotionEvent.ACTION_DOWN) {
			checkEmojisPanel();
		}
		// false lets the input still take the touch and place its cursor.
		return false;
	}

	/**
	 * Opens the recording popup, records to a new file path and sends mic levels to the popup.
	 */
	private void recordStart() {
		mVoicePopWindow = new UdeskPopVoiceWindow(getActivity(), this);
		mVoicePopWindow.show(getActivity(), getView());
		mVoiceRecord = new VoiceRecorder();
		mRecordTmpFile = FileUtils.createRecordFilePath();
		mVoiceRecord.prepare(mRecordTmpFile,
				new VoiceRecordManager.UpdateMicListener() {
					@Override
					public void update(int level) {
						updateRecordStatus(level);
					}
				});
		mVoiceRecord.start();

	}

	private void recordStop() {
		doRecordStop(false);

	}

	final void updateRecordStatus(int level) {
		if (mVoicePopWindow != null)
			mVoicePopWindow.updateRecordStatus(level);
	}

	private void doRecordStop(boolean isCanceled) {
		if (mVoiceRecord != null) {
			if (isCanceled) {
				mVoiceRecord.cancel();
				if (mVoicePopWindow != null)
					mVoicePopWindow.dismiss();
			} else {
				// Under a second is too short to send: the popup shows so and closes itself.
				long time = mVoiceRecord.stop();
				// The recorder's stop returns milliseconds; the sent duration is whole seconds, so
				// 2999 ms gives 2.
				if (time < 1000) {
					if (mVoicePopWindow != null)
						mVoicePopWindow.showTooShortHint();
				} else {
					if (mVoicePopWindow != null)
						mVoicePopWindow.dismiss();
					uploadAndSendRecordAudio(mRecordTmpFile, (int) (time / 1000));
				}
			}

			mVoiceRecord = null;
		}
		// The finger-tracking listener set in onLongClick is removed whatever the outcome.
		recordBackground.setOnTouchListener(null);

	}

	private void recordCancel() {
		doRecordStop(true);
	}

	final void uploadAndSendRecordAudio(String recordPath, int time) {

		ChatMessage message = new ChatMessage();
		// 17 is voice (bit 0x10) sent from here (bit 1).
		message.msgState = 17;
		message.filePath = recordPath;
		message.duration = time;
		String id = insertMessageInNoUi(message);
		mChatAdapter.addMessage(message);
		lvConversation.smoothScrollToPosition(mChatAdapter.getCount());
		// The sending record is added before the upload, so a failed or stalled upload ends as
		// failed after a minute.
		MessageDbManager.getInstance().addSendingRecord(id, 0,
				System.currentTimeMillis());
		// Uploads mRecordTmpFile, which in doRecordStop's call is the same path as recordPath.
		upLoadVoiceFile(mRecordTmpFile, message);
	}

	/**
	 * Same as the image upload, with its own handler map.
	 */
	final void upLoadVoiceFile(String recoredPath, ChatMessage message) {
		UploadManager upLoadManager = new UploadManager();
		if (mMyUpCompletionAudioHandler == null) {
			mMyUpCompletionAudioHandler = new MyUpCompletionAudioHandler();
		}
		String key = FileUtils
				.getUploadKey(new File(recoredPath));
		mMyUpCompletionAudioHandler.setTarget(key, message);
		upLoadManager.put(recoredPath, key,
				UdeskCustomerInfo
						.getInstance()
						.getUploadToken(),
				mMyUpCompletionAudioHandler, new UploadOptions(null, null, false,
						mUpProgressHandler, null));

	}

	@Override
	public void readyToCancelRecord() {
		if (mVoicePopWindow != null)
			mVoicePopWindow.readyToCancelRecord();

	}

	/**
	 * Reaching the time limit ends and sends the clip as a release does.
	 */
	@Override
	public void onTimeOver() {
		recordStop();

	}

	/**
	 * Called by the popup when the finger leaves to cancel: the clip is discarded.
	 */
	@Override
	public void doCancelRecord() {
		recordCancel();

	}

	@Override
	public void readyToContinue() {
		if (mVoicePopWindow != null)
			mVoicePopWindow.readyToContinue();
	}

	@Override
	public void endRecord() {
		recordStop();
	}

	@Override
	public boolean onLongClick(View v) {
		boolean handled = false;
		if (v == recordBackground) {
			// Recording needs the SD card; without it only a toast shows.
			if (!SdCardUtils.isSdCardAvailable()) {
				Toast.makeText(getActivity(),
						mResIDLoader.getResStringID("udesk_label_no_sd"),
						Toast.LENGTH_LONG).show();
			} else {
				// A playing clip is stopped and its animation cleared before recording starts.
				if (mRecordFilePlay != null) {
					startOrStopPlayState(mRecordFilePlay.getPlayingMessage(), false);
					recycleVoiceRes();
				}
				// The touch listener follows the finger until doRecordStop removes it; returning
				// true keeps the long press from going further.
				recordBackground.setOnTouchListener(new RecordTouchListener(this));
				recordStart();
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * 根据商品信息来生成要发送的消息
	 */
	public void sendCommodityMessage() {
		if (!hasSendCommodity) {
			// The flag is set even when nothing is sent, so a card missing at the first connection
			// is never sent later.
			hasSendCommodity = true;
			if (xmppThread != null && mCommodityitem != null) {
				xmppThread.sendMessage(0,
						buildCommodityMessage(mCommodityitem),
						String.valueOf(IdUtils.nextId()), true, 0);
			}
		}
	}

	/**
	 * Builds {"type":"product","data":{"url","image","title","product_params":{"detail"}}};
	 * org.json drops keys whose value is null.
	 */
	public String buildCommodityMessage(CommodityItem item) {
		JSONObject sendObject = new JSONObject();
		JSONObject productItem = new JSONObject();
		JSONObject productParams = new JSONObject();
		try {
			productParams.put("detail", item.subtitle);
			productItem.put("url", item.url);
			productItem.put("image", item.thumbnailUrl);
			productItem.put("title", item.title);
			productItem.put("product_params", productParams);
			sendObject.put("type", "product");
			sendObject.put("data", productItem);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sendObject.toString();
	}

	/**
	 * The first retry check runs 5 s after scheduling and then every 5 s; any earlier task is
	 * cancelled so only one runs.
	 */
	final void startTimeTask() {
		if (timer == null) {
			timer = new Timer();
		}
		cancelTimeTask();
		mRetrySendingTask = new RetrySendingTask();
		timer.schedule(mRetrySendingTask, 5 * 1000, 5 * 1000);
	}

	/**
	 * Cancelled tasks are purged from the timer, which itself stays alive for the next schedule.
	 */
	final void cancelTimeTask() {
		if (mRetrySendingTask != null) {
			mRetrySendingTask.cancel();
			if (timer != null)
				timer.purge();
			mRetrySendingTask = null;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Object tag = view.getTag();
		if (tag != null && tag instanceof ChatViewHolder) {
			ChatMessage message = mChatAdapter.getMessage((int) id);
			// Only text messages (bit 2) get the copy menu; false lets the list handle the long
			// press too.
			if ((message.msgState & 2) == 2) {
				View contentView = mChatAdapter.getContentView(view);
				handleText(message, contentView);
			}
		}

		return false;
	}

	final void checkDeviceHasUpload() {
		NetworkUtils.uploadDeviceInfo(getActivity());
	}

	/**
	 * The id is stored before the sign-in call so later requests read it.
	 */
	final void userLogin(String customerId) {
		UdeskCustomerInfo
				.getInstance()
				.setCustomerId(new String(customerId));
		UdeskCustomerInfo.getInstance().login(
				getActivity(), customerId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Event bus bindings start once the activity exists; agentJsonEvent is bound per request
		// in requestAgent instead.
		bindEvent();
	}

	private void bindEvent() {
		UdeskEventBus.getInstance().imJsonEvent
				.bind(UdeskIMFragment.this,
						"OnIMJsonEnd");
		UdeskEventBus.getInstance().customersJsonEvent
				.bind(UdeskIMFragment.this,
						"OncustomersJsonEnd");
		UdeskEventBus.getInstance().commodityImgEvent
				.bind(UdeskIMFragment.this,
						"OnDownLoadCommityImg");
		UdeskEventBus.getInstance().audioDurationEvent
				.bind(UdeskIMFragment.this,
						"updateAudioMsgDuration");
	}

	/**
	 * Each result starts a new thread for requestAgent; the status value is not read.
	 */
	public void OnIMJsonEnd(Integer status) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				requestAgent();
			}
		}).start();

		checkDeviceHasUpload();
	}

	public void OnAgentJson(Integer code, String response) {
		// Unbound first, so one request gets one reply.
		UdeskEventBus.getInstance().agentJsonEvent
				.unbind(UdeskIMFragment.this);
		// 1 shows the connecting toast after a second; 2000 assigns, 2001 queues and 2002 means no
		// agent, each handed to mUiHandler; any other code is ignored.
		switch (code) {
			case 1 : {
				mUiHandler.sendEmptyMessageDelayed(10018, 1000);
				break;
			}
			case 2000 : {
				Message msg = mUiHandler
						.obtainMessage(-1);
				msg.obj = response;
				mUiHandler.sendMessage(msg);
				break;
			}
			case 2001 : {
				Message msg = mUiHandler
						.obtainMessage(10012);
				msg.obj = response;
				mUiHandler.sendMessage(msg);
				break;
			}
			case 2002 : {
				Message msg = mUiHandler
						.obtainMessage(10010);
				msg.obj = response;
				mUiHandler.sendMessage(msg);
				break;
			}
			default :
				break;
		}
	}

	/**
	 * Hands the clip's id and new length in seconds to the UI thread as 10021.
	 */
	public void updateAudioMsgDuration(Integer seconds, ChatMessage msg) {
		Message message = Message.obtain();
		message.what = 10021;
		message.obj = msg.sendId;
		message.arg1 = seconds;

		if (mUiHandler != null) {
			mUiHandler.sendMessage(message);
		}
	}

	/**
	 * Returns quietly once the views are gone; otherwise updates the first visible row that shows
	 * the clip.
	 */
	final void changeVoiceDuration(String msgId, int duration) {
		if (lvConversation == null || mChatAdapter == null) {
			return;
		}
		UDPullGetMoreListView listView = lvConversation;
		int counts = listView.getChildCount();
		for (int i = counts - 1; i >= 0; i--) {
			View view = listView.getChildAt(i);
			if (view == null)
				continue;
			if (mChatAdapter.updateDuration(view, msgId, duration))
				break;
		}
	}

	/**
	 * An empty id from customer creation leads to no sign-in.
	 */
	public void OncustomersJsonEnd(String customerId) {
		if (!TextUtils.isEmpty(customerId)) {
			userLogin(customerId);
			return;
		}

	}

	/**
	 * Redraws the rows on the UI thread when the list has any; the success flag is not read.
	 */
	public void OnDownLoadCommityImg(Boolean isDownloadSuccess) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (lvConversation.getCount() > 0) {
					mChatAdapter.notifyDataSetChanged();
				}
			}

		});
	}

	/**
	 * Work kept off the UI thread: 1 opens the conversation (stored history, commodity card, then
	 * the customer's sign-in), 3 reads a history page, 5 closes the connection, 6 stores a
	 * message (obj).
	 */
	class NoUiHandler extends Handler {
		// The history page read next ends where the last one began.
		private int pageEnd = -1;

		NoUiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1 : {
					// A detached fragment skips the whole start.
					Activity activity = getActivity();
					if (activity == null)
						break;
					// The store opens on the worker, and the count is read before the first page
					// is asked for.
					MessageDbManager.getInstance().init(activity);
					historyCount = MessageDbManager.getInstance().getMessageCount();
					// The first load is posted to the UI thread and skipped when the views are
					// already gone.
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mChatAdapter != null)
								loadHistoryRecords(1);
						}
					});
					if (mArgs != null && mArgs.getCommodityBundle() != null) {
						final CommodityItem item = createUdeskCommodityItem(mArgs.getCommodityBundle());
						mCommodityitem = item;
						mUiHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mChatAdapter != null)
									mChatAdapter.addMessage(item);
							}
						});
					}
					// The sign-in waits on the network, so it has its own thread and history pages
					// and stored messages do not wait for it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String customerId = UdeskCustomerInfo.getInstance().getCustomerId();
							if (TextUtils.isEmpty(customerId)) {
								tryCustomerId();
							} else {
								userLogin(customerId);
							}
						}
					}).start();
					break;
				}
				case 3 : {
					// The first read ends at the count; each later read ends where the one before
					// began.
					if (pageEnd == -1)
						pageEnd = historyCount;
					int start = offset;
					// With 45 stored and offset 25 this reads 25 rows on, 20 long; the next reads
					// from 5 for 20, then from 0 for 5.
					ArrayList<ChatMessage> page = MessageDbManager.getInstance().getMessages(start, pageEnd - start);
					pageEnd = start;
					mUiHandler.sendMessage(mUiHandler.obtainMessage(10002, msg.arg1, 0, page));
					break;
				}
				case 5 :
					closeConnection();
					break;
				case 6 :
					// Stores the message on this thread, in the order insertMessageInNoUi queued
					// it.
					MessageDbManager.getInstance().insertMessage((ChatMessage) msg.obj);
					break;
				default :
					break;
			}
		}
	}

	/**
	 * The send button's states; the current one is the tag of udesk_bottom_right_panel.
	 */
	abstract class SendViewState {
		private SendViewState nextState;

		void setNext(SendViewState state) {
			nextState = state;
		}

		/**
		 * EditingState is never given a next, so its next is null.
		 */
		SendViewState next() {
			return nextState;
		}

		abstract void apply();
	}

	// Empty input: the record/keyboard button instead of send
	class TextReadyState extends SendViewState {
		@Override
		void apply() {
			// The record button keeps whatever image it had before.
			tvSend.setVisibility(View.GONE);
			ivRecoreKeyboard.setVisibility(View.VISIBLE);
		}
	}

	// Voice input: the hold-to-talk view and the keyboard button
	class RecordViewInputState extends SendViewState {
		@Override
		void apply() {
			tvSend.setVisibility(View.GONE);
			ivRecoreKeyboard.setImageResource(mResIDLoader.getResDrawableID("udesk_btn_keyboard"));
			ivRecoreKeyboard.setVisibility(View.VISIBLE);
			recordBackground.setVisibility(View.VISIBLE);
		}
	}

	// Text typed: the send button
	class EditingState extends SendViewState {
		@Override
		void apply() {
			tvSend.setText(mResIDLoader.getResStringID("udesk_send_message"));
			tvSend.setVisibility(View.VISIBLE);
			ivRecoreKeyboard.setVisibility(View.GONE);
		}
	}

	/**
	 * Downloads an agent's image or voice clip into the cache as "<name>_download<ext>"; an image
	 * also gets "<name>_thumbnail<ext>", which becomes the message's filePath (previewPhoto opens
	 * the download). Then tells the UI handler: 10003, obj {url, local path or null}.
	 */
	class DownloadTask implements Runnable {
		private final String mUrl;
		private final Handler mHandler;
		/**
		 * volatile so a cancel from the UI thread is seen by the download thread on its next read.
		 */
		private volatile boolean cancelled = false;

		DownloadTask(Context context, String url, Handler ui) {
			mUrl = url;
			mHandler = ui;
		}

		void execute() {
			new Thread(this, "udesk-download").start();
		}

		void cancelTask() {
			cancelled = true;
		}

		@Override
		public void run() {
			String filePath = null;
			try {
				// The file name is the URL's last path segment, or a new id when it has none;
				// "clip.amr" gives "clip_download.amr".
				String name = Uri.parse(mUrl).getLastPathSegment();
				if (TextUtils.isEmpty(name))
					name = String.valueOf(IdUtils.nextId());
				int dot = name.lastIndexOf('.');
				String extension = dot > 0 ? name.substring(dot) : "";
				name = dot > 0 ? name.substring(0, dot) : name;
				File download = new File(FileUtils.getCacheDir(), name + "_download" + extension);
				HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
				try {
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(download);
					byte[] buffer = new byte[8192];
					int n;
					// The cancel flag is checked before each read of up to 8 KB.
					while (!cancelled && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
				} finally {
					conn.disconnect();
				}
				// A cancelled download returns without reporting, so the queue does not advance.
				if (cancelled)
					return;
				filePath = download.getAbsolutePath();
				// A file that decodes as a picture is an image: its thumbnail is shown in the row.
				Bitmap bitmap = scaleBitmap(BitmapFactory.decodeFile(filePath), 240);
				if (bitmap != null) {
					File thumbnail = new File(FileUtils.getCacheDir(), name + "_thumbnail" + extension);
					OutputStream out = new FileOutputStream(thumbnail);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.close();
					filePath = thumbnail.getAbsolutePath();
				}
				// The stored message with this URL gets the new local path.
				MessageDbManager.getInstance().updateFilePath(mUrl, filePath);
			} catch (Exception e) {
				Log.e(TAG, "download " + mUrl, e);
				filePath = null;
			}
			// Any error reports a null path, which advances the queue and leaves rows unchanged.
			mHandler.sendMessage(mHandler.obtainMessage(10003, new String[] { mUrl, filePath }));
		}
	}

	/**
	 * The bitmap shrunk so that its longer side is at most size; null stays null.
	 */
	static Bitmap scaleBitmap(Bitmap bitmap, int size) {
		if (bitmap == null)
			return null;
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer <= size)
			return bitmap;
		// Both sides scale by size/longer with integer division: 1000x500 at 240 gives 240x120.
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * size / longer,
				bitmap.getHeight() * size / longer, true);
	}

	/**
	 * Every 5 s: a message whose sending record is older than SEND_TIME_OUT has failed.
	 */
	class RetrySendingTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread; every record older than a minute is handed to the UI
			// thread as failed (3).
			ArrayList<String> ids = MessageDbManager.getInstance().getSendingRecords(
					System.currentTimeMillis() - SEND_TIME_OUT);
			for (String id : ids) {
				mUiHandler.sendMessage(mUiHandler.obtainMessage(XmppThread.HANDLE_STATE, 3, 0, id));
			}
		}
	}

	/**
	 * An uploaded file's URL is sent to the agent; a failed upload fails the message.
	 */
	final void sendUploaded(String key, ResponseInfo info, ChatMessage message) {
		// Without a connection even a good upload ends as failed.
		if (info.isOK() && xmppThread != null) {
			// The message content becomes the file's URL, the upload domain plus the key.
			message.content = UdeskCustomerInfo.getInstance().getUploadDomain() + key;
			xmppThread.sendMessage(message.msgState, message.content,
					message.sendId, false, message.duration);
			// The timer is started on the UI thread and only while the views still exist.
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mChatAdapter != null && mRetrySendingTask == null)
						startTimeTask();
				}
			});
		} else {
			Log.w(TAG, "upload " + key + ": " + info);
			mUiHandler.sendMessage(mUiHandler.obtainMessage(XmppThread.HANDLE_STATE, 3, 0, message.sendId));
		}
	}

	class MyUpCompletionImgHandler implements UpCompletionHandler {
		/**
		 * The map is guarded because setTarget and complete may run on different threads.
		 */
		private final HashMap<String, ChatMessage> targets = new HashMap<String, ChatMessage>();

		synchronized void setTarget(String key, ChatMessage message) {
			targets.put(key, message);
		}

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			ChatMessage message;
			synchronized (this) {
				// Removing the entry makes a key fire once; a completion with an unknown key is
				// ignored.
				message = targets.remove(key);
			}
			if (message != null)
				sendUploaded(key, info, message);
		}
	}

	/**
	 * A separate subclass keeps voice uploads in their own map apart from images.
	 */
	class MyUpCompletionAudioHandler extends MyUpCompletionImgHandler {
	}

	/**
	 * Makes the copies of a picture (a path or a Bitmap) in the cache: "<name>_upload.jpg", at
	 * most 1024 px, which is uploaded, and "<name>_thumbnail.jpg", shown in the row. Then sends
	 * the picture as a message.
	 */
	class ScaleBitmapTask extends AsyncTask<Object, Void, String[]> {
		/**
		 * The context is not kept.
		 */
		ScaleBitmapTask(Context context) {
		}

		@Override
		protected String[] doInBackground(Object... params) {
			try {
				Bitmap bitmap;
				String name;
				if (params[0] instanceof String) {
					String path = (String) params[0];
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					options.inSampleSize = 1;
					// The sample size doubles while half the current size is still at least 1024:
					// a 4000x3000 photo decodes at 2, as 2000x1500, and the upload copy then
					// scales to 1024x768.
					while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= 1024) {
						options.inSampleSize *= 2;
					}
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(path, options);
					name = new File(path).getName();
					if (name.lastIndexOf('.') > 0)
						name = name.substring(0, name.lastIndexOf('.'));
				} else {
					bitmap = (Bitmap) params[0];
					// A bitmap has no file name, so a new id names its copies.
					name = "photo_" + IdUtils.nextId();
				}
				// A path that does not decode as a picture produces no message.
				if (bitmap == null)
					return null;
				File upload = new File(FileUtils.getCacheDir(), name + "_upload.jpg");
				OutputStream out = new FileOutputStream(upload);
				scaleBitmap(bitmap, 1024).compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();
				File thumbnail = new File(FileUtils.getCacheDir(), name + "_thumbnail.jpg");
				out = new FileOutputStream(thumbnail);
				scaleBitmap(bitmap, 240).compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();
				// The upload copy is first and the thumbnail second.
				return new String[] { upload.getAbsolutePath(), thumbnail.getAbsolutePath() };
			} catch (Exception e) {
				Log.e(TAG, "scale", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(final String[] paths) {
			// Nothing is sent once the views are gone.
			if (paths == null || mChatAdapter == null)
				return;
			final ChatMessage message = new ChatMessage();
			// Image with bit 1 set, as 17 is voice in uploadAndSendRecordAudio.
			message.msgState = 5;
			message.filePath = paths[1];
			message.sendState = 0;
			String id = insertMessageInNoUi(message);
			mChatAdapter.addMessage(message);
			lvConversation.smoothScrollToPosition(mChatAdapter.getCount());
			// The sending record is added before the upload, so the one-minute timeout also covers
			// a failed upload.
			MessageDbManager.getInstance().addSendingRecord(id, 0,
					System.currentTimeMillis());
			// The full copy is uploaded on a new thread; sendUploaded then sends its URL.
			new Thread(new Runnable() {
				@Override
				public void run() {
					upLoadImageFile(paths[0], message);
				}
			}).start();
		}
	}
}
