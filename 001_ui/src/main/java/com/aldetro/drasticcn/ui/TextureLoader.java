package com.aldetro.drasticcn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class TextureLoader {

	/**
	 * Reads the display in its current orientation. portraitSize is the width and landscapeSize
	 * the height in millimetres, so each is the short side when the screen is held that way.
	 */
	public static ScreenMetrics getScreenMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenMetrics metrics = new ScreenMetrics();
		metrics.width = dm.widthPixels;
		metrics.height = dm.heightPixels;
		metrics.portraitSize = dm.widthPixels / dm.xdpi * 25.4f;
		metrics.landscapeSize = dm.heightPixels / dm.ydpi * 25.4f;
		return metrics;
	}

	/**
	 * True for the large and xlarge screen layouts.
	 */
	public static boolean isLargeScreen(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Decodes the raw image and uploads it to the GL texture, with linear filtering and clamped
	 * edges. Needs the GL context current.
	 */
	public static void loadTexture(Context context, int rawId, int textureId) {
		InputStream input = context.getResources().openRawResource(rawId);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(input);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
			}
		}

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}
}
