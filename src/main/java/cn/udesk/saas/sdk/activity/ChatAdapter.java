package cn.udesk.saas.sdk.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.udesk.event.UdeskEventBus;
import cn.udesk.saas.sdk.ResIdLoader;
import cn.udesk.saas.sdk.activity.adapter.EmojiAdapter;
import cn.udesk.saas.sdk.model.ChatMessage;
import cn.udesk.saas.sdk.model.CommodityItem;

/**
 * The conversation rows: time dividers, text, image and voice messages of the agent (left) and of
 * the customer (right, with the send state and the resend mark), and the commodity card. A row's
 * tag is its view holder, which the chat screen reads for clicks, send states and playback.
 */
public class ChatAdapter extends BaseAdapter {
	static final String TAG = ChatAdapter.class.getSimpleName();

	/**
	 * Type numbers index LAYOUTS and must stay in 0..getViewTypeCount()-1 for ListView's view
	 * recycling.
	 */
	private static final int TYPE_TIME = 0;
	private static final int TYPE_TEXT_LEFT = 1;
	private static final int TYPE_TEXT_RIGHT = 2;
	private static final int TYPE_IMAGE_LEFT = 3;
	private static final int TYPE_IMAGE_RIGHT = 4;
	private static final int TYPE_VOICE_LEFT = 5;
	private static final int TYPE_VOICE_RIGHT = 6;
	private static final int TYPE_COMMODITY = 7;
	// layout of each row type, by the type's number
	private static final String[] LAYOUTS = {"udesk_chat_time_item",
			"udesk_chat_msg_item_txt_l", "udesk_chat_msg_item_txt_r",
			"udesk_chat_msg_item_imgt_l", "udesk_chat_msg_item_imgt_r",
			"udesk_chat_msg_item_audiot_l", "udesk_chat_msg_item_audiot_r",
			"udesk_im_commodity_item"};

	private Context mContext;
	private ResIdLoader mResIdLoader;
	private DateFormat mTimeFormat;
	/**
	 * Display order: history is put in front, new messages at the end.
	 */
	private List<ChatMessage> list = new ArrayList<ChatMessage>();
	private OnResendListener mOnResendListener;
	/**
	 * Commodity thumbnails by URL. A URL is fetched once: it maps to null while it is fetched and
	 * after a failure.
	 */
	private Map<String, Bitmap> commodityThumbnails = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());

	public ChatAdapter(Context context) {
		mContext = context;
		mResIdLoader = ResIdLoader.getResIdLoaderInstance(context);
		// The pattern is the host's udesk_im_time_format string. The locale is fixed, whatever the
		// device's language.
		mTimeFormat = new SimpleDateFormat(context.getString(mResIdLoader
				.getResStringID("udesk_im_time_format")), Locale.CHINA);
	}

	public void setOnResendListener(OnResendListener listener) {
		mOnResendListener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	/**
	 * The id is the position: the chat screen reads messages back with getMessage((int) id).
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public ChatMessage getMessage(int position) {
		// Out of range gives null instead of throwing.
		if (position < 0 || position >= list.size()) {
			return null;
		}
		return list.get(position);
	}

	public void addMessage(ChatMessage message) {
		list.add(message);
		notifyDataSetChanged();
	}

	/**
	 * Older messages go before all the others.
	 */
	public void addHistory(ArrayList<ChatMessage> historys) {
		// The history keeps its own order, all of it before the current first message.
		list.addAll(0, historys);
		notifyDataSetChanged();
	}

	public void release() {
		list.clear();
		notifyDataSetChanged();
		mOnResendListener = null;
		commodityThumbnails.clear();
	}

	/**
	 * The view that shows the message itself in a row (the bubble), or null.
	 */
	public View getContentView(View row) {
		Object tag = row.getTag();
		if (tag instanceof ChatViewHolder) {
			return ((ChatViewHolder) tag).contentView;
		}
		return null;
	}

	/**
	 * Sets the send state of the message with this id if the row shows it; true if it does.
	 */
	public boolean updateSendState(View row, String id, int state) {
		Object tag = row.getTag();
		if (tag instanceof ChatViewHolder) {
			ChatViewHolder holder = (ChatViewHolder) tag;
			// Matched by sendId, not by position: a recycled row may show another message by now.
			if (holder.message != null && id != null && id.equals(holder.message.sendId)) {
				holder.message.sendState = state;
				holder.showSendState();
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the length of the voice message with this id if the row shows it; true if it does.
	 */
	public boolean updateDuration(View row, String id, int duration) {
		Object tag = row.getTag();
		if (tag instanceof ChatRecordViewHolder) {
			ChatRecordViewHolder holder = (ChatRecordViewHolder) tag;
			if (holder.message != null && id != null && id.equals(holder.message.sendId)) {
				holder.message.duration = duration;
				holder.showDuration();
				return true;
			}
		}
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return LAYOUTS.length;
	}

	@Override
	public int getItemViewType(int position) {
		// Commodity is tested first, then msgState bits: 8 time, 4 image, 0x10 voice, 1 the
		// customer's side. Example: 0x15 has both 4 and 0x10 and becomes TYPE_IMAGE_RIGHT; 9 is a
		// time row, side ignored.
		ChatMessage message = list.get(position);
		if (message instanceof CommodityItem) {
			return TYPE_COMMODITY;
		}
		if ((message.msgState & 8) == 8) {
			return TYPE_TIME;
		}
		boolean mine = (message.msgState & 1) == 1;
		if ((message.msgState & 4) == 4) {
			return mine ? TYPE_IMAGE_RIGHT : TYPE_IMAGE_LEFT;
		}
		if ((message.msgState & 0x10) == 0x10) {
			return mine ? TYPE_VOICE_RIGHT : TYPE_VOICE_LEFT;
		}
		return mine ? TYPE_TEXT_RIGHT : TYPE_TEXT_LEFT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ChatViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					mResIdLoader.getResLayoutID(LAYOUTS[type]), parent, false);
			switch (type) {
				case TYPE_IMAGE_LEFT :
				case TYPE_IMAGE_RIGHT :
					holder = new ChatImageViewHolder();
					break;
				case TYPE_VOICE_LEFT :
				case TYPE_VOICE_RIGHT :
					holder = new ChatRecordViewHolder();
					break;
				case TYPE_COMMODITY :
					holder = new ChatCommodityViewHolder();
					break;
				default :
					holder = new ChatViewHolder();
					break;
			}
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			// ListView only reuses a row for a position of the same view type, so the tag holds
			// the right holder.
			holder = (ChatViewHolder) convertView.getTag();
		}
		holder.bind(list.get(position));
		return convertView;
	}

	final int getId(String name) {
		return mResIdLoader.getResIdID(name);
	}

	/**
	 * Fetches a commodity thumbnail on a new thread, then fires commodityImgEvent so the list is
	 * drawn again.
	 */
	final void loadCommodityThumbnail(final String url) {
		// Checking and claiming under one lock means two rows with the same URL start a single
		// fetch; the null entry claims the URL.
		synchronized (commodityThumbnails) {
			if (commodityThumbnails.containsKey(url)) {
				return;
			}
			commodityThumbnails.put(url, null);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					InputStream in = connection.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					Log.e(TAG, "commodity thumbnail: " + url, e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				// A failure keeps the null entry, so that URL is not fetched again until release
				// clears the map.
				if (bitmap != null) {
					commodityThumbnails.put(url, bitmap);
				}
				// Fired on the fetch thread, after failures too; listeners must post any UI work.
				UdeskEventBus.getInstance().commodityImgEvent.fire(Boolean.valueOf(bitmap != null));
			}
		}).start();
	}

	public interface OnResendListener {
		void onResend(ChatMessage message);
	}

	/**
	 * Text and time-divider rows; the base of the other rows: the message, the bubble and the
	 * send state.
	 */
	public class ChatViewHolder {
		ChatMessage message;
		View contentView;
		private View sendingView;
		private View resendView;

		void init(View row) {
			// only the customer's rows have the send state
			sendingView = row.findViewById(getId("udesk_msg_sending"));
			resendView = row.findViewById(getId("udesk_msg_resend"));
			if (resendView != null) {
				resendView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the message at click time, so a recycled row resends what it shows
						// now.
						if (mOnResendListener != null && message != null) {
							mOnResendListener.onResend(message);
						}
					}
				});
			}
			contentView = row.findViewById(getId("udesk_tv_msg"));
			if (contentView == null) {
				// Time rows have udesk_tv_time in place of udesk_tv_msg.
				contentView = row.findViewById(getId("udesk_tv_time"));
			}
		}

		void bind(ChatMessage msg) {
			message = msg;
			showSendState();
			if (contentView instanceof TextView) {
				TextView textView = (TextView) contentView;
				if ((msg.msgState & 8) == 8) {
					// timestamp is in milliseconds, as Date takes it.
					textView.setText(mTimeFormat.format(new Date(msg.timestamp)));
				} else {
					textView.setText(EmojiAdapter.parseEmoji(mContext, msg.content,
							(int) textView.getTextSize()));
				}
			}
		}

		/**
		 * Sending (0) and retrying (2) show the progress, failed (3) the resend mark.
		 */
		final void showSendState() {
			if (sendingView != null) {
				// Any other state hides both views.
				sendingView.setVisibility(message.sendState == 0 || message.sendState == 2
						? View.VISIBLE
						: View.GONE);
			}
			if (resendView != null) {
				resendView.setVisibility(message.sendState == 3 ? View.VISIBLE : View.GONE);
			}
		}

		public boolean canClick() {
			return message instanceof CommodityItem;
		}

		/**
		 * True when the clicked position is still the message this row shows.
		 */
		public boolean handleClick(View row, int realPos) {
			// The list may have changed since the click, so the position must still hold this very
			// message.
			return realPos >= 0 && realPos < list.size() && list.get(realPos) == message;
		}
	}

	/**
	 * Image rows: the thumbnail from filePath, a placeholder until there is one. The chat screen
	 * opens the rows of this kind (images, and voice through ChatRecordViewHolder) on a click.
	 */
	public class ChatImageViewHolder extends ChatViewHolder {
		@Override
		void init(View row) {
			super.init(row);
			// Replaces the bubble with the image, after super.init has found the send-state views.
			contentView = row.findViewById(getId("udesk_im_image"));
		}

		@Override
		void bind(ChatMessage msg) {
			super.bind(msg);
			// No path, or a file that does not decode, shows the placeholder.
			Bitmap thumbnail = TextUtils.isEmpty(msg.filePath) ? null : BitmapFactory
					.decodeFile(msg.filePath);
			if (thumbnail != null) {
				((ImageView) contentView).setImageBitmap(thumbnail);
			} else {
				((ImageView) contentView).setImageResource(mResIdLoader
						.getResDrawableID("udesk_im_default_image"));
			}
		}

		@Override
		public boolean canClick() {
			return true;
		}
	}

	/**
	 * Voice rows: the length, and the play mark that animates while the message plays.
	 */
	public class ChatRecordViewHolder extends ChatImageViewHolder {
		private ImageView playView;
		private TextView durationView;

		@Override
		void init(View row) {
			super.init(row);
			// For voice rows, the bubble is the voice content view.
			contentView = row.findViewById(getId("udesk_im_voice_content"));
			playView = (ImageView) row.findViewById(getId("udesk_im_voice_play"));
			durationView = (TextView) row.findViewById(getId("udesk_im_voice_duration"));
		}

		@Override
		void bind(ChatMessage msg) {
			// Does not call super.bind, so no text and no image decoding. The message and send
			// state are set here instead.
			message = msg;
			showSendState();
			showDuration();
			// a reused row may still show another message playing
			stopPlayAnim();
		}

		final void showDuration() {
			// Seconds: 12 shows 12". Zero or less shows nothing.
			durationView.setText(message.duration > 0 ? message.duration + "\"" : "");
		}

		public void startPlayAnim() {
			playView.setImageResource(mResIdLoader.getResDrawableID("udesk_im_voice_playing"));
			Drawable drawable = playView.getDrawable();
			// Only an AnimationDrawable animates; any other drawable stays still.
			if (drawable instanceof AnimationDrawable) {
				((AnimationDrawable) drawable).start();
			}
		}

		public void stopPlayAnim() {
			playView.setImageResource(mResIdLoader.getResDrawableID("udesk_im_voice_play_3"));
		}
	}

	/**
	 * The commodity card: title, subtitle and the thumbnail, fetched from thumbnailUrl.
	 */
	private class ChatCommodityViewHolder extends ChatViewHolder {
		private ImageView thumbnailView;
		private TextView titleView;
		private TextView subtitleView;

		@Override
		void init(View row) {
			super.init(row);
			// The whole card is the bubble.
			contentView = row;
			thumbnailView = (ImageView) row.findViewById(getId("udesk_im_commodity_thumbnail"));
			titleView = (TextView) row.findViewById(getId("udesk_im_commodity_title"));
			subtitleView = (TextView) row.findViewById(getId("udesk_im_commodity_subtitle"));
		}

		@Override
		void bind(ChatMessage msg) {
			// Does not call super.bind: the card has no send state and no text bubble.
			message = msg;
			CommodityItem item = (CommodityItem) msg;
			titleView.setText(item.title);
			subtitleView.setText(item.subtitle);
			Bitmap thumbnail = TextUtils.isEmpty(item.thumbnailUrl) ? null : commodityThumbnails
					.get(item.thumbnailUrl);
			if (thumbnail != null) {
				thumbnailView.setImageBitmap(thumbnail);
			} else {
				thumbnailView.setImageResource(mResIdLoader.getResDrawableID("udesk_im_default_image"));
				// An empty URL keeps the placeholder and starts no fetch. A URL already claimed is
				// not fetched again.
				if (!TextUtils.isEmpty(item.thumbnailUrl)) {
					loadCommodityThumbnail(item.thumbnailUrl);
				}
			}
		}
	}
}
