/*
 * Shows a grid of best gallery items in the slide menu, and switches to an empty view when the
 * list is null or empty. The BasicLinearLayout lifecycle hooks bind the child views, scale sizes,
 * margins and spacing, and attach the help icon listener. setGalleries builds the adapter on its
 * first call and afterwards only replaces the adapter's items. The galleries field holds the last
 * list passed in: the update methods change its items and redraw the matching cells, and the
 * detail dialog receives the same list. Tapping a cell opens a detail dialog that can move to the
 * paint page.
 */
package com.valravan.newcolorus.widget.slide;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.MainActivity;
import com.valravan.newcolorus.adapter.TodayBestAdapter;
import com.valravan.newcolorus.callbacks.ItemListener;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.info.GalleryInfo;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.EmptyView;
import com.valravan.newcolorus.widget.ExpandHeightGridView;
import com.valravan.newcolorus.widget.HelpDialog;
import com.valravan.newcolorus.widget.gallery.GalleryDetailDialog;

import java.util.ArrayList;

/**
 * 슬라이드 메뉴에 들어갈 베스트 그림 그리드 뷰
 */

public class TodayBestView extends BasicLinearLayout implements View.OnClickListener {
    /**
     * Starts as an empty list, but setGalleries can replace it with null, which is why the update
     * methods check it.
     */
    private ArrayList<GalleryItem> galleries = new ArrayList<>();
    /**
     * Built on the first setGalleries call and null until then; while it is null, both update
     * methods return at once.
     */
    private TodayBestAdapter bestAdapter;
  
    private ExpandHeightGridView gridView;
    private EmptyView emptyView;
    private IconView helpIcon;

    /**
     * Click animation that onClick waits on. It is built in setupAppearance, and onClick returns
     * early while it is null.
     */
    private ScaleTouchListener balloon;

    public TodayBestView(Context context) {
        this(context, null);
    }

    public TodayBestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
        setOrientation(LinearLayout.VERTICAL);
        // emptyView is used right after super.initialize, so setupViews must already have assigned
        // it by this point or this line throws.
        emptyView.setContent(R.drawable.friend_invite_empty_img, getContext().getString(R.string.slide_today_best_empty_message));
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
        balloon = new ScaleTouchListener.Builder()
                .build();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        gridView = (ExpandHeightGridView) findViewById(R.id.today_best_expandheightgridview);
        emptyView = (EmptyView) findViewById(R.id.today_best_emptyview);
        helpIcon = (IconView) findViewById(R.id.today_best_iconview_help);
    }

    @Override
    public void setupData() {
        super.setupData();
        ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.today_best_strokelinearlayout_title_panel), -1, 80);
        // Both grid spacings use the same 34-unit value through scaleHeight, while the margins go
        // through the width-based setter.
        ScreenScaler.getInstance().setViewMarginScaledWidth(gridView, 34, 0, 34, 42);
        ScreenScaler.getInstance().setViewMarginScaledWidth(emptyView, 0, 0, 0, 42);
        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.today_best_resizetextview_title), 30, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.today_best_strokelinearlayout_title_panel), 0, 0, 0, 34);
        ScreenScaler.getInstance().setViewPaddingScaled(helpIcon, 30, 0, 30, 0);

        gridView.setHorizontalSpacing(ScreenScaler.getInstance().scaleHeight(34));
        gridView.setVerticalSpacing(ScreenScaler.getInstance().scaleHeight(34));
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        helpIcon.setOnClickListener(this);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_today_best;
    }

    @Override
    public void onClick(View v) {
        SoundManager.getInstance().playButtonTap();
        // The tap sound plays even when balloon is null and nothing else happens.
        if(ObjectUtils.isNull(balloon)) return;

        balloon.animateClick(v, new ScaleTouchListener.AnimationListener() {
            @Override
            public void onEnd(View view) {
                switch (view.getId()){
                    // The help icon is the only view this listener is attached to, so it is the
                    // only case handled.
                    case R.id.today_best_iconview_help:
                        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();

                        if (ObjectUtils.isNull(activity) || activity.isFinishing()) return;

                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        if (ObjectUtils.isNull(fragmentManager)) return;

                        // Looking up the "help" tag stops a second help dialog from stacking on
                        // repeated taps. TodayView uses the same tag, so a help dialog open from
                        // either view blocks the other.
                        Fragment frag = fragmentManager.findFragmentByTag("help");
                        if(ObjectUtils.isNull(frag)) {
                            HelpDialog dialog = HelpDialog.newInstance(
                                    AndroidUtils.getString2(R.string.slide_today_best),
                                    AndroidUtils.getString2(R.string.slide_today_best_help_description));
                            dialog.show(fragmentManager, "help");
                        }
                        break;
                }
            }
        });
    }

    /**
     * 그리드뷰에 들어갈 베스트 그림들을 세팅한다.
     */
    public void setGalleries(ArrayList<GalleryItem> galleries){
        // Stores the given reference, so the update methods and the detail dialog all work on this
        // same list.
        this.galleries = galleries;

        // The first call builds the adapter and sets its click listener once; later calls reuse it
        // and only hand over the new items.
        if(ObjectUtils.isNull(bestAdapter)){
            bestAdapter = new TodayBestAdapter(galleries);

            bestAdapter.setListener(new ItemClickListener<GalleryItem>() {
                @Override
                public void onItemClick(GalleryItem item, int position) {
                    openGalleryDetail(item);
                }
            });

            gridView.setAdapter(bestAdapter);
        }else {
            bestAdapter.setItems(galleries);
        }

        // For example, 3 items show the grid and hide the empty view, while 0 items or null do the
        // reverse.
        if(!ObjectUtils.isNull(galleries) && galleries.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }else{
            gridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 좋아요 상태가 갱신될 때 해당 아이템을 찾아서 화면을 업데이트 한다
     */
    public void updateGalleryState(int gallerySeq, int unlikeCnt, boolean isLike) {
        // Does nothing before the first setGalleries call, or after setGalleries was given null.
        if(ObjectUtils.isNull(bestAdapter) || ObjectUtils.isNull(galleries)) return;

        for(int i = 0 ; i < galleries.size() ; i++){
            GalleryItem galleryItem = galleries.get(i);

            // The loop does not stop at the first match, so every item with the same file sequence
            // is updated.
            if(galleryItem.getFileSeq() == gallerySeq){
                galleryItem.setLiked(isLike);
                galleryItem.setLikeCount(unlikeCnt);
                // The base count leaves out the user's own like. With unlikeCnt 10 and isLike true
                // the count is 10 and the base 9; with isLike false both are 10.
                galleryItem.setLikeCountBase(isLike ? unlikeCnt - 1: unlikeCnt);

                // The returned view is dropped; the cell is redrawn by passing the existing child
                // at index i back to getView, and getChildAt counts only laid-out children.
                bestAdapter.getView(i, gridView.getChildAt(i), gridView);
            }
        }
    }

    /**
     * 같은 번호의 갤러리 아이템 정보를 갱신하고 화면을 업데이트 한다.
     */
    public void updateGallery(UserRank userRank) {
        if(ObjectUtils.isNull(bestAdapter) || ObjectUtils.isNull(galleries)) return;

        for(int i = 0 ; i < galleries.size() ; i++){
            GalleryItem galleryItem = galleries.get(i);

            // Matches by file sequence, like updateGalleryState, and copies only the reply count
            // from the rank entry.
            if(galleryItem.getFileSeq() == userRank.getFileSeq()){
                galleryItem.copyReplyCountFrom(userRank);

                bestAdapter.getView(i, gridView.getChildAt(i), gridView);
            }
        }
    }

    /**
     * 갤러리 아이템의 디테일 화면으로 이동한다
     * @param galleryItem 이동할 아이템
     */
    private void openGalleryDetail(GalleryItem galleryItem){
        GalleryDetailDialog detailDialog = new GalleryDetailDialog();
        detailDialog.setDetailType(GalleryInfo.GalleryDetailType.ACTION);
        // The dialog gets the whole list together with the tapped item, so it opens on that item
        // with the rest of the list available.
        detailDialog.setItems(galleries);
        detailDialog.setSelectedItem(galleryItem);
        // Only requestItems acts: it moves the main activity to the paint page with arguments
        // {null, canvas}. The other callbacks are empty.
        detailDialog.requestItems(new ItemListener() {
            @Override
            public void requestItems(Canvas2 canvas4) {
                if(ObjectUtils.isNull(getContext())) return;

                // The cast requires this view to be hosted by a MainActivity; any other host
                // throws ClassCastException here and at the fragment manager lookup below.
                MainActivity mainActivity = (MainActivity) getContext();
                MainFragmentManager mainFragmentManager = mainActivity.getMainFragmentManager();
                if(ObjectUtils.isNull(mainFragmentManager)) return;

                mainActivity.changePage(mainFragmentManager.navigateTo(MainFragmentManager.MainPage.PAINT)
                        .setArgs(new Object[]{null, canvas4}));
            }

            @Override
            public void onItemAdded(GalleryItem item) {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onItemChanged(GalleryItem item) {

            }
        });
        FragmentManager fragmentManager = ((MainActivity) getContext()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(detailDialog, "today_best_detail");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, at the cost of the dialog not being restored afterwards.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
