package com.valletra.util;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a downloaded lyric file.
 */
public class SavelrcTool {

	/**
	 * Writes in to path, making its folder, then sends handler what 10 so the lyric is shown. A
	 * null stream or a failed write sends nothing.
	 */
	public static void save(InputStream in, String path, Handler handler) {
		if (in == null) {
			return;
		}
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(file);
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
			} finally {
				os.close();
				in.close();
			}
			handler.sendEmptyMessage(10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
