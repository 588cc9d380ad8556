/*
 * Binds each Library item into a scenic list row: a gradient background, a cloud chosen by the
 * item's cloud type, a tinted title, a main image transformed by the item's step, road pieces
 * linking rows and a random subset of six decorative icons. initHeader caches a row's widgets in a
 * LibraryHolder, initItem applies scaled sizes once per inflated row, and bindItem repaints
 * everything for a position, first resetting what a recycled row may still show. applyParallax is
 * called with the list view, reads each visible row's holder back from its tag, and moves and
 * fades that row's icons by scroll position.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.basic.BasicTextView;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.gradient.GradientFrameLayout;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.imagesource.LibraryImageSource;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.util.LibraryImageTransform;

import java.util.ArrayList;

public class LibraryAdapter extends BaseListAdapter<Library> {


    // 클릭 애니메이션 헬퍼
    private ScaleTouchListener clickHelper = new ScaleTouchListener.Builder().build();

    // 라이브러리 뷰 홀더
    public static class LibraryHolder {
        // 위젯
        public LoadImageView image;
        /**
         * Road pieces above and below the image; bindItem decides which are visible from the row's
         * position.
         */
        public LoadImageView roadTop;
        public LoadImageView roadBottom;
        public LoadImageView cloud;
        public LoadImageView titleMark;
        public IconView titleShadow;
        public BasicTextView title;
        public IconView star01;
        public IconView star02;
        public IconView waterDrop;
        public IconView moon;
        public IconView smallCloud01;
        public IconView smallCloud02;
        public View topEmpty;
        public View bottomEmpty;
        public GradientFrameLayout gradientFrame;

        // 애니메이션
        public com.nineoldandroids.animation.ObjectAnimator star01Anim;
        public com.nineoldandroids.animation.ObjectAnimator star02Anim;
        public com.nineoldandroids.animation.ObjectAnimator waterDropAnim;
        public com.nineoldandroids.animation.ObjectAnimator moonAnim;

        // 아이콘들
        public ArrayList<IconView> iconViews;


        /**
         * Cancels what the previous bind left running, then starts a 1500 ms alpha fade from 0 to
         * 1 on each of the four animated icons that is currently visible, keeping the animator and
         * handing it to the IconView. It depends on showIcons having run for the current item,
         * since visibility decides which icons fade; the two small clouds are never animated here.
         */
        private void startAnims() {
            cancelAnims();

            if (star01.getVisibility() == View.VISIBLE) {
                star01Anim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(star01, "alpha", 0f, 1f);
                star01Anim.setDuration(1500).start();
                star01.setAnim(star01Anim);
            }
            if (star02.getVisibility() == View.VISIBLE) {
                star02Anim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(star02, "alpha", 0f, 1f);
                star02Anim.setDuration(1500).start();
                star02.setAnim(star02Anim);
            }
            if (waterDrop.getVisibility() == View.VISIBLE) {
                waterDropAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(waterDrop, "alpha", 0f, 1f);
                waterDropAnim.setDuration(1500).start();
                waterDrop.setAnim(waterDropAnim);
            }
            if (moon.getVisibility() == View.VISIBLE) {
                moonAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(moon, "alpha", 0f, 1f);
                moonAnim.setDuration(1500).start();
                moon.setAnim(moonAnim);
            }
        }

        /**
         * Animators never started are still null and are skipped; cancelled ones are not cleared,
         * so a later call just cancels them again.
         */
        private void cancelAnims() {
            if (!ObjectUtils.isNull(star01Anim)) {
                star01Anim.cancel();
            }
            if (!ObjectUtils.isNull(star02Anim)) {
                star02Anim.cancel();
            }
            if (!ObjectUtils.isNull(waterDropAnim)) {
                waterDropAnim.cancel();
            }
            if (!ObjectUtils.isNull(moonAnim)) {
                moonAnim.cancel();
            }
        }

        /**
         * Hides all six icons, then shows those whose indices in iconViews appear in the list,
         * e.g. [0, 3] shows star01 and moon. Indices outside 0 to 5 make ArrayList.get throw;
         * duplicates are harmless and an empty list leaves every icon hidden.
         */
        private void showIcons(ArrayList<Integer> random) {
            // 초기화
            for (IconView iconView : iconViews) {
                // The holder is reused across items, so icons shown for an earlier item must be
                // hidden first.
                iconView.setVisibility(View.GONE);
            }

            // 표시
            for (int i = 0; i < random.size(); i++) {
                iconViews.get(random.get(i)).setVisibility(View.VISIBLE);
            }
        }

        /**
         * Takes the progress computed in applyParallax. Each visible icon is offset by a scaled
         * distance times (1 - progress), so the offset falls to zero at progress 1; e.g. at 0.5
         * star01 sits half of scaleWidth(200) lower. Stars, drop and moon move vertically, the two
         * clouds horizontally in opposite directions.
         */
        public void applyProgress(float progress) {
            float alpha;

            if (star01.getVisibility() == View.VISIBLE) {
                com.nineoldandroids.view.ViewHelper.setTranslationY(star01, ScreenScaler.getInstance().scaleWidth(200) * (1.f - progress));
            }
            if (star02.getVisibility() == View.VISIBLE) {
                com.nineoldandroids.view.ViewHelper.setTranslationY(star02, ScreenScaler.getInstance().scaleWidth(80) * (1.f - progress));
            }
            if (waterDrop.getVisibility() == View.VISIBLE) {
                com.nineoldandroids.view.ViewHelper.setTranslationY(waterDrop, ScreenScaler.getInstance().scaleWidth(40) * (1.f - progress));
            }
            if (moon.getVisibility() == View.VISIBLE) {
                com.nineoldandroids.view.ViewHelper.setTranslationY(moon, ScreenScaler.getInstance().scaleWidth(120) * (1.f - progress));
            }
            // smallCloud01 fades in over 0 to 0.2, stays opaque to 0.5, fades out by 0.7 and is
            // invisible beyond; e.g. progress 0.6 gives 1 - 0.1 / 0.2 = 0.5.
            if (smallCloud01.getVisibility() == View.VISIBLE) {
                com.nineoldandroids.view.ViewHelper.setTranslationX(smallCloud01, -ScreenScaler.getInstance().scaleWidth(80) * (1.f - progress));
                if (progress <= 0.2f) {
                    alpha = progress / 0.2f;
                } else if (progress <= 0.5f) {
                    alpha = 1.f;
                } else if (progress <= 0.7f) {
                    alpha = 1.f - (progress - 0.5f) / 0.2f;
                } else {
                    alpha = 0.f;
                }
                com.nineoldandroids.view.ViewHelper.setAlpha(smallCloud01, alpha);
            }
            // smallCloud02 appears later: invisible up to 0.3, fading in to 0.5, opaque to 0.8,
            // then fading out; e.g. 0.4 gives (0.4 - 0.3) / 0.2 = 0.5.
            if (smallCloud02.getVisibility() == View.VISIBLE) {
                com.nineoldandroids.view.ViewHelper.setTranslationX(smallCloud02, ScreenScaler.getInstance().scaleWidth(80) * (1.f - progress));
                if (progress <= 0.3f) {
                    alpha = 0.f;
                } else if (progress <= 0.5f) {
                    alpha = (progress - 0.3f) / 0.2f;
                } else if (progress <= 0.8f) {
                    alpha = 1.f;
                } else {
                    alpha = 1.f - (progress - 0.8f) / 0.2f;
                }
                com.nineoldandroids.view.ViewHelper.setAlpha(smallCloud02, alpha);
            }

        }

    }

    /**
     * newHolder is public and non-final, so a subclass can override it to return a LibraryHolder
     * subtype.
     */
    @Override
    public Object createItemHolder(int position) {
        return newHolder(position);
    }

    public LibraryHolder newHolder(int position) {
        return new LibraryHolder();
    }

    public LibraryAdapter(ArrayList<Library> items) {
        super(items);
    }

    @Override
    public Class getItemClass(int position) {
        return LibraryHolder.class;
    }

    @Override
    public void setupView(Context context, Object holder, View itemView) {
        super.setupView(context, holder, itemView);
    }

    /**
     * Caches the inflated row's widgets. The iconViews order built at the end gives showIcons'
     * indices their meaning: 0 star01, 1 star02, 2 waterDrop, 3 moon, 4 smallCloud01, 5
     * smallCloud02.
     */
    @Override
    public void initHeader(Context context, Object holder, View headerView) {
        LibraryHolder h = (LibraryHolder) holder;

        h.star01 = (IconView) headerView.findViewById(R.id.content_library_iconview_star_01);
        h.star02 = (IconView) headerView.findViewById(R.id.content_library_iconview_star_02);
        h.waterDrop = (IconView) headerView.findViewById(R.id.content_library_iconview_water_drop);
        h.moon = (IconView) headerView.findViewById(R.id.content_library_iconview_moon);
        h.smallCloud01 = (IconView) headerView.findViewById(R.id.content_library_iconview_small_cloud_01);
        h.smallCloud02 = (IconView) headerView.findViewById(R.id.content_library_iconview_small_cloud_02);
        h.titleShadow = (IconView) headerView.findViewById(R.id.content_library_iconview_title_shadow);
        h.title = (BasicTextView) headerView.findViewById(R.id.content_library_basictextview_title);
        h.gradientFrame = (GradientFrameLayout) headerView.findViewById(R.id.content_library_gradientframelayout);
        h.image = (LoadImageView) headerView.findViewById(R.id.content_library_loadimageview_img);
        h.roadTop = (LoadImageView) headerView.findViewById(R.id.content_library_loadimageview_road_top);
        h.roadBottom = (LoadImageView) headerView.findViewById(R.id.content_library_loadimageview_road_bottom);
        h.cloud = (LoadImageView) headerView.findViewById(R.id.content_library_loadimageview_cloud);
        h.titleMark = (LoadImageView) headerView.findViewById(R.id.content_library_loadimageview_title_mark);
        h.topEmpty = headerView.findViewById(R.id.content_library_view_top_empty);
        h.bottomEmpty = headerView.findViewById(R.id.content_library_view_bottom_empty);

        // 아이콘
        ArrayList<IconView> iconViews = new ArrayList<IconView>();
        iconViews.add(h.star01);
        iconViews.add(h.star02);
        iconViews.add(h.waterDrop);
        iconViews.add(h.moon);
        iconViews.add(h.smallCloud01);
        iconViews.add(h.smallCloud02);
        h.iconViews = iconViews;
    }

    /**
     * Runs once per inflated row, so the spacers' scaled height of 116 persists while bindItem
     * only toggles their visibility and colour. setTextSize with unit 0,
     * TypedValue.COMPLEX_UNIT_PX, takes scaleWidth(50) as raw pixels.
     */
    @Override
    public void initItem(Context context, Object holder, View itemView) {
        LibraryHolder h = (LibraryHolder) holder;

        ScreenScaler.getInstance().setViewSizeScaledHeight(h.topEmpty, -1, 116);
        ScreenScaler.getInstance().setViewSizeScaledHeight(h.bottomEmpty, -1, 116);
        ScreenScaler.getInstance().setViewMarginScaledWidth(h.title, 428, 78);
        ScreenScaler.getInstance().setViewMarginScaledWidth(h.titleMark, 336, 15);
        ScreenScaler.getInstance().setViewMarginScaledWidth(h.titleShadow, 428, 10);
        ScreenScaler.getInstance().setViewMarginDp(h.star01, 60, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginDp(h.star02, 0, 0, 80, 130);
        ScreenScaler.getInstance().setViewMarginDp(h.waterDrop, 0, 120, 90, 0);
        ScreenScaler.getInstance().setViewMarginDp(h.moon, 60, 0, 0, 300);
        ScreenScaler.getInstance().setViewMarginDp(h.smallCloud01, 100, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginDp(h.smallCloud02, 0, 64, 120, 0);
        ScreenScaler.getInstance().setViewMarginDp(h.titleShadow, 10, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginDp(itemView.findViewById(R.id.content_library_linearlayout_title_panel), 0, 0, 0, 52);
        h.title.setTextSize(0, ScreenScaler.getInstance().scaleWidth(50));
    }

    /**
     * The footer needs no setup beyond the cast.
     */
    @Override
    public void initFooter(Context context, Object holder, View footerView) {
        LibraryHolder h = (LibraryHolder) holder;

    }

    /**
     * Rebinds a possibly recycled row, replacing its click listener each time because the listener
     * captures this position and holder.
     */
    @Override
    public void bindItem(Context context, Object holder, View itemView, final int position) {
        final LibraryHolder h = (LibraryHolder) holder;

        // 이벤트 설정
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound plays at once, but the item is reported only from the scale
                // animation's onEnd callback, and only if a listener is set; getItem runs at that
                // moment.
                SoundManager.getInstance().playLibraryTap();

                // 클릭 처리
                if (!ObjectUtils.isNull(clickHelper)) {
                    clickHelper.animateClick(h.image, new ScaleTouchListener.AnimationListener() {
                        @Override
                        public void onEnd(View v2) {
                            if (listener != null) {
                                listener.onItemClick(
                                        getItem(position), position);
                            }
                        }
                    });
                }
            }
        });

        // A recycled row may still show roads, an image or spacers from its previous position;
        // each is re-enabled below only where this position needs it.
        h.roadTop.setVisibility(View.GONE);
        h.roadBottom.setVisibility(View.GONE);
        h.image.clearImage();
        h.topEmpty.setVisibility(View.GONE);
        h.bottomEmpty.setVisibility(View.GONE);

        final Library item = getItem(position);


        // Only the first row gets a top spacer and only the last a bottom spacer, coloured with
        // the two colours also given to gradientFrame; a single-item list takes just the first
        // branch.
        if (position == 0) { // 시작 부분
            h.topEmpty.setBackgroundColor(item.getGradationColor());
            h.topEmpty.setVisibility(View.VISIBLE);
        } else if (isLastPosition(position)) { // 끝 부분
            h.bottomEmpty.setBackgroundColor(item.getHighlightColor());
            h.bottomEmpty.setVisibility(View.VISIBLE);
        }

        h.gradientFrame.setColors(item.getGradationColor(), item.getHighlightColor());

        int cloudRes;
        int cloudWidthScaleType;
        int cloudHeightScaleType;
        int cloudType = item.getCloud();

        // Cloud types 1 to 3 pick library_cloud_02 to _04; any other value, including 0 and
        // negatives, falls back to library_cloud_01. Both numbers of each pair go through
        // scaleWidth, so width and height scale by the same factor.
        switch (cloudType) {
            case 1:
                cloudRes = R.drawable.library_cloud_02;
                cloudWidthScaleType = 584;
                cloudHeightScaleType = 529;
                break;
            case 2:
                cloudRes = R.drawable.library_cloud_03;
                cloudWidthScaleType = 599;
                cloudHeightScaleType = 527;
                break;
            case 3:
                cloudRes = R.drawable.library_cloud_04;
                cloudWidthScaleType = 552;
                cloudHeightScaleType = 529;
                break;
            default:
                cloudRes = R.drawable.library_cloud_01;
                cloudWidthScaleType = 554;
                cloudHeightScaleType = 525;
                break;
        }

        h.cloud
                .loadResource(cloudRes)
                .size(ScreenScaler.getInstance().scaleWidth(cloudWidthScaleType),
                        ScreenScaler.getInstance().scaleWidth(cloudHeightScaleType))
                .apply();

        h.title.setTextScaleX(0.9f);
        h.title.setText(item.getLocalizedTitle());
        h.title.setColorFilter(item.getColor());

        h.titleMark
                .loadResource(R.drawable.library_title_mark)
                .apply();

        h.titleShadow.setDrawableResId(R.drawable.library_title_shadow).refresh();

        // A failure while building the image source or loading the image is printed and swallowed,
        // so roads and icons below are still bound.
        try {
            LibraryImageSource imageSource = new LibraryImageSource(item);

            // Only ASSET sources have their size read; for other load types w and h2 stay 0 and
            // are passed to scaleWidth as 0.
            int w = 0;
            int h2 = 0;
            switch (imageSource.getLoadType()) {
                case ASSET:
                    w = ImageManager.getAssetWidth(imageSource.getLoadPath());
                    h2 = ImageManager.getAssetHeight(imageSource.getLoadPath());
                    break;
            }
            ScreenScaler.getInstance().setViewMarginDp(h.image, 0, item.getMargin(), 0, 0);
            // The signature joins the step's ordinal and the total count, e.g. ordinal 2 and count
            // 10 give "2_10", so it changes whenever either changes.
            h.image
                    .loadFile(imageSource.getLoadPath(), imageSource.getLoadType())
                    .size(ScreenScaler.getInstance().scaleWidth(w),
                            ScreenScaler.getInstance().scaleWidth(h2))
                    .transform(new LibraryImageTransform(context, item.getStep()))
                    .signature(String.valueOf(item.getStep().ordinal() + "_" + item.getTotalCount()))
                    .apply();

        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The first row shows only the bottom road, the last only the top road and rows between
        // show both; a one-item list shows just the bottom piece because position 0 is tested
        // first.
        if (position == 0) { // 시작 부분
            h.roadBottom.setVisibility(View.VISIBLE);
        } else if (position == getCount() - 1) { // 끝 부분
            h.roadTop.setVisibility(View.VISIBLE);
        } else {
            h.roadTop.setVisibility(View.VISIBLE);
            h.roadBottom.setVisibility(View.VISIBLE);
        }

        h.roadTop
                .loadResource(R.drawable.map_road_top)
                .size(ScreenScaler.getInstance().scaleWidth(347),
                        ScreenScaler.getInstance().scaleWidth(155))
                .apply();

        h.roadBottom
                .loadResource(R.drawable.map_road_bottom)
                .size(ScreenScaler.getInstance().scaleWidth(347),
                        ScreenScaler.getInstance().scaleWidth(87))
                .apply();

        // Icons are sized on every bind; afterwards showIcons must run before startAnims, because
        // only icons left visible are animated.
        h.star01
                .setDrawableResId(R.drawable.library_star_01)
                .setSize(ScreenScaler.getInstance().scaleWidth(58),
                        ScreenScaler.getInstance().scaleWidth(60))
                .refresh();

        h.star02
                .setDrawableResId(R.drawable.library_star_02)
                .setSize(ScreenScaler.getInstance().scaleWidth(41),
                        ScreenScaler.getInstance().scaleWidth(42))
                .refresh();

        h.waterDrop
                .setDrawableResId(R.drawable.library_water_drop)
                .setSize(ScreenScaler.getInstance().scaleWidth(39),
                        ScreenScaler.getInstance().scaleWidth(44))
                .refresh();
        h.moon
                .setDrawableResId(R.drawable.library_moon)
                .setSize(ScreenScaler.getInstance().scaleWidth(44),
                        ScreenScaler.getInstance().scaleWidth(44))
                .refresh();

        h.smallCloud01
                .setDrawableResId(R.drawable.library_small_cloud_01)
                .setSize(ScreenScaler.getInstance().scaleWidth(107),
                        ScreenScaler.getInstance().scaleWidth(35))
                .refresh();

        h.smallCloud02
                .setDrawableResId(R.drawable.library_small_cloud_02)
                .setSize(ScreenScaler.getInstance().scaleWidth(107),
                        ScreenScaler.getInstance().scaleWidth(35))
                .refresh();

        // show icons
        h.showIcons(item.getRandomIndices());

        // animation
        h.startAnims();
    }

    /**
     * A null list view is ignored. Each of the first visibleItemCount children gets a progress
     * equal to its bottom edge over its height plus the list's height, the distance a row travels
     * from entering at the bottom to leaving at the top.
     */
    public void applyParallax(AbsListView listView, int visibleItemCount) {
        if (ObjectUtils.isNull(listView)) {
            return;
        }

        int listViewHeight = listView.getHeight();

        for (int i = 0; i < visibleItemCount; i++) {
            View child = listView.getChildAt(i);

            if (!ObjectUtils.isNull(child)) {

                int childTop = child.getBottom();
                int childHeight = child.getHeight();

                // childTop holds the bottom edge. E.g. a 1000 px list and a 500 px row with bottom
                // at 750 give 750 / 1500 = 0.5; a row just leaving the top gives 0, one whose top
                // just reaches the bottom edge gives 1.
                float visiblePercent = (float) childTop / (float) (childHeight + listViewHeight);

                // Every child must carry its LibraryHolder under the R.id.list_holder tag for this
                // cast to hold.
                LibraryHolder h = (LibraryHolder) child.getTag(R.id.list_holder);

                // apply progress
                h.applyProgress(visiblePercent);
            }
        }
    }

    /**
     * All positions inflate content_library, matching the single holder class from getItemClass.
     */
    @Override
    public int getItemLayout(int position) {
        return R.layout.content_library;
    }
}
