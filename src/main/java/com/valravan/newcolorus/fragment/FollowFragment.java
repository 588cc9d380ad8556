/*
 * Lists the followers or followings of a given user, lets the viewer follow or unfollow entries,
 * and invites friends through a Facebook game request. newInstance stores the list type and the
 * user, initData works out whether the profile is the viewer's own, and setupViews asks the server
 * for the list. Raw replies are handed to ServerResponses with this fragment as its listener, and
 * the HashMap onSuccess and onError handle the parsed results by rebuilding, sorting by nickname
 * and showing the list. The inviting flag stays set from an invite request until its reply or
 * failure, and onActivityResult must keep forwarding results so the Facebook dialog's callback
 * fires.
 */
package com.valravan.newcolorus.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.FollowAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.basic.BasicListView;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.user.Follow;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.dto.user.User;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.BroadcastSender;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.FacebookManager;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.widget.FacebookAccountLinkedDialog;
import com.valravan.newcolorus.widget.ProductGetDialog;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces: Server.ResponseListener gets raw replies, and
 * ServerResponses.ResponseListener gets parsed maps. This is why onSuccess is overloaded on its
 * second parameter.
 */
public class FollowFragment extends BaseFragment implements View.OnClickListener, Server.ResponseListener, ServerResponses.ResponseListener {

    private FrameLayout titlePanel;
    private BasicListView listView;
    /**
     * Shared by the list handler, the sorts and the adapter; each friend-list reply rebuilds it in
     * place.
     */
    private ArrayList<Follow> follows;
    private FollowAdapter followAdapter;
    private boolean refreshing;
    private int sortOrder;
    /**
     * Set by requestInviteUser and cleared on every invite reply, failure or error, so at most one
     * invite request is in flight.
     */
    private boolean inviting;
    /**
     * True when the shown user is the signed-in user; it stays false if no user was given.
     */
    private boolean ownProfile;
    /**
     * Keeps an invite reward for guest accounts; showReward clears it.
     */
    private Reward pendingReward;

    private Follow.FollowType followType;
    private User user;

    /**
     * Both values must be in place before initData and setupViews, because the own-profile check
     * and requestFriendList read them.
     */
    public static FollowFragment newInstance(Follow.FollowType followType, User user) {
        FollowFragment fragment = new FollowFragment();
        fragment.setFollowType(followType);
        fragment.setUser(user);
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();
        if(!ObjectUtils.isNull(user)) {
            // Compares sequence numbers, so a different User object for the same account still
            // counts as the viewer's own profile.
            ownProfile = MyUser.getInstance().getUserSeq() == user.getUserSeq();
        }
        follows = new ArrayList<>();
    }

    @Override
    public void setupViews(View root) {
        super.setupViews(root);
        // Loading starts as soon as the views are set up, and the list stays empty until the reply
        // arrives.
        requestFriendList();
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        listView = (BasicListView) root.findViewById(R.id.follow_basiclistview);
        titlePanel = (FrameLayout) root.findViewById(R.id.follow_framelayout_title_panel);

    }

    @Override
    public void initListeners(View root) {
        super.initListeners(root);
        ScreenScaler.getInstance().setViewSizeScaledHeight(titlePanel, -1, 231);
        ScreenScaler.getInstance().setViewMarginScaledWidth(listView, 28, 48, 28, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(listView, 0, 0, 0, 74);
        ScreenScaler.getInstance().setViewMarginScaledWidth(root.findViewById(R.id.follow_outlinetextview_title), 28, 0, 0, 28);
        listView.setDividerHeight(ScreenScaler.getInstance().scaleHeight(2));
    }

    @Override
    public void initExtras(View root) {
        super.initExtras(root);
        titlePanel.setOnClickListener(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_follow;
    }

    @Override
    public void releaseCache() {
        super.releaseCache();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to FacebookManager, whose CallbackManager is the one
        // inviteViaFacebook registers its callback with.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.follow_framelayout_title_panel: {
                // Only Facebook accounts can invite; guests are offered account linking, and any
                // other account type just gets a message.
                if(MyUser.getInstance().getUserType() == MyUser.UserType.FACEBOOK) {
                    sendInviteMessage();
                } else if(MyUser.getInstance().getUserType() == MyUser.UserType.GUEST) {
                    ChoiceDialog.showConfirm(AndroidUtils.getString2(R.string.facebook_account_linked_message), new BoolCallback() {
                        @Override
                        public void onChanged(boolean isMove) {
                            if(isMove) {
                                DialogHelper.showDialog(FacebookAccountLinkedDialog.newInstance(), "FollowFragment_FacebookAccountLinkedDialog");
                            }
                        }
                    });
                } else {
                    MessageDialog.showMessage(AndroidUtils.getString2(R.string.facebook_not_account_linked_message));
                }
            }
        }
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI req, Server.Response res) {
        switch (req) {
            case USER_GET_FRIENDLIST:
                // The raw reply goes to ServerResponses with this fragment as its listener.
                ServerResponses.handleFriendList(res, this);
                break;
            case USER_INVITE_USER:
                ServerResponses.handleInviteFriend(res, this);
                break;
        }
    }

    @Override
    public void onFailure(NetInfo.RequestAPI req, Server.Response res, ServerError err) {
        switch (req) {
            case USER_GET_FRIENDLIST:
                MessageDialog.showMessage(err);
                break;
            case USER_INVITE_USER:
                MessageDialog.showMessage(err);
                // Clears the guard so the user can try the invite again.
                inviting = false;
                break;
        }
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI req, HashMap<String, Object> res) {
        switch (req) {
            case USER_GET_FRIENDLIST: {
                try {
                    // Replaces the whole list with the server's entries; their order is kept until
                    // updateList sorts them.
                    final JSONArray follower = (JSONArray) res.get("friend_list");
                    follows.clear();
                    for(int i = 0; i < follower.length(); i++) {
                        follows.add(new Follow(follower.getJSONObject(i)));
                    }
                    //팔로워와 갯수가 다를 때 갱신
                    if(ownProfile) {
                        // For example, if the server sends 12 followers while MyUser holds 10, the
                        // count becomes 12 and a profile update broadcast goes out. Only the count
                        // matching the shown list type is touched.
                        if (followType == Follow.FollowType.FOLLOWER &&  follows.size() != MyUser.getInstance().getFollowerCount()) {
                            AppLog.debug("팔로워 카운트 맞지 않아서 업데이트");
                            MyUser.getInstance().setFollowerCount(follows.size());
                            BroadcastSender.sendUpdateProfileBroadcast();
                        } else if(followType == Follow.FollowType.FOLLOWING && follows.size() != MyUser.getInstance().getFollowingCount()) {
                            MyUser.getInstance().setFollowingCount(follows.size());
                            BroadcastSender.sendUpdateProfileBroadcast();
                            AppLog.debug("팔로잉 카운트 맞지 않아서 업데이트");
                        }
                    }
                    updateList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case USER_INVITE_USER: {
                // When a reward arrives it is shown first, and showReward clears pendingReward.
                // The guest assignment below then runs, so a guest keeps this reward, or null when
                // none came.
                Reward reward = null;
                if(!ObjectUtils.isNull(res.get("reward"))) {
                    reward = (Reward) res.get("reward");
                    showReward(reward);
                }

                // The account type here is read from AppPreferences rather than from MyUser.
                if(AppPreferences.getUserType() == MyUser.UserType.GUEST) {
                    pendingReward = reward;
                }
                inviting = false;
                break;
            }
        }
    }

    @Override
    public void onError(NetInfo.RequestAPI req, ServerError err) {
        switch (req) {
            case USER_GET_FRIENDLIST:
                MessageDialog.showMessage(err);
                break;
            case USER_INVITE_USER:
                MessageDialog.showMessage(err);
                inviting = false;
                break;
        }
    }

    private void setFollowType(Follow.FollowType type) {
        this.followType = type;
    }

    private void setUser(User user) {
        this.user = user;
    }

    /**
     * Sorts by nickname every time before showing. The first call builds the adapter, repeats the
     * own-profile check from user, and wires row taps to toggleFollow; later calls pass the list
     * to setItems. Any throwable is logged and swallowed.
     */
    private void updateList() {
        Collections.sort(follows, new FollowNameComparator());
        AppLog.debug("snstest setAdapterFollow followAdapter count : " + follows.size());
        try {
            if(ObjectUtils.isNull(followAdapter)) {
                boolean ownProfile = user.getUserSeq() == MyUser.getInstance().getUserSeq();
                followAdapter = new FollowAdapter(follows, ownProfile);
                followAdapter.setListener(new ItemClickListener<Follow>() {
                    @Override
                    public void onItemClick(Follow item, int position) {
                        toggleFollow(item, position);
                    }
                });
                listView.setAdapter(followAdapter);
            } else {
                followAdapter.setItems(follows);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The Follow parameter shadows the user field, so inside this method user means the tapped
     * entry, and its sequence number is sent as target_seq.
     */
    private void toggleFollow(final Follow user, final int position) {
        new Server().post(NetInfo.RequestAPI.USER_FOLLOW_REQUEST)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI req, Server.Response res) {
                        JSONObject result = res.getJson();
                        switch (req) {
                            case USER_FOLLOW_REQUEST: {
                                try {
                                    if(!result.isNull("follow_status")) {
                                        // follow_status 1 marks the entry as followed and adds one
                                        // to the viewer's following count; any other value
                                        // unfollows and subtracts one. A missing or null status
                                        // changes nothing. After a change, the list is redrawn and
                                        // a profile update is broadcast.
                                        if(result.getInt("follow_status") == 1) {
                                            user.setFollowStatus(true);
                                            MyUser.getInstance().setFollowingCount(MyUser.getInstance().getFollowingCount() + 1);
                                        } else {
                                            user.setFollowStatus(false);
                                            MyUser.getInstance().setFollowingCount(MyUser.getInstance().getFollowingCount() - 1);
                                        }
                                        updateList();
                                        BroadcastSender.sendUpdateProfileBroadcast();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI req, Server.Response res, ServerError err) {

                    }
                })
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("target_seq", user.getUserSeq())
                .send();
    }

    // set_type: 0 requests followings, 1 requests followers
    private void requestFriendList() {
        // The viewer's own profile sends no target_seq, while another user's profile adds that
        // user's sequence number. A follow type that is neither value sends no request.
        if(ownProfile) {
            if (followType == Follow.FollowType.FOLLOWING) {
                new Server().get(NetInfo.RequestAPI.USER_GET_FRIENDLIST)
                        .setListener(this)
                        .putParam("login_token", MyUser.getInstance().getLoginToken())
                        .putParam("set_type", 0)
                        .send();
            } else if (followType == Follow.FollowType.FOLLOWER) {
                new Server().get(NetInfo.RequestAPI.USER_GET_FRIENDLIST)
                        .setListener(this)
                        .putParam("login_token", MyUser.getInstance().getLoginToken())
                        .putParam("set_type", 1)
                        .send();
            }
        } else {
            if (followType == Follow.FollowType.FOLLOWING) {
                new Server().get(NetInfo.RequestAPI.USER_GET_FRIENDLIST)
                        .setListener(this)
                        .putParam("login_token", MyUser.getInstance().getLoginToken())
                        .putParam("set_type", 0)
                        .putParam("target_seq", user.getUserSeq())
                        .send();
            } else if (followType == Follow.FollowType.FOLLOWER) {
                new Server().get(NetInfo.RequestAPI.USER_GET_FRIENDLIST)
                        .setListener(this)
                        .putParam("login_token", MyUser.getInstance().getLoginToken())
                        .putParam("set_type", 1)
                        .putParam("target_seq", user.getUserSeq())
                        .send();
            }
        }
    }

    /**
     * Runs when the Facebook dialog is cancelled or fails. It hides any loading dialog, re-sorts
     * and redraws the list, and clears refreshing. inviting is not involved, because
     * requestInviteUser only runs on success.
     */
    private void onInviteAborted() {
        LoadingDialog.hideLoading();
        sortAndUpdate();
        refreshing = false;
    }

    /**
     * sortOrder 0 sorts by nickname and 1 by total score, highest first; any other value leaves
     * the order alone. updateList then sorts by nickname again before display.
     */
    private void sortAndUpdate() {
        if(sortOrder == 0) {
            Collections.sort(follows, new FollowNameComparator());
        } else if(sortOrder == 1) {
            Collections.sort(follows, new FollowCountComparator());
        }
        updateList();
    }

    /**
     * Shows the reward in a dialog tagged get and clears pendingReward.
     */
    private void showReward(Reward reward) {
        ProductGetDialog productGetDialog = ProductGetDialog.newInstance(reward);
        DialogHelper.showDialog(productGetDialog, "get");
        pendingReward = null;
    }

    /**
     * Records an analytics event tagged by account type. Only Facebook users go on to the invite
     * dialog; any other type only records the event. Any throwable is logged.
     */
    private void sendInviteMessage() {
        AppLog.debug("invitetest sendInviteMessage");
        try {
            if(MyUser.getInstance().getUserType() == MyUser.UserType.FACEBOOK) {
                GA.trackEventArgs(GA.GACategory.FRIEND_INVITE, GA.GAAction.SHARE_TO, "facebook");
                inviteViaFacebook();
            } else {
                GA.trackEventArgs(GA.GACategory.FRIEND_INVITE, GA.GAAction.SHARE_TO, "guest");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void inviteViaFacebook() {
        AppLog.debug("invitetest facebookInvite");
        // The dialog is tied to this fragment, so its result returns through this fragment's
        // onActivityResult.
        GameRequestDialog dialog = new GameRequestDialog(FollowFragment.this);
        dialog.registerCallback(FacebookManager.getInstance().getCallbackManager(), new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                AppLog.debug("facebook send onSuccess : " + result.getRequestId());
                // Only a completed request leads to the server invite call, whose reply may carry
                // a reward.
                requestInviteUser();
            }

            @Override
            public void onCancel() {
                AppLog.debug("facebook send onCancel ");
                onInviteAborted();
            }

            @Override
            public void onError(FacebookException e) {
                AppLog.debug("facebook send onError : " + e.toString());
                onInviteAborted();
            }
        });

        String kakaoTitle = AndroidUtils.getString2(R.string.app_name);
        String shareStory = AndroidUtils.getString2(R.string.kakaostory_share_content);

        // The request uses the app name as its title and a share string resource as its message.
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(kakaoTitle)
                .setMessage(shareStory)
                .build();
        dialog.show(content);
    }

    private void requestInviteUser() {
        // Ignores the call while an earlier invite request has no reply yet.
        if(inviting) {
            return;
        }
        inviting = true;
        new Server().post(NetInfo.RequestAPI.USER_INVITE_USER)
                .setListener(this)
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .send();
    }

    /**
     * Orders entries by nickname with String.compareTo, which is case-sensitive and compares
     * UTF-16 code units; a null nickname counts as an empty string and so sorts first.
     */
    static class FollowNameComparator implements Comparator {

        public int compare(Object friend1, Object friend2) {
            return compareName((Follow) friend1, (Follow) friend2);
        }

        public int compareName(final Follow p1, final Follow p2) {
            final String name1 = !ObjectUtils.isNull(p1.getNickname()) ? p1.getNickname() : "";
            final String name2 = !ObjectUtils.isNull(p2.getNickname()) ? p2.getNickname() : "";
            return name1.compareTo(name2);
        }
    }

    /**
     * Puts the highest total score first, so 50 comes before 30. Equal scores return 0, and
     * because Collections.sort is stable they keep their previous order.
     */
    static class FollowCountComparator implements Comparator {

        public int compare(Object friend1, Object friend2) {
            return compareCount((Follow) friend1, (Follow) friend2);
        }

        public int compareCount(final Follow p1, final Follow p2) {
            return p1.getTotalScore() > p2.getTotalScore() ? -1 : p1.getTotalScore() < p2.getTotalScore() ? 1 : 0;
        }
    }
}
