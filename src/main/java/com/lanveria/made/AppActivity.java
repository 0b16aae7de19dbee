/*
 * Hosts the native game engine in an activity. onCreate publishes the instance through the static
 * mActivity and builds a main-thread Handler and the GL view driven by AppRenderer. It also covers
 * the screen with a start dialog and a progress dialog. Touches, key presses and pause/resume are
 * copied on the UI thread and queued through runOnLuaThread, so the renderer gets them in order on
 * the GL thread. Messages sent to getHandler() come back on the UI thread. The static natives
 * share string and int dictionaries with the engine.
 */
package com.lanveria.made;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanveria.entity.common.LanveriaProgressDialog;
import com.lanveria.scmj.constant.ConstantValue;
import com.tencent.tmgp.boyaa.scmj.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Hosts the native engine: a GL view whose renderer is AppRenderer, and whose queue is the Lua
 * thread. Messages posted to getHandler() reach onHandleMessage on the main thread.
 */
public class AppActivity extends Activity {
	static {
		// Runs when the class is first used, so the native methods below are bound before any
		// activity is created; if the library cannot be loaded, class initialization fails.
		System.loadLibrary("engine");
	}

	/**
	 * Set in onCreate and read by other classes to reach the activity; it is null until the first
	 * onCreate and afterwards points at the latest instance.
	 */
	public static AppActivity mActivity;
	private static Handler mHandler;
	public int mWidth;
	public int mHeight;
	public volatile boolean stopRender = false;
	public volatile boolean renderFinish = false;
	public volatile boolean mIsLoadingShow = false;
	public LanveriaProgressDialog proDialog;
	public Dialog mStartDialog;
	public AppMusic mBackgroundMusicPlayer;
	public AppSound mSoundPlayer;
	private GLSurfaceView mGLView;
	private final AppRenderer mRenderer = new AppRenderer();

	public static Handler getHandler() {
		return mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		ConstantValue.package_name = getPackageName();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts;
		// handleEngineMessage runs before the subclass hook for every message.
		mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				mActivity.handleEngineMessage(msg);
				mActivity.onHandleMessage(msg);
			}
		};
		mBackgroundMusicPlayer = new AppMusic(this);
		mSoundPlayer = new AppSound();
		setContentView(R.layout.game);
		mGLView = (GLSurfaceView) findViewById(R.id.gl_view);
		// runOnLuaThread queues on this view, so the renderer must be set here before any touch,
		// key or lifecycle event is forwarded.
		mGLView.setRenderer(mRenderer);
		mGLView.setFocusableInTouchMode(true);
		mGLView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				onGLTouch(event);
				// Consuming every event keeps the later events of a gesture, such as moves and
				// ups, coming to this listener.
				return true;
			}
		});
		mGLView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, final int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					runOnLuaThread(new Runnable() {
						public void run() {
							mRenderer.handleKeyDown(keyCode);
						}
					});
				}
				// Returning false lets the key go on to the activity's own handling; only presses,
				// not releases, reach the renderer.
				return false;
			}
		});
		// Covers the screen until message 1 arrives; it cannot be cancelled, so Back does not
		// remove it.
		mStartDialog = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
		ImageView startScreen = new ImageView(this);
		startScreen.setImageResource(R.drawable.start_screen);
		startScreen.setScaleType(ImageView.ScaleType.FIT_XY);
		mStartDialog.setContentView(startScreen);
		mStartDialog.setCancelable(false);
		mStartDialog.show();
		proDialog = new LanveriaProgressDialog(this);
		proDialog.show();
		mIsLoadingShow = true;
	}

	private void onGLTouch(MotionEvent event) {
		// Everything is read now because the MotionEvent is used on the UI thread and may be
		// recycled before the queued runnable runs. Down and up pass only the pointer that
		// changed: a second finger lifting gives ACTION_POINTER_UP with index 1, so id, x and y
		// come from pointer 1. Move and cancel pass all pointers.
		final int n = event.getPointerCount();
		final int index = event.getActionIndex();
		final int id = event.getPointerId(index);
		final float x = event.getX(index);
		final float y = event.getY(index);
		final int[] ids = new int[n];
		final float[] xs = new float[n];
		final float[] ys = new float[n];
		for (int i = 0; i < n; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		// The masked action drops the pointer-index bits, so pointer down and up match the cases
		// below; actions with no case are ignored.
		final int action = event.getActionMasked();
		runOnLuaThread(new Runnable() {
			public void run() {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					mRenderer.handleActionDown(id, x, y);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					mRenderer.handleActionUp(id, x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					mRenderer.handleActionMove(ids, xs, ys);
					break;
				case MotionEvent.ACTION_CANCEL:
					mRenderer.handleActionCancel(ids, xs, ys);
					break;
				}
			}
		});
	}

	/** what 1 closes the start screen; what 6 says the GPU is a software renderer. */
	private void handleEngineMessage(Message msg) {
		if (msg.what == 1) {
			if (mStartDialog != null && mStartDialog.isShowing()) {
				mStartDialog.dismiss();
			}
		} else if (msg.what == 6) {
			// The dialog cannot be cancelled, and its only button finishes the activity.
			new AlertDialog.Builder(this).setMessage("您的设备使用软件渲染，无法运行游戏")
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
		}
	}

	/**
	 * Subclass hook, called on the UI thread after handleEngineMessage for each message.
	 */
	protected void onHandleMessage(Message msg) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mGLView.onPause();
		// The engine's pause handler is only queued, so it runs later on the GL thread, not before
		// onPause returns.
		runOnLuaThread(new Runnable() {
			public void run() {
				mRenderer.handleOnPause();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mGLView.onResume();
		runOnLuaThread(new Runnable() {
			public void run() {
				mRenderer.handleOnResume();
			}
		});
	}

	/**
	 * Queued runnables run one at a time, in order, on the GL view's rendering thread, which is
	 * the thread the engine's Lua runs on.
	 */
	public void runOnLuaThread(Runnable runnable) {
		mGLView.queueEvent(runnable);
	}

	/** The engine's folders: images and audio under /mnt/sdcard/.<package>, as ConstantValue reads them. */
	public String getImagePath() {
		return getRootPath() + "images" + File.separator;
	}

	public String getAudioPath() {
		return getRootPath() + "audio";
	}

	/**
	 * Fixed to /mnt/sdcard rather than asked of the system. For package a.b the root is
	 * /mnt/sdcard/.a.b/, images go in /mnt/sdcard/.a.b/images/, and audio in
	 * /mnt/sdcard/.a.b/audio with no trailing separator.
	 */
	private String getRootPath() {
		return File.separator + "mnt" + File.separator + "sdcard" + File.separator + "."
				+ getPackageName() + File.separator;
	}

	/**
	 * Both folders are created before the engine is told their paths under android_image_path and
	 * android_audio_path.
	 */
	protected void OnSetEnv() {
		new File(getImagePath()).mkdirs();
		new File(getAudioPath()).mkdirs();
		sys_set_string("android_image_path", getImagePath());
		sys_set_string("android_audio_path", getAudioPath());
	}

	protected void OnBeforeLuaLoad() {
	}

	public void closeLoadingView() {
		// Posted to the UI thread, where the dialog is dismissed, so this can be called from any
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if (proDialog != null) {
					proDialog.dismiss();
				}
			}
		});
	}

	public static void terminateProcess() {
		// Kills this process at once, so no further lifecycle callbacks run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static native void dict_set_int(String dict, String key, int value);

	public static native int dict_get_int(String dict, String key, int defaultValue);

	public static native void dict_set_string(String dict, String key, String value);

	public static native String dict_get_string(String dict, String key);

	public static native void sys_set_string(String key, String value);

	public static native String sys_get_string(String key);

	public static native void call_lua(String name);
}
