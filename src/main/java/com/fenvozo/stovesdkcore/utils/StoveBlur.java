package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in memory (two rounds of a horizontal and a vertical box blur, which comes close
 * to a gaussian blur). The source bitmap is left as it is.
 */
public class StoveBlur {

	public static Bitmap fastblur(Context context, Bitmap source, int radius) {
		if (source == null) {
			return null;
		}
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] buffer = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int round = 0; round < 2; round++) {
			boxBlur(pixels, buffer, w, h, radius, 1, w);
			boxBlur(buffer, pixels, h, w, radius, w, 1);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs every line of src into dst. A line has length pixels, step apart; lines start
	 * lineStep apart. Pixels past the edges repeat the edge pixel.
	 */
	private static void boxBlur(int[] src, int[] dst, int length, int lines, int radius, int step, int lineStep) {
		int window = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = src[start + clamp(i, length) * step];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
				int out = src[start + clamp(i - radius, length) * step];
				int in = src[start + clamp(i + radius + 1, length) * step];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
