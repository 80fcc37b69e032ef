/*
 * Blurs a bitmap with a separable box filter: the pixels are read into an array, each row is
 * averaged with a running window, then each column of that result, and the array is written into a
 * mutable ARGB_8888 copy, leaving the input bitmap as it was. Radius 0 returns an unchanged copy;
 * a negative radius leaves the window count at 0 and the division throws ArithmeticException.
 */
package com.calbevel.facedate.util;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {

    /**
     * Box blur, one pass across the rows and one down the columns, each with a running sum.
     *
     * @return a blurred copy of the bitmap
     */
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Rows: h lines of w pixels, each line starting w entries after the last, neighbours one
        // apart.
        pixels = blurLines(pixels, h, w, w, 1, radius);
        // Columns: w lines of h pixels, starting one apart, neighbours w apart.
        pixels = blurLines(pixels, w, h, 1, w, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with up to radius neighbours on either side along its line.
     */
    private static int[] blurLines(int[] in, int lines, int length, int lineStep, int step, int radius) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            long[] sum = new long[4];
            int count = 0;
            // Primes the window with pixels 0 to radius, clamped to the line, so pixel 0 averages
            // radius+1 values.
            for (int i = 0; i <= Math.min(radius, length - 1); i++) {
                add(sum, in[start + i * step], 1);
                count++;
            }
            for (int i = 0; i < length; i++) {
                // Each of the four channels, alpha included, is averaged with integer division;
                // every mean stays within 0 to 255, so the shifted channels never overlap.
                out[start + i * step] = (int) (sum[0] / count) << 24 | (int) (sum[1] / count) << 16
                        | (int) (sum[2] / count) << 8 | (int) (sum[3] / count);
                // Example, radius 2 on 5 pixels: pixel 0 averages 0-2, pixel 1 averages 0-3, pixel
                // 2 averages 0-4, pixel 3 averages 1-4 and pixel 4 averages 2-4, so windows shrink
                // at both ends.
                if (i + radius + 1 < length) {
                    add(sum, in[start + (i + radius + 1) * step], 1);
                    count++;
                }
                if (i - radius >= 0) {
                    add(sum, in[start + (i - radius) * step], -1);
                    count--;
                }
            }
        }
        return out;
    }

    private static void add(long[] sum, int pixel, int sign) {
        // The unsigned shift keeps alpha from being sign-extended; the other channels are masked
        // to 8 bits.
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * ((pixel >> 16) & 0xff);
        sum[2] += sign * ((pixel >> 8) & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }
}
