/*
 * Square overlay with a translucent white background that briefly plays a like or dislike
 * animation and then hides itself. It starts invisible. playAnimation cancels any running
 * animation, shows either the like icon or the dislike pair, runs a 500 ms decelerating animation
 * and makes the overlay invisible when it ends. The child views are looked up in initListeners,
 * and playAnimation uses them, so that lookup must have run first.
 */
package com.valravan.newcolorus.widget.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.widget.icon.IconView;

public class LikeAnimView extends BaseFrameLayout {

	private IconView likeIcon;
	private IconView dislikeLeftIcon;
	private IconView dislikeRightIcon;
	private LinearLayout dislikePanel;
	private AnimatorSet animatorSet;

	//////////////////////////////////////////////////////////////////////////////
	/// Constructor
	//////////////////////////////////////////////////////////////////////////////

	public LikeAnimView(Context context) {
		this(context, null);
	}

	public LikeAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//////////////////////////////////////////////////////////////////////////////
	/// UI Lifecycle
	//////////////////////////////////////////////////////////////////////////////

	@Override
	public void initAttributes(AttributeSet attrs) {
		super.initAttributes(attrs);

		// Translucent white background, hidden until playAnimation shows the overlay.
		setBackgroundResource(R.color.white_80);

		setVisibility(View.INVISIBLE);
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

		// Child lookup happens here, so every icon field stays null until the base class runs
		// initListeners.
		findViews();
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
	public void onValueChanged(int newValue) {
		super.onValueChanged(newValue);
	}

	@Override
	public void releaseResources() {

		// Listeners are removed before cancel so the end handler does not run on release.
		if (!ObjectUtils.isNull(animatorSet)) {
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}

		super.releaseResources();
	}

	@Override
	public int getInflateResourceId() {
		return R.layout.view_like_anim;
	}

	@Override
	protected void onMeasure(int beforeWidthMeasureSpec, int beforeHeightMeasureSpec) {
		// Square view: the width spec is used for both dimensions
		super.onMeasure(beforeWidthMeasureSpec, beforeWidthMeasureSpec);
	}

	//////////////////////////////////////////////////////////////////////////////
	/// Public Methods
	//////////////////////////////////////////////////////////////////////////////

	public void playAnimation(boolean like) {

		// Removing the old set's listeners keeps its end handler from firing after the new
		// animation has started.
		if (!ObjectUtils.isNull(animatorSet)) {
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}

		// Both animations grow their target from normal size to double.
		final float SCALE = 2.0f;

		animatorSet = new AnimatorSet();

		if (like) {
			likeIcon.setVisibility(View.VISIBLE);
			dislikePanel.setVisibility(View.INVISIBLE);

			animatorSet.playTogether(
				ObjectAnimator.ofFloat(likeIcon, "scaleX", 1.0f, SCALE),
				ObjectAnimator.ofFloat(likeIcon, "scaleY", 1.0f, SCALE)
			);
		}
		else {
			// Pivots sit at the horizontal center and 80% of the height, so the two icons tip
			// outward around a point near their base, to -30 and +30 degrees.
			com.nineoldandroids.view.ViewHelper.setPivotX(dislikeLeftIcon, dislikeLeftIcon.getWidth() / 2);
			com.nineoldandroids.view.ViewHelper.setPivotY(dislikeLeftIcon, dislikeLeftIcon.getHeight() * 0.8f);
			com.nineoldandroids.view.ViewHelper.setPivotX(dislikeRightIcon, dislikeRightIcon.getWidth() / 2);
			com.nineoldandroids.view.ViewHelper.setPivotY(dislikeRightIcon, dislikeRightIcon.getHeight() * 0.8f);

			likeIcon.setVisibility(View.INVISIBLE);
			dislikePanel.setVisibility(View.VISIBLE);

			animatorSet.playTogether(
				ObjectAnimator.ofFloat(dislikeLeftIcon, "rotation", 0.0f, -30.0f),
				ObjectAnimator.ofFloat(dislikeRightIcon, "rotation", 0.0f, 30.0f),
				ObjectAnimator.ofFloat(dislikePanel, "scaleX", 1.0f, SCALE),
				ObjectAnimator.ofFloat(dislikePanel, "scaleY", 1.0f, SCALE)
			);
		}

		// The overlay is shown before the animation starts. The end listener hides it again after
		// the 500 ms run.
		setVisibility(View.VISIBLE);

		animatorSet.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				LikeAnimView.this.setVisibility(View.INVISIBLE);
			}
		});

		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.setDuration(500L).start();
	}

	//////////////////////////////////////////////////////////////////////////////
	/// Private Methods
	//////////////////////////////////////////////////////////////////////////////

	private void findViews() {
		likeIcon = (IconView)findViewById(R.id.like_anim_iconview_like);
		dislikeLeftIcon = (IconView)findViewById(R.id.like_anim_iconview_dislike_left);
		dislikeRightIcon = (IconView)findViewById(R.id.like_anim_iconview_dislike_right);
		dislikePanel = (LinearLayout)findViewById(R.id.like_anim_linearlayout_dislike_panel);
	}
}
