/*
 * One attendance cell: a background and reward icon chosen by money type, a day label, a +count
 * label, and a dim overlay with a get stamp for claimed days. bindReward sets the static state,
 * and onMeasure rescales every child from the view's actual width against a 207-unit design width.
 * playClaimAnimation fades in the dim overlay and day label after a one-second delay, then chains
 * getAnim, which pops in the stamp. Both animators are kept in fields so a restart or
 * releaseResources can detach their listeners and cancel them.
 */
package com.valravan.newcolorus.widget.attendance;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ValueAnimator;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.AttendanceReward;

import java.util.Locale;

/**
 * 출석보상 표시 뷰이다.
 */
public class AttendanceRewardView extends BaseFrameLayout {
	private IconView bgIcon;
	private IconView rewardIcon;
	private IconView dimIcon;
	private IconView getIcon;
	private ResizeTextView dayText;
	private ResizeTextView rewardCountText;

	private AttendanceReward reward;

	private ValueAnimator dimAnimator;
	private ValueAnimator getAnimator;

	public AttendanceRewardView(Context context) {
		this(context, null);
	}

	public AttendanceRewardView(Context context, AttributeSet attrs) {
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
		// bindReward and resizeViews use these fields, so both depend on this lookup having run
		// first.
		bgIcon = findViewById(R.id.attendance_reward_iconview_reward_bg);
		rewardIcon = findViewById(R.id.attendance_reward_iconview_reward);
		dimIcon = findViewById(R.id.attendance_reward_iconview_dim);
		getIcon = findViewById(R.id.attendance_reward_iconview_get);
		dayText = findViewById(R.id.attendance_reward_resizetextview_day);
		rewardCountText = findViewById(R.id.attendance_reward_resizetextview_reward_count);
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
	public void updateSize(int width, int height) {
		super.updateSize(width, height);
	}

	@Override
	public void drawContent(Canvas canvas, int width, int height) {
		super.drawContent(canvas, width, height);
	}

	@Override
	public void onValueChanged(int value) {
		super.onValueChanged(value);
	}

	@Override
	public void releaseResources() {
		// Listeners are removed before cancel because cancelling a ValueAnimator also delivers
		// onAnimationEnd, which for dimAnimator would start getAnim.
		if (ObjectUtils.isNull(dimAnimator) == false) {
			dimAnimator.removeAllListeners();
			dimAnimator.removeAllUpdateListeners();
			dimAnimator.cancel();
		}
		if (ObjectUtils.isNull(getAnimator) == false) {
			getAnimator.removeAllListeners();
			getAnimator.removeAllUpdateListeners();
			getAnimator.cancel();
		}
		super.releaseResources();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// scaleX relates the actual width to the design width. A width equal to scaleHeight(207)
		// gives 1.0; half that width gives 0.5, which makes the dim icon 84 by 83.
		float scaleX = (float)width / ScreenScaler.getInstance().scaleHeight(207);

		// Children are resized before super measures so the new sizes apply in this pass; reward
		// must already be bound, because resizeViews reads its money type.
		resizeViews(scaleX);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public int getInflateResourceId() {
		return R.layout.view_attendance_reward;
	}

	public void bindReward(AttendanceReward reward) {
		// A null reward leaves both the views and the reward field unchanged.
		if (ObjectUtils.isNull(reward))
			return;
		this.reward = reward;
		// Money types other than these three leave both drawables as they were.
		switch(reward.getMoneyType()) {
		case GOLD:
			rewardIcon.setDrawableResId(R.drawable.attendance_reward_gold_icon).refresh();
			bgIcon.setDrawableResId(R.drawable.attendance_reward_gold_bg).refresh();
			break;
		case HEART:
			rewardIcon.setDrawableResId(R.drawable.attendance_reward_heart_icon).refresh();
			bgIcon.setDrawableResId(R.drawable.attendance_reward_heart_bg).refresh();
			break;
		case JEWEL:
			rewardIcon.setDrawableResId(R.drawable.attendance_reward_jewel_icon).refresh();
			bgIcon.setDrawableResId(R.drawable.attendance_reward_jewel_bg).refresh();
			break;
		}

		// Locale.KOREA fixes the number formatting of the day count whatever the device locale.
		dayText.setText(String.format(Locale.KOREA, getContext().getString(
			R.string.attendance_day_format), reward.getDayCount()));
		rewardCountText.setText("+" + reward.getIncrease());
		// A claimed day shows the dim overlay, stamp and day label and hides the count; an
		// unclaimed day shows only the count.
		if (reward.isArrived()) {
			dimIcon.setVisibility(View.VISIBLE);
			getIcon.setVisibility(View.VISIBLE);
			dayText.setVisibility(View.VISIBLE);
			rewardCountText.setVisibility(View.GONE);
		}  else {
			dimIcon.setVisibility(View.GONE);
			getIcon.setVisibility(View.GONE);
			dayText.setVisibility(View.GONE);
			rewardCountText.setVisibility(View.VISIBLE);
		}
	}

	public void playClaimAnimation() {
		// Any running fade is detached and cancelled first, so a repeat call does not leave two
		// fades running or start getAnim twice.
		if (ObjectUtils.isNull(dimAnimator) == false) {
			dimAnimator.removeAllListeners();
			dimAnimator.removeAllUpdateListeners();
			dimAnimator.cancel();
		}
		rewardCountText.setVisibility(View.GONE);
		// Alpha is zeroed before the views become visible, so they don't appear at full opacity
		// during the one-second start delay.
		com.nineoldandroids.view.ViewHelper.setAlpha(dimIcon, 0f);
		com.nineoldandroids.view.ViewHelper.setAlpha(dayText, 0f);
		dimIcon.setVisibility(View.VISIBLE);
		dayText.setVisibility(View.VISIBLE);
		// Fade in the dim overlay and day text, then pop in the "get" stamp
		dimAnimator = ValueAnimator.ofFloat(0f, 1f);
		dimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float)valueAnimator.getAnimatedValue();
				com.nineoldandroids.view.ViewHelper.setAlpha(dimIcon, value);
				com.nineoldandroids.view.ViewHelper.setAlpha(dayText, value);
			}
		});
		dimAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
				getAnim();
			}
		});
		dimAnimator.setInterpolator(new LinearInterpolator());
		dimAnimator.setStartDelay(1000L);
		dimAnimator.setDuration(300L).start();
	}

	private void resizeViews(float scaleX) {
		// Every size is a design value multiplied by scaleX and truncated, for example 169 * 0.5 =
		// 84.
		int dimIconWidth = (int)(169 * scaleX);
		int dimIconHeight = (int)(167 * scaleX);
		ScreenScaler.getInstance().setViewSizeScaledHeight(dimIcon, dimIconWidth, dimIconHeight);

		int getIconWidth = (int)(100 * scaleX);
		int getIconHeight = (int)(36 * scaleX);
		ScreenScaler.getInstance().setViewSizeScaledHeight(getIcon, getIconWidth, getIconHeight);
		// The count label takes the stamp's size and bottom margin, and bindReward never shows
		// both at once.
		ScreenScaler.getInstance().setViewSizeScaledHeight(rewardCountText, getIconWidth, getIconHeight);

		int bottomMargin = (int)((float)26 * scaleX);
		ScreenScaler.getInstance().setViewMarginScaledWidth(getIcon, 0, 0, 0,
			bottomMargin);
		ScreenScaler.getInstance().setViewMarginScaledWidth(rewardCountText, 0, 0, 0,
			bottomMargin);

		bottomMargin = (int)((float)10 * scaleX);
		ScreenScaler.getInstance().setViewMarginScaledWidth(dayText, 0, 0, 0, bottomMargin);

		ScreenScaler.getInstance().setViewPaddingScaled(
			findViewById(R.id.attendance_reward_framelayout_content_panel), 0, 0,
			(int)((float)6 * scaleX), (int)((float)8 * scaleX));

		dayText.setTextSize(24 * scaleX);
		rewardCountText.setTextSize(22 * scaleX);

		// The reward icon's width depends on the money type, while its height always matches the
		// dim icon; any other type keeps its current size.
		switch (reward.getMoneyType()) {
		case JEWEL:
			ScreenScaler.getInstance().setViewSizeScaledHeight(rewardIcon,
				(int)(170 * scaleX), dimIconHeight);
			break;
		case HEART:
			ScreenScaler.getInstance().setViewSizeScaledHeight(rewardIcon,
				(int)(164 * scaleX), dimIconHeight);
			break;
		case GOLD:
			ScreenScaler.getInstance().setViewSizeScaledHeight(rewardIcon,
				dimIconWidth, dimIconHeight);
			break;
		}
	}

	private void getAnim() {
		if (ObjectUtils.isNull(getAnimator) == false) {
			getAnimator.removeAllListeners();
			getAnimator.removeAllUpdateListeners();
			getAnimator.cancel();
		}

		// The stamp starts at scale 0, so it grows from nothing once it is visible.
		com.nineoldandroids.view.ViewHelper.setScaleX(getIcon, 0f);
		com.nineoldandroids.view.ViewHelper.setScaleY(getIcon, 0f);
		getIcon.setVisibility(VISIBLE);
		// The scale goes from 0 to 1.5 and then to 1, so the stamp overshoots and settles, over
		// 300 ms on an accelerating curve.
		getAnimator = ValueAnimator.ofFloat(0f, 1.5f, 1f);
		getAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float)valueAnimator.getAnimatedValue();
				com.nineoldandroids.view.ViewHelper.setScaleX(getIcon, value);
				com.nineoldandroids.view.ViewHelper.setScaleY(getIcon, value);
			}
		});
		getAnimator.setInterpolator(new AccelerateInterpolator());
		getAnimator.setDuration(300L).start();
	}
}
