/*
 * A height-wrapping ViewPager that also watches each gesture for a fast upward fling and reports
 * it through OnUsePaletteOpenListener. dispatchTouchEvent feeds events into a VelocityTracker
 * before the normal pager handling and checks the vertical speed when the gesture ends.
 * onPageScrolled records whether the pager moved during the gesture and whether it rests exactly
 * on a page. setLock turns off touch handling while it is set.
 */
package com.valravan.newcolorus.widget.palette;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.widget.HeightWrappingViewPager;

/**
 * 팔레트 뷰 페이저.
 * 위쪽 방향 Fling시 팔레트 열기 콜백 리스너를 제공한다.
 *
 */
public class UsePaletteViewPager extends HeightWrappingViewPager {

    /** fling을 위한 수치 */
    private int flingThreshold;
    private int maxFlingVelocity;
    private VelocityTracker velocityTracker;

    /** 페이저 스크롤 상태 */
    private boolean scrolling;
    /**
     * True when the last onPageScrolled call reported a zero pixel offset, meaning the pager sat
     * exactly on a page.
     */
    private boolean atPageStart;
    /** 리스너 */
    private OnUsePaletteOpenListener openListener;


    /**
     * 생성자
     */
    public UsePaletteViewPager(Context context) {
        this(context, null);
    }

    public UsePaletteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
        // Speeds are compared in pixels per second, so a fling must exceed 1000 px/s upward to
        // count.
        flingThreshold = 1000;
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        // This value caps the result of computeCurrentVelocity at the platform's scaled maximum
        // fling speed.
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void setupViews() {
        super.setupViews();
    }

    @Override
    public void setupData() {
        super.setupData();
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }

    @Override
    public void onLayoutSize(int width, int height) {
        super.onLayoutSize(width, height);
    }

    @Override
    public void drawForeground(Canvas canvas, int width, int height) {
        super.drawForeground(canvas, width, height);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    private boolean locked;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(locked) {
            // Returning false before any tracking means a locked pager neither records velocity
            // nor passes the event on to its children or to the paging logic.
            return false;
        }

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // scrolling is cleared at the start of each gesture, so only page movement within
                // the current gesture blocks the open callback.
                scrolling = false;
                resetVelocityTracker();
                velocityTracker.addMovement(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                obtainVelocityTracker();
                velocityTracker.addMovement(ev);
                break;

            // ACTION_CANCEL goes through the same check as ACTION_UP, so a cancelled gesture can
            // also fire the callback.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Units of 1000 give pixels per second. In screen coordinates y grows downward, so
                // an upward swipe is negative. For example, -1500 passes because 1500 > 1000 and
                // the value is below 0, while -800 and +1500 do not.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if(!scrolling && atPageStart && Math.abs(velocity) > flingThreshold && velocity < 0) {
                    if(!ObjectUtils.isNull(openListener)) {
                        openListener.onPaletteOpen();
                    }
                }
                // The tracker is released after each gesture. ACTION_MOVE obtains one if none is
                // held, and ACTION_DOWN reuses and clears an existing one.
                recycleVelocityTracker();
                break;

            default:
                break;
        }
        // Tracking never consumes the event, so the pager still receives it for normal paging.
        return super.dispatchTouchEvent(ev);
    }

    // 터치 인터셉트 동작할 경우 true
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(locked) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    // 터치 이벤트
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(locked) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Any scroll callback during the gesture marks it as scrolling, even one that ends exactly
        // on a page boundary.
        scrolling = true;
        atPageStart = positionOffsetPixels == 0;
    }

    /**
     * fling 콜백 리스너를 설정한다.
     */
    public void setOnUsePaletteOpenListener(OnUsePaletteOpenListener listener) {
        this.openListener = listener;
    }

    /**
     * 락 설정
     */
    public void setLock(boolean lock) {
        this.locked = lock;
    }


    /**
     * For handling fling gestures.
     */
    private void obtainVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        else {
            velocityTracker.clear();
        }
    }


    public interface OnUsePaletteOpenListener {
        /**
         * 팔레트 열기를 명시적으로 호출한 경우 콜백
         */
        void onPaletteOpen();
    }
}
