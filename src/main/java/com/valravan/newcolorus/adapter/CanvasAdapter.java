/*
 * Turns canvas sets into a list with two kinds of rows: section rows with a title, lock icon and
 * divider, and item rows with up to two CanvasView cells side by side. BaseListAdapter drives each
 * row through these methods. The holder, holder class and layout are chosen from the row type.
 * initHeader caches child views on the holder, initItem applies scaled sizes, and bindItem fills
 * in data. Cell and title clicks come back to this adapter's onClick. It reads the object stored
 * in the view tag under R.id.list_item and passes it to the CanvasActionListener set through
 * setListener.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.CanvasWrapper;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.canvas.CanvasView;

import java.util.ArrayList;

public class CanvasAdapter extends BaseListAdapter<CanvasWrapper.CanvasWrap> implements View.OnClickListener
{

    /**
     * Callbacks for the three clickable targets. Each one receives the CanvasSet the clicked view
     * was bound to.
     */
    public interface CanvasActionListener
    {
        public void onCanvasClick(CanvasSet set, Canvas2 item);

        public void onDownloadClick(CanvasSet set);

        public void onTitleClick(CanvasSet set);
    }

    /**
     * Stays null until setListener is called; while it is null, a click only plays the tap sound.
     */
    private CanvasActionListener actionListener;
    /**
     * Returned as-is by createHeaderView, so it is null unless setHeaderView was called first.
     */
    private View headerView;

    public CanvasAdapter(ArrayList<CanvasWrapper.CanvasWrap> canvasSets) {
        super(canvasSets);
    }

    /**
     * The argument is used as an index into the items, and the holder is picked from that item's
     * type. SECTION gets a SectionHolder; ITEM and any other type get a CanvasHolder.
     */
    @Override
    public Object createItemHolder(int type)
    {
        CanvasWrapper.CanvasWrap item = getItem(type);
        switch (item.getType()) {
            case SECTION :
                return new SectionHolder();
            case ITEM :
                return new CanvasHolder();
            default :
                return new CanvasHolder();
        }
    }

    /**
     * Must give the same mapping as createItemHolder, so that the class reported for a row matches
     * the holder actually created for it.
     */
    @Override
    public Class getItemClass(int type)
    {
        CanvasWrapper.CanvasWrap item = getItem(type);
        switch (item.getType()) {
            case SECTION :
                return SectionHolder.class;
            case ITEM :
                return CanvasHolder.class;
            default :
                return CanvasHolder.class;
        }
    }

    /**
     * Same three-way mapping again: section rows use the section layout, and every other type uses
     * the canvas layout.
     */
    @Override
    public int getItemLayout(int type)
    {
        CanvasWrapper.CanvasWrap item = getItem(type);
        switch (item.getType()) {
            case SECTION :
                return R.layout.content_canvas_section;
            case ITEM :
                return R.layout.content_canvas;
            default :
                return R.layout.content_canvas;
        }
    }

    @Override
    public View createHeaderView()
    {
        return this.headerView;
    }

    @Override
    public void setupView(Context context, Object holder, View view)
    {
        super.setupView(context, holder, view);
    }

    /**
     * Looks up child views once and stores them on the holder, so bindItem can reuse them without
     * searching the view again. The holder type decides which ids are expected in the view.
     */
    @Override
    public void initHeader(Context context, Object holder, View view)
    {
        if (holder instanceof CanvasHolder) {

            CanvasHolder canvasHolder = ((CanvasHolder) holder);
            canvasHolder.left = (CanvasView) view.findViewById(R.id.content_canvas_canvasview_left_canvas);
            canvasHolder.right = (CanvasView) view.findViewById(R.id.content_canvas_canvasview_right_canvas);

        } else if (holder instanceof SectionHolder) {

            SectionHolder sectionHolder = ((SectionHolder) holder);
            sectionHolder.lockIcon = (IconView) view.findViewById(R.id.content_canvas_section_iconview_lock);
            sectionHolder.title = (ResizeTextView) view.findViewById(R.id.content_canvas_section_resizetextview_title);
            sectionHolder.divider = view.findViewById(R.id.content_canvas_section_view_bottom_divider);

        }
    }

    /**
     * Sizes, paddings and margins are given in layout units and converted by ScreenScaler. For
     * section rows this reads the lockIcon, title and divider fields, so initHeader must have
     * filled them first.
     */
    @Override
    public void initItem(Context context, Object holder, View view)
    {
        if (holder instanceof CanvasHolder) {

            CanvasHolder viewHolder = ((CanvasHolder) holder);

            ScreenScaler.getInstance().setViewSizeScaledHeight(view.findViewById(R.id.content_canvas_view_divider),
                    32, -1);

            ScreenScaler.getInstance().setViewPaddingScaled(view, 34, 0, 34, 34);

        } else if (holder instanceof SectionHolder) {

            SectionHolder sectionHolder = ((SectionHolder) holder);

            ScreenScaler.getInstance().setViewPaddingScaled(view, 0, 0, 0, 34);
            ScreenScaler.getInstance().setViewSizeScaledHeight(
                    view.findViewById(R.id.content_canvas_section_framelayout_title_panel), -1, 100);
            ScreenScaler.getInstance().setViewSizeScaledHeight(sectionHolder.divider, -1, 2);
            ScreenScaler.getInstance().setViewMarginScaledWidth(sectionHolder.divider, 34, 0, 34, 0);
            ScreenScaler.getInstance().setViewPaddingScaled(sectionHolder.lockIcon, 34, 0, 34, 0);
            ScreenScaler.getInstance().setViewPaddingScaled(sectionHolder.title, 34, 0, 34, 0);
            // Set after the divider margin above, so the divider gets both a 34-unit margin and a
            // 98-unit padding on each side.
            ScreenScaler.getInstance().setViewPaddingScaled(sectionHolder.divider, 98, 0, 98, 0);
        }
    }

    @Override
    public void initFooter(Context context, Object holder, View view)
    {
        if (holder instanceof CanvasHolder) {

            CanvasHolder viewHolder = ((CanvasHolder) holder);

        } else if (holder instanceof SectionHolder) {

            SectionHolder sectionHolder = ((SectionHolder) holder);
        }
    }

    /**
     * Item rows carry a list of entries; index 0 fills the left cell and any later index fills the
     * right cell. Section rows show the set title and a divider colour.
     */
    @Override
    public void bindItem(Context context, Object holder, View view, int position)
    {
        CanvasWrapper.CanvasWrap item = getItem(position);

        if (holder instanceof CanvasHolder) {

            CanvasHolder viewHolder = ((CanvasHolder) holder);

            // Rows are recycled, so both cells are first hidden, unhooked and cleared of the
            // download state. A row with one entry then shows only the left cell, and the right
            // cell stays invisible.
            viewHolder.left.setVisibility(View.INVISIBLE);
            viewHolder.right.setVisibility(View.INVISIBLE);

            viewHolder.left.setOnClickListener(null);
            viewHolder.right.setOnClickListener(null);

            viewHolder.left.hideDownload();
            viewHolder.right.hideDownload();

            ArrayList<CanvasWrapper.CanvasItem> wrapItem = item.getItems();
            for (int i = 0; i < wrapItem.size(); i++) {
                CanvasWrapper.CanvasItem wrap = wrapItem.get(i);

                CanvasSet set = wrap.getCanvas();

                // CANVAS entries show the artwork and DOWNLOAD entries show a download tile. Any
                // other type leaves the cell hidden with no click listener.
                switch (wrap.getType()) {

                    case CANVAS:
                        Canvas2 canvas = wrap.getItem();

                        // Logs the set and canvas titles at error level on every bind.
                        AppLog.error(set.getDisplayTitle() + ", " + canvas.getDisplayTitle());

                        if (i == 0) {
                            viewHolder.left.showWorkWithState(set, canvas, true);
                            // onClick reads this tag back and casts it to CanvasItem to learn what
                            // was tapped.
                            viewHolder.left.setTag(R.id.list_item, wrap);
                            viewHolder.left.setOnClickListener(this);
                            viewHolder.left.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.right.showWorkWithState(set, canvas, true);
                            viewHolder.right.setTag(R.id.list_item, wrap);
                            viewHolder.right.setOnClickListener(this);
                            viewHolder.right.setVisibility(View.VISIBLE);
                        }
                        break;

                    case DOWNLOAD:

                        if (i == 0) {
                            viewHolder.left.loadResource(R.drawable.canvas_download_bg);
                            viewHolder.left.setTag(R.id.list_item, wrap);
                            // Shows how many of the set's items are valid out of its total count,
                            // for example 3 of 10.
                            viewHolder.left.showProgress(set.countValidItems(), set.getItemCount());
                            viewHolder.left.setOnClickListener(this);
                            viewHolder.left.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.right.loadResource(R.drawable.canvas_download_bg);
                            viewHolder.right.setTag(R.id.list_item, wrap);
                            viewHolder.right.showProgress(set.countValidItems(), set.getItemCount());
                            viewHolder.right.setOnClickListener(this);
                            viewHolder.right.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } // for each item end.

        } else if (holder instanceof SectionHolder) {

            SectionHolder sectionHolder = ((SectionHolder) holder);
            CanvasSet set = item.getCanvas();

            sectionHolder.title.setText(set.getDisplayTitle());
            // Stores the CanvasSet itself, which is what onClick's title case casts the tag to.
            sectionHolder.title.setTag(R.id.list_item, set);
            // The sequence value is passed directly as a colour int.
            sectionHolder.divider.setBackgroundColor(item.getSeq());
        }
    }

    /**
     * The tap sound plays before the listener check, so it plays even when nothing is listening.
     * The view id decides which callback runs.
     */
    @Override
    public void onClick(View v)
    {
        SoundManager.getInstance().playButtonTap();

        if (ObjectUtils.isNull(actionListener)) return;

        CanvasSet set;

        switch (v.getId()) {
            case R.id.content_canvas_canvasview_left_canvas:
            case R.id.content_canvas_canvasview_right_canvas:
                // Only works because bindItem stored a CanvasItem under this key on both cell
                // views. Any other wrap type calls nothing.
                CanvasWrapper.CanvasItem wrap = (CanvasWrapper.CanvasItem) v.getTag(R.id.list_item);
                switch (wrap.getType()) {
                    case CANVAS:
                        actionListener.onCanvasClick(wrap.getCanvas(), wrap.getItem());
                        break;

                    case DOWNLOAD:
                        actionListener.onDownloadClick(wrap.getCanvas());
                        break;
                }


                break;

            case R.id.content_canvas_section_resizetextview_title:
                // The title's tag holds a CanvasSet, set in bindItem.
                set = (CanvasSet) v.getTag(R.id.list_item);
                actionListener.onTitleClick(set);
                break;
        }
    }

    public void setListener(CanvasActionListener listener)
    {
        this.actionListener = listener;
    }

    public void setHeaderView(View view)
    {
        this.headerView = view;
    }

    /**
     * Views cached by initHeader for an item row. left takes entry 0 and right takes the next
     * entry.
     */
    private static class CanvasHolder
    {
        public CanvasView left;
        public CanvasView right;
    }

    /**
     * Views cached by initHeader for a section row.
     */
    private static class SectionHolder
    {
        public IconView lockIcon;
        public ResizeTextView title;
        public View divider;
    }
}
