package com.lanveria.entity.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.tencent.tmgp.boyaa.scmj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The SD card: its state, and the bundled images the game keeps on it. */
public class SDTools {
	private static final int[] BUNDLED_IMAGES = { R.drawable.login_bg, R.drawable.sc_room_bg,
			R.drawable.start_screen };

	public static boolean isExternalStorageWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Writes each bundled background image as path/<name>.png, unless it is already there. */
	public static void batchSaveBmp(Context context, String path) {
		new File(path).mkdirs();
		for (int id : BUNDLED_IMAGES) {
			File file = new File(path, context.getResources().getResourceEntryName(id) + ".png");
			if (file.exists()) {
				continue;
			}
			try {
				copy(context.getResources().openRawResource(id), new FileOutputStream(file));
			} catch (IOException e) {
				Log.e("SDTools", "cannot save " + file, e);
			}
		}
	}

	/** Copies in to out and closes both. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
