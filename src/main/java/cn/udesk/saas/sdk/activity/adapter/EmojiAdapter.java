package cn.udesk.saas.sdk.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.udesk.saas.sdk.ResIdLoader;

/**
 * The emoji panel: EMOJI_COUNT emoji, written in text as the codes "[emoji001]".."[emoji020]" and
 * drawn from the drawables udesk_emoji_001.., then the delete key as the last cell.
 */
public class EmojiAdapter extends BaseAdapter {
	static final int EMOJI_COUNT = 20;
	/**
	 * Exactly three digits: "[emoji7]" and "[emoji0007]" stay as text.
	 */
	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[emoji(\\d{3})\\]");

	private Context mContext;
	private ResIdLoader mResIdLoader;

	public EmojiAdapter(Context context) {
		mContext = context;
		mResIdLoader = ResIdLoader.getResIdLoaderInstance(context);
	}

	@Override
	public int getCount() {
		// the emoji and the delete key
		return EMOJI_COUNT + 1;
	}

	@Override
	public Object getItem(int position) {
		return getEmojiCode(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The code the cell inserts; null for the delete key.
	 */
	public String getEmojiCode(int position) {
		// The delete key is position EMOJI_COUNT; any other out-of-range position also gives null.
		if (position < 0 || position >= EMOJI_COUNT) {
			return null;
		}
		// Position 0 gives "[emoji001]", position 19 "[emoji020]".
		return String.format(Locale.US, "[emoji%03d]", position + 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					mResIdLoader.getResLayoutID("udesk_layout_emoji_item"), parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(mResIdLoader
				.getResIdID("udesk_emoji_item_image"));
		String code = getEmojiCode(position);
		imageView.setImageResource(code == null
				? mResIdLoader.getResDrawableID("udesk_emoji_delete")
				: mResIdLoader.getResDrawableID("udesk_emoji_" + code.substring(6, 9)));
		return convertView;
	}

	/**
	 * The text with every known emoji code shown as its image, size pixels square; other text,
	 * unknown codes included, stays as it is.
	 */
	public static CharSequence parseEmoji(Context context, String text, int size) {
		if (text == null) {
			return "";
		}
		ResIdLoader resIdLoader = ResIdLoader.getResIdLoaderInstance(context);
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = EMOJI_PATTERN.matcher(text);
		while (matcher.find()) {
			int drawableId = resIdLoader.getResDrawableID("udesk_emoji_" + matcher.group(1));
			// A code with no drawable, such as "[emoji999]", stays as text.
			if (drawableId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(drawableId);
			// Without bounds the drawable has no size and the span draws nothing.
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
