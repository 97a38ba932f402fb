// Part of the small working replacement of Gprinter's command classes (see CpclCommand): an image
// as the 1-bit rows that label printers take.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

class Raster {
    final int widthBytes;
    final int height;
    /** Rows of widthBytes bytes, 8 dots a byte, the first dot in the high bit; 1 is a dark dot. */
    final byte[] data;

    /** Scales the image to the width in dots; a width of 0 or less keeps the image's own. */
    Raster(Bitmap bitmap, int width) {
        if (width > 0 && width != bitmap.getWidth()) {
            int scaledHeight = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, scaledHeight, true);
        }
        widthBytes = (bitmap.getWidth() + 7) / 8;
        height = bitmap.getHeight();
        data = new byte[widthBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) >= 128 && luminance < 128) {
                    data[y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
    }
}
