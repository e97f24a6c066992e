/*
 * Checks the log upload service: it zips the SDK's log folder on mounted external storage, uploads
 * the zip with metadata, and stops itself. If the folder cannot be zipped, nothing is uploaded.
 */
package com.pelsabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.pelsabex.android.sdk.service.PelsaBexLogService;
import com.pelsabex.yiwifi.data.PreferenceStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** The log upload service. */
public class LogUploadTest extends SdkJobs {

	@Test
	public void theLogServiceZipsTheLogFolderUploadsFileAndMetadataAndStops() throws Exception {
		File logs = logFolder();
		FileWriter log = new FileWriter(new File(logs, "sdk.log"));
		log.write("connected to CMCC\n");
		log.close();

		runTheLogService();

		String openudid = new PreferenceStore(host.app).getString("pref_client_openuuid", "");
		Map.Entry<String, Map<String, String>> meta = net.logServer.metas.entrySet().iterator().next();
		// Upload name ends in "-", the last eight characters of the openudid, and ".zip".
		assertTrue(meta.getKey().endsWith("-" + openudid.substring(openudid.length() - 8) + ".zip"));
		assertEquals(openudid, meta.getValue().get("openudid"));
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(net.logServer.files.get(meta.getKey())));
		// The folder entry comes first, then the log file inside it.
		assertEquals("pelsabex/", zip.getNextEntry().getName());
		assertEquals("pelsabex/sdk.log", zip.getNextEntry().getName());
		assertEquals("connected to CMCC\n", new String(zip.readAllBytes(), "UTF-8"));
	}

	@Test
	public void aLogFolderThatCannotBeZippedIsNotUploadedAndTheServiceStops() throws Exception {
		File logs = logFolder();
		// A log whose file has gone: it cannot be read.
		Files.createSymbolicLink(new File(logs, "sdk.log").toPath(), new File(logs, "sdk.log.1").toPath());

		runTheLogService();
		assertTrue(net.logServer.files.isEmpty());
	}

	/** The SDK's log folder, on external storage that is mounted. */
	private File logFolder() throws InterruptedException {
		awaitReady();
		// Mounted storage, so the service can reach the folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File logs = new File(Environment.getExternalStorageDirectory(), "pelsabex");
		logs.mkdirs();
		return logs;
	}

	/** Starts the log service and waits until it stops itself. */
	private void runTheLogService() throws InterruptedException {
		// Creates the service and delivers one start command with flags 0 and start ID 1.
		PelsaBexLogService service = Robolectric.buildService(PelsaBexLogService.class).create().startCommand(0, 1).get();
		awaitTrue(() -> shadowOf(service).isStoppedBySelf());
	}
}
