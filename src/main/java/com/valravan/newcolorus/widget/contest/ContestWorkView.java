/*
 * Shows one ranked contest entry as a square card with its thumbnail, the author's profile image,
 * the display name, the vote count and an optional rank badge. The layout is inflated from a
 * resource and initViews looks up its children, which onMeasure and the other methods rely on. On
 * each measure pass, onMeasure sizes the card from the parent width alone and applyScale resizes
 * the text, icons and margins from that width. setWork binds a UserRank and stores it. showRank
 * reads that stored entry, so it shows nothing until setWork has received a non-null entry.
 */
package com.valravan.newcolorus.widget.contest;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.widget.TrickRoundedCornerMask;
import com.valravan.newcolorus.widget.user.UserLoadImageView;

/**
 * 공모전 작품 위젯
 */
public class ContestWorkView extends BaseFrameLayout
{
	private ContestRankTextView rankText;
	private IconView voteIcon;
	private LoadImageView workImage;
	private LinearLayout infoPanel;
	private ResizeTextView nameText;
	private ResizeTextView pointText;
	private TrickRoundedCornerMask cornerMask;
	private UserLoadImageView profileImage;

	//------------------------------------------------------------------------------------------
	private UserRank work;

	public ContestWorkView(Context context)
	{
		this(context, null);
	}

	public ContestWorkView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void initAttributes(AttributeSet attrs)
	{
		super.initAttributes(attrs);
	}

	@Override
	public void initStyle()
	{
		super.initStyle();
	}

	@Override
	public void readAttributes(AttributeSet attrs)
	{
		super.readAttributes(attrs);
	}

	@Override
	public void initViews()
	{
		super.initViews();

		this.rankText = (ContestRankTextView) this.findViewById(R.id.contest_work_contestranktextview);
		this.voteIcon = (IconView) this.findViewById(R.id.change_work_iconview_vote);
		this.workImage = (LoadImageView) this.findViewById(R.id.change_work_loadimageview_canvas_img);
		this.infoPanel = (LinearLayout) this.findViewById(R.id.change_work_linearlayout_info_panel);
		this.nameText = (ResizeTextView) this.findViewById(R.id.change_work_resizetextview_name);
		this.pointText = (ResizeTextView) this.findViewById(R.id.change_work_resizetextview_point);
		this.cornerMask = (TrickRoundedCornerMask) this.findViewById(R.id.contest_work_trickroundedcornermask);
		this.profileImage = (UserLoadImageView) this.findViewById(R.id.change_work_userloadimageview_profile_img);
	}

	@Override
	public void initData()
	{
		super.initData();
	}

	@Override
	public void initListeners()
	{
		super.initListeners();
	}

	@Override
	public void updateSize(final int sizeWidth, final int sizeHeight)
	{
		super.updateSize(sizeWidth, sizeHeight);
	}

	@Override
	public void drawContent(Canvas canvas, int maxW, int maxH)
	{
		super.drawContent(canvas, maxW, maxH);
	}

	@Override
	public void onValueChanged(int value)
	{
		super.onValueChanged(value);
	}

	@Override
	public void releaseResources()
	{
		super.releaseResources();
	}

	@Override
	public int getInflateResourceId()
	{
		return R.layout.view_contest_work;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Child sizes and text sizes are set before super.onMeasure so that the children are
		// measured with them in the same pass.
		this.applyWidth(parentWidth);

		// The width spec is passed for both dimensions, so the card is measured as a square as
		// wide as its parent allows.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	/**
	 * Returns the entry given to the last setWork call with non-null info, or null if there has
	 * been none.
	 */
	public UserRank getWork()
	{
		return this.work;
	}

	public void setWork(UserRank info, boolean useFull)
	{
		// A null entry is ignored and the card keeps whatever it showed before.
		if (ObjectUtils.isNull(info)) return;
		this.work = info;

		this.voteIcon.setDrawableResId(R.drawable.work_vote_icon).refresh();

		// Both branches center-crop the thumbnail; useFull also asks the loader for the full-size
		// image.
		if (useFull)
			this.workImage.loadFile(info.getThumbPath(), ImageInfo.LoadImageType.URL).centerCrop().useFullSize().apply();
		else
			this.workImage.loadFile(info.getThumbPath(), ImageInfo.LoadImageType.URL).centerCrop().apply();
		this.profileImage.showUserSized(info).apply();

		this.nameText.setText(info.getDisplayName());
		try
		{
			// If formatting the vote count throws, the error is printed and the count is shown as
			// 0 so that binding goes on.
			this.pointText.setText(TextUtil.formatWithCommas(info.getVoteCount()));
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			this.pointText.setText(String.valueOf(0));
		}

		if (MyUser.getInstance().getUserSeq() == info.getUserSeq())
		{
		}

		this.infoPanel.setBackgroundResource(R.color.contest_ranking_work_bg);
	}

	public void setWorkWithOptions(UserRank info, boolean useEffectedContest, boolean useFullThumb)
	{
		// Binding goes through setWork with useFullThumb as its useFull flag.
		this.setWork(info, useFullThumb);
	}

	public void applyWidth(int parentWidth)
	{
		// The design width of the card is a scaled 262, so with a scale of 1 a 524 px parent gives
		// a ratio of 2.
		float ratio = (float)parentWidth / ScreenScaler.getInstance().scaleHeight(262);
		this.applyScale(ratio);
	}

	public void applyScale(float ratio)
	{
		// Sizes are the design values times the ratio, given to the scaler's height- or
		// width-scaled setters; at a ratio of 2 the rank badge height starts from 104.
		ScreenScaler.getInstance().setViewSizeScaledHeight(rankText, ViewGroup.LayoutParams.WRAP_CONTENT, (int)(52 * ratio));

		ScreenScaler.getInstance().setViewSizeScaledHeight(voteIcon, (int)(22 * ratio), (int)(20 * ratio));
		ScreenScaler.getInstance().setViewSizeScaledHeight(this.profileImage, (int)(52 * ratio), (int)(52 * ratio));

		ScreenScaler.getInstance().setViewMarginScaledWidth(this.rankText, (int)(10 * ratio), (int)(10 * ratio), 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(this.findViewById(R.id.change_work_linearlayout_name_like_panel),
		                                                    0, 0, (int)(10 * ratio), 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.change_work_linearlayout_like_panel),
		                                                    0, (int)(6 * ratio), 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(this.pointText, (int)(4 * ratio), 0, 0, 0);
		// The profile image margin is set through the dp-based setter, unlike the scaled margins
		// above.
		ScreenScaler.getInstance().setViewMarginDp(this.profileImage, (int)(10 * ratio));

		// At a ratio of 2 the rank and name text become 44 and the vote count 36, in the units
		// setTextSize uses.
		this.rankText.setTextSize(22 * ratio);
		this.nameText.setTextSize(22 * ratio);
		this.pointText.setTextSize(18 * ratio);
	}

	public void showRank()
	{
		// Does nothing until setWork has stored an entry; the badge stays at its previous
		// visibility.
		if (!ObjectUtils.isNull(this.work))
		{
			// The badge is drawn in its own-work style when the current user's sequence number
			// equals the entry's.
			boolean isMyWork = MyUser.getInstance().getUserSeq() == this.work.getUserSeq();
			this.rankText.setRank(this.work.getRank(), isMyWork);
			this.rankText.setVisibility(View.VISIBLE);
		}
	}

	public void hideCornerMask()
	{
		// GONE removes the mask from layout as well as from drawing.
		this.cornerMask.setVisibility(View.GONE);
	}
}
