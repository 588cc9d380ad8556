/*
 * Shows a contest's result in a full-width titled dialog whose close button does not just close it
 * but asks the server for the user's reward for that contest. The contest set through setContest
 * feeds the title, the content fragment and the request. A press on the close button sets the
 * inherited working state, shows the shared loading indicator and posts the request. The server
 * response is passed through ServerResponses.handleReward, and the result goes to the optional
 * ContestResultListener. Every result path, success or failure, hides the loading indicator and
 * dismisses the dialog.
 */
package com.valravan.newcolorus.widget.contest;

import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.dto.Contest;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.fragment.contest.ContestResultPreviewFragment;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.widget.LargeTitleDialog;

import java.util.HashMap;
import java.util.Locale;

/**
 * 공모전 결과 팝업 다이얼로그
 */
public class ContestResultPreviewDialog extends LargeTitleDialog
{
	/**
	 * Contest whose result is shown; when it is null the title is formatted with a null argument
	 * and the close button only dismisses.
	 */
	private Contest contest;
	/**
	 * Optional receiver of the reward outcome; when null, results are still handled and the dialog
	 * still closes, but nobody is told.
	 */
	private ContestResultListener resultListener;

	@Override
	protected int getTitleImageColorRes() { return R.drawable.contest_result_preview_title_img; }

	@Override
	protected int getTitleColorRes() { return R.color.contest_result_preview_title_bg; }

	@Override
	protected int getCloseButtonColorRes() { return R.color.contest_result_preview_close_bg; }

	@Override
	protected boolean isFullWidth() { return true; }

	@Override
	protected boolean isFragmentPanelPadded() { return true; }

	@Override
	protected boolean hasCloseButton() { return true; }

	@Override
	protected BaseFragment createContentFragment()
	{
		ContestResultPreviewFragment fragment = new ContestResultPreviewFragment();
		// The fragment gets the contest held at the moment this runs, so a later setContest call
		// changes the dialog's field but not this fragment.
		fragment.setContest(contest);

		return fragment;
	}

	@Override
	protected void onContentReady()
	{

	}

	@Override
	protected boolean hasDividers() { return false; }

	@Override
	protected String getTitle()
	{
		String title = null;
		// A missing contest leaves title null, and that null is what goes into the format string
		// as its argument.
		if (!ObjectUtils.isNull(this.contest))
		{
			title = this.contest.getTitle();
		}

		return String.format(Locale.KOREA, AndroidUtils.getString(R.string.contest_result_preview_title_format), title);
	}

	@Override
	protected String getCloseButtonText()
	{
		return this.getString(R.string.contest_result_preview_my_ranking_check);
	}

	@Override
	protected View.OnClickListener getCloseClickListener()
	{
		// The close button starts the reward request instead of dismissing; dismissal happens
		// later in onRewardReceived or onRewardFailed.
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				requestContestReward();
			}
		};
	}

	/**
	 * 공모전 결과 리스너를 지정합니다.
     */
	public void setResultListener(ContestResultListener listener)
	{
		this.resultListener = listener;
	}

	/**
	 * 결과를 받아들일 공모전을 지정합니다.
     */
	public void setContest(Contest contest)
	{
		this.contest = contest;
	}

	/**
	 * 등수 체크를 진행합니다.
	 */
	private void requestContestReward()
	{
		// Without a contest there is nothing to ask for, so the dialog closes without a request
		// and without calling the listener.
		if (ObjectUtils.isNull(this.contest))
		{
			this.dismiss();
			return;
		}

		// Repeated presses while a request is pending are ignored; the state is set to WORKING
		// just below, before the request goes out.
		if (this.isWorking())
		{
			return;
		}

		this.stats = ViewStats.Stats.WORKING;
		LoadingDialog.showLoading();

		Server server = new Server();
		server.post(NetInfo.RequestAPI.PLAY_GET_CONTESTREWARD)
				.setListener(new Server.ResponseListener()
				{
					@Override
					public void onSuccess(NetInfo.RequestAPI API, Server.Response response)
					{
						// handleReward turns the raw response into a map of values, or reports an
						// error that is treated the same as a network failure.
						ServerResponses.handleReward(response, new ServerResponses.ResponseListener()
						{
							@Override
							public void onSuccess(NetInfo.RequestAPI API, HashMap<String, Object> mapObject)
							{
								Reward reward = null;
								// The reward entry may be missing, in which case onRewardReceived
								// gets a null reward.
								if (!ObjectUtils.isNull(mapObject.get("reward")))
								{
									reward = (Reward)mapObject.get("reward");
								}

								onRewardReceived(reward);
							}

							@Override
							public void onError(NetInfo.RequestAPI API, ServerError error)
							{
								onRewardFailed();
							}
						});
					}

					@Override
					public void onFailure(NetInfo.RequestAPI API, Server.Response response, ServerError error)
					{
						// Transport failures and parse errors both end in the same failure path.
						onRewardFailed();
					}
				})
				.putParam("login_token", MyUser.getInstance().getLoginToken())
				.putParam("contest_seq", Integer.valueOf(contest.getContestSeq()))
				.send();
	}

	/**
	 * 보상 정보를 받아들임
     */
	private void onRewardReceived(Reward reward)
	{
		if (!ObjectUtils.isNull(this.resultListener))
		{
			// The listener is called before the loading indicator is hidden and the dialog
			// dismissed, while the dialog is still showing.
			this.resultListener.onRewarded(this.contest, reward);
		}

		LoadingDialog.hideLoading();
		this.dismiss();
	}

	/**
	 * 보상 받기 실패
	 */
	private void onRewardFailed()
	{
		if (!ObjectUtils.isNull(this.resultListener))
		{
			this.resultListener.onFailed();
		}
		
		LoadingDialog.hideLoading();
		this.dismiss();
	}

	// 랭킹 결과 체크시 처리 리스너
	public interface ContestResultListener
	{
		/**
		 * reward may be null when the response carried no reward entry.
		 */
		public void onRewarded(Contest contest, Reward reward);
		public void onFailed();
	}
}
