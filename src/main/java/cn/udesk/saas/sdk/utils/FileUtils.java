package cn.udesk.saas.sdk.utils;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Files of the chat on external storage: photos, recordings, downloads and the copies made for
 * upload all live in one cache folder.
 */
public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * Made on first use. Needs external storage mounted, as SdCardUtils checks.
	 */
	public static File getCacheDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "udesk/cache");
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	// A new file for the camera to write the photo to
	public static Uri createPhotoUri() {
		// The name holds the time in milliseconds, so two calls in the same millisecond get the
		// same file.
		return Uri.fromFile(new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg"));
	}

	public static String createRecordFilePath() {
		return new File(getCacheDir(), "record_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
	}

	/**
	 * The MD5 of the file's content with the file's extension, so the same file always gets the
	 * same key.
	 */
	public static String getUploadKey(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// "record_1.amr" gives ".amr". A name with no dot gets no extension.
		String extension = dot >= 0 ? name.substring(dot) : "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					digest.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			StringBuilder key = new StringBuilder();
			for (byte b : digest.digest()) {
				// Two hex digits per byte, so the 16 MD5 bytes give 32 characters before the
				// extension.
				key.append(String.format("%02x", b & 0xff));
			}
			return key.append(extension).toString();
		} catch (Exception e) {
			Log.e(TAG, "getUploadKey", e);
			// When the file can't be read, the key is the time plus the extension, and it differs
			// on each call.
			return System.currentTimeMillis() + extension;
		}
	}

	public static class FileCopier {
		public static boolean copyFile(File source, File target) {
			try {
				InputStream in = new FileInputStream(source);
				try {
					// The source opens first, so a missing source fails before any folder is made.
					target.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(target);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				return true;
			} catch (Exception e) {
				Log.e(TAG, "copyFile", e);
				// Any failure gives false. A target that was partly written stays on disk.
				return false;
			}
		}
	}
}
