/*
 * Resizes and center-crops Bitmaps; each method returns the input itself when its arguments are
 * unusable or an error is caught, and optionally recycles the input once a distinct new bitmap has
 * been made.
 */
package com.brirovio.android.beauty.lib.util;

import android.graphics.Bitmap;

public final class BitmapUtils {

    public static Bitmap scaleBitmap(Bitmap inputBitmap, int targetWidth, int targetHeight, boolean recycleInputBitmap) {
        Bitmap outputBitmap = inputBitmap;

        if (null != inputBitmap && targetWidth > 0 && targetHeight > 0) {
            try {

                outputBitmap = Bitmap.createScaledBitmap(inputBitmap, targetWidth, targetHeight, true);

                // The input is recycled only when a new object came back, so the returned bitmap
                // is never one that was just recycled.
                if (outputBitmap != inputBitmap && recycleInputBitmap) {
                    inputBitmap.recycle();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return outputBitmap;
    }

    public static Bitmap cropBitmap(Bitmap inputBitmap, int targetWidth, int targetHeight, boolean recycleInputBitmap) {
        Bitmap outputBitmap = inputBitmap;

        if (null != inputBitmap && (0 != targetWidth) && (0 != targetHeight)) {
            try {
                int inputWidth = inputBitmap.getWidth();
                int inputHeight = inputBitmap.getHeight();

                // Compares the height ratio with the width ratio to find which side is relatively
                // too long, then trims that side equally from both ends; the result keeps the
                // input's scale, so only its aspect ratio matches the target.
                if (((inputHeight * 1.0D) / targetHeight) < ((1.0 * inputWidth) / targetWidth)) {
                    // Example: input 400x200 with target 100x100 gives 2.0 < 4.0, so the width
                    // becomes 200*100/100 = 200 and left = (400-200)/2 = 100, keeping the middle
                    // 200x200.
                    int left = ((inputWidth - (inputHeight * targetWidth / targetHeight)) / 2);
                    outputBitmap = Bitmap.createBitmap(inputBitmap, left, 0, inputHeight * targetWidth / targetHeight, inputHeight);
                } else {
                    // Example: input 200x400 with target 100x100 gives ratios 4.0 and 2.0 and
                    // takes this branch; the height becomes 200 and top = (400-200)/2 = 100.
                    int top = (inputHeight - (inputWidth * targetHeight / targetWidth)) / 2;
                    outputBitmap = Bitmap.createBitmap(inputBitmap, 0, top, inputWidth, inputWidth * targetHeight / targetWidth);
                }
                if (outputBitmap != inputBitmap && recycleInputBitmap) {
                    inputBitmap.recycle();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return outputBitmap;
    }
}
