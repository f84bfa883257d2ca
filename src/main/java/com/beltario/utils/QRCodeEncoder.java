/*
 * Renders text as a barcode bitmap with ZXing. The constructor fixes the contents, the format and
 * a square size, and encodeAsBitmap turns the encoded module matrix into black and white pixels.
 */
package com.beltario.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QRCodeEncoder {

	private String contents;
	private BarcodeFormat format;
	private int dimension;

	// bundle and type are kept for the callers' form: only text contents are encoded
	public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
		this.contents = data;
		// format must exactly match a BarcodeFormat constant name such as "QR_CODE". Any other
		// string throws IllegalArgumentException here.
		this.format = BarcodeFormat.valueOf(format);
		this.dimension = dimension;
	}

	public Bitmap encodeAsBitmap() throws WriterException {
		BitMatrix result = new MultiFormatWriter().encode(contents, format, dimension, dimension);
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row, so (x, y) goes to index y*width+x. In a matrix 200
				// wide, (3, 2) is index 403.
				pixels[y * width + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
