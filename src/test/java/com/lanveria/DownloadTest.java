/*
 * Robolectric tests for resource packs, images, version updates and the update check. Before each
 * test a game is launched, its surface created and a loopback web server readied. Each test queues
 * events as Lua would, then checks the answers Lua receives, the files written, the toasts shown
 * and the download-manager requests.
 */
package com.lanveria;

import static com.lanveria.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.lanveria.made.LuaEvent;
import com.lanveria.scmj.constant.ConstantValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private String base;

	@Before
	public void startGame() throws Exception {
		start();
		surface("Test GPU");
		base = serve();
	}

	/**
	 * Builds a zip of files entries under folder: the first is named marker and the rest f1.bin,
	 * f2.bin and so on, each holding one byte equal to its index.
	 */
	private static byte[] zip(String folder, String marker, int files) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < files; i++) {
				zip.putNextEntry(new ZipEntry(folder + "/" + (i == 0 ? marker : "f" + i + ".bin")));
				zip.write(i);
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Three packs: types 1 and 2 are open and type 3 is closed. wifi 1 asks for Wi-Fi only; with
	 * is_repeat 0, packs already present are not fetched again.
	 */
	private String resources(int wifi, int isRepeat) {
		return "{\"wifi\":" + wifi + ",\"is_repeat\":" + isRepeat + ",\"tips\":1,\"result\":["
				+ "{\"isopen\":1,\"type\":1,\"url\":\"" + base + "/face.zip\"},"
				+ "{\"isopen\":1,\"type\":2,\"url\":\"" + base + "/sound.zip\"},"
				+ "{\"isopen\":0,\"type\":3,\"url\":\"" + base + "/other.zip\"}]}";
	}

	@Test
	public void resourcesAreFetchedUnpackedAndTold() throws Exception {
		served.put("/face.zip", zip("face_anim", "expressionMagic9.png", 50));
		served.put("/sound.zip", zip("effect", "sc_woman_chat0.ogg", 96));
		int before = calls("DownloadRes");
		call("DownloadRes", resources(1, 1), LuaEvent::DownloadRes);
		assertEquals(0, calls("DownloadRes") - before); // Wi-Fi only, and this is no Wi-Fi
		assertEquals(0, (int) ConstantValue.downloadResult.get(1));

		// With wifi 0 both open packs download and unpack, and a single answer with status 1
		// covers the whole call.
		call("DownloadRes", resources(0, 1), LuaEvent::DownloadRes);
		answer("DownloadRes", before + 1);
		assertTrue(ConstantValue.imageResExist());
		assertTrue(ConstantValue.soundResExist());
		assertEquals(1, new JSONObject(result("DownloadRes")).getInt("status"));
		assertEquals(0, ConstantValue.getDownloadResType());
		// The closed type 3 pack never counts as a success.
		assertFalse(ConstantValue.downloadResIsSuccess(3));

		requests.clear();
		// With is_repeat 0 both packs exist already, so no request goes out, result 2 is recorded
		// and one toast is shown per pack.
		call("DownloadRes", resources(0, 0), LuaEvent::DownloadRes);
		assertEquals(2, (int) ConstantValue.downloadResult.get(2));
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("声音已经下载", ShadowToast.getTextOfLatestToast());
		assertTrue(requests.isEmpty());
	}

	@Test
	public void imagesArriveOrAreReportedMissing() throws Exception {
		served.put("/a.png", new byte[] { 1 });
		served.put("/b.png", new byte[] { 2 });
		int before = calls("DownLoadImages");
		call("DownLoadImages", "{\"images\":[{\"url\":\"" + base + "/a.png\",\"name\":\"a.png\"},"
				+ "{\"url\":\"" + base + "/b.png\",\"name\":\"b.png\"},"
				+ "{\"url\":\"" + base + "/gone.png\",\"name\":\"c.png\"}]}", LuaEvent::DownLoadImages);
		// One answer comes per image, three here. The last one, for the missing file, has status 0
		// and nothing is written for it.
		until(() -> calls("DownLoadImages") == before + 3);
		assertEquals(0, new JSONObject(result("DownLoadImages")).getInt("status"));
		assertTrue(new File(game.getImagePath(), "b.png").isFile());
		assertFalse(new File(game.getImagePath(), "c.png").exists());
		int one = calls("DownLoadImage");
		call("DownLoadImage", "{\"url\":\"" + base + "/a.png\",\"name\":\"d.png\"}", LuaEvent::DownLoadImage);
		assertEquals("d.png", new JSONObject(answer("DownLoadImage", one)).getString("name"));
	}

	@Test
	public void aNewVersionDownloadsAndIsOfferedToInstall() throws Exception {
		String update = "{\"url_update\":\"" + base + "/new.apk\",\"platform_type\":\"27\","
				+ "\"update_control\":\"1\",\"update_content\":\"fixes\"}";
		// With no SD card the update fails at once with code 2 and a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		int before = calls("Updating");
		call("updateVersion", update, LuaEvent::updateVersion);
		assertEquals(2, new JSONObject(answer("Updating", before)).getInt("updateCode"));
		assertEquals("没有SD卡，更新失败", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
		// The stored id is read with default 0, so an update id of 0 could not be told apart from
		// none stored; this dummy request moves the update to a later id.
		dm.enqueue(new DownloadManager.Request(android.net.Uri.parse(base + "/x"))); // ids start at 0 here
		call("updateVersion", update, LuaEvent::updateVersion);
		long id = game.getSharedPreferences("downloadInfo", Context.MODE_PRIVATE).getLong("downloadInfo", 0);
		assertEquals(base + "/new.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
		assertTrue(ConstantValue.isUpdating);
		int requested = shadowOf(dm).getRequestCount();
		// While isUpdating holds, a second updateVersion enqueues nothing.
		call("updateVersion", update, LuaEvent::updateVersion);
		assertEquals(requested, shadowOf(dm).getRequestCount());

		// A broadcast for another download id changes nothing.
		game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 7));
		idle();
		assertTrue(ConstantValue.isUpdating);
		// A failed download answers code 2, starts no activity and leaves the game running.
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
		game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		assertFalse(ConstantValue.isUpdating);
		assertEquals(2, new JSONObject(answer("Updating", before + 1)).getInt("updateCode"));
		assertNull(shadowOf(game).getNextStartedActivity());
		assertFalse(game.isFinishing());
		// A successful download answers code 1, starts the package installer on the downloaded
		// apk, posts one notification and finishes the game.
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		assertEquals(1, new JSONObject(answer("Updating", before + 2)).getInt("updateCode"));
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().toString().endsWith(".apk"));
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(1, shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertTrue(game.isFinishing());
		// The Update event opens the same apk again.
		onLua(LuaEvent::Update);
		assertEquals(install.getData(), shadowOf(game).getNextStartedActivity().getData());
	}

	@Test
	public void theUpdateCheckAnswersWhenLuaWaits() throws Exception {
		int before = calls("umengUpdate");
		// With isCheckForProcess 0 no answer comes; with 1, Lua hears status 1.
		call("umengUpdate", "{\"isActUpdata\":1,\"isDeltaUpdate\":0,\"isForceUpdate\":0,\"isCheckForProcess\":0}", LuaEvent::umengUpdate);
		idle();
		assertEquals(before, calls("umengUpdate"));
		call("umengUpdate", "{\"isActUpdata\":0,\"isDeltaUpdate\":1,\"isForceUpdate\":0,\"isCheckForProcess\":1}", LuaEvent::umengUpdate);
		assertEquals(1, new JSONObject(answer("umengUpdate", before)).getInt("status"));
	}
}
