/*
 * Shows one ranked artwork card (thumbnail, grade icon, author name, profile image, point total
 * and a like or vote icon) and lets the user toggle a like that is sent to the server. setWork
 * fills the views from a UserRank and splits its like count into likeBase plus the liked flag.
 * toggleLike updates the UserRank at once, and requestLike then reconciles it with the server
 * reply. The child views are looked up in initListeners, so that step must run before setWork,
 * bindWorkLike or applyScale. Contest entries, where getContest() is 1, show a vote icon and
 * ignore like taps.
 */
package com.valravan.newcolorus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.stroke.StrokeFrameLayout;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.BroadcastSender;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.WorkInfo;
import com.valravan.newcolorus.manager.QuestManager;
import com.valravan.newcolorus.widget.result.FriendRankTextView;
import com.valravan.newcolorus.widget.user.UserLoadImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkView extends StrokeFrameLayout {

    /**
     * Current card data. setWork must set it before toggleLike, showLikeCount or a like tap runs.
     */
    private UserRank work;

    private FriendRankTextView rankTextView;
    private IconView gradeIcon;
    private IconView likeCheckIcon;
    private LoadImageView canvasImage;
    private ResizeTextView nameText;
    private ResizeTextView pointText;
    private UserLoadImageView profileImage;
    private LinearLayout likeCheckButton;

    /**
     * requesting blocks overlapping like requests. liked holds the last state the server reported,
     * or the loaded state until a reply arrives. likeBase is the like count without this user's
     * like.
     */
    private boolean requesting;
    private boolean liked;
    private int likeBase;

    public WorkView(Context context) {
        this(context, null);
    }

    public WorkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        setStroke(ContextCompat.getColor(getContext(), R.color.change_work_stroke), ScreenScaler.getInstance().scaleHeight(1), 0b001111);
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

        rankTextView = (FriendRankTextView) findViewById(R.id.change_work_friendranktextview);
        gradeIcon = (IconView) findViewById(R.id.change_work_iconview_grade);
        likeCheckIcon = (IconView) findViewById(R.id.change_work_iconview_like_check);
        canvasImage = (LoadImageView) findViewById(R.id.change_work_loadimageview_canvas_img);
        nameText = (ResizeTextView) findViewById(R.id.change_work_resizetextview_name);
        pointText = (ResizeTextView) findViewById(R.id.change_work_resizetextview_point);
        profileImage = (UserLoadImageView) findViewById(R.id.change_work_userloadimageview_profile_img);
        likeCheckButton = (LinearLayout) findViewById(R.id.change_work_linearlayout_like_check_button);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();

        // Taps on contest entries do nothing. Otherwise the like flips at once, and when the
        // server round trip ends the card is rebound only if it still shows a non-contest work
        // with the same file sequence, because the view may have been given another work in the
        // meantime.
        likeCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debug("test OnClickListener ");
                if (work.getContest() != 1) {
                    toggleLike(new GalleryItem.LikeListener() {
                        @Override
                        public void onLikeChanged(int fileSeq) {
                            if (ObjectUtils.isNull(work)) return;
                            if (work.getContest() == 1) return;
                            if (fileSeq != work.getFileSeq()) return;

                            // Rebinding also reruns setWork, which recomputes likeBase and liked
                            // from the now-updated UserRank.
                            WorkView.this.bindWorkLike(work, work.isLiked());
                        }
                    });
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
        super.releaseResources();
    }


    //////////////////////////////////////////////////////////////////////
    // Getters

    public UserRank getWork() {
        return work;
    }


    //////////////////////////////////////////////////////////////////////
    // Custom functions

    @Override
    public int getInflateResourceId() {
        return R.layout.view_change_work;
    }

    /**
     * Reloads every child view from work without a null check, so work must be non-null.
     */
    public void setWork(UserRank work) {
        this.work = work;
        gradeIcon.setDrawableResId(WorkInfo.getGradeIcon(work.getGrade())).refresh();
        canvasImage.loadFile(work.getThumbPath(), ImageInfo.LoadImageType.URL).apply();
        profileImage.showUser(work).apply();
        nameText.setText(work.getDisplayName());
        // If formatting the point value throws, the error is printed and 0 is shown instead of
        // keeping the old text.
        try {
            pointText.setText(TextUtil.formatWithCommas(work.getFilePoint()));
        } catch (Throwable e) {
            e.printStackTrace();
            pointText.setText(String.valueOf(0));
        }

        liked = work.isLiked();
        // Example: a liked work with 10 likes gives likeBase 9, so toggling shows 9 when unliked
        // and 10 when liked again.
        likeBase = liked ? work.getLikeCount() - 1 : work.getLikeCount();
    }

    public void bindWorkLike(UserRank work, boolean liked) {

        setWork(work);
        // The icon follows the liked argument, not work.isLiked(), so callers pass the state to
        // display. Contest entries get the vote icon whatever that argument is.
        if (work.getContest() == 1) {
            likeCheckIcon
                    .setDrawableResId(R.drawable.gallery_detail_vote_icon)
                    .setScaledSize(43, 40)
                    .refresh();
        } else {
            likeCheckIcon
                    .setDrawableResId(liked ? R.drawable.slide_friend_feed_like_on : R.drawable.slide_friend_feed_like_off)
                    .setScaledSize(40, 38)
                    .refresh();

        }
        likeCheckIcon.setVisibility(VISIBLE);

    }

    /**
     * 랭킹 뷰의 기본 사이즈에 대비하여 특정 상수를 곱하여 비율을 만들고, 이 비율을
     * 뷰의 모든 속성에 적용한다.
     *
     * @param width 타겟 넓이
     */
    public void setSizeByWidth(int width) {
        // Example: if scaleHeight(262) yields 524 on a device, a width of 262 gives a ratio of
        // 0.5, so the rank text size becomes 18 and the profile image 36 by 36 reference units.
        float ratio = (float) width / ScreenScaler.getInstance().scaleHeight(262); // 기준 사이즈에서 변경할 사이즈의 비율 값
        applyScale(ratio);
    }

    /**
     * Each size, margin and text size is its reference value times scaleRatio. View metrics are
     * truncated to int, so 52 × 0.75 gives 39, while text sizes keep the fraction.
     */
    public void applyScale(float scaleRatio) {

        // [ 사이즈 ]
        ScreenScaler.getInstance().setViewSizeScaledHeight(rankTextView, (int) (52 * scaleRatio), (int) (52 * scaleRatio));
        ScreenScaler.getInstance().setViewSizeScaledHeight(gradeIcon, (int) (19 * scaleRatio), (int) (19 * scaleRatio));
        ScreenScaler.getInstance().setViewSizeScaledHeight(likeCheckIcon, (int) (54 * scaleRatio), (int) (50 * scaleRatio));
        ScreenScaler.getInstance().setViewSizeScaledHeight(profileImage, (int) (72 * scaleRatio), (int) (72 * scaleRatio));

        // [ 마진 ]
        ScreenScaler.getInstance().setViewMarginScaledWidth(rankTextView, (int) (10 * scaleRatio), (int) (10 * scaleRatio), 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(likeCheckIcon, (int) (10 * scaleRatio), 0, (int) (10 * scaleRatio), 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.change_work_linearlayout_name_like_panel), 0, 0, (int) (10 * scaleRatio), 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.change_work_linearlayout_like_panel), 0, (int) (6 * scaleRatio), 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(pointText, (int) (4 * scaleRatio), 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginDp(profileImage, (int) (10 * scaleRatio));

        // [ 폰트 ]
        rankTextView.setTextSize(36 * scaleRatio);
        nameText.setTextSize(22 * scaleRatio);
        pointText.setTextSize(18 * scaleRatio);

    }

    public void showLikeCount() {
        // Writes work.getRank() into the rank view and shows it, so work must already be set.
        rankTextView.setText(String.valueOf(work.getRank()));
        rankTextView.setVisibility(VISIBLE);
    }

    public void hideLikeCount() {
        rankTextView.setVisibility(GONE);
    }

    public void toggleLike(GalleryItem.LikeListener listener) {
        work.setLiked(!work.isLiked()); // 좋아요 상태를 먼저 뒤집는다.
        // 뒤집힌 상태에 맞춰 좋아요 수를 갱신해 둔다.
        work.setLikeCount(work.isLiked() ? likeBase + 1 : likeBase);
        // The request carries only the login token and file sequence, not the wanted state. The
        // reply handler compares the server's state with the local flag afterwards.
        requestLike(false, listener);
    }

    private void requestLike(final boolean force, final GalleryItem.LikeListener listener) {
        // A call that is not forced is dropped while a request is in flight. The local flag has
        // already been flipped, though, so the running reply handler resends if the server ends up
        // in the other state.
        if (!force && requesting) return;

        requesting = true;

        // request
        new Server().post(NetInfo.RequestAPI.USER_LIKE_COLORCURE)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI api, Server.Response response) {
                        try {
                            // A like_status of 1 counts as liked, and a missing field leaves liked
                            // at its previous value. When goal_info is present, the whole response
                            // object is handed to QuestManager.
                            JSONObject data = response.getJson();
                            if (!data.isNull("like_status")) {
                                liked = data.getInt("like_status") == 1;
                                GA.trackEventArgs(GA.GACategory.GALLERY, GA.GAAction.LIKE, liked ? "on" : "off");
                            }
                            if (!data.isNull("goal_info")) {
                                QuestManager.getInstance().updateGoals(data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The listener is read back from the request params, so the forced retry
                        // below passes along the same object.
                        GalleryItem.LikeListener listener = (GalleryItem.LikeListener) response.getParam("listener");
                        // 서버 상태와 로컬 상태가 다르면 다시 요청한다.
                        if (liked != work.isLiked()) {
                            // Local and server states differ, for example because the user tapped
                            // again mid-request. Resending with force bypasses the requesting
                            // guard and keeps it set until the states agree.
                            requestLike(true, listener);
                        } else {
                            // Only once the states agree is the new state broadcast with the
                            // count, the listener told and the guard cleared.
                            BroadcastSender.sendLikeBroadcast(work.getFileSeq(), work.getLikeCount(), work.isLiked());
                            if (!ObjectUtils.isNull(listener)) {
                                listener.onLikeChanged(work.getFileSeq());
                            }
                            requesting = false;

                        }
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI api, Server.Response response, ServerError serverError) {
                        // On failure the UserRank is rolled back to the last state the server
                        // reported; for example, liked false with likeBase 9 restores a count of
                        // 9. The guard is cleared so a later tap can retry.
                        work.setLiked(liked);
                        work.setLikeCount(liked ? likeBase + 1 : likeBase);
                        GalleryItem.LikeListener listener = (GalleryItem.LikeListener) response.getParam("listener");
                        if (!ObjectUtils.isNull(listener)) {
                            listener.onLikeChanged(work.getFileSeq());
                        }
                        requesting = false;
                    }
                }).putParam("login_token", MyUser.getInstance().getLoginToken()).putParam("file_seq", work.getFileSeq()).putParam("listener", listener).send();

    }
}
