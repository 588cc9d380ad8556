/*
 * Shows a contest voting dialog that pairs a vote selector with a ten-vote mission meter. The
 * meter reads the vote count stored in MyUser and caps it at 10. At 10 the reward panel pulses and
 * becomes clickable, and a click posts a reward request. The raw server response goes through
 * ServerResponses.handleReward back into the result callback, which shows any reward, resets the
 * count to 0 and redraws the meter. The close icon, the close button and Back all go through
 * tryClose, which asks for confirmation unless a selection has finished and no reward is waiting.
 */
package com.valravan.newcolorus.widget.contest;

import android.app.Dialog;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.dto.JoinInfo;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.HexagonTextView;
import com.valravan.newcolorus.widget.ProductGetDialog;
import com.valravan.newcolorus.widget.publish.CircleCloseIconView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements both listener interfaces: Server.ResponseListener receives the raw reply, and
 * ServerResponses.ResponseListener receives the parsed result map that handleReward produces from
 * it.
 */
public class ContestVoteDialog extends BaseDialogFragment implements View.OnClickListener, Server.ResponseListener, ServerResponses.ResponseListener {

	private CircleCloseIconView closeIconView;
	private ContestVoteSelectView voteSelectView;
	private ImageView progressBarView;
	private FrameLayout rewardPanel;
	private LoadImageView rewardImage;
	private ResizeTextView rewardAmountText;
	private ResizeTextView missionCountText;
	private HexagonTextView closeHexagonView;

	private ClipDrawable progressDrawable;
	private AnimatorSet animatorSet;

	/**
	 * Vote entries handed to the selector in setupViews, so setRewards has to be called before the
	 * views are set up.
	 */
	private ArrayList<JoinInfo> rewards;

	/**
	 * Set only when the selector reports the end of a selection and never cleared in this class;
	 * tryClose reads it to decide whether to confirm.
	 */
	private boolean selectionMade;

	//////////////////////////////////////////////////////////////////////////////
	/// UI Lifecycle Methods
	//////////////////////////////////////////////////////////////////////////////

	@Override
	public void setupViews(View rootView) {
		super.setupViews(rootView);

		// Draws the meter from the stored vote count before the selector receives its vote list.
		updateMissionView();
		voteSelectView.setVotes(rewards);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);

		closeIconView = (CircleCloseIconView)rootView.findViewById(R.id.contest_vote_circlecloseiconview_close);
		voteSelectView = (ContestVoteSelectView)rootView.findViewById(R.id.contest_vote_contestvoteselectview);
		rewardPanel = (FrameLayout)rootView.findViewById(R.id.contest_vote_framelayout_mission_reward_panel);
		closeHexagonView = (HexagonTextView)rootView.findViewById(R.id.contest_vote_hexagontextview_close);
		progressBarView = (ImageView)rootView.findViewById(R.id.contest_vote_imageview_mission_progress_bar);
		progressDrawable = (ClipDrawable)progressBarView.getDrawable();
		rewardImage = (LoadImageView)rootView.findViewById(R.id.contest_vote_loadimageview_mission_reward);
		rewardAmountText = (ResizeTextView)rootView.findViewById(R.id.contest_vote_resizetextview_mission_reward_amount);
		missionCountText = (ResizeTextView)rootView.findViewById(R.id.contest_vote_resizetextview_mission_count);
	}

	@Override
	public void initListeners(View rootView) {
		super.initListeners(rootView);

		ScreenScaler.getInstance().setViewSizeScaledHeight(closeHexagonView, 285, 97);
		ScreenScaler.getInstance().setViewSizeScaledHeight(rootView.findViewById(R.id.contest_vote_framelayout_mission_progress_bar_panel), -1, 18);
		ScreenScaler.getInstance().setViewMarginScaledWidth(voteSelectView, 0, 40, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(closeIconView, 22, 22, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.contest_vote_framelayout_mission_reward_panel), 0, 0, 38, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(closeHexagonView, 0, 50, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.contest_vote_resizetextview_title), 0, 20, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.contest_vote_resizetextview_description), 0, 12, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.contest_vote_resizetextview_sub_title), 0, 34, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(rewardAmountText, 0, 0, 0, 20);
		ScreenScaler.getInstance().setViewMarginScaledWidth(missionCountText, 0, 14, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.contest_vote_strokelinearlayout_mission_panel), 38, 12, 38, 0);
		ScreenScaler.getInstance().setViewMarginDp(rootView.findViewById(R.id.contest_vote_twolinelinearlayout_content_panel), 34);
		ScreenScaler.getInstance().setViewPaddingScaled(rootView.findViewById(R.id.contest_vote_strokelinearlayout_mission_panel), 0, 38, 0, 0);
	}

	@Override
	public void initExtras(View rootView) {
		super.initExtras(rootView);

		closeIconView.setOnClickListener(this);
		closeHexagonView.setOnClickListener(this);

		// The start of each selection redraws the meter so it follows the vote count held in
		// MyUser. Only the end of a selection marks the dialog as closable without a prompt.
		voteSelectView.setOnContestVoteSelectListener(new ContestVoteSelectView.SelectListener() {
			@Override
			public void onSelectStart() {
				updateMissionView();
			}

			@Override
			public void onSelectEnd() {
				selectionMade = true;
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The tap sound plays for every click, including views not handled by the switch.
		SoundManager.getInstance().playButtonTap();

		switch (view.getId()) {
			case R.id.contest_vote_circlecloseiconview_close:
			case R.id.contest_vote_hexagontextview_close: {
				tryClose();
				break;
			}
			default:
				break;
		}
	}

	@Override
	public int getLayoutRes() {
		return R.layout.dialog_contest_vote;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Overrides Back on the dialog itself so that it applies the same confirmation rule as the
		// close controls instead of dismissing at once.
		return new Dialog(getActivity(), getTheme()) {
			@Override
			public void onBackPressed() {
				tryClose();
			}
		};
	}

	//////////////////////////////////////////////////////////////////////////////
	/// Server Listener Methods
	//////////////////////////////////////////////////////////////////////////////

	@Override
	public void onSuccess(NetInfo.RequestAPI request, Server.Response response) {
		// Passes this object as the listener, so the parsed outcome comes back through the
		// result-map onSuccess or through onError below.
		ServerResponses.handleReward(response, this);
	}

	@Override
	public void onFailure(NetInfo.RequestAPI request, Server.Response response, ServerError error) {
		LoadingDialog.hideLoading();
	}

	@Override
	public void onSuccess(NetInfo.RequestAPI request, HashMap<String, Object> resultData) {
		// The reward popup is shown only when the map holds a non-null "reward". The count reset
		// below runs either way.
		if (!ObjectUtils.isNull(resultData.get("reward"))) {
			showRewardPopup((Reward)resultData.get("reward"));
		}

		// Resetting the count to 0 makes updateMissionView show 0 out of 10, load the "off" image
		// and remove the panel's click handler.
		MyUser.getInstance().setVoteCount(0);
		updateMissionView();

		LoadingDialog.hideLoading();
	}

	@Override
	public void onError(NetInfo.RequestAPI request, ServerError error) {
		LoadingDialog.hideLoading();
	}

	//////////////////////////////////////////////////////////////////////////////
	/// Public Methods
	//////////////////////////////////////////////////////////////////////////////

	@Override
	public void clearCache() {
		// Listeners are removed before cancel because cancelling an Animator reports an end, and
		// the end listener would otherwise start the pulse again.
		if (!ObjectUtils.isNull(animatorSet)) {
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}

		super.clearCache();
	}

	public void setRewards(ArrayList<JoinInfo> joins) {
		rewards = joins;
	}

	//////////////////////////////////////////////////////////////////////////////
	/// Private Methods
	//////////////////////////////////////////////////////////////////////////////

	private void updateMissionView() {
		// Stops any earlier pulse, with its restart listener removed first, so repeated calls
		// never leave two pulses running.
		if (!ObjectUtils.isNull(animatorSet)) {
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}

		// Caps at 10, so a stored count of 13 shows as 10 and earns the reward, while 7 shows as 7
		// with no reward.
		final int voteCount = Math.min(MyUser.getInstance().getVoteCount(), 10);
		final boolean shouldGetReward = (voteCount >= 10);
		if (shouldGetReward) {
			rewardPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestMissionReward();
				}
			});

			rewardImage.loadResource(R.drawable.contest_vote_mission_reward_on).sizeRes(145, 144).apply();

			// The keyframes 1.0, 0.9, 1.0, 0.9, 1.0 give two shrink-and-return beats within each
			// 600 ms run.
			final float RATIO = 0.9f;
			animatorSet = new AnimatorSet();
			animatorSet.playTogether(
				ObjectAnimator.ofFloat(rewardPanel, "scaleX", 1.0f, RATIO, 1.0f, RATIO, 1.0f),
				ObjectAnimator.ofFloat(rewardPanel, "scaleY", 1.0f, RATIO, 1.0f, RATIO, 1.0f)
			);
			animatorSet.setInterpolator(new DecelerateInterpolator());
			animatorSet.addListener(new SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Restart the pulse after a pause
					animation.setStartDelay(2000L);
					animation.start();
				}
			});
			// The duration set on the set applies to both scale animators.
			animatorSet.setDuration(600L).start();

		} else {
			// Clearing the listener means a tap below the threshold sends no reward request.
			rewardPanel.setOnClickListener(null);
			rewardImage.loadResource(R.drawable.contest_vote_mission_reward_off).sizeRes(145, 144).apply();
		}

		// Fills the format string with the capped count followed by the fixed total of 10, using
		// Korean locale formatting.
		missionCountText.setText(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.contest_vote_mission_count_format), voteCount, 10));

		// ClipDrawable levels run from 0 to 10000, so each vote reveals a tenth of the bar; a
		// count of 7 gives level 7000, which shows 70%.
		final int level = Math.min(voteCount * 1000, 10000);
		// getDrawable on the progress image can return null, so the level is set only when a
		// drawable exists.
		if (!ObjectUtils.isNull(progressDrawable)) {
			progressDrawable.setLevel(level);
		}
	}

	private void requestMissionReward() {
		LoadingDialog.showLoading();
		// Shows the loading overlay first. Every reply path below hides it again, whether it ends
		// in failure, error or a parsed result.
		new Server().post(NetInfo.RequestAPI.PLAY_GET_VOTECOUNTREWARD)
			.setListener(ContestVoteDialog.this)
			.putParam("login_token", MyUser.getInstance().getLoginToken())
			.send();
	}

	private void showRewardPopup(Reward reward) {
		DialogHelper.showDialog(ProductGetDialog.newInstance(reward), "get");
	}

	private void tryClose() {
		// Uses the same cap and threshold as the meter, so a reward the meter shows as ready also
		// blocks the direct close.
		final int voteCount = Math.min(MyUser.getInstance().getVoteCount(), 10);
		final boolean shouldGetReward = (voteCount >= 10);

		// Dismisses at once only after a finished selection with fewer than 10 votes. Otherwise,
		// for example before any selection or when 10 votes are waiting to be claimed, the user
		// must confirm giving up.
		if (selectionMade && !shouldGetReward) {
			// Any Throwable from dismiss is printed rather than propagated, so a failed dismiss
			// leaves the dialog open without crashing.
			try {
				dismiss();
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
		else {
			ChoiceDialog.showConfirm(AndroidUtils.getString2(R.string.contest_vote_mission_pass_message), new BoolCallback() {
				@Override
				public void onChanged(boolean isTrue) {
					// Only a positive answer closes the dialog; declining leaves it open.
					if (isTrue) {
						try {
							dismiss();
						}
						catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
}
