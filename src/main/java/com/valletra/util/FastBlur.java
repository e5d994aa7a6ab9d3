package com.valletra.util;

import android.graphics.Bitmap;

/**
 * A box blur, a horizontal then a vertical pass.
 */
public class FastBlur {

	/**
	 * Blurs bitmap by radius pixels. With canReuseInBitmap the bitmap itself is changed, else a
	 * copy. A radius below 1 gives null.
	 */
	public static Bitmap doBlur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
		if (radius < 1) {
			return null;
		}
		Bitmap out = canReuseInBitmap ? bitmap : bitmap.copy(bitmap.getConfig(), true);
		int w = out.getWidth();
		int h = out.getHeight();
		int[] pix = new int[w * h];
		out.getPixels(pix, 0, w, 0, 0, w, h);
		pix = pass(pass(pix, w, h, radius, 1, w), h, w, radius, w, 1);
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * Averages each pixel with radius neighbours on each side along lines of length len; step is
	 * the distance between neighbours and next the distance between lines.
	 */
	private static int[] pass(int[] pix, int len, int lines, int radius, int step, int next) {
		int[] res = new int[pix.length];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int c = pix[l * next + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				res[l * next + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
		return res;
	}
}
