/*
 * Lays out gallery thumbnails in rows of at most three, where each list item is a GalleryWrap
 * whose type picks one of four arrangements built into the same row layout. initHeader stores the
 * four arrangement containers and their twelve image views in a GridHolder, and initItem sizes
 * them all from the screen width. bindItem then shows only the container that matches the row's
 * type, and bindGridRow loads that container's three thumbnails. Clicks are reported per
 * thumbnail, not per row, giving the inherited listener the whole GalleryWrap and the thumbnail's
 * index within it.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.dto.GalleryWrapper;
import com.valravan.newcolorus.manager.SoundManager;

import java.util.ArrayList;

public class GalleryGridAdapter extends BaseListAdapter<GalleryWrapper.GalleryWrap> {

    public GalleryGridAdapter(ArrayList<GalleryWrapper.GalleryWrap> array) {
        super(array);
    }

    @Override
    public Class getItemClass(int type) {
        return GridHolder.class;
    }

    @Override
    public Object createItemHolder(int type) {
        return newHolder(type);
    }

    public GridHolder newHolder(int type) {
        return new GridHolder();
    }

    @Override
    public int getItemLayout(int type) {
        return R.layout.content_gallery;
    }

    @Override
    public void setupView(Context context, Object holder, View view) {
        super.setupView(context, holder, view);
    }

    @Override
    public void initHeader(Context context, Object holder, View view) {
        // Every arrangement's views are looked up once per holder, so a reused row can switch
        // between types in bindItem without inflating anything.
        GridHolder viewHolder = (GridHolder) holder;
        viewHolder.noneLayout = (LinearLayout) view.findViewById(R.id.content_gallery_gridlayout_none);
        viewHolder.leftLayout = (LinearLayout) view.findViewById(R.id.content_gallery_gridlayout_left);
        viewHolder.right1Layout = (LinearLayout) view.findViewById(R.id.content_gallery_gridlayout_right1);
        viewHolder.right2Layout = (LinearLayout) view.findViewById(R.id.content_gallery_gridlayout_right2);
        viewHolder.noneFirstIcon = (LoadImageView) view.findViewById(R.id.content_gallery_iconview_none_first);
        viewHolder.noneSecondIcon = (LoadImageView) view.findViewById(R.id.content_gallery_iconview_none_second);
        viewHolder.noneThirdIcon = (LoadImageView) view.findViewById(R.id.content_gallery_iconview_none_third);
        viewHolder.leftFirstIcon = (LoadImageView) view.findViewById(R.id.content_gallery_iconview_left_first);
        viewHolder.leftSecondIcon = (LoadImageView) view.findViewById(R.id.content_gallery_iconview_left_second);
        viewHolder.leftThirdIcon = (LoadImageView) view.findViewById(R.id.content_gallery_iconview_left_third);
        viewHolder.right1FirstIcon = (LoadImageView) view.findViewById(R.id.content_gallery_iconview_right1_first);
        viewHolder.right1SecondIcon = (LoadImageView) view.findViewById(R.id.content_gallery_iconview_right1_second);
        viewHolder.right1ThirdIcon = (LoadImageView) view.findViewById(R.id.content_gallery_iconview_right1_third);
        viewHolder.right2FirstIcon = (LoadImageView) view.findViewById(R.id.content_gallery_iconview_right2_first);
        viewHolder.right2SecondIcon = (LoadImageView) view.findViewById(R.id.content_gallery_iconview_right2_second);
        viewHolder.right2ThirdIcon = (LoadImageView) view.findViewById(R.id.content_gallery_iconview_right2_third);
    }

    @Override
    public void initItem(Context context, Object holder, View view) {
        GridHolder viewHolder = (GridHolder) holder;
        final int margin = ScreenScaler.getInstance().scaleHeight(1);
        final int screenWidth = ScreenScaler.getInstance().getScreenWidth() - 2 * margin;
        // Worked example, assuming scaleHeight(1) gives 2 on a 1080-wide screen: screenWidth is
        // 1076, imageHeight 358, the leftover 1076 - 1074 = 2 halves to 1, and offset is 716 + 2 +
        // 1 = 719.
        final int imageHeight = screenWidth / 3;
        // Size of the large cell: two small cells, the margin between them and half the leftover width
        final int offset = imageHeight * 2 + margin + (screenWidth - imageHeight * 3) / 2;
        // The NONE row is one small cell tall; the other three rows are as tall as the large cell,
        // so their single widened icon ends up offset by offset.
        ScreenScaler.getInstance().setViewSize(viewHolder.noneLayout, ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
        ScreenScaler.getInstance().setViewSize(viewHolder.leftLayout, ViewGroup.LayoutParams.MATCH_PARENT, offset);
        ScreenScaler.getInstance().setViewSize(viewHolder.right1Layout, ViewGroup.LayoutParams.MATCH_PARENT, offset);
        ScreenScaler.getInstance().setViewSize(viewHolder.right2Layout, ViewGroup.LayoutParams.MATCH_PARENT, offset);
        // Each enlarged arrangement widens a different icon to offset: the first in LEFT, the
        // second in RIGHT1 and the third in RIGHT2; the other icons are not resized here.
        ScreenScaler.getInstance().setViewSize(viewHolder.leftFirstIcon, offset, ViewGroup.LayoutParams.MATCH_PARENT);
        ScreenScaler.getInstance().setViewSize(viewHolder.right1SecondIcon, offset, ViewGroup.LayoutParams.MATCH_PARENT);
        ScreenScaler.getInstance().setViewSize(viewHolder.right2ThirdIcon, offset, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each icon gets at most one margin of 1 scaled unit, and the slot holding it varies by
        // arrangement and by icon; the calls with all zeros still set each margin explicitly.
        ScreenScaler.getInstance().setViewMarginScaledWidth(viewHolder.noneFirstIcon, 0, 0, 1, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(viewHolder.noneSecondIcon, 0, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(viewHolder.noneThirdIcon, 1, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(viewHolder.leftFirstIcon, 0, 0, 1, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(viewHolder.leftSecondIcon, 0, 0, 0, 1);
        ScreenScaler.getInstance().setViewMarginScaledWidth(viewHolder.leftThirdIcon, 0, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(viewHolder.right1FirstIcon, 0, 0, 0, 1);
        ScreenScaler.getInstance().setViewMarginScaledWidth(viewHolder.right1SecondIcon, 1, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(viewHolder.right1ThirdIcon, 0, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(viewHolder.right2FirstIcon, 0, 0, 0, 1);
        ScreenScaler.getInstance().setViewMarginScaledWidth(viewHolder.right2SecondIcon, 0, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(viewHolder.right2ThirdIcon, 1, 0, 0, 0);
    }

    @Override
    public void initFooter(Context context, Object holder, View view) {
        GridHolder viewHolder = (GridHolder) holder;
    }

    @Override
    public void bindItem(Context context, Object holder, View view, final int position) {
        final GridHolder viewHolder = (GridHolder) holder;
        // The row's own listener does nothing, so only the thumbnail listeners set in bindGridRow
        // call the inherited listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        GalleryWrapper.GalleryWrap wrapper = getItem(position);
        ArrayList<GalleryWrapper.GalleryItem> items = wrapper.getItems();
        // All four containers are hidden first because the row view may be reused from a row of
        // another type; without this, the earlier arrangement would stay visible beside the new
        // one. A type missing from the switch leaves the row blank.
        viewHolder.noneLayout.setVisibility(View.GONE);
        viewHolder.leftLayout.setVisibility(View.GONE);
        viewHolder.right1Layout.setVisibility(View.GONE);
        viewHolder.right2Layout.setVisibility(View.GONE);
        switch (wrapper.getType()) {
            case NONE:
                bindGridRow(items, viewHolder.noneFirstIcon, viewHolder.noneSecondIcon, viewHolder.noneThirdIcon, position);
                viewHolder.noneLayout.setVisibility(View.VISIBLE);
                break;
            case LEFT:
                bindGridRow(items, viewHolder.leftFirstIcon, viewHolder.leftSecondIcon, viewHolder.leftThirdIcon, position);
                viewHolder.leftLayout.setVisibility(View.VISIBLE);
                break;
            case RIGHT1:
                bindGridRow(items, viewHolder.right1FirstIcon, viewHolder.right1SecondIcon, viewHolder.right1ThirdIcon, position);
                viewHolder.right1Layout.setVisibility(View.VISIBLE);
                break;
            case RIGHT2:
                bindGridRow(items, viewHolder.right2FirstIcon, viewHolder.right2SecondIcon, viewHolder.right2ThirdIcon, position);
                viewHolder.right2Layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills one arrangement's three image views from up to three items; position is the row's
     * position and is kept in each click listener, so a click can fetch the row's GalleryWrap
     * again.
     */
    private void bindGridRow(ArrayList<GalleryWrapper.GalleryItem> items, LoadImageView firstIcon, LoadImageView secondIcon,
            LoadImageView thirdIcon, final int position) {
        // All three cells are reset before loading: the old image is cleared, the old listener
        // removed and the view made INVISIBLE, so a recycled cell never shows or reports an
        // earlier row's thumbnail. INVISIBLE rather than GONE keeps an empty cell's space, so the
        // sizes set in initItem still hold when a row has fewer than three items.
        firstIcon.clearImage();
        secondIcon.clearImage();
        thirdIcon.clearImage();
        firstIcon.setOnClickListener(null);
        secondIcon.setOnClickListener(null);
        thirdIcon.setOnClickListener(null);
        firstIcon.setVisibility(View.INVISIBLE);
        secondIcon.setVisibility(View.INVISIBLE);
        thirdIcon.setVisibility(View.INVISIBLE);
        // Only indexes 0 to 2 are used: a list of two items leaves the third cell invisible with
        // no listener, an empty list leaves all three blank, and items past the third are ignored.
        for (int i = 0; i < items.size(); i++) {
            if (i == 0) {
                firstIcon.loadFile(items.get(0).getItem().getThumbPath(), ImageInfo.LoadImageType.URL).apply();
                // The loop index is copied to a final local so the anonymous listener can capture
                // it; the listener receives the GalleryWrap at position and this index, not the
                // GalleryItem itself, so the receiver must look up the item by index.
                final int index = i;
                firstIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SoundManager.getInstance().playButtonTap();
                        if (!ObjectUtils.isNull(listener))
                            listener.onItemClick(getItem(position), index);
                    }
                });
                firstIcon.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                secondIcon.loadFile(items.get(1).getItem().getThumbPath(), ImageInfo.LoadImageType.URL).apply();
                final int index = i;
                secondIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SoundManager.getInstance().playButtonTap();
                        if (!ObjectUtils.isNull(listener))
                            listener.onItemClick(getItem(position), index);
                    }
                });
                secondIcon.setVisibility(View.VISIBLE);
            } else if (i == 2) {
                thirdIcon.loadFile(items.get(2).getItem().getThumbPath(), ImageInfo.LoadImageType.URL).apply();
                final int index = i;
                thirdIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SoundManager.getInstance().playButtonTap();
                        if (!ObjectUtils.isNull(listener))
                            listener.onItemClick(getItem(position), index);
                    }
                });
                thirdIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One holder per row view keeps every arrangement's views, four containers and twelve
     * thumbnails, filled once by initHeader.
     */
    public static class GridHolder {
        public LinearLayout noneLayout;
        public LinearLayout leftLayout;
        public LinearLayout right1Layout;
        public LinearLayout right2Layout;
        public LoadImageView noneFirstIcon;
        public LoadImageView noneSecondIcon;
        public LoadImageView noneThirdIcon;
        public LoadImageView leftFirstIcon;
        public LoadImageView leftSecondIcon;
        public LoadImageView leftThirdIcon;
        public LoadImageView right1FirstIcon;
        public LoadImageView right1SecondIcon;
        public LoadImageView right1ThirdIcon;
        public LoadImageView right2FirstIcon;
        public LoadImageView right2SecondIcon;
        public LoadImageView right2ThirdIcon;
    }

}
