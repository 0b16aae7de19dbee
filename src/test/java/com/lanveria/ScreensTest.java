/*
 * Exercises the game's own screens: web activity panels, help and tutorial popups, text input, the
 * server chooser, the customer-service page, push messages and teardown. Panels are opened through
 * StartActivty with the ACTIVITY template. Clicks inside their web views are simulated by handing
 * a lanveria-client-api URL to the view's WebViewClient, which turns it into an ActivityGoFunction
 * reply to Lua. Popups are reached through the application shadow's latest PopupWindow, and their
 * replies are matched with calls() and answer() counts.
 */
package com.lanveria;

import static com.lanveria.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanveria.made.LuaEvent;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.scmj.page.PopupwindowManager;
import com.lanveria.scmj.page.ShowChoosePopuWindow;
import com.lanveria.scmj.servrice.UserServrice;
import com.igexin.sdk.PushManager;
import com.tencent.tmgp.boyaa.scmj.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * popuType "1" opens the popup layout with fanxing_webview, "0" the huodong layout; refresh is
	 * the %d. The api object is appended to the URL's query, as the assertions expect.
	 */
	private static final String ACTIVITY = "{\"activityId\":3,\"url\":\"http://127.0.0.1:1/act?g=1\","
			+ "\"mid\":\"m1\",\"api\":{\"mid\":1},\"popuType\":\"%s\",\"refresh\":%d}";

	@Before
	public void startGame() throws Exception {
		start();
		surface("Test GPU");
	}

	/**
	 * Latest PopupWindow shown anywhere in the app, so it must be read right after the popup of
	 * interest opens.
	 */
	private static PopupWindow popup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	private WebView web(int id) {
		return (WebView) game.findViewById(id);
	}

	/**
	 * Simulates the page following a link by calling shouldOverrideUrlLoading directly.
	 */
	private void link(int webId, String url) {
		shadowOf(web(webId)).getWebViewClient().shouldOverrideUrlLoading(web(webId), url);
	}

	@Test
	public void activityPanelsOpenLinkAndClose() throws Exception {
		call("StartActivty", String.format(ACTIVITY, "1", 0), LuaEvent::StartActivty);
		assertEquals(View.VISIBLE, game.findViewById(R.id.huodong_popu_layout).getVisibility());
		assertEquals("http://127.0.0.1:1/act?g=1&api={\"mid\":1}", shadowOf(web(R.id.fanxing_webview)).getLastLoadedUrl());
		int go = calls("ActivityGoFunction");
		// Everything after jump_param= is kept, '&' included, so "a=1&b=2" survives whole;
		// following the go link also hides the panel.
		link(R.id.fanxing_webview, "lanveria-client-api:go?from=hall&jump=shop&jump_param=a=1&b=2");
		JSONObject jump = new JSONObject(answer("ActivityGoFunction", go));
		assertEquals("shop", jump.getString("jump"));
		assertEquals("a=1&b=2", jump.getString("jump_param"));
		assertEquals(View.GONE, game.findViewById(R.id.huodong_popu_layout).getVisibility());

		// With refresh 1 the popup panel does not open again.
		call("StartActivty", String.format(ACTIVITY, "1", 1), LuaEvent::StartActivty);
		assertEquals(View.GONE, game.findViewById(R.id.huodong_popu_layout).getVisibility());

		call("StartActivty", String.format(ACTIVITY, "0", 0), LuaEvent::StartActivty);
		assertEquals(View.VISIBLE, game.findViewById(R.id.huodong_layout).getVisibility());
		assertEquals("http://127.0.0.1:1/act?g=1&api={\"mid\":1}", shadowOf(web(R.id.huodong_webview)).getLastLoadedUrl());
		// Frames are kept on only for the back-key and close-button steps; the finally block turns
		// them off again.
		keepFrames(true);
		try {
			link(R.id.huodong_webview, "lanveria-client-api:go?from=hall&jump=bank");
			jump = new JSONObject(answer("ActivityGoFunction", go + 1));
			assertEquals("bank", jump.getString("jump"));
			// A go link without jump_param reports it as an empty string.
			assertEquals("", jump.getString("jump_param"));
			call("StartActivty", String.format(ACTIVITY, "0", 0), LuaEvent::StartActivty);
			int closed = calls("activityClose");
			// The back key is consumed and sends activityClose, after which popup 11 is no longer
			// open to close.
			assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			answer("activityClose", closed);
			assertFalse(PopupwindowManager.getPopupwindowManager().closePopupWindow(11));
			call("StartActivty", String.format(ACTIVITY, "1", 0), LuaEvent::StartActivty);
			// The close_js button also sends activityClose and hides the popup layout.
			game.findViewById(R.id.close_js).performClick();
			answer("activityClose", closed + 1);
			assertEquals(View.GONE, game.findViewById(R.id.huodong_popu_layout).getVisibility());
		} finally {
			keepFrames(false);
		}
	}

	@Test
	public void helpTutorialAndTextInput() throws Exception {
		PopupwindowManager popups = PopupwindowManager.getPopupwindowManager();
		// Popup 8 loads the local help page, and its cancel button closes it.
		popups.showPopupWindow(game, 8, "", "");
		WebView help = (WebView) popup().getContentView().findViewById(R.id.paixing_webview);
		assertEquals("file:///android_asset/help/paixing.html", shadowOf(help).getLastLoadedUrl());
		popup().getContentView().findViewById(R.id.cancel).performClick();
		assertFalse(popup().isShowing());

		game.proDialog.show();
		popups.showPopupWindow(game, 9, "", "");
		idle();
		Gallery gallery = (Gallery) popup().getContentView().findViewById(R.id.gallery);
		// Clicking item 0 makes the gallery scroll to item 1. Each step advances the clock 16 ms
		// and runs one task, up to 200 steps (3.2 s).
		gallery.getOnItemClickListener().onItemClick(gallery, gallery.getAdapter().getView(0, null, gallery), 0, 0);
		for (int i = 0; i < 200 && gallery.getSelectedItemPosition() == 0; i++) { // the gallery scrolls
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(1, gallery.getSelectedItemPosition());
		assertTrue(popup().isShowing());
		int last = gallery.getCount() - 1;
		// Clicking the last item closes the tutorial, and the progress dialog that was shown
		// before it is visible again.
		gallery.getOnItemClickListener().onItemClick(gallery, gallery.getAdapter().getView(last, null, gallery), last, last);
		assertFalse(popup().isShowing());
		assertEquals(View.VISIBLE, game.proDialog.getWindow().getDecorView().getVisibility());

		// Clears any text left from earlier, so the box starts empty.
		ConstantValue.textValue = "";
		popups.showPopupWindow(game, 10, "", "");
		EditText text = (EditText) popup().getContentView().findViewById(R.id.show_text);
		text.setText("东风");
		// Each text change replies with the whole text, so "东风" appears before the DONE action.
		until(() -> "{\"textValue\":\"东风\"}".equals(result("ShowEditText")));
		text.append("碰");
		int typed = calls("ShowEditText");
		// DONE sends the final text and closes the popup.
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("东风碰", new JSONObject(answer("ShowEditText", typed)).getString("textValue"));
		assertFalse(popup().isShowing());
	}

	@Test
	public void aServerIsChosenOrTyped() throws Exception {
		new ShowChoosePopuWindow(game).show("", "");
		View button = popup().getContentView().findViewById(R.id.sevrerbutton);
		int chosen = calls("ChooseServer");
		button.performClick();
		// Item 2 of the server list replies with status 2 and its host.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		JSONObject server = new JSONObject(answer("ChooseServer", chosen));
		assertEquals(2, server.getInt("status"));
		assertEquals("staging.example", server.getString("ym"));
		// Item 3 asks for a typed host. The empty entry sends no reply, so the two tries add one
		// reply in all, and " dev.example " arrives trimmed.
		for (String typed : new String[] { "", " dev.example " }) {
			button.performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
			AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(input).getView()).setText(typed);
			input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertEquals(chosen + 2, calls("ChooseServer"));
		assertEquals("dev.example", new JSONObject(result("ChooseServer")).getString("ym"));
		// A long click on the button is handled and closes the chooser.
		assertTrue(button.performLongClick());
		assertFalse(popup().isShowing());
	}

	@Test
	public void customerServiceOpensAndCloses() throws Exception {
		// With flag 0 the customer-service page opens as a new activity with the api object
		// appended to its URL, and isInService is set.
		call("UserServrice", "{\"url\":\"http://127.0.0.1:1/kefu?g=1\",\"flag\":0,\"api\":{\"mid\":5}}", LuaEvent::UserServrice);
		Intent page = shadowOf(game).getNextStartedActivity();
		assertTrue(ConstantValue.isInService);
		ActivityController<UserServrice.ServiceActivity> service =
				Robolectric.buildActivity(UserServrice.ServiceActivity.class, page).setup();
		assertEquals("http://127.0.0.1:1/kefu?g=1&api={\"mid\":5}", page.getStringExtra("url"));
		// Destroying that activity clears isInService.
		service.pause().stop().destroy();
		assertFalse(ConstantValue.isInService);
	}

	@Test
	public void pushClientIdAndPayloadReachLua() throws Exception {
		int cid = calls("GetuiClientId");
		PushManager.getInstance().initialize(game);
		// The client id arrives as a broadcast and reaches Lua as a UUID without hyphens, 32
		// characters.
		assertEquals(32, new JSONObject(answer("GetuiClientId", cid)).getString("getui_cid").length());
		int payload = calls("GetuiPayLoad");
		// A payload broadcast with action 10001 reaches Lua as the text of its bytes.
		game.sendBroadcast(new Intent(PushManager.ACTION).setPackage(game.getPackageName())
				.putExtra("action", 10001).putExtra("payload", "{\"msg\":\"hi\"}".getBytes()));
		assertEquals("{\"msg\":\"hi\"}", new JSONObject(answer("GetuiPayLoad", payload)).getString("getui_payload"));
	}

	@Test
	public void theGameIsDestroyedCleanly() throws Exception {
		// Destroying the activity releases the panel image, the panel background and popup 11.
		controller.pause().stop().destroy();
		assertNull(((ImageView) game.findViewById(R.id.image_activity_popu)).getDrawable());
		assertNull(game.findViewById(R.id.releative_huodong).getBackground());
		assertNull(PopupwindowManager.getPopupwindowManager().getPopupWindow(11));
	}
}
