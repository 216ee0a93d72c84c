/*
 * Static helpers with no shared state: rounding a bitmap's corners, reading the app's version
 * name, and formatting a number without a needless decimal part.
 */
package com.cyvevia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class Utils {

	/**
	 * Returns a copy of the bitmap whose corners are rounded with the given radius.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		// Starts from a fully transparent canvas, so whatever the rounded rectangle does not cover
		// stays transparent.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps the source bitmap's pixels only where the rounded rectangle was drawn, so
		// the picture takes its shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The versionName of the app's package, or "" if it cannot be read. cls names the caller in
	 * the log.
	 */
	public static String getVersionName(Context context, Class<?> cls) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(cls.getSimpleName(), "No package info", e);
			return "";
		}
	}

	/**
	 * Whole numbers are written without a fraction ("12"), others as they are ("2.5").
	 */
	public static String format(double d) {
		// The cast clamps values beyond the long range, so they fail this test and print as a
		// double. Example: 1e20 prints as "1.0E20", and NaN prints as "NaN".
		if (d == (long) d)
			return String.valueOf((long) d);
		return String.valueOf(d);
	}
}
