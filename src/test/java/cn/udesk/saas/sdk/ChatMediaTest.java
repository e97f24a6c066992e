/*
 * Runs the chat SDK end to end under Robolectric: the customer sends pictures and voice to an
 * agent, and the agent's picture and voice reach the customer. Each test starts from startTheHost,
 * which brings up the XMPP server, signs in one agent, starts the upload server on the host's chat
 * server and registers MediaScanner. stopTheHost tears all of this down. The Microphone shadow and
 * the amr and speaker helpers share one sound format. That format is a 6-byte header followed by
 * 32-byte frames of 20 ms each, so the length of a recorded, uploaded or downloaded file gives its
 * duration back in the assertions.
 */
package cn.udesk.saas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.udesk.saas.sdk.activity.UDIMActivity;
import cn.udesk.saas.sdk.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.ChatAgent;
import standin.UploadServer;

/**
 * Pictures and voice between the customer and an agent, end to end: uploads through Qiniu's SDK
 * to the upload stand-in, links over XMPP, downloads from the chat service's files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.udesk.", shadows = ChatMediaTest.Microphone.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMediaTest {
	/**
	 * The bare JID the agent addresses when sending to the customer; connectedChat waits on the
	 * same account with the resource android.
	 */
	private static final String CUSTOMER = "customer1@localhost";
	private ChatHost host;
	private ChatAgent agent;
	private UploadServer uploads;

	/**
	 * The order matters: the agent needs the XMPP server started, and the upload server is built
	 * on host.server, so it follows the host.
	 */
	@Before
	public void startTheHost() throws Exception {
		host = new ChatHost();
		host.startIm();
		agent = host.agent("agent1", "Ann");
		uploads = new UploadServer(host.server);
		uploads.start();
		// Registered under the media store's authority so that the camera path can resolve a file
		// through MediaScanner.call.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	@After
	public void stopTheHost() throws Exception {
		// The upload server is stopped in finally, so it is stopped even when closing the host
		// throws.
		try {
			host.close();
		} finally {
			uploads.stop();
		}
	}

	/**
	 * The device's media store, as far as Android uses it when an app targeting an older SDK hands
	 * the camera a file Uri: it scans the file and answers its Uri.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The microphone: Robolectric's MediaRecorder, hearing sound at the level set here, and the
	 * recording (AMR) in its file when it stops.
	 */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Static, so a test sets the level for whichever recorder the SDK creates; it keeps its
		 * value until a test sets it again.
		 */
		static int level;
		private long started;

		@Implementation
		protected int getMaxAmplitude() {
			return level;
		}

		@Implementation
		protected void start() {
			super.start();
			// Stamps the start time so that stop can write a file whose frames match how long the
			// recording ran.
			started = SystemClock.uptimeMillis();
		}

		@Implementation
		protected void stop() {
			super.stop();
			// Writes to the path the SDK gave the recorder. With Robolectric's clock, a recording
			// of 3000 ms gives amr(3000).
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(amr(SystemClock.uptimeMillis() - started));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Sound of this length as AMR: its header, then a 32-byte frame for every 20 ms. */
	static byte[] amr(long millis) {
		// Partial frames are dropped by the integer division. For example, 3000 ms gives 150
		// frames and 6 + 150 * 32 = 4806 bytes, and 3010 ms gives the same.
		byte[] sound = new byte[6 + (int) (millis / 20) * 32];
		System.arraycopy("#!AMR\n".getBytes(), 0, sound, 0, 6);
		for (int frame = 6; frame < sound.length; frame += 32)
			sound[frame] = 0x3C;
		return sound;
	}

	/** The speaker: a sound file plays as long as its frames last. */
	private static void speaker(File sound) {
		// The inverse of amr: 4806 bytes give (4806 - 6) / 32 * 20 = 3000 ms. The info is keyed by
		// path, so it must be added before the SDK prepares a player for that file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()),
				new ShadowMediaPlayer.MediaInfo((int) (sound.length() - 6) / 32 * 20, 0));
	}

	private static byte[] jpeg(int width, int height) {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF2E7D32);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** What the agent gets at the message's link. */
	private static byte[] download(Message message) throws Exception {
		// The link is taken from data.content in the message's JSON body and fetched directly, so
		// the test reads the bytes the upload server actually holds.
		String url = new JSONObject(message.getBody()).getJSONObject("data").getString("content");
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static Bitmap picture(Message message) throws Exception {
		byte[] picture = download(message);
		return BitmapFactory.decodeByteArray(picture, 0, picture.length);
	}

	private View pictureRow(Activity chat, int n) {
		// The one-element array lets the lambda count matches. Each call starts a new count, so
		// the n-th row whose msgState has both bits of 5 set is returned. If fewer rows match, the
		// result is null.
		int[] seen = { 0 };
		return host.row(chat, m -> (m.msgState & 5) == 5 && ++seen[0] == n);
	}

	/** The camera writes a photo of that size where it is told, and answers with result. */
	private void takePhoto(Activity chat, int width, int height, Intent result) throws Exception {
		// The options panel must be opened before its camera button can be clicked.
		host.view(chat, "udesk_bottom_show_option").performClick();
		host.view(chat, "udesk_bottom_option_camera").performClick();
		ShadowActivity.IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The photo is written to the path the SDK put in EXTRA_OUTPUT before the result comes
		// back, as a camera does. The result may be null or an empty Intent, and the SDK is
		// expected to read the file in both cases.
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(jpeg(width, height));
		}
		shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, result);
	}

	@Test
	public void picturesFromTheGalleryAndTheCameraAreScaledUploadedAndSent() throws Exception {
		UDIMActivity chat = host.connectedChat(agent, null);
		// the gallery hands back a large picture
		host.view(chat, "udesk_bottom_show_option").performClick();
		assertEquals(View.VISIBLE, host.view(chat, "udesk_bottom_options").getVisibility());
		host.view(chat, "udesk_bottom_option_photo").performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The gallery's content Uri is served from memory through the shadow content resolver,
		// with no file behind it.
		shadowOf(host.app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(2048, 1536)));
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// received asserts that exactly one message has arrived, so the one picture was not sent
		// twice.
		Message fromGallery = host.received(agent, 1).get(0);
		assertEquals("image", new JSONObject(fromGallery.getBody()).getString("type"));
		Bitmap uploaded = picture(fromGallery);
		// The 2048 x 1536 picture arrives halved to 1024 x 768, keeping its aspect ratio, while
		// the row's thumbnail is 240 wide.
		assertEquals(1024, uploaded.getWidth());
		assertEquals(768, uploaded.getHeight());
		assertEquals(240, ((ImageView) host.view(pictureRow(chat, 1), "udesk_im_image")).getDrawable().getIntrinsicWidth());
		assertEquals(View.VISIBLE, host.view(pictureRow(chat, 1), "udesk_msg_sending").getVisibility());
		// Until the agent confirms the message, the row keeps its sending indicator; the wait
		// checks that the confirmation hides it.
		agent.confirm(fromGallery);
		host.await(() -> host.view(pictureRow(chat, 1), "udesk_msg_sending").getVisibility() != View.VISIBLE);

		// the camera writes its photo where it is told
		takePhoto(chat, 800, 600, null);
		// The 800-wide photo arrives at full width, unlike the 2048-wide gallery picture.
		Bitmap photo = picture(host.received(agent, 2).get(1));
		assertEquals(800, photo.getWidth());
		assertEquals(240, ((ImageView) host.view(pictureRow(chat, 2), "udesk_im_image")).getDrawable().getIntrinsicWidth());
		// a camera that answers an empty Intent has left its photo there too
		takePhoto(chat, 640, 480, new Intent());
		assertEquals(640, picture(host.received(agent, 3).get(2)).getWidth());
	}

	@Test
	public void withoutAnUploadTokenPicturesAreRefused() throws Exception {
		// Uploads are turned off before the chat opens, so the SDK has already learned there is no
		// upload token when the options button is pressed.
		host.server.setUploads(false);
		UDIMActivity chat = host.connectedChat(agent, null);
		host.view(chat, "udesk_bottom_show_option").performClick();
		assertEquals(host.string("udesk_upload_image_forbidden"), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, host.view(chat, "udesk_bottom_options").getVisibility());
		// Null here means neither the gallery nor the camera was launched.
		assertNull(shadowOf(chat).getNextStartedActivityForResult());
	}

	private View voiceRow(Activity chat) {
		// Matches the rows whose msgState has the 0x10 bit set; the first one on screen is
		// returned, or null.
		return host.row(chat, m -> (m.msgState & 0x10) == 0x10);
	}

	/** A finger on the hold-to-talk view. */
	private void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x is the middle of the view, and y is given relative to the view's top, so a negative y
		// lies above it.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
	}

	private PopupWindow hold(View talk) {
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		// The recording popup appears only after a long press, so the main looper is run 10 ms
		// past the long-press timeout before the popup is checked.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 10, TimeUnit.MILLISECONDS);
		PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	@Test
	public void voiceIsRecordedWhileHeldCancelledWhenSlidUpAndSentWithItsDuration() throws Exception {
		UDIMActivity chat = host.connectedChat(agent, null);
		// Switches the input bar from the keyboard to the hold-to-talk view.
		host.view(chat, "udesk_bottom_recore_keyboard").performClick();
		View talk = host.view(chat, "udesk_im_long_voice_view");
		assertEquals(View.VISIBLE, talk.getVisibility());
		ShadowLooper.idleMainLooper();

		// slid up and released: cancelled
		PopupWindow popup = hold(talk);
		TextView hint = host.view(popup.getContentView(), "udesk_im_record_hint");
		// Moving 200 px above the view switches the hint to cancel, and releasing there closes the
		// popup without sending anything.
		touch(talk, MotionEvent.ACTION_MOVE, -200);
		assertEquals(host.string("udesk_label_hint_cancel"), hint.getText().toString());
		touch(talk, MotionEvent.ACTION_UP, -200);
		assertFalse(popup.isShowing());

		// released at once: too short
		popup = hold(talk);
		// A release right after the long press is too short: the popup shows the too-short hint,
		// closes within a second, and no voice row is added.
		touch(talk, MotionEvent.ACTION_UP, 10);
		hint = host.view(popup.getContentView(), "udesk_im_record_hint");
		assertEquals(host.string("udesk_label_hint_too_short"), hint.getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(popup.isShowing());
		assertNull(voiceRow(chat));

		// held for three seconds, the popup following the level; released: sent
		popup = hold(talk);
		ImageView level = host.view(popup.getContentView(), "udesk_im_record_state");
		// Full amplitude during the first 1.5 s shows the highest level image, and silence during
		// the next 1.5 s shows a low one; each check reads the image the popup shows at that
		// moment.
		Microphone.level = 32767;
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(drawable("udesk_im_recording9"), shadowOf(level.getDrawable()).getCreatedFromResId());
		Microphone.level = 0;
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(drawable("udesk_im_recording2"), shadowOf(level.getDrawable()).getCreatedFromResId());
		touch(talk, MotionEvent.ACTION_UP, 10);
		assertFalse(popup.isShowing());
		Message voice = host.received(agent, 1).get(0);
		JSONObject data = new JSONObject(voice.getBody()).getJSONObject("data");
		assertEquals("audio", new JSONObject(voice.getBody()).getString("type"));
		// The message carries 3 as its duration. The downloaded file's frames also come to 3000
		// ms, and the row shows the same 3 seconds.
		assertEquals(3, data.getInt("duration"));
		byte[] sound = download(voice);
		assertEquals(3, (sound.length - 6) / 32 * 20 / 1000);
		assertEquals("3\"", ((TextView) host.view(voiceRow(chat), "udesk_im_voice_duration")).getText().toString());

		// held past the minute a recording may last: it ends and is sent
		popup = hold(talk);
		// After 60 s the recording ends on its own and the popup closes. The later release adds no
		// message, since received expects exactly two.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertFalse(popup.isShowing());
		touch(talk, MotionEvent.ACTION_UP, 10);
		assertEquals(60, new JSONObject(host.received(agent, 2).get(1).getBody()).getJSONObject("data").getInt("duration"));
	}

	@Test
	public void aVoiceMessagePlaysWithItsAnimationAndStopsWhenScrolledOff() throws Exception {
		// A 4000 ms file (200 frames) stored with msgState 17, which has the 0x10 bit, so voiceRow
		// finds it.
		File sound = new File(FileUtils.getCacheDir(), "record_1.amr");
		try (FileOutputStream out = new FileOutputStream(sound)) {
			out.write(amr(4000));
		}
		speaker(sound);
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Each MediaPlayer the SDK creates is collected in order: the first tap creates player 0
		// and the second creates player 1.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		host.stored(17, sound.getPath());
		for (int i = 0; i < 19; i++)
			host.stored(2, "第" + i + "条");
		UDIMActivity chat = host.connectedChat(agent, null);
		ListView list = host.view(chat, "udesk_conversation");
		// 20 stored messages plus one more item in the adapter make 21.
		host.await(() -> list.getAdapter().getCount() == 21);
		// Scrolls to the top so the voice row is laid out and can be tapped.
		list.setSelection(0);
		ImageView play = host.view(voiceRow(chat), "udesk_im_voice_play");
		host.tap(chat, voiceRow(chat));
		ShadowLooper.idleMainLooper();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertTrue(((AnimationDrawable) play.getDrawable()).isRunning());
		// The 4 s of looper time cover the 4000 ms that speaker gave the file. The player then
		// ends, and the icon settles on a fixed frame.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(drawable("udesk_im_voice_play_3"), shadowOf(play.getDrawable()).getCreatedFromResId());

		// playing again, the row scrolls off
		host.tap(chat, voiceRow(chat));
		ShadowLooper.idleMainLooper();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		// Selecting the last position scrolls the voice row off screen. Once its view is gone, the
		// player is ended.
		list.setSelection(20);
		ShadowLooper.idleMainLooper();
		assertNull(voiceRow(chat));
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	private int drawable(String name) {
		return host.app.getResources().getIdentifier(name, "drawable", host.app.getPackageName());
	}

	@Test
	public void theAgentsPictureAndVoiceAreDownloadedShownAndPlayed() throws Exception {
		host.server.putFile("sea.jpg", jpeg(640, 480));
		host.server.putFile("hello.amr", amr(2000));
		UDIMActivity chat = host.connectedChat(agent, null);
		// Files put on the chat server are served under /files/ on its domain over https.
		String files = "https://" + host.server.domain() + "/files/";
		agent.send(CUSTOMER, "{\"type\":\"image\",\"data\":{\"content\":\"" + files + "sea.jpg\"}}");
		// The wait is for filePath to be set on the agent's picture row; the picture is downloaded
		// before the row's thumbnail is checked.
		host.await(() -> host.row(chat, m -> m.msgState == 4 && m.filePath != null) != null);
		View picture = host.row(chat, m -> m.msgState == 4);
		assertEquals(240, ((ImageView) host.view(picture, "udesk_im_image")).getDrawable().getIntrinsicWidth());
		host.tap(chat, picture);
		Intent zoom = shadowOf(chat).getNextStartedActivity();
		File sea = new File(FileUtils.getCacheDir(), "sea_download.jpg");
		// The zoom screen is given the file that the download saved in the cache, named after the
		// link's file with _download added.
		assertEquals(Uri.fromFile(sea), zoom.getBundleExtra("tag_data").getParcelable("image_path"));
		assertEquals(640, BitmapFactory.decodeFile(sea.getPath()).getWidth());

		// The message announces a duration of 0. The 2" the row shows afterwards comes from the
		// downloaded 2000 ms file.
		agent.send(CUSTOMER, "{\"type\":\"audio\",\"data\":{\"content\":\"" + files + "hello.amr\",\"duration\":0}}");
		host.await(() -> host.row(chat, m -> m.msgState == 0x10 && m.filePath != null) != null);
		File hello = new File(FileUtils.getCacheDir(), "hello_download.amr");
		// The downloaded file's length is registered before the tap, since the player reads the
		// duration when it prepares.
		speaker(hello);
		host.tap(chat, voiceRow(chat));
		ShadowLooper.idleMainLooper();
		assertEquals("2\"", ((TextView) host.view(voiceRow(chat), "udesk_im_voice_duration")).getText().toString());
	}
}
