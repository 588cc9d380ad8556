/*
 * One voting card: it shows an entry's thumbnail and, once a vote starts, turns into a spinning
 * reward panel, asks the server to record the vote, then reveals the reward. The path is startVote
 * → startRotation → requestVote after a 1000 ms pop-in → showReward or finishVote. The card
 * reports back through WorkListener: onWorkClicked on a tap, onWorkDone after the reward
 * animation, onVoteFinished when no reward comes. Its own WORKING state is set by startVote and
 * cleared by resetCard (through setVote) or by finishVote. The vote count held on MyUser is
 * refreshed from each reply and decides whether taps are accepted.
 */
package com.valravan.newcolorus.widget.contest;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.animation.SpringInterpolator;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.dto.JoinInfo;
import com.valravan.newcolorus.dto.MoneyProduct;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.ServerResponses;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContestVoteWorkView extends BaseFrameLayout {

	public interface WorkListener {
		public void onWorkClicked();
		public void onWorkDone();
		public void onVoteFinished();
	}
	
	private LoadImageView workImage;
	private FrameLayout rewardPanel;
	private LinearLayout rewardInfoPanel;
	private LoadImageView rewardImage;
	private LoadImageView rewardCircleImage;
	private ResizeTextView rewardAmountText;

	private WorkListener listener;
	private JoinInfo vote;
	/**
	 * The endless spin of the circle behind the reward; kept in a field so resetCard and
	 * releaseResources can cancel it.
	 */
	private ObjectAnimator rotateAnimator;

	public ContestVoteWorkView(Context context) {
		this(context, null);
	}

	public ContestVoteWorkView(Context context, AttributeSet attrs) {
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

		rewardPanel = (FrameLayout) findViewById(R.id.contest_work_vote_framelayout_reward_panel);
		rewardInfoPanel = (LinearLayout) findViewById(R.id.contest_work_vote_linearlayout_vote_reward_info_panel);
		workImage = (LoadImageView) findViewById(R.id.contest_work_vote_loadimageview_work_img);
		rewardImage = (LoadImageView) findViewById(R.id.contest_work_vote_loadimageview_vote_reward);
		rewardCircleImage = (LoadImageView) findViewById(R.id.contest_work_vote_loadimageview_vote_reward_circle);
		rewardAmountText = (ResizeTextView) findViewById(R.id.contest_work_vote_resizetextview_vote_reward_amount);
	}

	@Override
	public void initData() {
		super.initData();
		
		ScreenScaler.getInstance().setViewMarginScaledWidth(rewardAmountText, 0, 12, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(rewardPanel, 20);
	}

	@Override
	public void initViews() {
		super.initViews();

		workImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// voting is only possible while fewer than 10 votes have been cast
				if (Math.min(MyUser.getInstance().getVoteCount(), 10) < 10) {
					if (! ObjectUtils.isNull(listener)) {
						listener.onWorkClicked();
					}
				} else {
					// At the limit a tap only shows a message; the listener isn't called, so no
					// vote starts.
					MessageDialog.showMessage(AndroidUtils.getString(R.string.contest_vote_mission_complete_message));
				}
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
		// Cancelled before release because the spin repeats without end and would otherwise keep
		// running.
		stopRotation();
		
		super.releaseResources();
	}
	
	public void setOnContestVoteWorkListener(WorkListener listener) {
		this.listener = listener;
	}
	
	/**
	 * A null entry is ignored and the card keeps its current state; otherwise the card is reset
	 * before the new thumbnail loads from its URL.
	 */
	public void setVote(JoinInfo vote) {
		if (ObjectUtils.isNull(vote)) {
			return;
		}
		this.vote = vote;
		
		resetCard();
		
		workImage.loadFile(vote.getThumbPath(), ImageInfo.LoadImageType.URL).apply();
	}
	
	/**
	 * Ignored while a vote is already running on this card. The picture is hidden and the reward
	 * panel shown at once, but the request goes out only after the pop-in animation.
	 */
	public void startVote() {
		if (isWorking()) {
			return;
		}
		stats = ViewStats.Stats.WORKING;
		
		workImage.setVisibility(View.GONE);
		rewardPanel.setVisibility(View.VISIBLE);
		
		startRotation();
	}
	
	/**
	 * Returns the card to its picture face with the reward details hidden and the plain circle
	 * background at 80 × 80, and clears WORKING so a new vote can start.
	 */
	private void resetCard() {
		stopRotation();
		
		rewardInfoPanel.setVisibility(View.GONE);
		workImage.setVisibility(View.VISIBLE);
		rewardPanel.setVisibility(View.GONE);
		rewardCircleImage.loadResource(R.drawable.result_value_circle_bg).sizeRes(80, 80).apply();
		
		stats = ViewStats.Stats.NONE;
	}
	
	/**
	 * Picks the icon for the first reward item, shrinks the panel to nothing in 200 ms, swaps in
	 * the reward details and circle, then springs the panel back to full size over 1000 ms after a
	 * 400 ms pause; onWorkDone fires only when that last animation ends.
	 */
	private void showReward(Reward reward) {
		if (ObjectUtils.isNull(reward)) {
			return;
		}
		
		MoneyProduct money = reward.getRewardItem(0);
		if (! ObjectUtils.isNull(money)) {
			try {
				MoneyInfo.MoneyType type = money.getMoneyType();
				
				// Gold is used for any money type other than HEART or JEWEL.
				int resId = R.drawable.contest_vote_reward_gold_icon;
				
				switch (type) {
					case HEART:
						resId = R.drawable.contest_vote_reward_heart_icon;
						break;
					case JEWEL:
						resId = R.drawable.contest_vote_reward_jewel_icon;
						break;
				}
				
				// The view takes the drawable's own width and height so the icon keeps its
				// proportions.
				ScreenScaler.getInstance().setViewSizeScaledHeight(rewardImage, ImageManager.getResourceWidth(resId), ImageManager.getResourceHeight(resId));
				rewardImage.loadResource(resId).sizeRes(ImageManager.getResourceWidth(resId), ImageManager.getResourceHeight(resId)).apply();
			} catch (Throwable e) {
				// Any failure while choosing or loading the icon is printed and skipped; the
				// amount text is still set below.
				e.printStackTrace();
			}
			
			// Shows the base price with a leading plus, so a price of 50 becomes "+50".
			rewardAmountText.setText("+" + money.getBasePrice());
		}
		
		AnimatorSet showMoneyAnimator = new AnimatorSet();
		showMoneyAnimator.playTogether(ObjectAnimator.ofFloat(rewardPanel, "scaleX", 0), ObjectAnimator.ofFloat(rewardPanel, "scaleY", 0));
		showMoneyAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
				rewardInfoPanel.setVisibility(View.VISIBLE);
				rewardCircleImage.loadResource(R.drawable.contest_vote_reward_circle_bg).apply();
				
				AnimatorSet spreadMoneyAnimator = new AnimatorSet();
				spreadMoneyAnimator.playTogether(ObjectAnimator.ofFloat(rewardPanel, "scaleX", 0, 1), ObjectAnimator.ofFloat(rewardPanel, "scaleY", 0, 1));
				spreadMoneyAnimator.setInterpolator(new SpringInterpolator(1.1f));
				spreadMoneyAnimator.setStartDelay(400L);
				spreadMoneyAnimator.setDuration(1000L).start();
				spreadMoneyAnimator.addListener(new SimpleAnimatorListener() {
					@Override
					public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
						if (! ObjectUtils.isNull(listener)) {
							listener.onWorkDone();
						}
					}
				});
			}
		});
		showMoneyAnimator.setDuration(200L).start();
	}
	
	/**
	 * Without an entry there is nothing to vote for, so the card ends the same way as on an error.
	 */
	private void requestVote() {
		if (ObjectUtils.isNull(vote)) {
			finishVote();
			return;
		}
	
		// Posts the entry's join_seq with the login token; a failed request ends the vote through
		// finishVote.
		new Server().post(NetInfo.RequestAPI.PLAY_VOTE_CONTEST)
		.setListener(new Server.ResponseListener() {
			@Override
			public void onSuccess(NetInfo.RequestAPI api, Server.Response response) {
				try {
					JSONObject json = response.getJson();
					// The server's running total replaces the local count that the tap handler
					// checks against 10; a missing or unreadable field keeps the old count and
					// still goes on to the reward.
					if (! json.isNull("sum_vote_cnt")) {
						MyUser.getInstance().setVoteCount(json.getInt("sum_vote_cnt"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				ServerResponses.handleReward(response, new ServerResponses.ResponseListener() {
					@Override
					public void onSuccess(NetInfo.RequestAPI api, HashMap<String, Object> map) {
						// With no reward in the reply, the selection ends as it does on an error.
						if (! ObjectUtils.isNull(map.get("reward"))) {
							Reward reward = (Reward) map.get("reward");
							showRewardResult(reward);
						} else {
							finishVote();
						}
					}
					
					@Override
					public void onError(NetInfo.RequestAPI api, ServerError error) {
						finishVote();
					}
				});
			}
			
			@Override
			public void onFailure(NetInfo.RequestAPI api, Server.Response response, ServerError error) {
				finishVote();
			}
		})
		.putParam("login_token", MyUser.getInstance().getLoginToken())
		.putParam("join_seq", vote.getJoinSeq())
		.send();
	}
	
	private void showRewardResult(Reward result) {
		showReward(result);
	}
	
	/**
	 * Clears WORKING on the card while its reward panel stays on screen; the select view answers
	 * onVoteFinished by hiding the grid.
	 */
	private void finishVote() {
		if (! ObjectUtils.isNull(listener)) {
			listener.onVoteFinished();
		}
		
		stats = ViewStats.Stats.NONE;
	}
	
	private void startRotation() {
		stopRotation();
		
		// One full turn every 9 seconds, linear and repeated without end, so the circle spins
		// steadily behind the reward.
		rotateAnimator = ObjectAnimator.ofFloat(rewardCircleImage, "rotation", 360);
		// repeat indefinitely
		rotateAnimator.setRepeatCount(-1);
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.setDuration(9000L).start();
		
		// The circle starts at scale 0 so the pop-in below begins from nothing.
		com.nineoldandroids.view.ViewHelper.setScaleX(rewardCircleImage, 0);
		com.nineoldandroids.view.ViewHelper.setScaleY(rewardCircleImage, 0);
		
		AnimatorSet set = new AnimatorSet();
		// Six evenly spaced keyframes over 1000 ms: the circle overshoots to 1.2 at 200 ms,
		// settles at 1 by 400 ms, then holds, keeping the spin on show before the request.
		set.playTogether(ObjectAnimator.ofFloat(rewardCircleImage, "scaleX", 0, 1.2f, 1, 1, 1, 1),
				ObjectAnimator.ofFloat(rewardCircleImage, "scaleY", 0, 1.2f, 1, 1, 1, 1));
		set.setDuration(1000L).start();
		set.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
				// The vote request waits until the pop-in has finished.
				requestVote();
			}
		});
	}
	
	private void stopRotation() {
		if (! ObjectUtils.isNull(rotateAnimator)) {
			// Listeners are removed first so the cancel notifies none of them.
			rotateAnimator.removeAllListeners();
			rotateAnimator.cancel();
		}
	}

	@Override
	public int getInflateResourceId() {
		return R.layout.view_contest_work_vote;
	}
	
}
