/*
 * Shows one gallery item as a page that scrolls vertically: a full-screen picture panel on top,
 * and below it a panel with scores, author info and action buttons. bindGallery fills the views
 * and chooses which actions appear, based on the detail type and on whether the viewer is the
 * author. Scrolling comes to rest at one of two points, 0 (UP) or bottomHeight (DOWN): every fling
 * or release ends in a 200 ms animator that snaps to one of them, while onScrollChanged fades the
 * picture and pins the comment text. The actions open the author's page, start work on a canvas or
 * offer its canvas set for sale, sell re-publish or mental analytics through dialogs, post a
 * delete request, or share a framed JPEG built from the picture. Results go back to the host
 * through the ItemListener given to setOnGalleryDetailListener.
 */
package com.valravan.newcolorus.widget.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ValueAnimator;
import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.MentalAnalyticsActivity;
import com.valravan.newcolorus.activity.UserActivity;
import com.valravan.newcolorus.callbacks.ItemListener;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.impl.CacheCallback;
import com.valravan.newcolorus.common.impl.ScrollStats;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.manager.BitmapFiles;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.FlingStopper;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.FlingScrollView;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.SquareLoadImageView;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.ScoreEntry;
import com.valravan.newcolorus.dto.ScoreItem;
import com.valravan.newcolorus.dto.ScoreSummary;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.GalleryInfo;
import com.valravan.newcolorus.info.ItemInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ScoreInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.TimerInfo;
import com.valravan.newcolorus.info.WorkInfo;
import com.valravan.newcolorus.manager.MentalAnalyzer;
import com.valravan.newcolorus.manager.PaletteManager;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.purchase.PurchaseDialog;
import com.valravan.newcolorus.widget.purchase.RecommendPurchaseDialog;
import com.valravan.newcolorus.widget.user.NewUserLoadImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import static com.valravan.newcolorus.common.info.ObjectUtils.isNull;

/**
 * Overrides the FlingScrollView hooks (inflate id, initialize, setup steps, scroll and fling
 * callbacks, releaseResources). It is also the click listener for its own action views and the
 * selection listener for its GalleryDetailScoreView.
 */
public class GalleryDetailView extends FlingScrollView implements View.OnClickListener, GalleryDetailScoreView.ScoreSelectListener {

    /**
     * The two resting scroll positions. UP is scrollY 0 with the guide arrow shown; DOWN is
     * scrollY bottomHeight with the arrow hidden.
     */
    public enum GalleryDetailState {
        UP, DOWN
    }

    private GestureDetector gestureDetector;
    /**
     * The only animator that drives scrollY. Each new snap, each scroll start and releaseResources
     * strip its listeners and cancel it before anything else moves the scroll.
     */
    private ValueAnimator scrollAnimator;
    /**
     * Given by bindGallery and passed to galleryItem.loadScores when a score is selected; it stays
     * null until the first bind.
     */
    private PaletteManager scoreManager;

    private GalleryDetailScoreView scoreView;
    private IconView rankIcon;
    private LikeAnimView likeAnimView;
    private LinearLayout bottomPanel;
    private RelativeLayout topPanel;
    private ResizeTextView commentText;
    private ResizeTextView nameText;
    private ResizeTextView dateText;
    private ResizeTextView pointsText;
    private ResizeTextView profileText;
    private ResizeTextView republishText;
    private ResizeTextView analyticsText;
    private ResizeTextView shareText;
    private ResizeTextView startText;
    private ResizeTextView deleteText;

    private SquareLoadImageView pictureView;
    private ScoreDetailView scoreDetailView;
    private NewUserLoadImageView userImageView;
    private IconView guideArrow;

    /**
     * Set in setupAppearance from ScreenScaler. It sizes the top panel and, through bottomHeight,
     * the bottom panel.
     */
    private int screenHeight;
    /**
     * Screen height minus the scaled 274 units; it is both the bottom panel's height and the DOWN
     * snap position. If the screen is 1920 px and 274 scales to 548 px, bottomHeight is 1372.
     */
    private int bottomHeight;
    /**
     * Design units, not pixels; setupData scales them through setViewSizeScaledHeight.
     */
    private final int commentHeight = 158;
    private GalleryItem galleryItem;
    /**
     * Cached mental analysis of the bound item. bindGallery resets it to null, so each newly bound
     * item is analyzed once, on the first analytics tap.
     */
    private ScoreSummary mentalityResult;
    /**
     * Set only by setDetailState when a snap animation finishes; it is null until the first snap
     * completes.
     */
    private GalleryDetailState detailState;

    /**
     * Host callbacks: onItemAdded for a double-tap like, requestItems to start a canvas, onRefresh
     * after a re-publish, onItemChanged after a delete. Every call is guarded by a null check.
     */
    private ItemListener listener;
    private boolean isOwner;

    public GalleryDetailView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors leave all setup to the FlingScrollView hooks overridden below.
     */
    public GalleryDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_gallery_detail;
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();

        // screenHeight must be read before bottomHeight, because bottomHeight is derived from it.
        this.screenHeight = ScreenScaler.getInstance().getScreenHeight();
        this.bottomHeight = screenHeight - ScreenScaler.getInstance().scaleHeight(274);

        // The detector only receives touches from pictureView (see setupListeners), so double-tap
        // to like only works on the picture.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector only follows a gesture whose ACTION_DOWN was accepted. Returning
                // true here is what lets onDoubleTap fire.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isNull(galleryItem)) {
                    // Contest items (getContest() == 1) ignore the double-tap, but it is still
                    // consumed. isLiked() is read after the listener call, so the animation shows
                    // whatever state the listener left on the item.
                    if (galleryItem.getContest() != 1) {
                        if (!isNull(listener)) {
                            listener.onItemAdded(galleryItem);  //좋아요 추가
                        }
                        likeAnimView.playAnimation(galleryItem.isLiked());   //좋아요 에니메이션 시작
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // The casts assume the layout from getInflateResourceId holds these ids with these view
        // classes; any mismatch throws ClassCastException here.
        scoreView = (GalleryDetailScoreView) findViewById(R.id.gallery_detail_gallerydetailscoreview);
        rankIcon = (IconView) findViewById(R.id.gallery_detail_iconview_defalut_info_rank);
        likeAnimView = (LikeAnimView) findViewById(R.id.gallery_detail_likeanimview);
        bottomPanel = (LinearLayout) findViewById(R.id.gallery_detail_linearlayout_bottom_panel);
        topPanel = (RelativeLayout) findViewById(R.id.gallery_detail_relativelayout_top_panel);
        commentText = (ResizeTextView) findViewById(R.id.gallery_detail_resizetextview_comment);
        nameText = (ResizeTextView) findViewById(R.id.gallery_detail_resizetextview_defalut_info_name);
        dateText = (ResizeTextView) findViewById(R.id.gallery_detail_resizetextview_defalut_info_date);
        pointsText = (ResizeTextView) findViewById(R.id.gallery_detail_resizetextview_defalut_info_points);
        profileText = (ResizeTextView) findViewById(R.id.gallery_detail_resizetextview_profile_view);
        republishText = (ResizeTextView) findViewById(R.id.gallery_detail_resizetextview_re_publish);
        analyticsText = (ResizeTextView) findViewById(R.id.gallery_detail_resizetextview_mental_analytics);
        shareText = (ResizeTextView) findViewById(R.id.gallery_detail_resizetextview_share);
        deleteText = (ResizeTextView) findViewById(R.id.gallery_detail_resizetextview_delete);
        startText = (ResizeTextView) findViewById(R.id.gallery_detail_resizetextview_start);
        pictureView = (SquareLoadImageView)findViewById(R.id.gallery_detail_squareloadimageview_img);
        scoreDetailView = (ScoreDetailView) findViewById(R.id.gallery_detail_scoredetailview);
        userImageView = (NewUserLoadImageView) findViewById(R.id.gallery_detail_userloadimageview);
        guideArrow = (IconView) findViewById(R.id.gallery_detail_iconview_bottom_guide_arrow);
    }

    @Override
    public void setupData() {
        super.setupData();

        //scaling
        ScreenScaler.getInstance().setViewSize(bottomPanel, ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
        // The top panel fills the screen height and the bottom panel (sized just above) is
        // bottomHeight tall. This gives the view room to scroll down by bottomHeight, the DOWN
        // snap point.
        ScreenScaler.getInstance().setViewSize(topPanel, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        // The comment band is 158 design units tall, with 158 units of side padding (set further
        // down) that narrow its text.
        ScreenScaler.getInstance().setViewSizeScaledHeight(commentText, ViewGroup.LayoutParams.MATCH_PARENT, commentHeight);
        // All six action rows get the same scaled height of 70, so the visible ones stack evenly
        // whichever are hidden.
        ScreenScaler.getInstance().setViewSizeScaledHeight(profileText, ViewGroup.LayoutParams.MATCH_PARENT, 70);
        ScreenScaler.getInstance().setViewSizeScaledHeight(republishText, ViewGroup.LayoutParams.MATCH_PARENT, 70);
        ScreenScaler.getInstance().setViewSizeScaledHeight(analyticsText, ViewGroup.LayoutParams.MATCH_PARENT, 70);
        ScreenScaler.getInstance().setViewSizeScaledHeight(shareText, ViewGroup.LayoutParams.MATCH_PARENT, 70);
        ScreenScaler.getInstance().setViewSizeScaledHeight(startText, ViewGroup.LayoutParams.MATCH_PARENT, 70);
        ScreenScaler.getInstance().setViewSizeScaledHeight(deleteText, ViewGroup.LayoutParams.MATCH_PARENT, 70);

        ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.gallery_detail_strokelinearlayout_default_info_panel), ViewGroup.LayoutParams.MATCH_PARENT, 158);

        ScreenScaler.getInstance().setViewMarginScaledWidth(rankIcon, 18, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(dateText, 0, 6, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(pointsText, 10, 0, 0, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(profileText, 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(republishText, 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(analyticsText, 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(shareText, 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(startText, 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(deleteText, 0, 20, 0, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.gallery_detail_strokelinearlayout_default_info_panel), 34, 0, 34, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(userImageView, 0, 0, 18, 0);

        ScreenScaler.getInstance().setViewPaddingScaled(bottomPanel, 34, 0, 34, 34);
        ScreenScaler.getInstance().setViewPaddingScaled(commentText, 158, 0, 158, 0);

        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.gallery_detail_iconview_bottom_guide_arrow), 0, 0, 0, 30);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        // The score view reports taps to onScoreSelected. The six action texts and the user image
        // all go through onClick.
        scoreView.setOnGalleryDetailScoreListener(this);
        profileText.setOnClickListener(this);
        republishText.setOnClickListener(this);
        analyticsText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        startText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        // The picture passes every touch to the gesture detector. Because onDown returns true, the
        // picture claims the touch at ACTION_DOWN, which lets the detector see both taps of a
        // double-tap.
        pictureView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        userImageView.setOnClickListener(this);
    }

    @Override
    public void onLayoutSize(int width, int height) {
        super.onLayoutSize(width, height);
    }

    @Override
    public void drawForeground(Canvas canvas, int width, int height) {
        super.drawForeground(canvas, width, height);
    }

    @Override
    public void releaseResources() {
        // Listeners are removed before cancel() so the cancelled animation's end callback cannot
        // change state after resources are released.
        if (scrollAnimator != null) {
            scrollAnimator.removeAllListeners();
            scrollAnimator.removeAllUpdateListeners();
            scrollAnimator.cancel();
        }
        super.releaseResources();
    }

    @Override
    public void onReleaseWithoutFling() {
        // A drag released without a fling snaps to whichever end is nearer.
        snapToNearestEnd();
    }

    @Override
    public void onScrollStarted() {
        // A new drag stops any fling and cancels a running snap where it is, so the finger takes
        // over mid-animation and no end callback fires.
        FlingStopper.stopFling(this);
        if (scrollAnimator != null) {
            scrollAnimator.removeAllListeners();
            scrollAnimator.removeAllUpdateListeners();
            scrollAnimator.cancel();
        }
    }

    @Override
    public void onFling(ScrollStats.Direct direction) {
        // UP snaps to scrollY 0 and DOWN to bottomHeight. NONE falls back to the midpoint rule in
        // snapToNearestEnd. Any other value leaves the scroll where it stopped.
        switch (direction) {
            case UP:
                animateScrollToTop();
                break;
            case DOWN:
                animateScrollToBottom();
                break;
            case NONE:
                snapToNearestEnd();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Once the scroll passes the comment text's top edge, the text is moved down by the
        // overshoot so it stays at the top of the visible area. With top 1300 and t 1372 it moves
        // 72 px; at or above the edge it sits in place.
        if (t > commentText.getTop()) {
            com.nineoldandroids.view.ViewHelper.setTranslationY(commentText, t - commentText.getTop());
        } else {
            com.nineoldandroids.view.ViewHelper.setTranslationY(commentText, 0);
        }

        // Alpha falls linearly from 1 at t 0 to 0 at t bottomHeight. With bottomHeight 1372, t 686
        // gives 0.5.
        float alpha = 1 - (float) t / (float) getBottomHeight();
        com.nineoldandroids.view.ViewHelper.setAlpha(pictureView, alpha);
    }

    @Override
    public void onClick(View v) {
        // The tap sound plays for every click, before the id is checked.
        SoundManager.getInstance().playButtonTap();

        switch (v.getId()) {
            // The profile text and the user image both open UserActivity with the author's seq,
            // name, thumbnail and privacy flag. The cast for overridePendingTransition requires
            // the context to be an Activity; passing 0, 0 drops the transition animation.
            case R.id.gallery_detail_resizetextview_profile_view:
            case R.id.gallery_detail_userloadimageview:
                Intent intent = new Intent(getContext(), UserActivity.class);
                intent.putExtra("user_seq", galleryItem.getUserSeq());
                intent.putExtra("user_name", galleryItem.getUserName());
                intent.putExtra("profile_thumb", galleryItem.getProfileThumb());
                intent.putExtra("private_profile", galleryItem.isPrivateProfile());
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(0, 0);
                break;
            case R.id.gallery_detail_resizetextview_re_publish:
                showRePublish();
                break;
            case R.id.gallery_detail_resizetextview_mental_analytics:
                showMentalAnalytics();
                break;
            case R.id.gallery_detail_resizetextview_share:
                shareImage();
                break;
            case R.id.gallery_detail_resizetextview_delete:
                //삭제하기
                ChoiceDialog.showConfirm(AndroidUtils.getString(R.string.gallery_detail_delete_message), new BoolCallback() {
                    @Override
                    public void onChanged(boolean value) {
                        if (value) {
                            deleteCanvas();
                        }
                    }
                });
                break;
            case R.id.gallery_detail_resizetextview_start: {
                //작업 시작하기
                CanvasSet canvasSet = null;
                Canvas2 canvas = null;

                // The canvas is looked up by the item's canvas seq, then its canvas set by the
                // canvas's set seq. If the first lookup returns null, the second line throws; any
                // such exception is printed and leaves a null that leads to the not-found message
                // below.
                try {
                    canvas = GameDatabase.getInstance().getCanvas(galleryItem.getCanvasSeq());

                    canvasSet = GameDatabase.getInstance().getCanvasSet(canvas.getCanvasSetSeq());
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (isNull(canvas) || isNull(canvasSet)) {
                    MessageDialog.showMessage(AndroidUtils.getString(R.string.error_not_found_canvas_message));
                    return;
                }

                // An owned set starts work at once: the canvas is reset to its defaults and handed
                // to requestItems.
                if (canvasSet.isOwned()) {
                    //이미 캔버스 세트를 구매했나보네
                    canvas.resetToDefaults();

                    if (!isNull(listener)) {
                        listener.requestItems(canvas);
                    }
                } else {
                    //캔버스 구매 창
                    RecommendPurchaseDialog<CanvasSet> recommendPurchaseDialog = new RecommendPurchaseDialog<>();
                    recommendPurchaseDialog.setItem(RecommendPurchaseDialog.PurchasePage.PURCHASE_CANVAS_SET, canvasSet, false);

                    // The canvas travels through the dialog's data map so that onPurchase can start
                    // work on the same canvas after the purchase.
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("canvas", canvas);

                    recommendPurchaseDialog.setCallback(data, new RecommendPurchaseDialog.PurchaseCallback<CanvasSet>() {
                        @Override
                        public void onMoneyTypeSelected(MoneyInfo.MoneyType moneyType) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onPurchase(CanvasSet item, HashMap<String, Object> data, boolean isPurchased) {
                            // Repeats the owned-set path with the canvas taken back out of the
                            // data map: it resets the canvas and passes it to requestItems.
                            if (!isNull(data.get("canvas"))) {
                                Canvas2 canvas = (Canvas2) data.get("canvas");

                                canvas.resetToDefaults();

                                if (!isNull(listener)) {
                                    listener.requestItems(canvas);
                                }

                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });
                    // The dialog is added as a fragment and committed with
                    // commitAllowingStateLoss, so the commit does not throw if the activity's
                    // state was already saved. The context must be a BasicActivity.
                    FragmentTransaction transaction = ((BasicActivity) (getContext())).getSupportFragmentManager().beginTransaction();
                    transaction.add(recommendPurchaseDialog, "canvas_set_recommend_purchase");
                    transaction.commitAllowingStateLoss();
                }
                break;
            }
        }
    }

    @Override
    public void onScoreSelected(ScoreInfo.ScoreType type, ScoreEntry entry, Rect areaRect) {
        // The detail panel is shown and positioned at once by showDetail. Its list is filled
        // whenever loadScores calls back, which may come after showDetail.
        scoreDetailView.setVisibility(VISIBLE);
        galleryItem.loadScores(type, scoreManager, new GalleryItem.ScoreListListener() {
            @Override
            public void onScoresLoaded(ArrayList<ScoreItem> scores) {
                scoreDetailView.setScoreList(scores);
            }
        });
        scoreDetailView.showDetail(entry, scoreView, areaRect);
    }

    /**
     * Replaces any earlier listener; passing null turns every callback off.
     */
    public void setOnGalleryDetailListener(ItemListener listener) {
        this.listener = listener;
    }

    private int getBottomHeight() {
        return bottomHeight;
    }

    public void bindGallery(GalleryInfo.GalleryDetailType detailType, GalleryItem item, PaletteManager scoreManager, boolean isOwner) {
        // A null item is ignored, and the previous binding stays on screen.
        if (isNull(item)) return;
        galleryItem = item;
        // Clearing the cached analysis makes the next analytics tap analyze this item instead of
        // the previous one.
        mentalityResult = null;
        this.scoreManager = scoreManager;
        this.isOwner = isOwner;

        // Posted so it runs after the current work on the UI thread. It resets scrollY to 0 and
        // clears the comment offset, so a rebound view starts at the top. detailState and the
        // guide arrow are not changed here.
        post(new Runnable() {
            @Override
            public void run() {
                com.nineoldandroids.view.ViewHelper.setScrollY(GalleryDetailView.this, 0);
                com.nineoldandroids.view.ViewHelper.setTranslationY(commentText, 0);
            }
        });
        //score setting
        scoreView.setScoreData(item);

        //picture setting
        pictureView.loadFile(item.getFilePath(), ImageInfo.LoadImageType.URL)
                .apply();

        //profile setting
        if (isOwner) {
            // The owner's view uses showUserSized and everyone else uses showUser; both load an 86
            // by 86 design-unit image.
            userImageView.showUserSized(item, true)
                    .sizeRes(86, 86)
                    .apply();
        } else {
            userImageView.showUser(item, true)
                    .sizeRes(86, 86)
                    .apply();
        }

        //default info setting
        rankIcon.setDrawableResId(WorkInfo.getGradeIcon(item.getGrade()))
                .setScaledSize(48, 48)
                .refresh();

        // The name is shown as given. If the date cannot be reformatted to yyyy.MM.dd, the date
        // text keeps its earlier value; if the points cannot be formatted, the text shows 0.
        nameText.setText(item.getUserName());
        try {
            dateText.setText(DateInfo.reformatDate(item.getRegDate(), "yyyy.MM.dd"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            pointsText.setText(TextUtil.formatWithCommas(item.getFilePoint()));
        } catch (Throwable e) {
            e.printStackTrace();
            pointsText.setText(String.valueOf(0));
        }

        // All six actions are hidden first, and the detail type then turns some on. Any type other
        // than ACTION and PUBLISHED_ACTION leaves every action hidden.
        profileText.setVisibility(View.GONE);
        republishText.setVisibility(View.GONE);
        analyticsText.setVisibility(View.GONE);
        shareText.setVisibility(View.GONE);
        startText.setVisibility(View.GONE);
        deleteText.setVisibility(View.GONE);

        // ACTION shows the profile button only when the author is not the current user, and always
        // shows the start button.
        if (detailType == GalleryInfo.GalleryDetailType.ACTION) {
            if (item.getUserSeq() == MyUser.getInstance().getUserSeq()) {
                profileText.setVisibility(View.GONE);
            } else {
                profileText.setVisibility(View.VISIBLE);
            }
            startText.setVisibility(View.VISIBLE);
        } else if (detailType == GalleryInfo.GalleryDetailType.PUBLISHED_ACTION) {
            // PUBLISHED_ACTION shows re-publish and analytics only to the author. Re-publish also
            // requires a non-contest, unblocked item, and the analytics label reads view or buy
            // depending on isBought. For example, the author's own blocked non-contest item shows
            // analytics, share, start and delete.
            if (item.getUserSeq() == MyUser.getInstance().getUserSeq()) {
                if (item.getContest() != 1) {
                    if (item.isBlocked()) {
                        republishText.setVisibility(View.GONE);
                    } else {
                        republishText.setVisibility(View.VISIBLE);
                    }
                } else {
                    republishText.setVisibility(View.GONE);
                }

                if (item.isBought()) {
                    analyticsText.setText(AndroidUtils.getString(R.string.gallery_detail_mental_analytics_view));
                } else {
                    analyticsText.setText(AndroidUtils.getString(R.string.gallery_detail_mental_analytics_buy));
                }

                analyticsText.setVisibility(View.VISIBLE);
            } else {
                republishText.setVisibility(View.GONE);
                analyticsText.setVisibility(View.GONE);
            }
            shareText.setVisibility(View.VISIBLE);
            startText.setVisibility(View.VISIBLE);

            // Delete depends only on the contest flag, not on who the author is. Share and start
            // are always shown for this type.
            if (item.getContest() != 1) {
                deleteText.setVisibility(View.VISIBLE);
            } else {
                deleteText.setVisibility(View.GONE);
            }
        }
    }

    /* snaps to the nearer end of the scroll range */
    private void snapToNearestEnd() {
        // Midpoint rule: with bottomHeight 1372 the midpoint is 686, so scrollY 600 snaps up and
        // 700 snaps down. The division is integer division.
        if (getScrollY() < getBottomHeight() / 2) {
            animateScrollToTop();
        } else {
            animateScrollToBottom();
        }
    }

    private void animateScrollToTop() {
        // Stops the fling first, so it cannot keep moving scrollY under the animation.
        FlingStopper.stopFling(this);
        // cancel() on an Animator also calls onAnimationEnd. Removing the listeners first keeps a
        // cancelled snap from setting a state for a position it never reached.
        if (scrollAnimator != null) {
            scrollAnimator.removeAllListeners();
            scrollAnimator.removeAllUpdateListeners();
            scrollAnimator.cancel();
        }

        // The animator sets the "scrollY" property from its current value to 0, decelerating over
        // 200 ms.
        scrollAnimator = com.nineoldandroids.animation.ObjectAnimator.ofInt(this, "scrollY", new int[]{(int) com.nineoldandroids.view.ViewHelper.getScrollY(this), 0});
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                // The state changes only when the animation finishes normally; an interrupted snap
                // leaves detailState as it was.
                setDetailState(GalleryDetailState.UP);
            }
        });
        scrollAnimator.setDuration(200L).start();
    }

    /**
     * Animates the scroll to bottomHeight over 200 ms and then enters the DOWN state. It stops any
     * fling or earlier animation first, like animateScrollToTop.
     */
    private void animateScrollToBottom() {
        FlingStopper.stopFling(this);
        if (scrollAnimator != null) {
            scrollAnimator.removeAllListeners();
            scrollAnimator.removeAllUpdateListeners();
            scrollAnimator.cancel();
        }

        // Same as animateScrollToTop, except the target is bottomHeight, which matches the scroll
        // position where onScrollChanged makes the picture fully transparent.
        scrollAnimator = com.nineoldandroids.animation.ObjectAnimator.ofInt(this, "scrollY", new int[]{(int) com.nineoldandroids.view.ViewHelper.getScrollY(this), getBottomHeight()});
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                setDetailState(GalleryDetailState.DOWN);
            }
        });
        scrollAnimator.setDuration(200L).start();
    }

    /**
     * The guide arrow is shown only in UP, where the bottom panel is still below the screen.
     */
    private void setDetailState(GalleryDetailState state) {
        detailState = state;

        switch (state) {
            case UP:
                guideArrow.setVisibility(VISIBLE);
                break;
            case DOWN:
                guideArrow.setVisibility(GONE);
                break;
        }
    }

    /* loads the result first, then shows it or offers the purchase */
    private void showMentalAnalytics() {
        // Works in two passes. With nothing cached, MentalAnalyzer runs, and onResult caches the
        // summary and calls this method again, which takes the else branch. onEmpty caches
        // nothing, so the next tap tries the analysis again.
        if (isNull(mentalityResult)) {
            new MentalAnalyzer().analyze(galleryItem, new MentalAnalyzer.AnalysisListener() {
                @Override
                public void onResult(ScoreSummary mentality) {
                    mentalityResult = mentality;
                    showMentalAnalytics();
                }

                @Override
                public void onEmpty() {
                    MessageDialog.showMessage(AndroidUtils.getString(R.string.error_message));
                }
            });
        } else {
            // A bought item opens MentalAnalyticsActivity with the cached summary and the picture
            // path; otherwise the summary itself is the item offered for purchase.
            if (galleryItem.isBought()) {
                Intent intent = new Intent(getContext(), MentalAnalyticsActivity.class);
                intent.putExtra("mentality_result", mentalityResult);
                intent.putExtra("file_path", galleryItem.getFilePath());
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(0, 0);
            } else {
                showMentalAnalyticsPurchase(mentalityResult);
            }
        }
    }

    /* re-publish item purchase */
    private void showRePublish() {
        // Does nothing when no item is bound, no current activity exists, or the activity is
        // finishing. The tag lookup keeps a second dialog from opening while one is attached.
        if (isNull(galleryItem)) return;
        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
        if (isNull(activity) || activity.isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (!isNull(fragmentManager)) {
            Fragment fragment = fragmentManager.findFragmentByTag("re_publish_purchase");
            if (isNull(fragment)) {
                // The SHOW event is logged only when a new dialog is actually created.
                GA.trackEvent(GA.GACategory.RE_PUBLISH, GA.GAAction.SHOW);
                PurchaseDialog<GalleryItem> dialog = new PurchaseDialog<>();
                dialog.setItem(ItemInfo.ItemType.RE_PUBLISH, galleryItem, false);
                dialog.setListener(new PurchaseDialog.Listener<GalleryItem>() {
                    @Override
                    public void onConfirm(GalleryItem item) {
                        // After a confirmed re-publish, the host is asked to refresh.
                        GA.trackEvent(GA.GACategory.RE_PUBLISH, GA.GAAction.RE_PUBLISHED);
                        if (!isNull(listener))
                            listener.onRefresh();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onRetry() {
                    }

                    @Override
                    public void onMoneyTypeSelected(MoneyInfo.MoneyType moneyType) {
                        //do nothing
                    }

                });
                dialog.show(fragmentManager, "re_publish_purchase");
            }
        }
    }

    /* mental analytics item purchase */
    private void showMentalAnalyticsPurchase(ScoreSummary item) {
        // Uses the same guards as showRePublish, with its own fragment tag.
        if (isNull(galleryItem)) return;
        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
        if (isNull(activity) || activity.isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (!isNull(fragmentManager)) {
            Fragment fragment = fragmentManager.findFragmentByTag("mental_analytics_purchase");
            if (isNull(fragment)) {
                PurchaseDialog<ScoreSummary> dialog = new PurchaseDialog<>();
                dialog.setItem(ItemInfo.ItemType.MENTAL_ANALYTICS, item, false);
                dialog.setListener(new PurchaseDialog.Listener<ScoreSummary>() {
                    @Override
                    public void onConfirm(ScoreSummary item) {
                        // Marking the item bought and relabelling the button makes later taps go
                        // straight to the activity, because mentalityResult stays cached.
                        galleryItem.setBought(true);
                        analyticsText.setText(AndroidUtils.getString(R.string.gallery_detail_mental_analytics_view));
                        Intent intent = new Intent(getContext(), MentalAnalyticsActivity.class);
                        intent.putExtra("mentality_result", item);
                        intent.putExtra("file_path", galleryItem.getFilePath());
                        getContext().startActivity(intent);
                        ((Activity) getContext()).overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onRetry() {
                    }

                    @Override
                    public void onMoneyTypeSelected(MoneyInfo.MoneyType moneyType) {
                        //do nothing
                    }

                });
                dialog.show(fragmentManager, "mental_analytics_purchase");
            }
        }
    }

    /* delete item */
    private void deleteCanvas() {
        // The loading dialog is hidden in both the success and the failure callback, after the
        // remaining work in each.
        LoadingDialog.showLoading();
        // The listener is set before the params and send(); the request carries the login token
        // and the item's file seq.
        new Server().post(NetInfo.RequestAPI.USER_DELETE_COLORCURE)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI requestAPI, Server.Response response) {
                        JSONObject json = response.getJson();
                        try {
                            // On success, the local canvas for this item is updated. If the
                            // response has canvas_info, its file and thumb paths (null when the
                            // JSON value is null) and a new regDate are copied in. The canvas is
                            // saved even when canvas_info is absent, and any exception is only
                            // printed.
                            Canvas2 canvas = GameDatabase.getInstance().getCanvas(galleryItem.getCanvasSeq());
                            if (!isNull(canvas)) {
                                String regDate = TimerInfo.getElapsedTime();
                                if (!json.isNull("canvas_info")) {
                                    JSONObject canvasInfo = json.getJSONObject("canvas_info");
                                    String filePath = canvasInfo.isNull("file_path") ? null : canvasInfo.getString("file_path");
                                    String thumbPath = canvasInfo.isNull("thumb_path") ? null : canvasInfo.getString("thumb_path");
                                    canvas.setFilePath(filePath);
                                    canvas.setThumbPath(thumbPath);
                                    canvas.setRegDate(regDate);
                                }
                                GameDatabase.getInstance().saveCanvas(canvas);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        //callback
                        if (!isNull(listener)) {
                            listener.onItemChanged(galleryItem);
                        }

                        LoadingDialog.hideLoading();
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI requestAPI, Server.Response response, ServerError errorInfo) {
                        // On failure, the server's error is shown and nothing local changes.
                        MessageDialog.showMessage(errorInfo);
                        LoadingDialog.hideLoading();
                    }
                })
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("file_seq", galleryItem.getFileSeq())
                .send();
    }

    /* sns share */
    private void shareImage() {
        // loadShareBitmap writes the framed image to a file and hands it here. Errors end silently
        // apart from hiding the loading dialog.
        loadShareBitmap(new CacheCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Object object) {
                if (isNull(object)) return;
                File file = (File)object;
                Uri uri;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(getContext(), "com.valravan.newcolorus.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                if (isNull(uri)) return;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);  //전송
                sendIntent.setType("image/jpg");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The flag grants the receiving app read access to the content URI.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The send intent is wrapped in a chooser titled with the share string, so the
                // user always picks the target app.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, sendIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, AndroidUtils.getString(R.string.publish_action_share));
                chooserIntent.putExtra("is_other_activity", true);
                getContext().startActivity(chooserIntent);
            }

            @Override
            public void onError() {
                //do nothing
            }
        });
    }

    private void loadShareBitmap(final CacheCallback callback) {
        // Every path hides the loading dialog again: load failure, the end of onResourceReady, and
        // an exception thrown while starting the load.
        LoadingDialog.showLoading();
        try {
            // Glide treats Integer.MIN_VALUE as its original-size marker, so the bitmap arrives
            // unscaled. It is scaled to 640 below.
            ImageManager.loadImage(ImageInfo.LoadImageType.URL, galleryItem.getFilePath(), new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    LoadingDialog.hideLoading();
                    if (!isNull(callback)) {
                        callback.onError();
                    }
                }

                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    // A missing bitmap is handled as a failed load.
                    if (isNull(bitmap)) {
                        onLoadFailed(null, null);
                        return;
                    }
                    //set epx
                    int epx = 40;
                    int canvasSize = 640 + epx * 2;

                    //start draw
                    Bitmap shareBitmap = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888); //640 + (40, 40)
                    Canvas canvas = new Canvas(shareBitmap);

                    //draw background
                    canvas.drawColor(AndroidUtils.getColor(R.color.white));

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                    //draw stroke
                    paint.setColor(AndroidUtils.getColor(R.color.canvas_stroke));

                    // Four 1 px rectangles draw the border: the left column, the top row, the
                    // right column at x 719 and the bottom row at y 719.
                    canvas.drawRect(0, 0, 1, canvasSize, paint);
                    canvas.drawRect(0, 0, canvasSize, 1, paint);
                    canvas.drawRect(canvasSize - 1, 0, canvasSize, canvasSize, paint);
                    canvas.drawRect(0, canvasSize - 1, canvasSize, canvasSize, paint);

                    //draw image
                    Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, canvasSize - (epx * 2), canvasSize - (epx * 2), true);  //640 size
                    canvas.drawBitmap(smallBitmap, epx, epx, null);
                    smallBitmap.recycle();

                    //draw brand image
                    int width = 0;
                    int height = 0;
                    //하단 브랜드 이미지
                    try {
                        width = ImageManager.getResourceWidth(R.drawable.share_watermark);
                        height = ImageManager.getResourceHeight(R.drawable.share_watermark);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    Bitmap eye = BitmapFactory.decodeResource(getResources(), R.drawable.share_watermark);
                    Bitmap brandBitmap = Bitmap.createScaledBitmap(eye, width, height, true);
                    // The watermark's right edge sits at x 680 (canvasSize - epx), and it is
                    // centered in the bottom margin at y = 680 + (40 - height) / 2. For a height
                    // of 24, y is 688.
                    canvas.drawBitmap(brandBitmap, 680 - width, 680 + ((epx - height) / 2), null);
                    brandBitmap.recycle();

                    //draw user nickname
                    String userName = MyUser.getInstance().getNickname();
                    if (!isNull(userName)) {
                        userName = "@" + userName;
                        // COMPLEX_UNIT_PX returns the value unchanged, so the text is 18 px on the
                        // 720 px bitmap whatever the screen density.
                        float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 18, getResources().getDisplayMetrics());
                        paint.setTextSize(fontSize);
                        paint.setColor(AndroidUtils.getColor(R.color.publish_action_share_user_name));

                        Rect textBounds = new Rect();
                        paint.getTextBounds(userName, 0, userName.length(), textBounds);
                        // Subtracting the bounds' left and top puts the glyphs' left edge at x 40
                        // and centers them in the bottom margin. With top -13 and height 17, the
                        // baseline is 13 + 680 + 11 = 704.
                        canvas.drawText(userName, -textBounds.left + 40, -textBounds.top + canvasSize - 40 + ((epx - textBounds.height()) / 2), paint);
                    }

                    File file = null;
                    //write file
                    try {
                        // The image is written as share.jpg at JPEG quality 90, and the bitmap is
                        // recycled before the callback gets the file. If saving throws, the
                        // callback is never called and the share simply does not open.
                        file = BitmapFiles.saveToExternalWithQuality(shareBitmap, "share.jpg", 90);
                        shareBitmap.recycle();
                        if (!isNull(callback)) {
                            callback.onResult(file);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    LoadingDialog.hideLoading();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            LoadingDialog.hideLoading();
        }
    }
}
