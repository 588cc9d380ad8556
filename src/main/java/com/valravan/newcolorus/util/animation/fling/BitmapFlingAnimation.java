/*
 * Draws a bitmap as the moving object of FlingAnimation, using the bitmap's size as the object's
 * size and rotating it about its own centre.
 */
package com.valravan.newcolorus.util.animation.fling;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapFlingAnimation extends FlingAnimation {

	private final Bitmap bitmap;
	private final float pivotX, pivotY;
	
	public BitmapFlingAnimation(Bitmap bitmap) {
		this.bitmap = bitmap;		
		pivotX = bitmap.getWidth() / 2f;
		pivotY = bitmap.getHeight() / 2f;
	}

	@Override
	public int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return bitmap.getHeight();
	}

	@Override
	protected void drawContent(Canvas canvas, Matrix matrix, Paint paint, float x, float y, float angle) {
		matrix.preTranslate(x, y);
		// Because these are pre-concatenated, the rotation about the bitmap centre is applied
		// first and the move to x, y second.
		matrix.preRotate(angle, pivotX, pivotY);
		canvas.drawBitmap(bitmap, matrix, paint);
	}
	
}
