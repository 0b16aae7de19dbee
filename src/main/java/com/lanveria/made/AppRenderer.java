/*
 * Drives the native engine from a GLSurfaceView rendering thread. Surface creation records the GL
 * texture limit, and a matching surface change then runs native initialisation once. Each frame
 * calls the native renderer after a short warm-up. A frame counter shared by the three callbacks
 * controls that warm-up and when the activity's loading view is closed. The remaining methods pass
 * touch, key and pause/resume events straight to native code, and savePixels turns a framebuffer
 * region into an Android bitmap.
 */
package com.lanveria.made;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView.Renderer;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AppRenderer implements Renderer {
	public static final String LUA_THREAD_NAME = "GLThread.Lua";
	public static final long NANOSECONDSPERSECOND = 1000000000L; // 秒
	public static final long NANOSECONDSPERMINISECOND = 1000000; // 豪秒
	/**
	 * One sixtieth of a second in nanoseconds: 1,000,000,000 / 60 = 16,666,666.
	 */
	public static long animationInterval = 16666666L;
	/**
	 * Set only when the renderer string lacks PixelFlinger; it lets the next matching surface
	 * change run native initialisation exactly once.
	 */
	private boolean mFirstChange = false;
	private boolean mGLInit = false;
	/**
	 * Frames counted since the surface was created or initialised; it climbs to 5 and stays there,
	 * driving the render and loading-view decisions in onDrawFrame.
	 */
	private int mWaitNum = 0;
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Thread.currentThread().setName(LUA_THREAD_NAME);
		if (gl.glGetString(GL10.GL_RENDERER).contains("PixelFlinger")) {
			AppActivity.getHandler().sendEmptyMessage(6);
		} else {
			mFirstChange = true;
		}
		int[] arrSize = new int[1];
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, arrSize, 0);
		AppBitmap.TEXTURE_MAX = arrSize[0];
		mWaitNum = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Thread.currentThread().setName(LUA_THREAD_NAME);
		// A change to a size other than the activity's recorded width and height is ignored, and
		// the flag stays set until a matching one arrives.
		if (mFirstChange && AppActivity.mActivity.mWidth == w
				&& AppActivity.mActivity.mHeight == h) {
			AppActivity.mActivity.OnSetEnv();
			nativeInit(w, h, w, h, 1);
			mGLInit = true;
			mWaitNum = 0;
			mFirstChange = false;
			AppActivity.mActivity.OnBeforeLuaLoad();
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// skip the first two frames
		if (mWaitNum < 2) {
			mWaitNum++;
			return;
		}
		// Trace: frames 1 and 2 return above; frame 3 (counter 3) renders only if stopRender is
		// false; from frame 4 on (counter 4, then 5) rendering happens regardless of stopRender.
		if (mWaitNum < 5) {
			mWaitNum++;
		}
		if (!AppActivity.mActivity.stopRender || 4 <= mWaitNum) {
			nativeRender();
			AppActivity.mActivity.renderFinish = true;
		}
		// The counter equals 4 on one frame only per surface, so the loading view can be closed
		// here only on that frame.
		if (AppActivity.mActivity.mIsLoadingShow && 4 == mWaitNum) {
			AppActivity.mActivity.mIsLoadingShow = false;
			AppActivity.mActivity.closeLoadingView();
		}
		sleep(1L);
	}

	public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl) {
		int b[] = new int[w * h];
		int bt[] = new int[w * h];
		IntBuffer ib = IntBuffer.wrap(b);
		((Buffer) ib).position(0);
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
		// glReadPixels fills rows bottom-up, so row i goes to row h-i-1, and the red and blue
		// bytes are swapped; e.g. 0xFF112233 becomes 0xFF332211, with alpha and green unchanged.
		for (int i = 0; i < h; i++) {
			// remember, that OpenGL bitmap is incompatible with Android
			// bitmap
			// and so, some correction need.
			for (int j = 0; j < w; j++) {
				int pix = b[i * w + j];
				int pb = (pix >> 16) & 0xff;
				int pr = (pix << 16) & 0x00ff0000;
				int pix1 = (pix & 0xff00ff00) | pr | pb;
				bt[(h - i - 1) * w + j] = pix1;
			}
		}
		return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
	}

	private void sleep(long ms) {
		try {
			// Interruption or any other exception is swallowed, so the pause can never end a frame
			// with an error.
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	public void handleActionDown(int id, float x, float y) {
		nativeTouchesBegin(id, x, y);
	}

	public void handleActionUp(int id, float x, float y) {
		nativeTouchesEnd(id, x, y);
	}

	public void handleActionCancel(int[] ids, float[] xs, float[] ys) {
		nativeTouchesCancel(ids, xs, ys);
	}

	public void handleActionMove(int[] ids, float[] xs, float[] ys) {
		nativeTouchesMove(ids, xs, ys);
	}

	public void handleKeyDown(final int keyCode) {
		nativeKeyDown(keyCode);
	}

	public void handleOnPause() {
		nativeOnPause();
	}

	public void handleOnResume() {
		nativeOnResume();
	}

	private static native void nativeTouchesBegin(int id, float x, float y);

	private static native void nativeTouchesEnd(int id, float x, float y);

	private static native void nativeTouchesMove(int[] id, float[] x, float[] y);

	private static native void nativeTouchesCancel(int[] id, float[] x,
			float[] y);

	private static native boolean nativeKeyDown(int keyCode);

	private static native void nativeInit(int w, int h, int sw, int sh, int form);

	private static native int nativeRender();

	private static native void nativeOnPause();

	private static native void nativeOnResume();

}
