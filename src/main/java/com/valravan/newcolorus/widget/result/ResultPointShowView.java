/*
 * Shows score popups: each call to show adds a new score item view at a random spot inside a given
 * rectangle. The item scales up from zero, then fades out while rising by a fixed offset, and is
 * removed when the fade ends. setRect must supply the area before show is called. Item size and
 * rise distance are set from screen-scaled constants in initStyle.
 */
package com.valravan.newcolorus.widget.result;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.dto.ScoreItem;

/**
 * 총점수 나타나는 뷰
 */
public class ResultPointShowView extends BaseFrameLayout {

    /**
     * 나타나는 뷰 가능한 영역
     */
    private Rect area;
    /**
     * 이동할 거리
     */
    private int offsetY;
    /**
     * 결과 아이템 화면에서 차지할 가로크기
     */
    private int itemWidth;
    /**
     * 결과 아이템 화면에서 차지할 세로크기
     */
    private int itemHeight;
    private final int count = 3;
    /**
     * 변경될 스케일 애니메이션 지속시간
     */
    private final int scaleDuration = 200;
    /**
     * 위로 이동하며 사라지는 애니메이션 지속시간
     */
    private final int moveDuration = 500;
    private final int fadeDuration = 700;

    private ScoreItem scoreItem;
    private ShowCallback callback;
    /**
     * 화면이 종료되었는지
     */
    private boolean finished;

    public ResultPointShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultPointShowView(Context context) {
        this(context, null);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();
        // All three are screen-scaled from design values: a rise of 100, and an item of 192 by
        // 212.
        offsetY = ScreenScaler.getInstance().scaleHeight(100);
        itemWidth = ScreenScaler.getInstance().scaleHeight(192);
        itemHeight = ScreenScaler.getInstance().scaleHeight(212);
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void initListeners() {
        super.initListeners();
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
    public void updateSize(int w, int h) {
        super.updateSize(w, h);
    }

    @Override
    public void drawContent(Canvas canvas, int w, int h) {
        super.drawContent(canvas, w, h);
    }


    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();

        finished = true;
    }

    /**
     * 뷰 생성
     */
    private ResultPointView addPointView() {
        // Each call adds a new child, so popups from overlapping show calls can coexist until
        // their fades remove them.
        ResultPointView itemView = new ResultPointView(getContext());
        addView(itemView);
        ScreenScaler.getInstance().setViewSize(itemView, itemWidth, itemHeight);
        return itemView;
    }

    public void setRect(Rect area) {
        this.area = area;
    }


    /**
     * Every call creates a new popup; the stored score item and callback are overwritten by the
     * latest call.
     */
    public void show(ScoreItem scoreItem, ShowCallback callback) {
        this.scoreItem = scoreItem;
        this.callback = callback;
        showScore();
    }

    /**
     * 점수 보여주기 시작♪
     */
    private void showScore() {
        ResultPointView item = addPointView();
        // The item is filled from the score item's colors and score before its entrance animation
        // starts.
        item.showPoints(scoreItem.getColors(), scoreItem.getScore());
        animateIn(item);
    }

    /**
     * @param itemView 애니메이션을 넣을 아이템 뷰
     */
    private void animateIn(final ResultPointView itemView) {
        // Translation places the top-left corner so the whole item stays inside area. The ranges
        // subtract the item size for that reason.
        com.nineoldandroids.view.ViewHelper.setTranslationX(itemView, randomX());
        com.nineoldandroids.view.ViewHelper.setTranslationY(itemView, randomY());

        // 초기 상태 지정
        com.nineoldandroids.view.ViewHelper.setAlpha(itemView, 1.0f);
        // Scale starts at 0 with full alpha, so the item grows out of nothing over scaleDuration.
        com.nineoldandroids.view.ViewHelper.setScaleX(itemView, 0.0f);
        com.nineoldandroids.view.ViewHelper.setScaleY(itemView, 0.0f);

        AnimatorSet scale = new AnimatorSet();
        scale.playTogether(
                ObjectAnimator.ofFloat(itemView, "scaleX", new float[]{1.0f}),
                ObjectAnimator.ofFloat(itemView, "scaleY", new float[]{1.0f}));
        scale.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                AnimatorSet fade = new AnimatorSet();
                fade.playTogether(
                        ObjectAnimator.ofFloat(itemView, "alpha", new float[]{0.0f}),
                        ObjectAnimator.ofFloat(itemView, "translationY", new float[]{com.nineoldandroids.view.ViewHelper.getTranslationY(itemView) - offsetY}));
                // Accelerating, so the item starts slowly and leaves quickly while fading to
                // transparent over moveDuration.
                fade.setInterpolator(new AccelerateInterpolator());
                fade.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        // Removing the view at the end keeps finished popups from piling up as
                        // children.
                        removeView(itemView);
                    }
                });
                fade.setDuration(moveDuration).start();
            }
        });
        scale.setDuration(scaleDuration).start();
    }

    /**
     * 지정된 범위안에서 랜덤 값
     *
     * @return float
     */
    private float randomX() {
        // The right bound is area.right minus itemWidth, so the item's right edge stays within
        // area.
        return randomInRange(area.left, area.right - itemWidth);
    }

    private float randomY() {
        return randomInRange(area.top, area.bottom - itemHeight);
    }

    private float randomInRange(int left, int right) {
        // Example: left 0 and right 408 scale Math.random() by 409, giving a float in [0, 409).
        return (float) (Math.random() * (right - left + 1) + left);
    }


    public interface ShowCallback {
    }
}
