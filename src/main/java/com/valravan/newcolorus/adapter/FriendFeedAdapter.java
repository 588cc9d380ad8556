/*
 * Shows GalleryItem rows. The root view of each row is a WorkView that draws the item along with
 * its liked state. Tapping a row plays the tap sound and reports the item and its position to the
 * adapter's listener. The holder carries no views, and the init hooks only cast it.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.WorkView;

import java.util.ArrayList;

public class FriendFeedAdapter extends BaseListAdapter<GalleryItem> {

    public FriendFeedAdapter(ArrayList<GalleryItem> items) {
        super(items);
    }

    @Override
    public FriendFeedViewHolder createItemHolder(int type) {
        return new FriendFeedViewHolder();
    }

    @Override
    public Class getItemClass(int type) {
        return FriendFeedViewHolder.class;
    }

    @Override
    public int getItemLayout(int type) {
        return R.layout.content_friend_feed;
    }

    @Override
    public void setupView(Context context, Object holderObject, View view) {
        super.setupView(context, holderObject, view);
    }

    @Override
    public void initHeader(Context context, Object holderObject, View view) {
        FriendFeedViewHolder holder = (FriendFeedViewHolder) holderObject;

    }

    @Override
    public void initItem(Context context, Object holderObject, View view) {
        FriendFeedViewHolder holder = (FriendFeedViewHolder) holderObject;


    }

    @Override
    public void initFooter(Context context, Object holderObject, View view) {
        FriendFeedViewHolder holder = (FriendFeedViewHolder) holderObject;


    }

    @Override
    public void bindItem(Context context, Object holderObject, final View view, final int position) {
        FriendFeedViewHolder holder = (FriendFeedViewHolder) holderObject;

        // Replaced on every bind, so a tap reports the position this view was last bound to; with
        // no listener, the tap only plays the sound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playButtonTap();

                if (listener != null) {
                    listener.onItemClick(getItem(position), position);
                }
            }
        });

        // The cast on the next line requires the root of the row layout to be a WorkView, or it
        // throws ClassCastException.
        GalleryItem item = this.getItem(position);

        ((WorkView) view).bindWorkLike(item, item.isLiked());
    }

    /**
     * Empty, because all drawing is delegated to the WorkView root.
     */
    public static class FriendFeedViewHolder {

    }
}
