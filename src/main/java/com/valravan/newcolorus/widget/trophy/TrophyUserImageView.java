/*
 * Shows one trophy icon as a stroked circular image, optionally topped with a crown or edge badge.
 * setTrophyState stores whether the trophy is achieved and passes the column position into
 * bindUser, either as the rank or as the country argument depending on the category. bindUser
 * picks the badge drawables from those numbers and the main image from the stored flag, and the
 * returned options are applied immediately.
 */
package com.valravan.newcolorus.widget.trophy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.widget.stroke.CircleStrokeLoadImageView;
import com.valravan.newcolorus.widget.user.UserLoadImageView;

public class TrophyUserImageView extends UserLoadImageView {

    /**
     * Whether the trophy is achieved. bindUser reads it, so it must be set before bindUser runs.
     */
    private boolean checked;

    public TrophyUserImageView(Context context) {
        this(context, null);
    }

    public TrophyUserImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CircleStrokeLoadImageView.Options bindUser(String imagePath, int rank, int country, int extra) {
        CircleStrokeLoadImageView.Options options;
        crownIcon.setVisibility(View.GONE);
        edgeIcon.setVisibility(View.GONE);

        // Values 1 and 2 get their own crowns, and 3 or more share the third. Zero or below leaves
        // the crown hidden and cleared, so the first column, at position 0, never shows a badge.
        if (rank == 1) {
            crownIcon.setDrawableResId(R.drawable.trophy_crown_1).refresh();
            crownIcon.setVisibility(View.VISIBLE);
        } else if (rank == 2) {
            crownIcon.setDrawableResId(R.drawable.trophy_crown_2).refresh();
            crownIcon.setVisibility(View.VISIBLE);
        } else if (rank >= 3) {
            crownIcon.setDrawableResId(R.drawable.trophy_crown_3).refresh();
            crownIcon.setVisibility(View.VISIBLE);
        } else
            crownIcon.clearImage();

        // Uses the same 1, 2, 3-or-more mapping as the crown, but for the edge badge.
        if (country == 1) {
            edgeIcon.setDrawableResId(R.drawable.trophy_edge_1).refresh();
            edgeIcon.setVisibility(View.VISIBLE);
        } else if (country == 2) {
            edgeIcon.setDrawableResId(R.drawable.trophy_edge_2).refresh();
            edgeIcon.setVisibility(View.VISIBLE);
        } else if (country >= 3) {
            edgeIcon.setDrawableResId(R.drawable.trophy_edge_3).refresh();
            edgeIcon.setVisibility(View.VISIBLE);
        } else
            edgeIcon.clearImage();

        // An achieved trophy shows the check image and any other shows the default image.
        if (checked) {
            options = strokeImage.withResource(R.drawable.trophy_check_icon);
        } else {
            options = strokeImage.withResource(R.drawable.trophy_default);
        }
        return options;
    }

    /**
     * Type 0 feeds the position into the crown, type 1 into the edge badge, and any other type
     * shows neither. The image path is always null.
     */
    public void setTrophyState(boolean checked, int type, int rank) {
        this.checked = checked;

        if (type == 0)
            bindUser(null, rank, 0, 0).apply();
        else if (type == 1)
            bindUser(null, 0, rank, 0).apply();
        else
            bindUser(null, 0, 0, 0).apply();
    }
}
