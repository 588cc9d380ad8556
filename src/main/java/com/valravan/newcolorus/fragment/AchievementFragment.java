/*
 * Shows the user's achievement list and lets them claim rewards from it. Setting up the views
 * sends the list request. The raw server response goes to ServerResponses with this fragment as
 * listener, and the parsed map comes back through the HashMap onSuccess. That method stores the
 * list, updates the achievement notification flag and binds the adapter. Tapping an item posts a
 * reward claim under a loading dialog; the returned reward is shown in a dialog and the list is
 * requested again, and both failure callbacks show the server error and hide the loading dialog.
 */
package com.valravan.newcolorus.fragment;

import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.AchievementAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.basic.BasicListView;
import com.valravan.newcolorus.common.info.DeviceInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.dto.Achievement;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.NetInfo.RequestAPI;
import com.valravan.newcolorus.info.NotiInfo;
import com.valravan.newcolorus.info.NotiInfo.NotiType;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.widget.ProductGetDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class AchievementFragment extends BaseFragment
		implements View.OnClickListener, Server.ResponseListener, ServerResponses.ResponseListener
{
	// layout
	private BasicListView listView;
	// value
	private ArrayList<Achievement> achievements = new ArrayList<>();
	private AchievementAdapter adapter;

	@Override public int getLayoutRes(){ return R.layout.fragment_achievement; }
	// initialize
	@Override public void setupViews(View view) {
		super.setupViews(view);

		// The list request goes out as soon as the views are set up; nothing is bound to the list
		// view until the response reaches onLoaded.
		requestAchievements();
	}
	@Override public void bindViews(View view){
		super.bindViews(view);

		listView = (BasicListView) view.findViewById(R.id.achievement_basiclistview);
	}
	@Override public void initListeners(View view){
		super.initListeners(view);

		ScreenScaler.getInstance().setViewMarginScaledWidth(listView, 0, 0, 0, 48);
		listView.setDividerHeight(ScreenScaler.getInstance().scaleHeight(20));
	}
	@Override public void initExtras(View view){
		super.initExtras(view);
	}
	// clean up
	@Override public void releaseCache(){
		super.releaseCache();
	}
	// on click
	@Override public void onClick(View view) {
		switch (view.getId()){
		}
	}
	// server response
	@Override public void onSuccess(RequestAPI requestAPI, Server.Response response) {
		switch (requestAPI){
			case USER_GET_ACHIEVEMENTLIST:
				// Parsing is delegated; because this fragment is passed as the ServerResponses
				// listener, the results arrive in the HashMap overload of onSuccess below.
				ServerResponses.handleAchievementList(response, this);
				break;
			case USER_GET_ACHIEVE_REWARD:
				ServerResponses.handleAchievementReward(response, this);
				break;
		}
	}
	@Override public void onFailure(RequestAPI requestAPI, Server.Response response, ServerError serverError) {
		MessageDialog.showMessage(serverError);
		LoadingDialog.hideLoading();
	}
	@Override public void onSuccess(RequestAPI requestAPI, HashMap<String, Object> result) {
		switch (requestAPI){
			case USER_GET_ACHIEVEMENTLIST:
				// When the map has no list, the achievements loaded earlier are kept and bound
				// again. A fresh ArrayList replaces the old one instead of clearing it, so the
				// adapter's original list is not changed in place; showList hands it over through
				// setItems.
				if(!ObjectUtils.isNull(result.get("achievement_list"))){
					achievements = new ArrayList<>();
					achievements.addAll((Collection<? extends Achievement>) result.get("achievement_list"));
				}
				// The map must hold a non-null Boolean under "goal", because the cast unboxes it;
				// that value becomes the achievement notification flag.
				onLoaded((boolean) result.get("goal"));
				break;
			case USER_GET_ACHIEVE_REWARD:
				Reward reward = ObjectUtils.isNull(result.get("reward")) ? null : (Reward) result.get("reward");
				onRewardReceived(reward);
				break;
		}
	}
	@Override public void onError(RequestAPI requestAPI, ServerError serverError) {
		MessageDialog.showMessage(serverError);
		LoadingDialog.hideLoading();
	}
	/**
	 * The adapter is built only on the first load, with item taps wired to claimReward; later
	 * loads pass the new list to the existing adapter.
	 */
	private void showList(){
		if(ObjectUtils.isNull(adapter)){
			adapter = new AchievementAdapter(achievements);
			adapter.setListener(new ItemClickListener<Achievement>(){
				@Override public void onItemClick(Achievement item, int position) {
					claimReward(item);
				}
			});
			listView.setAdapter(adapter);
		}else{
			adapter.setItems(achievements);
		}
	}
	/**
	 * app_version is added only when the device reports one. No loading dialog is opened here, so
	 * after a claim the dialog shown by claimReward stays up until onLoaded hides it.
	 */
	private void requestAchievements(){
		new Server().get(RequestAPI.USER_GET_ACHIEVEMENTLIST).setListener(this)
				.putParam("user_seq", MyUser.getInstance().getUserSeq()).putParam("app_type", "A")
				.putParamIf("app_version", DeviceInfo.getAppVersion(), !ObjectUtils.isNull(DeviceInfo.getAppVersion()))
				.send();
	}
	private void onLoaded(boolean showFlag){
		LoadingDialog.hideLoading();
		NotiInfo.setNotiFlag(NotiType.ACHIEVEMENT, showFlag);
		showList();
	}
	private void claimReward(Achievement achievement){
		LoadingDialog.showLoading();
		new Server().post(RequestAPI.USER_GET_ACHIEVE_REWARD).setListener(this)
				.putParam("login_token", MyUser.getInstance().getLoginToken())
				.putParam("achievement_seq", achievement.getSeq())
				.putExtra("achievement", achievement)
				.send();
	}
	private void onRewardReceived(Reward reward){
		showReward(reward);
		requestAchievements();
	}
	private void showReward(Reward reward) {
		ProductGetDialog dialog = ProductGetDialog.newInstance(reward);
		DialogHelper.showDialog(dialog, "get");
	}
}
