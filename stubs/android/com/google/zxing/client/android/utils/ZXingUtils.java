// Stand-in for MNZXing's ZXingUtils (the scanner library is not served): draws QR codes with the zxing core library.
package com.google.zxing.client.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class ZXingUtils {

    private static final int DEFAULT_SIZE = 500;

    /** A DEFAULT_SIZE square QR code of content, or null when it cannot be encoded. */
    public static Bitmap createQRImage(String content) {
        return encode(content, DEFAULT_SIZE, ErrorCorrectionLevel.M);
    }

    /**
     * A size square QR code of content with logo over its centre (a fifth of the width; the high
     * error correction level keeps the code readable), or null when it cannot be encoded.
     */
    public static Bitmap createQRCodeWithLogo(String content, int size, Bitmap logo) {
        Bitmap qr = encode(content, size, ErrorCorrectionLevel.H);
        if (qr == null || logo == null) {
            return qr;
        }
        int logoSize = qr.getWidth() / 5;
        int left = (qr.getWidth() - logoSize) / 2;
        int top = (qr.getHeight() - logoSize) / 2;
        Canvas canvas = new Canvas(qr);
        canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        return qr;
    }

    private static Bitmap encode(String content, int size, ErrorCorrectionLevel level) {
        if (content == null || content.isEmpty() || size <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            return null;
        }
        // The matrix is larger than size when the code needs more modules than fit.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
