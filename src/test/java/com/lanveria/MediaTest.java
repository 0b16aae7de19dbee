package com.lanveria;

import static com.lanveria.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanveria.made.LuaEvent;
import com.lanveria.scmj.constant.ConstantValue;
import com.tencent.tmgp.boyaa.scmj.R;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * Base URL of the local server that serve() started for this test.
	 */
	private String base;
	/**
	 * Where the game saves a picked picture, under its image path.
	 */
	private File screenshot;

	@Before
	public void startGame() throws Exception {
		start();
		surface("Test GPU");
		base = serve();
		screenshot = new File(game.getImagePath() + "myScreenshot.png");
	}

	/** The player picks a picture in the gallery the game opened. */
	private void pick(int resultCode) {
		// The game must have opened the gallery for a result with ACTION_PICK before this is
		// called.
		Intent gallery = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picture = Uri.parse("content://media/external/images/1");
		// The app icon is served as the picture's content, so the game decodes real image bytes.
		shadowOf(game.getContentResolver()).registerInputStream(picture,
				game.getResources().openRawResource(R.drawable.icon));
		shadowOf(game).receiveResult(gallery, resultCode, new Intent().setData(picture));
	}

	@Test
	public void aPickedPictureIsSavedAndUploaded() throws Exception {
		int before = calls("SelectImage");
		call("SelectImage", "{}", LuaEvent::SelectImage);
		pick(Activity.RESULT_OK);
		// The saved path reaches Lua and ConstantValue.feedImagePath. The following UpLoadFeed
		// sends that picture, as its request contains PNG bytes.
		assertEquals(screenshot.getPath(), new JSONObject(answer("SelectImage", before)).getString("path"));
		assertEquals(screenshot.getPath(), ConstantValue.feedImagePath);
		assertTrue(screenshot.length() > 0);

		before = calls("UpLoadFeed");
		// The Api object is sent in the upload body next to the picture.
		call("UpLoadFeed", "{\"Url\":\"" + base + "/feed\",\"Api\":{\"mid\":7}}", LuaEvent::UpLoadFeed);
		assertEquals("ok /feed", new JSONObject(answer("UpLoadFeed", before)).getString("ret"));
		assertTrue(requests.get(0).contains("{\"mid\":7}"));
		assertTrue(requests.get(0).contains("PNG"));
		call("UpLoadFeed", "{\"Url\":\"http://127.0.0.1:1/feed\",\"Api\":{\"mid\":7}}", LuaEvent::UpLoadFeed);
		// The failed upload is the second UpLoadFeed reply since before, so it is matched with
		// before + 1.
		assertEquals(0, new JSONObject(answer("UpLoadFeed", before + 1)).getInt("status"));

		before = calls("UpLoadImage");
		// UpLoadImage first opens the gallery and uploads only after the pick.
		call("UpLoadImage", "{\"Url\":\"" + base + "/head\",\"Api\":{\"mid\":8},\"width\":16,\"height\":16}", LuaEvent::UpLoadImage);
		pick(Activity.RESULT_OK);
		assertEquals("ok /head", new JSONObject(answer("UpLoadImage", before)).getString("ret"));
		assertTrue(requests.get(requests.size() - 1).contains("{\"mid\":8}"));
	}

	@Test
	public void aCancelledPickSavesNothing() throws Exception {
		// A cancelled pick leaves no saved file and sends SelectImage no reply.
		int before = calls("SelectImage");
		call("SelectImage", "{}", LuaEvent::SelectImage);
		pick(Activity.RESULT_CANCELED);
		idle();
		assertFalse(screenshot.exists());
		assertEquals(before, calls("SelectImage"));
	}

	@Test
	public void postsAnswerLua() throws Exception {
		int before = calls("HttpPost");
		call("HttpPost", "{\"url\":\"" + base + "/a\",\"params\":{\"mid\":\"1\",\"n\":\"a b\"}}", LuaEvent::HttpPost);
		assertEquals("ok /a", new JSONObject(answer("HttpPost", before)).getString("ret"));
		// Params go out form-encoded in the body, so "a b" arrives as "a+b".
		assertEquals("POST /a mid=1&n=a+b", requests.get(0));
		call("HttpPost", "{\"url\":\"" + base + "/b\",\"params\":{\"sid\":\"9\"}}", LuaEvent::HttpPost);
		assertEquals("ok /b", new JSONObject(answer("HttpPost", before + 1)).getString("ret"));
		// A post with no params to an address where nothing answers still replies, with status 0.
		call("HttpPost", "{\"url\":\"http://127.0.0.1:1/c\"}", LuaEvent::HttpPost);
		assertEquals(0, new JSONObject(answer("HttpPost", before + 2)).getInt("status"));
	}

	@Test
	public void soundsArePreloaded() throws Exception {
		int before = calls("LoadSoundRes");
		call("LoadSoundRes", "{\"bgMusic\":\"bg.ogg\",\"soundRes\":[\"effect/a.ogg\",\"effect/b.ogg\"]}", LuaEvent::LoadSoundRes);
		assertEquals(1, new JSONObject(answer("LoadSoundRes", before)).getInt("status"));
		// Effect paths are resolved under the audio path joined with "/".
		assertTrue(game.mSoundPlayer.isPreloaded(game.getAudioPath() + "/effect/a.ogg"));
		assertTrue(game.mSoundPlayer.isPreloaded(game.getAudioPath() + "/effect/b.ogg"));
		// A truncated parameter string still gets a reply with status 1.
		call("LoadSoundRes", "{\"soundRes\":", LuaEvent::LoadSoundRes);
		assertEquals(1, new JSONObject(answer("LoadSoundRes", before + 1)).getInt("status"));
	}

	@Test
	public void statisticsAndThePhone() throws Exception {
		// The statistics calls are only required not to throw.
		call("UmengStatistics", "enter_room", LuaEvent::UmengStatistics);
		call("UmengError", "lua: stack overflow", LuaEvent::UmengError);
		call("callPhone", "4006660000", LuaEvent::callPhone);
		assertEquals("tel:4006660000", shadowOf(game).getNextStartedActivity().getData().toString());
		// Only the second number is checked for ACTION_DIAL; the first is checked for its tel:
		// data alone.
		call("callPhone", "10086", LuaEvent::callPhone);
		Intent dial = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getData().toString());
	}
}
