package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;

import com.lanveria.made.AppActivity;
import com.lanveria.made.AppRenderer;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.scmj.page.PopupwindowManager;
import com.tencent.tmgp.boyaa.scmj.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts Game as the launcher does, plays the GL device, and waits on the Lua thread. */
public class Host {
	public static ActivityController<Game> controller;
	public static Game game;
	public static AppRenderer renderer;
	private static volatile boolean framing;

	/** What the loopback server serves (path to body), and the requests it got ("METHOD path body"). */
	public static final Map<String, byte[]> served = new ConcurrentHashMap<>();
	public static final List<String> requests = new CopyOnWriteArrayList<>();
	private static HttpServer server;

	/** The base URL of a web server on 127.0.0.1; a POST is answered "ok <path>". */
	public static String serve() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				String path = exchange.getRequestURI().getPath();
				requests.add(exchange.getRequestMethod() + " " + path + " "
						+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				byte[] body = "POST".equals(exchange.getRequestMethod())
						? ("ok " + path).getBytes(StandardCharsets.UTF_8) : served.get(path);
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			});
			server.start();
		}
		requests.clear();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** A fresh process: the statics a new process starts with, the SD card in, Game launched. */
	public static Game start() throws Exception {
		ConstantValue.isFocusLogin = -1;
		ConstantValue.isCreateShortcut = 0;
		ConstantValue.isUpdating = false;
		ConstantValue.isInService = false;
		ConstantValue.update_control = 0;
		ConstantValue.yingyongBaoStatus = -1;
		Game.versionName = "";
		Game.versionCode = 0;
		PopupwindowManager.release();
		deleteTree(new File("/mnt/sdcard/." + app().getPackageName()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		controller = Robolectric.buildActivity(Game.class, launch).setup();
		game = controller.get();
		GLSurfaceView view = (GLSurfaceView) game.findViewById(R.id.gl_view);
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		renderer = (AppRenderer) field.get(view);
		idle();
		return game;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The GL device with this renderer name. */
	public static GL10 gl(final String rendererName) {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGetString")) {
						return rendererName;
					}
					if (method.getName().equals("glGetIntegerv")) {
						((int[]) args[1])[0] = 4096;
					}
					return null;
				});
	}

	/** The surface comes up at the activity's size, as on the device. */
	public static void surface(String rendererName) throws Exception {
		GL10 gl = gl(rendererName);
		onLua(() -> {
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, game.mWidth, game.mHeight);
		});
	}

	public static void frames(int n) throws Exception {
		GL10 gl = gl("");
		onLua(() -> {
			for (int i = 0; i < n; i++) {
				renderer.onDrawFrame(gl);
			}
		});
	}

	/** Keeps frames coming from the GL thread while on is true (a panel's close waits for one). */
	public static void keepFrames(boolean on) {
		framing = on;
		if (on) {
			new Thread(() -> {
				GL10 gl = gl("");
				while (framing) {
					game.runOnLuaThread(() -> renderer.onDrawFrame(gl));
					sleep(5);
				}
			}).start();
		}
	}

	/** Runs r on the Lua thread and waits for it. */
	public static void onLua(Runnable r) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] error = new Throwable[1];
		game.runOnLuaThread(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				error[0] = t;
			}
			done.countDown();
		});
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("the Lua thread did not run");
		}
		if (error[0] != null) {
			throw new AssertionError(error[0]);
		}
	}

	/** Lua leaves parm for the call and calls it on its thread. */
	public static void call(String key, String parm, Runnable luaEvent) throws Exception {
		AppActivity.dict_set_string(key, "parm", parm);
		onLua(luaEvent);
		idle();
	}

	/** How often Lua's function of this name was called. */
	public static int calls(String name) {
		return AppActivity.dict_get_int("call_lua", name, 0);
	}

	public static String result(String key) {
		return AppActivity.dict_get_string(key, "result");
	}

	/** Waits until Lua's function key was called more than `before` times; its result. */
	public static String answer(String key, int before) throws Exception {
		until(() -> calls(key) > before);
		return result(key);
	}

	/** Lets the main thread and the Lua thread run until cond holds (10 s at most). */
	public static void until(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
			sleep(10);
		}
	}

	public static void idle() throws Exception {
		onLua(() -> { });
		shadowOf(Looper.getMainLooper()).idle();
		onLua(() -> { });
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
