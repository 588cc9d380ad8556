/*
 * Draws a row of palette swatches as filled circles, or as circular image crops, into an offscreen
 * bitmap on a background AsyncTask, and paints that bitmap in drawContent. setPalettes cancels any
 * running render, clears the current bitmap and resets the rendering flag. The next updateSize
 * then starts one render at the current view size. The task reads paletteList when it is
 * constructed, so palettes must be set before the size update that starts it. When a render
 * completes, its bitmap replaces the previous one, which is recycled.
 */
package com.valravan.newcolorus.widget.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.valravan.newcolorus.common.basic.BaseView;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.dto.palette.Palette;

import java.io.IOException;
import java.util.ArrayList;

public class ColorCombinationView extends BaseView {

	private Bitmap canvasBitmap;
	private ArrayList<WorkColor> paletteList;
	private RenderTask renderTask;
	/**
	 * True from the start of a render until the next setPalettes call, so each call to setPalettes
	 * allows exactly one render.
	 */
	private boolean rendering;

	//////////////////////////////////////////////////////////////////////////////
	/// Constructor
	//////////////////////////////////////////////////////////////////////////////

	public ColorCombinationView(Context context) {
		this(context, null);
	}

	public ColorCombinationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//////////////////////////////////////////////////////////////////////////////
	/// UI Lifecycle
	//////////////////////////////////////////////////////////////////////////////

	@Override
	public void initAttributes(AttributeSet attrs) {
		super.initAttributes(attrs);
	}

	@Override
	public void initListeners() {
		super.initListeners();
	}

	@Override
	public void readAttributes(AttributeSet attrs) {
		super.readAttributes(attrs);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initViews() {
		super.initViews();
	}

	@Override
	public void initStyle() {
		super.initStyle();
	}

	@Override
	public void updateSize(int width, int height) {
		super.updateSize(width, height);

		// Later size changes are ignored until setPalettes resets the flag.
		if (rendering) {
			return;
		}

		rendering = true;

		renderTask = new RenderTask(width, height);
		renderTask.execute();
	}

	@Override
	public void drawContent(Canvas canvas, int width, int height) {
		super.drawContent(canvas, width, height);

		if (!ObjectUtils.isNull(canvasBitmap)) {
			canvas.drawBitmap(canvasBitmap, 0, 0, null);
		}
	}

	@Override
	public void releaseResources() {
		super.releaseResources();

		if (!ObjectUtils.isNull(renderTask)) {
			// cancel(true) also interrupts the background thread; onCancelled then recycles the
			// bitmap that was never delivered.
			renderTask.cancel(true);
		}

		if (!ObjectUtils.isNull(canvasBitmap)) {
			canvasBitmap.recycle();
			canvasBitmap = null;
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	/// Public Methods
	//////////////////////////////////////////////////////////////////////////////


	public void setPalettes(ArrayList<WorkColor> list) {

		if (!ObjectUtils.isNull(renderTask)) {
			renderTask.cancel(true);
		}

		if (!ObjectUtils.isNull(canvasBitmap)) {
			// Erasing to transparent and invalidating makes the old swatches disappear at once.
			// setPalettes itself does not render; it waits for the next updateSize.
			canvasBitmap.eraseColor(0);

			invalidate();
		}

		rendering = false;
		paletteList = list;
	}

	//////////////////////////////////////////////////////////////////////////////
	/// Inner Classes
	//////////////////////////////////////////////////////////////////////////////

	private class RenderTask extends AsyncTask<Void, Integer, Void> {

		int width;
		int height;
		int size;
		float radius;
		ArrayList<WorkColor> palettes;
		Bitmap bitmap;

		public RenderTask(int width, int height) {
			// Each circle's diameter equals the view height; for example, a height of 100 gives a
			// radius of 50.
			this.size = height;
			this.radius = size / 2.0f;
			this.width = width;
			this.height = size;
			this.palettes = paletteList;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Returns before allocating a bitmap if the task was cancelled before it started
			// running.
			if (isCancelled()) {
				return null;
			}

			// 캔버스 생성
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			try {
				// 좌표 별로 팔레트들을 그린다.
				int pos = 0;
				// pos advances for every palette, including types the switch skips, so each swatch
				// keeps its own slot.
				for (WorkColor palette : palettes) {
					final float positionX = positionFor(pos++);

					final Palette.PaletteColorType colorType = palette.getColorType();

					switch (colorType) {
						case COLOR: {
							drawColorCircle(palette.getColorInt(), positionX, radius);
							break;
						}
						case IMAGE_PATTERN: {
							// drawImageCircle takes a left edge rather than a center, hence the
							// subtraction of radius.
							drawImageCircle(palette.getImageUri(false), positionX - radius, radius);
							break;
						}
						default: {
							break;
						}
					}
				}
			}
			catch (Throwable e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			if (isCancelled()) {
				return;
			}

			if (!ObjectUtils.isNull(canvasBitmap)) {
				canvasBitmap.recycle();
			}
			canvasBitmap = bitmap;

			invalidate();
		}

		@Override
		protected void onCancelled(Void aVoid) {
			// Runs in place of onPostExecute after a cancel, so the bitmap this task drew is freed
			// here instead of being handed to the view.
			if (!ObjectUtils.isNull(bitmap)) {
				bitmap.recycle();
			}
		}

		private float positionFor(int count) {
			// Spreads the centers evenly between radius and width minus radius. With width 500,
			// height 100 and 3 palettes, max is 2, so the centers are 50, 250 (50 + 400 × 0.5) and
			// 450. With a single palette, count 0 returns radius before any division by max.
			final int max = palettes.size() - 1;

			if (count == 0) {
				return radius;
			}
			else if (count == max) {
				return width - radius;
			}
			else {
				float unit = unitX();
				return radius + unit * ((float)count / max);
			}
		}

		private int unitX() {
			// The distance between the first and last centers, since each end loses one radius.
			return width - size;
		}

		private void drawImageCircle(String assetPath, float left, float radius) throws IOException {
			// Decodes the asset sampled to the swatch size, so drawing it at 0,0 fills the
			// size-by-size mask.
			Bitmap assetBitmap = ImageManager.loadSampledAssetBitmap(getContext(), assetPath, size, size);

			// 트랜스퍼 모드를 이용하여 둥근 비트맵을 겹쳐 그린다.
			Bitmap mask = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mask);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(radius, radius, radius, paint);
			// SRC_IN keeps image pixels only where the white circle is already opaque, which crops
			// the image to a circle.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(assetBitmap, 0, 0, paint);

			// 교차 설정을 해제하고 리소스들을 해제한다.
			paint.setXfermode(null);

			assetBitmap.recycle();

			canvas = new Canvas(bitmap);
			// Composites the masked swatch onto the shared row bitmap at the given left edge,
			// aligned to the top.
			canvas.drawBitmap(mask, left, 0, null);
			mask.recycle();
		}

		/**
		 * Callers pass radius as y, so every circle is vertically centered in the row.
		 */
		private void drawColorCircle(int color, float x, float y) {
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(color);
			canvas.drawCircle(x, y, radius, paint);
		}

	}
}
