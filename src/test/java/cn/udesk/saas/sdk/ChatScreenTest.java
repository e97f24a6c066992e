/*
 * Tests the chat screen's features that need no agent, under Robolectric with ChatHost. Each test
 * opens the chat without the XMPP server, in some cases after first storing messages in the SDK's
 * database as an earlier conversation. Input is driven through real views and touch events, and
 * the main looper is run explicitly. Results are checked in the input text and its spans, the
 * clipboard, the list adapter, toasts, started intents and files on external storage.
 */
package cn.udesk.saas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Selection;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.udesk.saas.sdk.activity.UDIMActivity;
import cn.udesk.saas.sdk.activity.UdeskBaseActivity;
import cn.udesk.saas.sdk.activity.UdeskZoomImageViewFragment;
import cn.udesk.saas.sdk.model.ChatMessage;
import cn.udesk.saas.sdk.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The chat screen's own work: emoji, copying a message, history pages, a picture full screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
	private ChatHost host;

	@Before
	public void startTheHost() throws Exception {
		// startIm is never called, so these tests run without an agent or an XMPP connection.
		host = new ChatHost();
	}

	@After
	public void stopTheHost() throws Exception {
		host.close();
	}

	@Test
	public void emojiCodesGoInAtTheCursorAsImagesAndDeleteGoesByWholeCodes() {
		UDIMActivity chat = host.openChat(null);
		host.view(chat, "udesk_bottom_show_emoji").performClick();
		assertEquals(View.VISIBLE, host.view(chat, "udesk_bottom_emojis").getVisibility());
		// The emoji grid is laid out only after the looper runs, and performItemClick needs its
		// child views.
		ShadowLooper.idleMainLooper();
		EditText input = host.view(chat, "udesk_bottom_input");
		input.setText("好的");
		// The cursor sits between the two characters, so the emoji goes at offset 1.
		input.setSelection(1);
		GridView emojis = host.view(chat, "udesk_bottom_emoji_pannel");
		emojis.performItemClick(emojis.getChildAt(2), 2, 2);
		// The third cell inserts the 10-character code [emoji003] at offset 1. It carries one
		// ImageSpan starting there, and the cursor moves to 1 + 10 = 11.
		assertEquals("好[emoji003]的", input.getText().toString());
		ImageSpan[] images = input.getText().getSpans(0, input.length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertEquals(1, input.getText().getSpanStart(images[0]));
		assertEquals(11, Selection.getSelectionEnd(input.getText()));
		// The last cell is delete. It removes the whole 10-character code before the cursor at 11
		// and puts the cursor back at 1.
		int delete = emojis.getCount() - 1;
		emojis.performItemClick(emojis.getChildAt(delete), delete, delete);
		assertEquals("好的", input.getText().toString());
		assertEquals(1, Selection.getSelectionEnd(input.getText()));
	}

	@Test
	public void aTextMessageIsCopiedFromItsMenu() throws Exception {
		// A state-2 and a state-3 message are stored. The row is then picked by its content, so
		// the other message cannot match.
		host.stored(2, "请问您的订单号是多少？");
		host.stored(3, "12345678");
		UDIMActivity chat = host.openChat(null);
		ListView list = host.view(chat, "udesk_conversation");
		host.await(() -> host.row(chat, m -> "请问您的订单号是多少？".equals(m.content)) != null);
		View row = host.row(chat, m -> "请问您的订单号是多少？".equals(m.content));
		// a long press on the row
		long now = SystemClock.uptimeMillis();
		// The row's centre in list coordinates, since the touch events go to the list and not to
		// the row.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A list first waits the tap timeout before it counts the long-press timeout, so both are
		// run on the looper, plus a margin of 50 ms.
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50,
				TimeUnit.MILLISECONDS);
		PopupWindow menu = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The first item of the popup menu is the copy action, and its label is asserted before it
		// is clicked.
		TextView copy = (TextView) ((android.view.ViewGroup) menu.getContentView()).getChildAt(0);
		assertEquals("复制", copy.getText().toString());
		copy.performClick();
		assertEquals("请问您的订单号是多少？", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** Pulls the list down from its top, as a finger does. */
	private void pull(ListView list) {
		// The pull must start from the top item, or the list scrolls instead of loading history.
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// 20 moves of 20 px each, ending 400 px below the start, followed by the release.
		for (int y = 20; y <= 400; y += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, 10 + y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
	}

	@Test
	public void storedMessagesLoadInPagesOfTwentyAsTheListIsPulled() throws Exception {
		// 45 messages, stored oldest first as 消息0 to 消息44.
		String[] history = new String[45];
		for (int i = 0; i < history.length; i++)
			history[i] = "消息" + i;
		host.stored(3, history);
		UDIMActivity chat = host.openChat(null);
		ListView list = host.view(chat, "udesk_conversation");
		// Position 0 of the adapter is one more item, so the counts are 1 + the messages loaded.
		// The first page holds the newest 20, 消息25 to 消息44.
		host.await(() -> list.getAdapter().getCount() == 1 + 20);
		assertEquals("消息25", ((ChatMessage) list.getItemAtPosition(1)).content);
		pull(list);
		// Each pull adds up to 20 older messages at the top: 40 loaded reach back to 消息5, and the
		// last 5 complete all 45.
		host.await(() -> list.getAdapter().getCount() == 1 + 40);
		assertEquals("消息5", ((ChatMessage) list.getItemAtPosition(1)).content);
		pull(list);
		host.await(() -> list.getAdapter().getCount() == 1 + 45);
		assertEquals("消息0", ((ChatMessage) list.getItemAtPosition(1)).content);
		assertEquals("消息44", ((ChatMessage) list.getItemAtPosition(45)).content);
		// With nothing left, a pull only shows the no-more-history toast, and the count stays at
		// 46.
		pull(list);
		assertEquals(host.string("udesk_no_more_history"), ShadowToast.getTextOfLatestToast());
		assertEquals(1 + 45, list.getAdapter().getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureOpensFullScreenZoomsAndIsSavedToTheGallery() throws Exception {
		Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF3366CC);
		// The same picture is written as both _upload and _thumbnail files. The row stores only
		// the thumbnail path, yet the zoom intent must name the upload file.
		File upload = new File(FileUtils.getCacheDir(), "beach_upload.jpg");
		File thumbnail = new File(FileUtils.getCacheDir(), "beach_thumbnail.jpg");
		for (File file : new File[] { upload, thumbnail }) {
			FileOutputStream out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		host.stored(5, thumbnail.getPath());
		UDIMActivity chat = host.openChat(null);
		host.await(() -> host.row(chat, m -> (m.msgState & 4) == 4) != null);
		host.tap(chat, host.row(chat, m -> (m.msgState & 4) == 4));

		Intent zoom = shadowOf(chat).getNextStartedActivity();
		assertEquals(UdeskZoomImageViewFragment.class.getName(), zoom.getStringExtra("tag_fragment_name"));
		assertEquals(Uri.fromFile(upload), zoom.getBundleExtra("tag_data").getParcelable("image_path"));
		// The intent the chat started is run as a screen in its own right, as the system would run
		// it.
		UdeskBaseActivity screen = host.start(UdeskBaseActivity.class, zoom);
		ImageView image = host.view(screen, "udesk_zoom_imageview");
		assertEquals(400, image.getDrawable().getIntrinsicWidth());
		// two fingers spread apart
		float before = scale(image);
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		fingers[1].id = 1;
		long t = SystemClock.uptimeMillis();
		// The first finger goes down first, then the second as pointer index 1. Both start 110 px
		// from the centre.
		image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, fingers, 1, 110));
		image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 2, 110));
		// The fingers spread from 120 to 200 px each side in steps of 10, so the image scale must
		// grow by more than a fifth.
		for (int d = 120; d <= 200; d += 10)
			image.dispatchTouchEvent(touch(t + d, MotionEvent.ACTION_MOVE, fingers, 2, d));
		assertTrue(scale(image) > before * 1.2f);

		host.view(screen, "udesk_zoom_save").performClick();
		String saved = host.string("udesk_success_save_image")
				+ Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
		host.await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		// The saved copy is named after the picture without the _upload part, and its length must
		// equal the upload file's.
		File inGallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "beach.jpg");
		assertEquals(upload.length(), inGallery.length());
		// The last broadcast sent must be a media scan of the saved file.
		Intent scan = shadowOf(host.app).getBroadcastIntents().get(shadowOf(host.app).getBroadcastIntents().size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(inGallery), scan.getData());
	}

	private static float scale(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// The image matrix's x scale is read; the pinch changes it.
		return values[Matrix.MSCALE_X];
	}

	/** Fingers at the centre of a 320 px wide view, each spread px from it. */
	private static MotionEvent touch(long t, int action, MotionEvent.PointerProperties[] fingers, int count, float spread) {
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			at[i] = new MotionEvent.PointerCoords();
			// With a spread of 110, the fingers are at x 50 and 270. A single finger uses only the
			// left position.
			at[i].x = 160 + (i == 0 ? -spread : spread);
			at[i].y = 200;
			at[i].pressure = 1;
			at[i].size = 1;
		}
		// Pointer count, properties and coordinates come from the arguments; precision 1 on both
		// axes, with zero meta state, buttons, device, edge flags, source and flags.
		return MotionEvent.obtain(t, t, action, count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
