/*
 * Lists the player's friends from GameDatabase, sorted by name or by total score, and lets the
 * player send a heart or a heart request to one of them, as tapType selects. Tapping a friend sets
 * requesting, shows a loading dialog and opens a Facebook game request. Only a successful Facebook
 * request goes on to post USER_SEND_HEART or USER_SEND_HEARTREQUEST to the server. Server replies
 * pass through ServerResponses.handleSendHeart back into this fragment's listener methods.
 * Facebook cancels and errors, and the server reply paths shown here, end in onRequestDone, which
 * hides the loading dialog, rereads and resorts the friends, and clears requesting.
 */
package com.valravan.newcolorus.fragment;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.HeartSendListAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.basic.BasicListView;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.OutlineTextView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerTextView;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.dto.user.UserDetail;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.FacebookManager;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.widget.slide.HeartSendDialog;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * HeartSendFragment
 */
public class HeartSendFragment extends BaseFragment implements View.OnClickListener, Server.ResponseListener, ServerResponses.ResponseListener {

    private GameRequestDialog facebookShare;
    /**
     * True from a friend tap until onRequestDone, so only one send is in progress at a time.
     */
    private boolean requesting;
    /**
     * 0 sorts by name and 1 by score. It starts at 0, which matches the name sort applied in
     * initData.
     */
    private int sortType;

    private HeartSendDialog.HeartTapType tapType;
    private OutlineTextView titleView;
    private RoundedCornerTextView scoreSortView;
    private RoundedCornerTextView nameSortView;
    private BasicListView friendList;
    private HeartSendListAdapter friendAdapter;
    /**
     * Starts empty, so it stays a valid list if the first database read throws.
     */
    private ArrayList<UserDetail> friends = new ArrayList<>();

    /**
     * Kept across the Facebook dialog, so the success callback knows which friend to post for.
     */
    private UserDetail selectedFriend;

    public static HeartSendFragment newInstance(HeartSendDialog.HeartTapType tapType) {
        HeartSendFragment fragment = new HeartSendFragment();
        // tapType is set directly on the field and decides the title, the adapter mode and which
        // server call is made.
        fragment.tapType = tapType;

        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_heart_send;
    }

    @Override
    public void initData() {
        super.initData();

        try {
            // On a Throwable the previous list is kept, which here is the initial empty list, and
            // the name sort below still runs.
            friends = GameDatabase.getInstance().getFriends();

            AppLog.debug("facebook friend : " + friends.size());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Collections.sort(friends, new NameComparator());
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);

        // The adapter is built before the dialog exists; friend taps reach the dialog only after
        // setupViews has finished.
        loadAdapter();

        facebookShare = new GameRequestDialog(this);
        facebookShare.registerCallback(FacebookManager.getInstance().getCallbackManager(), new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                AppLog.debug("facebook send onSuccess : " + result.getRequestId());

                // The server post happens only after Facebook reports success. If tapType is
                // neither value, nothing is posted and requesting stays set, but onFriendSelected
                // never opens the dialog in that case.
                if (tapType == HeartSendDialog.HeartTapType.SEND) {
                    sendHeart(selectedFriend);
                } else if (tapType == HeartSendDialog.HeartTapType.REQUEST) {
                    sendHeartRequest(selectedFriend);
                }
            }

            @Override
            public void onCancel() {
                AppLog.debug("facebook send onCancel ");
                // A cancel or error releases the lock and the loading dialog without any server
                // call.
                onRequestDone();
            }

            @Override
            public void onError(FacebookException e) {
                AppLog.debug("facebook send onError : " + e.toString());
                onRequestDone();
            }
        });


        if (tapType == HeartSendDialog.HeartTapType.SEND) {
            titleView.setText(AndroidUtils.getString(R.string.heart_send_title));
        } else if (tapType == HeartSendDialog.HeartTapType.REQUEST) {
            titleView.setText(AndroidUtils.getString(R.string.heart_request_title));
        }
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        friendList = (BasicListView) rootView.findViewById(R.id.heart_send_basiclistview);
        scoreSortView = (RoundedCornerTextView) rootView.findViewById(R.id.heart_send_roundedcornertextview_score_sort);
        nameSortView = (RoundedCornerTextView) rootView.findViewById(R.id.heart_send_roundedcornertextview_name_order_sort);
        titleView = (OutlineTextView) rootView.findViewById(R.id.heart_send_outlinetextview_title);
    }

    @Override
    public void initExtras(View rootView) {
        super.initExtras(rootView);

        ScreenScaler.getInstance().setViewSizeScaledHeight(rootView.findViewById(R.id.heart_send_framelayout_title_panel), -1, 231);
        ScreenScaler.getInstance().setViewSizeScaledHeight(rootView.findViewById(R.id.heart_send_linearlayout_sort_panel), -1, 66);

        ScreenScaler.getInstance().setViewMarginScaledWidth(friendList, 28, 48, 28, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.heart_send_linearlayout_sort_panel), 0, 16, 0, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(titleView, 0, 26, 0, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(scoreSortView, 16, 0, 0, 0);

        ScreenScaler.getInstance().setViewPaddingScaled(friendList, 0, 0, 0, 74);

        friendList.setDividerHeight(ScreenScaler.getInstance().scaleHeight(2));
    }

    @Override
    public void initListeners(View rootView) {
        super.initListeners(rootView);

        scoreSortView.setOnClickListener(this);
        nameSortView.setOnClickListener(this);
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }

    @Override
    public void onClick(View view) {
        // Each button maps to a sortType value: name to 0, score to 1.
        switch (view.getId()) {
            case R.id.heart_send_roundedcornertextview_name_order_sort:
                applySort(0);
                break;

            case R.id.heart_send_roundedcornertextview_score_sort:
                applySort(1);
                break;
        }
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI requestAPI, Server.Response response) {
        // The raw response is handed to ServerResponses.handleSendHeart with this fragment as its
        // listener. The map-based onSuccess and the onError below are the
        // ServerResponses.ResponseListener methods.
        ServerResponses.handleSendHeart(response, this);
    }

    @Override
    public void onFailure(NetInfo.RequestAPI requestAPI, Server.Response response, ServerError error) {
        switch (requestAPI) {
            case USER_SEND_HEART:
                // 812: daily limit reached
                if (error.getErrorCode() == 812) {
                    // For both send APIs, code 812 shows a specific daily-end text in a
                    // ChoiceDialog; any other code shows the generic error.
                    ChoiceDialog.showMessage(AndroidUtils.getString(R.string.error_heart_shop_send_daily_end));
                } else {
                    MessageDialog.showMessage(error);
                }

                // Each failure branch releases the request, so the list can be tapped again.
                onRequestDone();
                break;

            case USER_SEND_HEARTREQUEST:
                if (error.getErrorCode() == 812) {
                    ChoiceDialog.showMessage(AndroidUtils.getString(R.string.error_heart_shop_request_daily_end));
                } else {
                    MessageDialog.showMessage(error);
                }

                onRequestDone();
                break;

            default:
                MessageDialog.showMessage(error);
                onRequestDone();
                break;
        }
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI requestAPI, HashMap<String, Object> map) {
        // Only the two send APIs end the request here; a reply for any other API leaves requesting
        // set.
        switch (requestAPI) {
            case USER_SEND_HEART:
            case USER_SEND_HEARTREQUEST:
                onRequestDone();
                break;
        }
    }

    @Override
    public void onError(NetInfo.RequestAPI requestAPI, ServerError error) {
        MessageDialog.showMessage(error);

        onRequestDone();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results are forwarded to FacebookManager, whose callback manager the game
        // request callback is registered with.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private void loadAdapter() {
        try {
            // The first call creates the adapter and hooks up friend taps. Later calls pass the
            // current list with setItems, which is needed because reloadFriends replaces the
            // friends object.
            if (ObjectUtils.isNull(friendAdapter)) {
                friendAdapter = new HeartSendListAdapter(tapType, friends);
                friendAdapter.setListener(new ItemClickListener<UserDetail>() {
                    @Override
                    public void onItemClick(UserDetail userDetail, int position) {
                        onFriendSelected(userDetail);
                    }
                });

                friendList.setAdapter(friendAdapter);
            } else {
                friendAdapter.setItems(friends);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onFriendSelected(UserDetail friend) {
        // A second tap while a request is open is dropped.
        if (requesting) {
            return;
        }

        requesting = true;

        LoadingDialog.showLoading();

        selectedFriend = friend;

        if (tapType == HeartSendDialog.HeartTapType.SEND) {
            ArrayList<String> ids = new ArrayList<>();

            AppLog.debug("friendtest friend fid : " + friend.getUuid());
            // The recipient list holds only this friend's uuid, which sendGameRequest relies on
            // when it reads index 0.
            ids.add(friend.getUuid());

            sendGameRequest(AndroidUtils.getString(R.string.heart_shop_send_title), AndroidUtils.getString(R.string.heart_send_title), ids);
        } else if (tapType == HeartSendDialog.HeartTapType.REQUEST) {
            ArrayList<String> ids = new ArrayList<>();

            AppLog.debug("friendtest friend fid : " + friend.getUuid());
            ids.add(friend.getUuid());

            sendGameRequest(AndroidUtils.getString(R.string.heart_shop_request_title), AndroidUtils.getString(R.string.facebook_message_heart_request_content), ids);
        } else {
            // An unknown tapType undoes the lock and the loading dialog at once.
            requesting = false;

            LoadingDialog.hideLoading();
        }
    }

    public void sendHeartRequest(UserDetail userDetail) {
        if (ObjectUtils.isNull(userDetail)) {
            return;
        }

        // Posts the caller's login token and the friend's user seq. The reply comes back to this
        // fragment's Server.ResponseListener methods.
        new Server().post(NetInfo.RequestAPI.USER_SEND_HEARTREQUEST)
                .setListener(this)
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("target_seq", Integer.valueOf(userDetail.getUserSeq()))
                .send();
    }

    private void sendHeart(UserDetail userDetail) {
        if (ObjectUtils.isNull(userDetail)) {
            return;
        }

        new Server().post(NetInfo.RequestAPI.USER_SEND_HEART)
                .setListener(this)
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("target_seq", Integer.valueOf(userDetail.getUserSeq()))
                .send();
    }

    /**
     * Runs on every path that ends a request: Facebook cancel or error, server failure or error,
     * and a send success.
     */
    private void onRequestDone() {
        LoadingDialog.hideLoading();

        reloadFriends();

        requesting = false;
    }

    private void reloadFriends() {
        try {
            // If the read throws, the old list is kept but is still resorted and pushed to the
            // adapter.
            friends = GameDatabase.getInstance().getFriends();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The current sortType is applied again, so a reload keeps the order the user chose.
        if (sortType == 0) {
            Collections.sort(friends, new NameComparator());
        } else if (sortType == 1) {
            Collections.sort(friends, new ScoreComparator());
        }

        loadAdapter();
    }

    private void applySort(int sortType) {
        // Choosing the active sort does nothing. Because sortType starts at 0, tapping name first
        // leaves the buttons as laid out.
        if (this.sortType == sortType) {
            return;
        }

        this.sortType = sortType;

        int nameBg = 0;
        int scoreBg = 0;

        if (sortType == 0) {
            nameBg = ContextCompat.getColor(getContext(), R.color.heart_send_sort_bg_on);
            scoreBg = ContextCompat.getColor(getContext(), R.color.heart_send_sort_bg_off);

            // The list is sorted in place, and loadAdapter then hands the same list to the
            // adapter.
            Collections.sort(friends, new NameComparator());
        } else if (sortType == 1) {
            nameBg = ContextCompat.getColor(getContext(), R.color.heart_send_sort_bg_off);
            scoreBg = ContextCompat.getColor(getContext(), R.color.heart_send_sort_bg_on);

            Collections.sort(friends, new ScoreComparator());
        }

        // The chosen button gets the on colour and the other the off colour, both with the same
        // scaled corner radius.
        nameSortView.setColors(nameBg, ScreenScaler.getInstance().scaleHeight(10), true);
        scoreSortView.setColors(scoreBg, ScreenScaler.getInstance().scaleHeight(10), true);

        loadAdapter();
    }

    public void sendGameRequest(String title, String message, List<String> ids) {
        // ids must hold at least one entry, or get(0) throws.
        AppLog.debug("friendtest send user id : " + ids.get(0));

        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .setRecipients(ids)
                .build();

        // The result arrives in the callback registered in setupViews.
        facebookShare.show(content);
    }

    /**
     * Sorts by total score from high to low. Example: 120 against 80 returns -1, so 120 comes
     * first. Equal scores return 0, and the stable Collections.sort keeps their previous order.
     */
    static class ScoreComparator implements Comparator {
        @Override
        public int compare(Object lValue, Object rValue) {
            return compareScores((UserDetail) lValue, (UserDetail) rValue);
        }

        public int compareScores(UserDetail l, UserDetail r) {
            return l.getTotalScore() > r.getTotalScore() ? -1 : (l.getTotalScore() < r.getTotalScore() ? 1 : 0);
        }
    }

    static class NameComparator implements Comparator {
        @Override
        public int compare(Object lValue, Object rValue) {
            return compareNames((UserDetail) lValue, (UserDetail) rValue);
        }

        public int compareNames(UserDetail l, UserDetail r) {
            // A null name is treated as "", so friends without a name sort first. String.compareTo
            // is case-sensitive and compares UTF-16 code units, so "Zoe" sorts before "adam".
            String lName = !ObjectUtils.isNull(l.getUserName()) ? l.getUserName() : "";
            String rName = !ObjectUtils.isNull(r.getUserName()) ? r.getUserName() : "";

            return lName.compareTo(rName);
        }
    }
}
