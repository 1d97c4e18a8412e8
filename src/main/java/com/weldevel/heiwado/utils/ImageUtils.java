/*
 * Static helpers that read a photo's EXIF rotation, rotate or scale bitmaps, and pick an
 * inSampleSize for decoding large pictures within pixel and side limits.
 */
package com.weldevel.heiwado.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Helpers for pictures taken by the camera or picked from the gallery before they are shown or
 * uploaded.
 */
public class ImageUtils {

	/**
	 * The clockwise angle (0, 90, 180 or 270) that the picture's EXIF orientation asks for; 0
	 * when the file has none or cannot be read.
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Flips and the other orientation values fall through and give 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The bitmap turned clockwise by angle degrees (the same bitmap when angle is 0).
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Returns a new bitmap in general; the input is not recycled, so both stay in memory.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * The inSampleSize (a power of two up to 8, then a multiple of 8) that decodes the picture in
	 * options' outWidth x outHeight to at most maxNumOfPixels pixels and, when minSideLength is
	 * not -1, keeps its shorter side near minSideLength. -1 leaves either limit out.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// 4000×3000 with at most 1,000,000 pixels gives ceil(sqrt(12)) = 4; with at most 100,000
		// it gives ceil(sqrt(120)) = 11.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initialSize;
		// When the side and pixel limits conflict, the pixel limit (lowerBound) wins.
		if (upperBound < lowerBound) {
			initialSize = lowerBound;
		} else if (maxNumOfPixels == -1 && minSideLength == -1) {
			initialSize = 1;
		} else if (minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		if (initialSize > 8) {
			// Rounds up to a multiple of 8: 11 becomes (11 + 7) / 8 * 8 = 16.
			return (initialSize + 7) / 8 * 8;
		}
		int roundedSize = 1;
		// Rounds up to a power of two: 3 becomes 4, 4 stays 4.
		while (roundedSize < initialSize) {
			roundedSize <<= 1;
		}
		return roundedSize;
	}

	/**
	 * The bitmap scaled to width x height.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// Scales each axis separately, so the aspect ratio changes unless width and height keep
		// it.
		matrix.postScale((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
