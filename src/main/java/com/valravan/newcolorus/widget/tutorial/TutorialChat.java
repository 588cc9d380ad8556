/*
 * Runs a full-screen dimmed chat panel that shows an optional speaker portrait with a label and
 * types a message out one character at a time. Every public show variant funnels into show(),
 * which sets the busy flag, lays out the portrait and label, and starts a fade-and-slide of the
 * portrait. When that ends, startTyping reveals the text; when typing ends, blinkNextIcon pulses
 * the next icon and busy clears. A tap after that hides the panel and reports once to the
 * OnFinishListener. The three animators live in fields, so each new run cancels the previous one
 * and releaseResources can stop all of them.
 */
package com.valravan.newcolorus.widget.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.manager.SoundManager;

public class TutorialChat extends BaseFrameLayout implements View.OnClickListener {

	private ResizeTextView nameText, messageText;
	private IconView nextIcon, characterIcon;
	/**
	 * Kept in a field because the typing update listener re-slices it on every frame.
	 */
	private CharSequence message;
	private OnFinishListener callback;
	/**
	 * busy is true from the start of show() until typing ends; clicked stops one message from
	 * reporting twice and is reset by the next show().
	 */
	private boolean busy, clicked;
	private AnimatorSet showAnimator;
	private ValueAnimator typingAnimator;
	private ObjectAnimator blinkAnimator;

	public TutorialChat(Context context) {
		 this(context, null);
	}
	 
	public TutorialChat(Context context, AttributeSet attrs) {
	 	super(context, attrs);
	}

	@Override
	public int getInflateResourceId() {
		return R.layout.view_tutorial_chat;
	}
	 
	@Override
	public void initAttributes(AttributeSet attrs) {
		super.initAttributes(attrs);
		setBackgroundResource(R.color.black_70);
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
	public void initViews() {
		super.initViews();
		nextIcon = (IconView) findViewById(R.id.tutorial_chat_iconview_next);
		characterIcon = (IconView) findViewById(R.id.tutorial_chat_iconview_character);
		nameText = (ResizeTextView) findViewById(R.id.tutorial_chat_resizetextview_name);
		messageText = (ResizeTextView) findViewById(R.id.tutorial_chat_resizetextview_message);
		ScreenScaler.getInstance().setViewSizeScaledHeight(nameText, LayoutParams.MATCH_PARENT, 74);
		ScreenScaler.getInstance().setViewSizeScaledHeight(messageText, LayoutParams.MATCH_PARENT, 220);
		ScreenScaler.getInstance().setViewMarginScaledWidth(nextIcon, 0, 0, 0, 30);
		
		ScreenScaler.getInstance().setViewMarginScaledWidth(characterIcon, 0, 0, 0, 220);
		ScreenScaler.getInstance().setViewPaddingScaled(nameText, 34, 0, 34, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(messageText, 34);
	}
	
	@Override
	public void initData() {
		super.initData();
	}
	 
	@Override
	public void initListeners() {
		super.initListeners();
		// The whole panel is the click target, so a tap anywhere ends the current message once
		// typing is done.
		setOnClickListener(this);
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
		// Dropping the callback first means a late tap cannot report to a released owner.
		callback = null;
		if (!ObjectUtils.isNull(showAnimator)) {
			// Listeners are removed before cancel() because cancelling an Animator also delivers
			// onAnimationEnd, which would otherwise start typing or blinking on a released view.
			showAnimator.removeAllListeners();
			showAnimator.cancel();
		}

		if (!ObjectUtils.isNull(typingAnimator)) {
			typingAnimator.removeAllListeners();
			typingAnimator.removeAllUpdateListeners();
			typingAnimator.cancel();
		}

		if (!ObjectUtils.isNull(blinkAnimator)) {
			blinkAnimator.removeAllListeners();
			blinkAnimator.removeAllUpdateListeners();
			blinkAnimator.cancel();
		}

		super.releaseResources();
	}
	 
	public void showWithIconName(int baseResourceId, String name, OnFinishListener callback) {
		// Labels the speaker "DIM"; the Hue variants below label it "HUE".
		show(baseResourceId, "DIM", new SpannableString(name), callback);
	}

	public void showWithHueName(int baseResourceId, String name, OnFinishListener callback) {
		show(baseResourceId, "HUE", new SpannableString(name), callback);
	}

	public void showWithHue(int baseResourceId, CharSequence message, OnFinishListener callback) {
		show(baseResourceId, "HUE", message, callback);
	}

	public void showMessage(String message, OnFinishListener callback) {
		// Passing -1 hides both the portrait and the label, and leaves width at 0, so the slide
		// offset is 0.
		show(-1, null, new SpannableString(message), callback);
	}

	private void show(int baseResourceId, String type, CharSequence message, OnFinishListener callback) {
		// A call made while a message is still animating is dropped silently, callback included.
		if (busy)
			return;

		busy = true;
		clicked = false;
		this.callback = callback;
		this.message = message;

		int width = 0;
		int height = 0;
		if (baseResourceId != -1) {
			// If the size lookup throws, width and height stay 0 and the icon is still assigned at
			// that size.
			try {
				width = ImageManager.getResourceWidth(baseResourceId);
				height = ImageManager.getResourceHeight(baseResourceId);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			characterIcon.setDrawableResId(baseResourceId)
					.setScaledSize(width, height)
					.refresh();
			characterIcon.setVisibility(VISIBLE);
		} else {
			characterIcon.setVisibility(INVISIBLE);
		}

		// Stops the previous message's pulse so the next icon can stay hidden until this message
		// finishes typing.
		if (!ObjectUtils.isNull(blinkAnimator)) {
			blinkAnimator.removeAllListeners();
			blinkAnimator.removeAllUpdateListeners();
			blinkAnimator.cancel();
		}
		nextIcon.setVisibility(View.GONE);
		
		if (baseResourceId != -1) {
			nameText.setText(type);
			nameText.setVisibility(VISIBLE);
		} else {
			nameText.setVisibility(INVISIBLE);
		}
		// Clears the old text so typing starts from an empty view.
		messageText.setText(null);
		setVisibility(VISIBLE);
		
		if (baseResourceId != -1) {
			// Both branches pass the same offset and differ only in portrait visibility; for
			// example, a 400-wide resource starts 100 to the right of its resting place.
			animateCharacterIn((width / 4), true);
		} else {
			animateCharacterIn((width / 4), false);
		}
	}
	
	private void animateCharacterIn(int width, final boolean showCharacter) {
		// Cancelling without listeners keeps the old run's end from starting a second typing pass.
		if (!ObjectUtils.isNull(showAnimator)) {
			showAnimator.removeAllListeners();
			showAnimator.cancel();
		}
		
		// Alpha and offset are set before the view becomes visible, so the portrait never flashes
		// at its resting place before the animation begins.
		com.nineoldandroids.view.ViewHelper.setAlpha(characterIcon, 0.0F);
		com.nineoldandroids.view.ViewHelper.setTranslationX(characterIcon, width);
		if (showCharacter) {
			characterIcon.setVisibility(View.VISIBLE);
		} else {
			characterIcon.setVisibility(View.INVISIBLE);
		}
		
		showAnimator = new AnimatorSet();
		showAnimator.playTogether(
				ObjectAnimator.ofFloat(characterIcon, "alpha", new float[]{0.0F, 1.0F}),
				ObjectAnimator.ofFloat(characterIcon, "translationX", new float[]{width, 0.0F})
		);

		// Typing starts after this 200 ms run even when the portrait is hidden.
		showAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
				startTyping();
			}
		});

		showAnimator.setDuration(200L)
				.start();
	}

	// Reveals the message one character at a time, then starts blinking the next icon.
	private void startTyping() {
		if (!ObjectUtils.isNull(typingAnimator)) {
			typingAnimator.removeAllListeners();
			typingAnimator.removeAllUpdateListeners();
			typingAnimator.cancel();
		}

		// Animates an integer index from 0 to the message length, used as the number of characters
		// shown.
		typingAnimator = ValueAnimator.ofInt(new int[]{0, message.length()});
		typingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int position = (Integer) animation.getAnimatedValue();
				// subSequence on a SpannableString keeps the spans, so styled or HTML text stays
				// styled while it types out.
				Spannable builder = new SpannableString(message);

				messageText.setText(builder.subSequence(0, position));
			}
		});

		typingAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
				blinkNextIcon();
				// busy clears only here, so every tap before typing finishes is ignored.
				busy = false;
			}
		});

		typingAnimator.setInterpolator(new LinearInterpolator());
		// Takes 10 ms per character; for example, 120 characters take 1200 ms, and an empty
		// message ends at once.
		typingAnimator.setDuration(message.length() * 10)
				.start();
	}
	
	private void blinkNextIcon() {
		if (!ObjectUtils.isNull(blinkAnimator)) {
			blinkAnimator.removeAllListeners();
			blinkAnimator.removeAllUpdateListeners();
			blinkAnimator.cancel();
		}

		nextIcon.setVisibility(View.VISIBLE);
		// One fade from 1.0 to 0.4 takes 400 ms, so a full dim-and-back cycle takes 800 ms.
		blinkAnimator = ObjectAnimator.ofFloat(nextIcon, "alpha", new float[]{1.0F, 0.4F});
		// repeat forever, reversing direction on each repeat
		blinkAnimator.setRepeatCount(-1);
		blinkAnimator.setRepeatMode(2);
		blinkAnimator.setInterpolator(new LinearInterpolator());
		blinkAnimator.setDuration(400L)
				.start();

	}

	@Override
	public void onClick(View v) {
		// Reports only after typing has ended, only on the first tap since show(), and only when a
		// listener was given.
		if (!busy && !clicked && !ObjectUtils.isNull(callback)) {
			SoundManager.getInstance().playTutorialTalk();
			// clicked is set before the callback runs, and show() clears it again, so the callback
			// may show the next message right away.
			clicked = true;
			setVisibility(View.GONE);
			callback.onFinish();
		}
	}

	public interface OnFinishListener {
		public void onFinish();
	}
}
