/*
 * Builds the slide panel that shows the signed-in user's profile, today's canvas, a friend feed
 * and a best-gallery list, and fills them from two server requests run one after the other.
 * initialize shows the profile from MyUser at once, registers with PopupScheduler and calls
 * reloadSlideInfo. The slide-info reply is parsed through ServerResponses with this view as
 * listener. Its values update the profile, today view and feed, then start the gallery request,
 * whose values fill the best list. The loading flag spans both requests, and each onTick redraws
 * today's canvas from the last slide-info reply.
 */
package com.valravan.newcolorus.widget.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.canvas.PaidCanvas;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.GalleryInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo.RequestAPI;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.util.PopupScheduler;

import java.util.ArrayList;
import java.util.HashMap;

public class SlideContentView extends BasicLinearLayout implements
        View.OnClickListener, Server.ResponseListener,
        ServerResponses.ResponseListener, PopupScheduler.PopupCallback {

    private FriendFeedView friendFeedView;
    private TodayView todayView;
    private TodayBestView todayBestView;
    private SlideProfileView profileView;
    private SlideActionView actionView;

    /**
     * Daily canvas from the most recent slide-info reply. It is null until one arrives, and onTick
     * keeps passing whatever is stored here to the today view.
     */
    private PaidCanvas dailyCanvasInfo;

    /**
     * Both lists start empty, so a bind before any reply hands the child views an empty list
     * instead of null. A reply that lacks its list key leaves the previous list in place.
     */
    private ArrayList<GalleryItem> galleryList = new ArrayList<GalleryItem>();
    private ArrayList<GalleryItem> feedList = new ArrayList<GalleryItem>();

    /**
     * True while the slide-info and gallery request pair is in flight. It stops reloadSlideInfo from
     * starting a second pair on top of the first.
     */
    private boolean loading;

    public SlideContentView(Context context) {
        this(context, null);
    }
    public SlideContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);

        setClickable(true);
        setOrientation(VERTICAL);
        setFocusableInTouchMode(true);

        // Paired with removeCallback in releaseResources. While registered, the scheduler's ticks
        // reach onTick.
        PopupScheduler.getInstance().addCallback(this, false);


        // Shows the locally cached user before the server replies, so the profile is filled while
        // the request runs.
        initContent();

        //request api
        reloadSlideInfo();

    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void setupViews() {
        super.setupViews();

        //feed view
        friendFeedView = (FriendFeedView) findViewById(R.id.slide_content_friendsview);


        //today view
        todayView = (TodayView) findViewById(R.id.slide_content_todayview);


        //today best view
        todayBestView = (TodayBestView) findViewById(R.id.slide_content_todaybestview);


        profileView = (SlideProfileView) findViewById(R.id.slide_content_slideprofileview);

        actionView = (SlideActionView) findViewById(R.id.slide_content_slideactionview);
    }

    @Override
    public void setupData() {
        super.setupData();
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_slide_content;
    }

    @Override
    public void releaseResources() {
        // Undoes the addCallback made in initialize, so the scheduler stops calling onTick on this
        // view.
        PopupScheduler.getInstance().removeCallback(this);

        super.releaseResources();
    }

    @Override
    public void onTick() {
        bindDailyCanvas();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onSuccess(RequestAPI api, Server.Response response) {
        switch (api) {
            case USER_GET_SLIDEINFO:
                // Raw replies go to ServerResponses with this view as its listener. The HashMap
                // onSuccess and onError below handle the parsed values.
                ServerResponses.handleSlideInfo(response, this);
                break;
            case USER_GET_GALLERY:
                ServerResponses.handleGalleryList(response, this);
                break;
        }
    }

    @Override
    public void onFailure(RequestAPI api, Server.Response response, ServerError error) {
        // A failure of either request ends the chain, as in onError, so the next reloadSlideInfo can
        // request again.
        switch (api) {
            case USER_GET_SLIDEINFO:
            case USER_GET_GALLERY:
                loading = false;
                break;
        }
    }

    @Override
    public void onSuccess(RequestAPI api, HashMap<String, Object> values) {
        switch (api) {
            // The gallery request is started only from this branch, after the feed is bound. If
            // slide info fails, it is never sent, and the flag is reset by the failure or error
            // handler instead.
            case USER_GET_SLIDEINFO:
                // Stored even when null. A reply without this key clears the canvas given to the
                // today view and to later ticks.
                dailyCanvasInfo = (PaidCanvas) values.get("daily_canvas_info");

                updateProfile();

                //set daily canvas
                updateTodayView();

                // setRank2 receives each item's zero-based position, so the first feed item gets 0
                // and the fourth gets 3.
                if (!ObjectUtils.isNull(values.get("feed_list"))) {
                    feedList = (ArrayList<GalleryItem>) values.get("feed_list");
                    for (int i = 0; i < feedList.size(); i++) {
                        GalleryItem feed = feedList.get(i);
                        feed.setRank2(i);
                    }
                }

                //set feed view
                bindFeedList();

                //request gallery
                requestGallery();
                break;
            case USER_GET_GALLERY:
                // Same position ranking as the feed: 0 for the first gallery item, 1 for the next,
                // and so on.
                if (!ObjectUtils.isNull(values.get("gallery_list"))) {
                    galleryList = (ArrayList<GalleryItem>) values.get("gallery_list");
                    for (int i = 0; i < galleryList.size(); i++) {
                        GalleryItem gallery = galleryList.get(i);
                        gallery.setRank2(i);
                    }
                }

                //set gallery
                bindGalleryList();

                // This is the last step of the request chain. Only now can reloadSlideInfo issue a new
                // request.
                loading = false;
                break;
        }
    }

    @Override
    public void onError(RequestAPI api, ServerError error) {
        // Either error ends the chain, and the flag is reset so the next reloadSlideInfo can send
        // again.
        switch (api) {
            case USER_GET_SLIDEINFO:
                loading = false;
                break;
            case USER_GET_GALLERY:
                loading = false;
                break;
        }
    }


    @Override
    public void onFinish() {

    }

    @Override
    public void onMoneyReceived(ArrayList<MoneyInfo.MoneyType> incomes) {

    }

    /**
     * Entry point for refreshing the panel. A call made while the two-step chain is running
     * returns at once instead of sending a duplicate. The flag is cleared only by the gallery
     * reply or by a failure or error of either request.
     */
    public void reloadSlideInfo() {

        if (loading) {
            return;
        }
        loading = true;

        requestSlideInfo();
    }

    public void updateProfile() {

        // Reads the MyUser singleton on each call, so it shows whatever user data is cached at
        // that moment.
        if (!ObjectUtils.isNull(profileView)) {
            MyUser user = MyUser.getInstance();
            profileView.setUser(user);
        }
    }

    public void updateActions() {
        actionView.refreshNotifications();
    }

    public void updateTodayView() {

        if (!ObjectUtils.isNull(todayView)) {
            todayView.setCanvas(dailyCanvasInfo);
        }
    }

    /**
     * Forwards the same gallery index, feed index and on/off state to both the friend feed and the
     * best-gallery view, skipping either one if it was not found.
     */
    public void updateFeeds(int galleryIndex, int feedIndex, boolean feedOn) {

        if (!ObjectUtils.isNull(friendFeedView)) {
            friendFeedView.updateItemState(
                    galleryIndex,
                    feedIndex,
                    feedOn
            );
        }

        if (!ObjectUtils.isNull(todayBestView)) {
            todayBestView.updateGalleryState(
                    galleryIndex,
                    feedIndex,
                    feedOn
            );
        }
    }

    /**
     * Passes the same user entry to both lists, skipping any child view that was not found.
     */
    public void addFeed(UserRank user) {
        if (!ObjectUtils.isNull(friendFeedView)) {
            friendFeedView.applyItemUpdate(user);
        }

        if (!ObjectUtils.isNull(todayBestView)) {
            todayBestView.updateGallery(user);
        }
    }

    private void initContent() {
        updateProfile();
    }

    /**
     * Runs on each scheduler tick. It calls updateCanvas with the stored canvas, where
     * updateTodayView calls setCanvas.
     */
    private void bindDailyCanvas() {
        if (!ObjectUtils.isNull(todayView)) {
            todayView.updateCanvas(dailyCanvasInfo);
        }
    }

    private void bindFeedList() {
        if (!ObjectUtils.isNull(friendFeedView)) {
            friendFeedView.setItems(feedList);
        }
    }

    private void bindGalleryList() {
        if (!ObjectUtils.isNull(todayBestView)) {
            todayBestView.setGalleries(galleryList);
        }
    }

    /**
     * Sends only the current user's sequence number. The reply arrives in onSuccess or onFailure
     * above.
     */
    private void requestSlideInfo() {
        new Server()
                .get(RequestAPI.USER_GET_SLIDEINFO)
                .setListener(this)
                .putParam(
                        "user_seq",
                        MyUser.getInstance().getUserSeq())
                .send();
    }

    /**
     * Passes a limit of 10 and the BEST gallery type value for the current user. It is sent only
     * after the slide-info reply is handled.
     */
    private void requestGallery() {
        new Server()
                .get(RequestAPI.USER_GET_GALLERY)
                .setListener(this)
                .putParam(
                        "user_seq",
                        MyUser.getInstance().getUserSeq())
                .putParam(
                        "limit",
                        10)
                .putParam(
                        "select_type",
                        GalleryInfo.GalleryType.BEST.getValue())
                .send();
    }
}
