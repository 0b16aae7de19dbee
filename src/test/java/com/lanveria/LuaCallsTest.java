/*
 * Drives the game's Lua-facing entry points in LuaEvent through the Host helpers and checks what
 * each one hands back to Lua. Facts such as the device id, the model, the network and the time
 * zone are set on Robolectric shadows or the JVM before the call that reads them, so each reply
 * can be checked against known values. Most checks go through ask(), which runs one call and
 * parses its reply. Timer, UUID and game-state checks read and write AppActivity's dict store
 * directly instead.
 */
package com.lanveria;

import static com.lanveria.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.scmj.constant.ConstantValue;

import java.io.File;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LuaCallsTest {
	/**
	 * start() comes before surface(), so each test begins with the activity up and the engine
	 * given a renderer name; StartTest shows that a software renderer name stops engine init,
	 * which these tests must avoid.
	 */
	@Before
	public void startGame() throws Exception {
		start();
		surface("Test GPU");
	}

	/**
	 * Runs one call with its JSON parameter string, then parses result(key) as a JSON object. It
	 * relies on the reply being there once call() returns; checks whose reply may come later read
	 * calls() first and wait with answer() instead.
	 */
	private static JSONObject ask(String key, String parm, Runnable event) throws Exception {
		call(key, parm, event);
		return new JSONObject(result(key));
	}

	@Test
	public void versionAndInitValuesReachLua() throws Exception {
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("864000000000001");
		shadowOf(tm).setSimOperator("46001");
		// The model reaches Lua as "Phone X2": the assertion below expects the leading "Lan " of
		// the set model to be gone.
		ShadowBuild.setModel("Lan Phone X2");
		// Game.versionName and versionCode hold the same 1.3.0 and 130 once the surface is up, as
		// StartTest checks.
		JSONObject version = ask("Version_sync", null, LuaEvent::Version_sync);
		assertEquals("1.3.0", version.getString("versionName"));
		assertEquals(130, version.getInt("versionCode"));
		JSONObject init = ask("getInitValue", null, LuaEvent::getInitValue);
		assertEquals("864000000000001", init.getString("imei"));
		assertEquals("Phone X2", init.getString("model_name"));
		assertEquals(2, init.getInt("simType"));
		assertEquals(0, init.getInt("isFaceCanUse"));
		assertEquals(27, init.getInt("platform"));
		assertEquals(0, ask("initStartMusicPlatform", null, LuaEvent::initStartMusicPlatform).getInt("isSupportMusic"));
	}

	/**
	 * The background images exist after start(). The first getInitValue of a version reports
	 * gameIsFirstLogin 1 and deletes them, and a second call reports 0.
	 */
	@Test
	public void firstLoginOfAVersionClearsTheSavedBackgrounds() throws Exception {
		File login = new File(game.getImagePath(), "login_bg.png");
		assertTrue(login.exists());
		assertEquals(1, ask("getInitValue", null, LuaEvent::getInitValue).getInt("gameIsFirstLogin"));
		assertFalse(login.exists());
		// Re-creating the file shows that the second call leaves it alone, rather than only
		// finding it already gone.
		assertTrue(login.createNewFile());
		assertEquals(0, ask("getInitValue", null, LuaEvent::getInitValue).getInt("gameIsFirstLogin"));
		assertTrue(login.exists());
	}

	@Test
	public void stringsAreCutAndEncoded() throws Exception {
		// subString counts characters, so len 2 keeps two Chinese characters, while
		// cutStringByByte counts UTF-8 bytes: "a四川" with len 6 keeps a (1 byte) plus 四 (3 bytes),
		// because adding 川 would reach 7.
		assertEquals("ab", ask("subString", "{\"str\":\"abcdef\",\"len\":2}", LuaEvent::subString).getString("ret"));
		assertEquals("四川", ask("subString", "{\"str\":\"四川麻将\",\"len\":2}", LuaEvent::subString).getString("ret"));
		// a three-byte character that does not fit whole is left out
		assertEquals("a四", ask("cutStringByByte", "{\"str\":\"a四川\",\"len\":6}", LuaEvent::cutStringByByte).getString("ret"));
		// An empty string cut to 6 bytes comes back empty instead of failing.
		assertEquals("", ask("cutStringByByte", "{\"str\":\"\",\"len\":6}", LuaEvent::cutStringByByte).getString("ret"));
		// Form encoding: the space becomes '+', '&' and '=' are percent-encoded, and 四 becomes its
		// three UTF-8 bytes.
		assertEquals("a+b%26c%3D%E5%9B%9B", ask("urlEncode", "{\"str\":\"a b&c=四\"}", LuaEvent::urlEncode).getString("ret"));
		TimeZone zone = TimeZone.getDefault();
		// ExchangeTime formats seconds in the default zone, so under UTC 86400 seconds is exactly
		// one day after the epoch; the finally block restores the zone for later tests in the same
		// JVM.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			assertEquals("1970-01-02 00:00:00", ask("ExchangeTime", "{\"time\":86400}", LuaEvent::ExchangeTime).getString("ret"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aMissingParameterAnswersNothing() throws Exception {
		// The parameter lacks len, so the reply count for subString must not move.
		int before = calls("subString");
		call("subString", "{\"str\":\"abc\"}", LuaEvent::subString);
		assertEquals(before, calls("subString"));
	}

	@Test
	public void phoneFactsReachLua() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With an active Wi-Fi network the reply is 2, and with no active network it is 0. Only
		// the IP's presence is checked, not its value.
		assertEquals(2, ask("GetNetType", null, LuaEvent::GetNetType).getInt("netType"));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, ask("GetNetType", null, LuaEvent::GetNetType).getInt("netType"));
		assertNotNull(ask("GetPhoneNetIp", null, LuaEvent::GetPhoneNetIp).getString("ip"));
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("864000000000002");
		assertEquals("864000000000002", ask("GetPhoneMachineId", null, LuaEvent::GetPhoneMachineId).getString("machineId"));
		int reported = calls("ReportFaultInfo");
		// nanoTime makes the fault text unique, so the count of 1 below can only match this
		// report.
		String fault = "lua: attempt to index nil " + System.nanoTime();
		call("ReportFaultInfo", fault, LuaEvent::ReportFaultInfo);
		// answer() waits for the reply before the database is read.
		answer("ReportFaultInfo", reported);
		// the analytics library keeps the report under the session that the activity's resume started
		try (SQLiteDatabase reports = SQLiteDatabase.openDatabase("/data/data/" + game.getPackageName() + "/databases/ua.db", null, SQLiteDatabase.OPEN_READONLY)) {
			// The row must have a non-empty __i and carry the fault text somewhere inside __a.
			assertEquals(1, DatabaseUtils.longForQuery(reports, "select count(*) from __er where __i != '' and __a like ?", new String[] { "%" + fault + "%" }));
		}
		// screenShock runs on the Lua side. idle() lets the vibration request reach the system
		// service, whose shadow records the 200 ms.
		onLua(LuaEvent::screenShock);
		idle();
		assertEquals(200, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void imagesAreFoundAndCleaned() throws Exception {
		File faces = new File(game.getImagePath(), "face_anim");
		faces.mkdirs();
		new File(faces, "expressionMagic9.png").createNewFile();
		new File(game.getImagePath(), "head_12.png").createNewFile();
		assertEquals(1, ask("ImageIsExsit", "{\"name\":\"head_12.png\"}", LuaEvent::ImageIsExsit).getInt("exist"));
		assertEquals(0, ask("ImageIsExsit", "{\"name\":\"head_13.png\"}", LuaEvent::ImageIsExsit).getInt("exist"));
		// CleanData with type 1 and prefix "head_" removes head_12.png and the face_anim folder,
		// while login_bg.png is kept.
		ask("CleanData", "{\"type\":1,\"prefix\":\"head_\"}", LuaEvent::CleanData);
		assertFalse(faces.exists());
		assertEquals(0, ask("ImageIsExsit", "{\"name\":\"head_12.png\"}", LuaEvent::ImageIsExsit).getInt("exist"));
		assertTrue(new File(game.getImagePath(), "login_bg.png").exists());
	}

	@Test
	public void settingsReachThePlayers() throws Exception {
		// Both volumes reach the players unchanged, and a volume of 0 is applied rather than
		// ignored.
		ask("setBgMusic", "{\"volume\":0.25}", LuaEvent::setBgMusic);
		ask("setBgSound", "{\"volume\":0}", LuaEvent::setBgSound);
		assertEquals(0.25f, game.mBackgroundMusicPlayer.getBackgroundVolume(), 0);
		assertEquals(0f, game.mSoundPlayer.getEffectsVolume(), 0);
	}

	@Test
	public void timersFireOnceUnlessClearedOrOutOfRange() throws Exception {
		int fired = calls("OSTimeoutCallback");
		// Timers take their id and delay from the "OSTimeout" dict. 1500 is set, 1501 is set and
		// then cleared while the dict still holds 1501, and 2000 is set. Only one callback
		// follows.
		AppActivity.dict_set_int("OSTimeout", "id", 1500);
		AppActivity.dict_set_int("OSTimeout", "ms", 50);
		onLua(LuaEvent::SetOSTimeout);
		AppActivity.dict_set_int("OSTimeout", "id", 1501);
		onLua(LuaEvent::SetOSTimeout);
		onLua(LuaEvent::ClearOSTimeout);
		AppActivity.dict_set_int("OSTimeout", "id", 2000);
		onLua(LuaEvent::SetOSTimeout);
		// Zeroing the id before time advances shows that the callback writes the firing timer's
		// id, 1500, back into the dict.
		AppActivity.dict_set_int("OSTimeout", "id", 0);
		// Advancing the main looper by one second lets any 50 ms timer run.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		idle();
		assertEquals(fired + 1, calls("OSTimeoutCallback"));
		assertEquals(1500, AppActivity.dict_get_int("OSTimeout", "id", 0));
	}

	@Test
	public void uuidAndGameState() throws Exception {
		onLua(LuaEvent::UUID);
		String first = AppActivity.dict_get_string("UUID", "ret");
		onLua(LuaEvent::UUID);
		assertNotEquals(first, AppActivity.dict_get_string("UUID", "ret"));
		// Two UUID calls give different values, each in the 36-character hyphenated form.
		assertEquals(36, first.length());
		// GameStart and GameOver set and clear ConstantValue.isInGame.
		onLua(LuaEvent::GameStart);
		assertTrue(ConstantValue.isInGame);
		onLua(LuaEvent::GameOver);
		assertFalse(ConstantValue.isInGame);
	}

	@Test
	public void exitRemovesTheUpdateDownloadAndEnds() throws Exception {
		DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = 0;
		while (id == 0) { // the shadow's first id is 0, which means "none" to the game
			id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:1/new.apk")));
		}
		// The download id is saved under the "downloadInfo" key, which is where Exit finds the
		// download; commit() writes it before Exit runs.
		game.getSharedPreferences("downloadInfo", Context.MODE_PRIVATE).edit().putLong("downloadInfo", id).commit();
		// Exit is checked with an update marked in progress.
		ConstantValue.isUpdating = true;
		onLua(LuaEvent::Exit);
		idle();
		// After Exit the download is gone from the manager, the activity is finishing and the
		// process has been killed.
		assertNull(shadowOf(dm).getRequest(id));
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
