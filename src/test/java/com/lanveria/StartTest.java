/*
 * Checks the startup sequence: start() sets up login state, the platform, a shortcut broadcast,
 * the update receiver and the start and progress dialogs. surface() initializes the engine once
 * and writes the version and background images, and a later size change does not init it again.
 * The progress dialog closes after the fourth frame, the start screen closes on a Lua call and
 * touches reach the engine. A software renderer name instead blocks engine init and shows an alert
 * dialog. Each test calls start() itself.
 */
package com.lanveria;

import static com.lanveria.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.scmj.receiver.UpdateReceiver;
import com.tencent.tmgp.boyaa.scmj.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void gameStartsInitsTheEngineAndLoadsLua() throws Exception {
		start();
		assertEquals(1, ConstantValue.isFocusLogin);
		assertTrue(ConstantValue.basePlatform.isIsinitSuccess());
		// Exactly one install-shortcut broadcast is sent.
		assertEquals(1, shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
		assertTrue(shadowOf(app()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver instanceof UpdateReceiver));
		assertEquals(app().getPackageName(), ConstantValue.package_name);
		assertTrue(game.mStartDialog.isShowing());
		assertTrue(game.proDialog.isShowing());

		// The engine's "inits" counter in the dict shows how many times init ran.
		int inits = AppActivity.dict_get_int("engine", "inits", 0);
		surface("Test GPU");
		assertEquals(inits + 1, AppActivity.dict_get_int("engine", "inits", 0));
		assertEquals(game.mWidth, AppActivity.dict_get_int("engine", "width", 0));
		assertEquals(game.mHeight, AppActivity.dict_get_int("engine", "height", 0));
		assertEquals("1.3.0", Game.versionName);
		assertEquals(130, Game.versionCode);
		for (String name : new String[] { "login_bg.png", "sc_room_bg.png", "start_screen.png" }) {
			assertTrue(name, new File(game.getImagePath(), name).length() > 0);
		}
		// A size change with the same width and height leaves the init count unchanged.
		onLua(() -> renderer.onSurfaceChanged(gl(""), game.mWidth, game.mHeight));
		assertEquals(inits + 1, AppActivity.dict_get_int("engine", "inits", 0));

		// After three frames the progress dialog still shows, and a fourth frame closes it.
		frames(3);
		idle();
		assertTrue(game.proDialog.isShowing());
		frames(1);
		idle();
		assertFalse(game.proDialog.isShowing());

		onLua(LuaEvent::CloseStartScreen);
		idle();
		assertFalse(game.mStartDialog.isShowing());

		// One touch on the GL view adds one to the engine's touch count.
		int touches = AppActivity.dict_get_int("engine", "touches", 0);
		long now = SystemClock.uptimeMillis();
		game.findViewById(R.id.gl_view).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
		idle();
		assertEquals(touches + 1, AppActivity.dict_get_int("engine", "touches", 0));
	}

	@Test
	public void aSoftwareRendererStopsTheGame() throws Exception {
		start();
		int inits = AppActivity.dict_get_int("engine", "inits", 0);
		// PixelFlinger is the platform's software renderer, so init must not run and an alert
		// dialog appears instead.
		surface("PixelFlinger 1.4");
		idle();
		assertEquals(inits, AppActivity.dict_get_int("engine", "inits", 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
	}
}
