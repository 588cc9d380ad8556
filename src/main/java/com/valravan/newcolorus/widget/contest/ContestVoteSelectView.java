/*
 * Shows four voting cards in a two-by-two grid and runs rounds of votes from a shared list of
 * entries. Cards sit at the panel's centre with zero translation and are spread to the corners by
 * animation. A click on any card, accepted only while this view is idle, starts that card's vote.
 * When the card reports its reward, the cards are pulled back to the centre, the next four entries
 * are taken from voteList and the cards spread again. A short list or a vote ending without a
 * reward hides the grid and springs in the completion text.
 */
package com.valravan.newcolorus.widget.contest;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.animation.SpringInterpolator;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.dto.JoinInfo;

import java.util.ArrayList;

public class ContestVoteSelectView extends BaseFrameLayout {

	/**
	 * Callbacks for the host: onSelectStart fires once per card reward before the cards regroup,
	 * and onSelectEnd fires when the completion message replaces the grid.
	 */
	public interface SelectListener {
		public void onSelectStart();
		public void onSelectEnd();
	}
	
	private FrameLayout workPanel;
	private ContestVoteWorkView workViewTopLeft;
	private ContestVoteWorkView workViewTopRight;
	private ContestVoteWorkView workViewBottomLeft;
	private ContestVoteWorkView workViewBottomRight;
	private ResizeTextView completeText;

	/**
	 * Spacing unit: subtracted from each card's half-share of the height and added to the spread
	 * offset, which leaves 2 × itemMargin between neighbouring cards.
	 */
	private int itemMargin;
	private int itemSize;
	/**
	 * Distance each card travels from the centre along each axis when spread out; set from
	 * itemSize in layoutWorkViews.
	 */
	private int offsetX;
	private int offsetY;

	/**
	 * Same list object the caller passed to setVotes; each round takes four entries off its front.
	 */
	private ArrayList<JoinInfo> voteList;
	private SelectListener listener;

	public ContestVoteSelectView(Context context) {
		this(context, null);
	}

	public ContestVoteSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initAttributes(AttributeSet attrs) {
		super.initAttributes(attrs);
	}

	@Override
	public void initStyle() {
		super.initStyle();
		
		itemMargin = ScreenScaler.getInstance().scaleHeight(10);
	}

	@Override
	public void readAttributes(AttributeSet attrs) {
		super.readAttributes(attrs);
	}

	@Override
	public void initListeners() {
		super.initListeners();

		// Card views are found in the inflated layout here; initViews and the sizing and animation
		// code dereference them.
		workViewTopLeft = (ContestVoteWorkView) findViewById(R.id.contest_vote_select_contestvoteworkview_01);
		workViewTopRight = (ContestVoteWorkView) findViewById(R.id.contest_vote_select_contestvoteworkview_02);
		workViewBottomLeft = (ContestVoteWorkView) findViewById(R.id.contest_vote_select_contestvoteworkview_03);
		workViewBottomRight = (ContestVoteWorkView) findViewById(R.id.contest_vote_select_contestvoteworkview_04);
		workPanel = (FrameLayout) findViewById(R.id.contest_vote_select_framelayout_work_panel);
		completeText = (ResizeTextView) findViewById(R.id.contest_vote_select_resizetextview_complete);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initViews() {
		super.initViews();

		// All four cards get the same handlers except for which card starts its vote; this view's
		// WORKING state blocks clicks on the other cards until the round's spread animation or the
		// completion message ends.
		workViewTopLeft.setOnContestVoteWorkListener(new ContestVoteWorkView.WorkListener() {
			@Override
			public void onWorkClicked() {
				if (isWorking()) {
					return;
				}
				// Set before startVote so a second click during the vote is dropped by the guard
				// above.
				stats = ViewStats.Stats.WORKING;
				workViewTopLeft.startVote();
			}

			@Override
			public void onWorkDone() {
				if (! ObjectUtils.isNull(listener)) {
					listener.onSelectStart();
				}
				// Runs after the card's reward animation ends; the host is told before the cards
				// regroup.
				collectCards();
			}

			@Override
			public void onVoteFinished() {
				// A card finishes without a reward on a missing entry, a server error or a reply
				// with no reward, and the whole selection stops here.
				showCompleteMessage();
			}
		});
		
		workViewTopRight.setOnContestVoteWorkListener(new ContestVoteWorkView.WorkListener() {
			@Override
			public void onWorkClicked() {
				if (isWorking()) {
					return;
				}
				stats = ViewStats.Stats.WORKING;
				workViewTopRight.startVote();
			}

			@Override
			public void onWorkDone() {
				if (! ObjectUtils.isNull(listener)) {
					listener.onSelectStart();
				}
				collectCards();
			}

			@Override
			public void onVoteFinished() {
				showCompleteMessage();
			}
		});
		
		workViewBottomLeft.setOnContestVoteWorkListener(new ContestVoteWorkView.WorkListener() {
			@Override
			public void onWorkClicked() {
				if (isWorking()) {
					return;
				}
				stats = ViewStats.Stats.WORKING;
				workViewBottomLeft.startVote();
			}

			@Override
			public void onWorkDone() {
				if (! ObjectUtils.isNull(listener)) {
					listener.onSelectStart();
				}
				collectCards();
			}

			@Override
			public void onVoteFinished() {
				showCompleteMessage();
			}
		});
		
		workViewBottomRight.setOnContestVoteWorkListener(new ContestVoteWorkView.WorkListener() {
			@Override
			public void onWorkClicked() {
				if (isWorking()) {
					return;
				}
				stats = ViewStats.Stats.WORKING;
				workViewBottomRight.startVote();
			}

			@Override
			public void onWorkDone() {
				if (! ObjectUtils.isNull(listener)) {
					listener.onSelectStart();
				}
				collectCards();
			}

			@Override
			public void onVoteFinished() {
				showCompleteMessage();
			}
		});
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
		super.releaseResources();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Card sizes are computed from the offered size first, then super measures the children.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		float heightScale = 1;
		// Tallest grid the width allows. At a scale of 1 with width 720, maxHeight is 644; an
		// offered height of 800 exceeds it, so itemSize = 322 − 10 = 312, while a height of 500
		// gives itemSize 240 and heightScale about 0.78.
		int maxHeight = width - ScreenScaler.getInstance().scaleHeight(76);
		
		if (height > maxHeight) {
			itemSize = (maxHeight / 2) - itemMargin;
		} else {
			heightScale = (float)height / (float)maxHeight;
			itemSize = (height / 2) - itemMargin;
		}
		
		layoutWorkViews(heightScale);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOnContestVoteSelectListener(SelectListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Needs at least four entries; with null or fewer it shows the completion message and leaves
	 * voteList as it was. Only the first four entries are placed, in the order top-left,
	 * top-right, bottom-left, bottom-right.
	 */
	public void setVotes(ArrayList<JoinInfo> list) {
		if (ObjectUtils.isNull(list) || list.size() < 4) {
			showCompleteMessage();
			return;
		}
		
		voteList = list;
		int size = list.size();
		for (int i=0; i<size; i++) {
			JoinInfo vote = list.get(i);
			if (i == 0) {
				workViewTopLeft.setVote(vote);
			} else if (i == 1) {
				workViewTopRight.setVote(vote);
			} else if (i == 2) {
				workViewBottomLeft.setVote(vote);
			} else if (i == 3) {
				workViewBottomRight.setVote(vote);
			} else {
				break;
			}
		}
		
		// drop the four entries now shown so the next round starts with fresh ones
		for (int i=0; i<4; i++) {
			// Because voteList is the caller's list, the caller sees it shrink too; a list of 10
			// has 6 left after the first call and 2 after the second, and the third call ends the
			// selection.
			list.remove(0);
		}
	}
	
	private void layoutWorkViews(float heightScale) {
		// Half a card plus the margin: with itemSize 312 and margin 10 each card moves 166 from
		// the centre, leaving a 20-pixel gap between neighbours.
		offsetX = (itemSize / 2) + itemMargin;
		offsetY = (itemSize / 2) + itemMargin;
		
		ScreenScaler.getInstance().setViewSize(workViewTopLeft, itemSize, itemSize);
		ScreenScaler.getInstance().setViewSize(workViewTopRight, itemSize, itemSize);
		ScreenScaler.getInstance().setViewSize(workViewBottomLeft, itemSize, itemSize);
		ScreenScaler.getInstance().setViewSize(workViewBottomRight, itemSize, itemSize);
		
		// Not forced, so a re-measure during a running animation or vote only resizes the cards
		// and doesn't restart the spread.
		animateCardsOut(false);
	}
	
	// moves all cards back to the center, then loads the next votes and spreads them out again
	private void collectCards() {
		// Translating to 0 on both axes stacks all four cards at the centre over 500 ms.
		AnimatorSet inflateAnimSet = new AnimatorSet();
		inflateAnimSet.playTogether(ObjectAnimator.ofFloat(workViewTopLeft, "translationX", 0),
						ObjectAnimator.ofFloat(workViewTopLeft, "translationY", 0),
						ObjectAnimator.ofFloat(workViewTopRight, "translationX", 0),
						ObjectAnimator.ofFloat(workViewTopRight, "translationY", 0),
						ObjectAnimator.ofFloat(workViewBottomLeft, "translationX", 0),
						ObjectAnimator.ofFloat(workViewBottomLeft, "translationY", 0),
						ObjectAnimator.ofFloat(workViewBottomRight, "translationX", 0),
						ObjectAnimator.ofFloat(workViewBottomRight, "translationY", 0)
				);
		inflateAnimSet.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
				// New entries load while the cards are stacked; each card's setVote resets it to
				// its picture face.
				setVotes(voteList);
				// Forced because this view is still WORKING from the click that began the round;
				// the spread's end sets it back to NONE.
				animateCardsOut(true);
			}
		});
		inflateAnimSet.setDuration(500L).start();
	}
	
	private void animateCardsOut(boolean force) {
		if (! force && isWorking()) {
			return;
		}
		// Marked busy for the length of the spread, so clicks arriving mid-animation are ignored.
		stats = ViewStats.Stats.WORKING;
		
		AnimatorSet inflateAnimSet = new AnimatorSet();
		inflateAnimSet.playTogether(ObjectAnimator.ofFloat(workViewTopLeft, "translationX", -offsetX),
						ObjectAnimator.ofFloat(workViewTopLeft, "translationY", -offsetY),
						ObjectAnimator.ofFloat(workViewTopRight, "translationX", offsetX),
						ObjectAnimator.ofFloat(workViewTopRight, "translationY", -offsetY),
						ObjectAnimator.ofFloat(workViewBottomLeft, "translationX", -offsetX),
						ObjectAnimator.ofFloat(workViewBottomLeft, "translationY", offsetY),
						ObjectAnimator.ofFloat(workViewBottomRight, "translationX", offsetX),
						ObjectAnimator.ofFloat(workViewBottomRight, "translationY", offsetY)
			);
		inflateAnimSet.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
				stats = ViewStats.Stats.NONE;
			}
		});
		inflateAnimSet.setDuration(500L).start();
	}
	
	/**
	 * Notifies the host first, then replaces the grid with the completion text, which grows from
	 * scale 0 to 1 with a spring over 1000 ms; this view returns to NONE when the growth ends.
	 */
	private void showCompleteMessage() {
		if (! ObjectUtils.isNull(listener)) {
			listener.onSelectEnd();
		}
		workPanel.setVisibility(View.GONE);
		// Scale is zeroed before the text becomes visible so it starts from nothing rather than
		// appearing full-size.
		com.nineoldandroids.view.ViewHelper.setScaleX(completeText, 0);
		com.nineoldandroids.view.ViewHelper.setScaleY(completeText, 0);
		completeText.setVisibility(View.VISIBLE);
		
		AnimatorSet inflateAnimSet = new AnimatorSet();
		inflateAnimSet.playTogether(ObjectAnimator.ofFloat(completeText, "scaleX", 1), ObjectAnimator.ofFloat(completeText, "scaleY", 1));
		inflateAnimSet.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
				stats = ViewStats.Stats.NONE;
			}
		});
		inflateAnimSet.setInterpolator(new SpringInterpolator());
		inflateAnimSet.setDuration(1000L).start();
	}

	@Override
	public int getInflateResourceId() {
		return R.layout.view_contest_vote_select;
	}
	
	
	
}
