/*
 * Shows one canvas or work thumbnail in a stroked frame, together with an optional state icon
 * (published or locked) and a download progress overlay. showWorkWithState picks how the image is
 * loaded from the canvas's image source and which icon to show from the canvas and its set.
 * showProgress and hideDownload toggle the overlay; showProgress also hides the state icon, which
 * stays hidden until showWorkWithState runs again.
 */
package com.valravan.newcolorus.widget.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.SquareLoadImageView;
import com.valravan.newcolorus.common.widget.stroke.StrokeFrameLayout;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.MyWork;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.imagesource.CanvasImageSource;

/**
 * [캔버스뷰] 캔버스를 보여주는 뷰입니다.
 */
public class CanvasView extends StrokeFrameLayout {

	private IconView stateIcon;
	private SquareLoadImageView loadImageView;
	private DownloadView downloadView;

	@Override
	public int getInflateResourceId() {
		return R.layout.view_canvas;
	}

	public CanvasView(Context context) {
		this(context, null);
	}

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initAttributes(AttributeSet attrs) {
		super.initAttributes(attrs);
	}

	@Override
	public void initStyle() {
		super.initStyle();
	}

	@Override
	public void readAttributes(AttributeSet attrs) {
		super.readAttributes(attrs);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		// The child views are looked up here, so loadImage, showWorkWithState and showProgress
		// need this to have run first.
		downloadView = (DownloadView) findViewById(R.id.canvas_downloadview);
		stateIcon = (IconView) findViewById(R.id.canvas_iconview_state);
		loadImageView = (SquareLoadImageView) findViewById(R.id.canvas_squareloadimageview_canvas_img);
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
	public void updateSize(int viewWidth, int viewHeight) {
		super.updateSize(viewWidth, viewHeight);
	}

	@Override
	public void drawContent(Canvas canvas, int viewWidth, int viewHeight) {
		super.drawContent(canvas, viewWidth, viewHeight);
	}

	@Override
	public void onValueChanged(int penWidth) {
		super.onValueChanged(penWidth);
	}

	@Override
	public void releaseResources() {
		super.releaseResources();
	}

	/**
	 * 작품 아이템을 화면에 표시합니다.
	 *
	 * @param canvas 작품 아이템
	 */
	public void showWork(Canvas2 canvas) {
		// Passing a null set and false hides the state icon and shows only the image.
		showWorkWithState(null, canvas, false);
	}

	/**
	 * 캔버스 아이템을 화면에 표시합니다.
	 *
	 * @param canvasSet 캔버스 셋
	 * @param canvas    캔버스 아이템
	 * @param encrypt   상태 아이콘(잠금, 게시)을 표시할지 여부입니다.
	 */
	public void showWorkWithState(CanvasSet canvasSet, Canvas2 canvas, boolean encrypt) {
		// With a null canvas or a canvas with no work, nothing is changed and only an error is
		// logged.
		if (ObjectUtils.isNull(canvas) == false && ObjectUtils.isNull(canvas.getWork()) == false) {
			MyWork myWork = canvas.getWork();
			CanvasImageSource source = new CanvasImageSource(canvas);
			// File sources are loaded with the work's title as the signature key; other load types
			// are loaded without a key.
			if (source.getLoadType() == ImageInfo.LoadImageType.FILE) {
				loadImageWithKey(source.getLoadPath(), source.getLoadType(), myWork.getTitle());
			} else {
				loadImage(source.getLoadPath(), source.getLoadType());
			}
			// The published icon takes precedence: a canvas with a thumbnail path shows it even
			// when its set would otherwise require purchase.
			if (encrypt == true) {
				if (!ObjectUtils.isNull(canvas.getThumbPath())) {
					stateIcon.setDrawableResId(R.drawable.canvas_published_icon).setScaledSize(43, 43).refresh();
					ScreenScaler.getInstance().setViewMarginScaledWidth(stateIcon, 24, 0, 0, 24);
					stateIcon.setVisibility(View.VISIBLE);
				} else {
					// With a set, the lock depends only on whether the set needs purchase; without
					// one, it depends on the canvas's own availability.
					if (ObjectUtils.isNull(canvasSet) == false) {
						if (canvasSet.needsPurchase() == true) {
							stateIcon.setDrawableResId(R.drawable.canvas_lock_icon).setScaledSize(30, 33).refresh();
							ScreenScaler.getInstance().setViewMarginScaledWidth(stateIcon, 30, 0, 0, 30);
							stateIcon.setVisibility(View.VISIBLE);
						} else {
							stateIcon.setVisibility(View.GONE);
						}
					} else {
						if (canvas.isAvailable() == false) {
							stateIcon.setDrawableResId(R.drawable.canvas_lock_icon).setScaledSize(30, 33).refresh();
							ScreenScaler.getInstance().setViewMarginScaledWidth(stateIcon, 30, 0, 0, 30);
							stateIcon.setVisibility(View.VISIBLE);
						} else {
							stateIcon.setVisibility(View.GONE);
						}
					}
				}

			} else {
				stateIcon.setVisibility(View.GONE);
			}
		} else {
			AppLog.error("여기를 들어옵니다");
		}
	}

	/**
	 * 리소스를 이미지 뷰에 로딩합니다.
	 *
	 * @param resourceId 리소스 아이디
	 */
	public void loadResource(int resourceId) {
		loadImageView.loadResource(resourceId).apply();
	}

	/**
	 * 이미지를 로딩합니다.
	 *
	 * @param loadPath 로딩 경로
	 * @param loadType 로딩 타입
	 */
	public void loadImage(String loadPath, ImageInfo.LoadImageType loadType) {
		loadImageView.loadFile(loadPath, loadType).apply();
	}

	/**
	 * 이미지를 로딩합니다.
	 *
	 * @param loadPath 로딩 경로
	 * @param loadType 로딩 타입
	 * @param key      키
	 */
	public void loadImageWithKey(String loadPath, ImageInfo.LoadImageType loadType, String key) {
		// Same as loadImage, but with the key applied as the request signature.
		loadImageView.loadFile(loadPath, loadType).signature(key).apply();
	}

	/**
	 * 다운로드 진행 상태를 표시합니다.
	 *
	 * @param current 현재 다운로드 수
	 * @param total   전체 다운로드 수
	 */
	public void showProgress(int current, int total) {
		// The state icon is hidden while progress is shown, so the two never appear together.
		downloadView.setProgress(current, total);
		downloadView.setVisibility(VISIBLE);
		stateIcon.setVisibility(GONE);
	}

	/**
	 * 다운로드 뷰를 숨깁니다.
	 */
	public void hideDownload() {
		// Only the overlay is hidden; the state icon is left as showProgress set it.
		downloadView.setVisibility(GONE);
	}

}
