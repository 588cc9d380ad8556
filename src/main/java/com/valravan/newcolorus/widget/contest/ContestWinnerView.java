/*
 * Shows the top three ranked works of a contest in three square panels, each with a background, a
 * work thumbnail, a name and a rank label. The layout is inflated from a resource and setupViews
 * looks up the panel children, so it must run before onMeasure or setRankings touch them. On each
 * measure pass, onMeasure derives one panel size from the parent's width and height and applyScale
 * resizes every panel, image, text and margin from it. setRankings fills one slot per ranking, up
 * to three, clears any unused slots and gives each filled panel a click handler that reports its
 * slot index to the optional OnContestWinnerListener.
 */
package com.valravan.newcolorus.widget.contest;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.dto.Contest;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.UserRank;

import java.util.ArrayList;

/**
 * 공모전 메달 수상자 위젯
 */
public class ContestWinnerView extends BasicLinearLayout
{
	/**
	 * Receives the index of a tapped winner panel; it is read when the panel is clicked, so it can
	 * be set before or after setRankings.
	 */
	private OnContestWinnerListener winnerListener;
	/**
	 * The three slots are kept as separate fields per rank, and each method repeats its work for
	 * first, second and third.
	 */
	private ContestRankTextView firstRankView, secondRankView, thirdRankView;
	private FrameLayout firstPanel, secondPanel, thirdPanel;
	private LoadImageView firstBgImage, secondBgImage, thirdBgImage;
	private LoadImageView firstWorkImage, secondWorkImage, thirdWorkImage;
	private ResizeTextView firstNameText, secondNameText, thirdNameText;

	/**
	 * Edge length of each square winner panel in pixels, recomputed on every measure and used by
	 * applyScale to size everything else.
	 */
	private int panelSize;

	public ContestWinnerView(Context context)
	{
		this(context, null);
	}

	public ContestWinnerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void initialize(AttributeSet attrs)
	{
		super.initialize(attrs);

		// Children are stacked vertically and centered, matching the vertical arrangement of the
		// three panels.
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER);
	}

	@Override
	public void setupAppearance()
	{
		super.setupAppearance();
	}

	@Override
	public void readAttributes(AttributeSet attrs)
	{
		super.readAttributes(attrs);
	}

	@Override
	public void setupViews()
	{
		super.setupViews();

		// All these lookups must succeed before the first measure, because onMeasure calls
		// applyScale, which uses every one of these fields.
		this.firstRankView = (ContestRankTextView) findViewById(R.id.contest_work_contestranktextview_rank_01);
		this.secondRankView = (ContestRankTextView) findViewById(R.id.contest_work_contestranktextview_rank_02);
		this.thirdRankView = (ContestRankTextView) this.findViewById(R.id.contest_work_contestranktextview_rank_03);

		this.firstPanel = (FrameLayout) this.findViewById(R.id.contest_winner_framelayout_work_panel_01);
		this.secondPanel = (FrameLayout) this.findViewById(R.id.contest_winner_framelayout_work_panel_02);
		this.thirdPanel = (FrameLayout) this.findViewById(R.id.contest_winner_framelayout_work_panel_03);

		this.firstBgImage = (LoadImageView) this.findViewById(R.id.contest_winner_loadimageview_work_bg_01);
		this.secondBgImage = (LoadImageView) this.findViewById(R.id.contest_winner_loadimageview_work_bg_02);
		this.thirdBgImage = (LoadImageView) this.findViewById(R.id.contest_winner_loadimageview_work_bg_03);

		this.firstWorkImage = (LoadImageView) this.findViewById(R.id.contest_winner_loadimageview_work_img_01);
		this.secondWorkImage = (LoadImageView) this.findViewById(R.id.contest_winner_loadimageview_work_img_02);
		this.thirdWorkImage = (LoadImageView) this.findViewById(R.id.contest_winner_loadimageview_work_img_03);

		this.firstNameText = (ResizeTextView) this.findViewById(R.id.contest_work_resizetextview_name_01);
		this.secondNameText = (ResizeTextView) this.findViewById(R.id.contest_work_resizetextview_name_02);
		this.thirdNameText = (ResizeTextView) this.findViewById(R.id.contest_work_resizetextview_name_03);
	}

	@Override
	public void setupData()
	{
		super.setupData();
	}

	@Override
	public void setupListeners()
	{
		super.setupListeners();
	}

	@Override
	public void onLayoutSize(final int newWidth, final int newHeight)
	{
		super.onLayoutSize(newWidth, newHeight);
	}

	@Override
	public void drawForeground(Canvas canvas, int width, int height)
	{
		super.drawForeground(canvas, width, height);
	}

	@Override
	public void releaseResources()
	{
		super.releaseResources();
	}

	@Override
	public int getInflateResourceId()
	{
		return R.layout.view_contest_winner;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Only the sizes are read; the measure mode is ignored, so an unspecified height of 0 is
		// handled by the check below.
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Width minus a scaled margin of 28 is the largest space available for the panels.
		int panelSize = parentWidth - ScreenScaler.getInstance().scaleHeight(28);
		// The panel uses half of the smaller of the reduced width and the height, falling back to
		// the width when the height is 0. With a scale of 1, a width of 1000 and a height of 0
		// give (1000 - 28) / 2 = 486; the same width with a height of 600 gives 300.
		if (parentHeight <= 0 || parentHeight > panelSize)
		{
			this.panelSize = panelSize / 2;
		}
		else
		{
			this.panelSize = parentHeight / 2;
		}

		// The design size of a panel is a scaled 300, so ratio is 1.0 at that size; 486 gives 1.62
		// at a scale of 1.
		float ratio = (float)this.panelSize / ScreenScaler.getInstance().scaleHeight(300);
		// Child sizes are applied before super.onMeasure so that the children are measured with
		// their new sizes in this same pass.
		this.applyScale(ratio);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 공모전 메달 수상자 선택 리스너를 지정합니다.
	 */
	public void setOnContestWinnerListener(OnContestWinnerListener listener)
	{
		this.winnerListener = listener;
	}

	/**
	 * 공모전의 메달 수상자 정보를 지정합니다.
	 */
	public void setRankings(Contest contest)
	{
		if (ObjectUtils.isNull(contest)) return;

		// The ranks list is assumed non-null and ordered by rank, because its position decides
		// which slot an entry fills.
		ArrayList<GalleryItem> rankList = contest.getRanks();
		// Only the first three entries are shown; with two ranks, slots 0 and 1 are filled and the
		// second loop clears slot 2.
		int rankCount = Math.min(rankList.size(), 3);

		for (int i = 0; i < rankCount; i++)
		{
			UserRank rank = rankList.get(i);
			if (i == 0)
			{
				// The slot index, not the rank object, goes to the listener, so the receiver must
				// map it back through contest.getRanks().
				this.firstPanel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (!ObjectUtils.isNull(winnerListener))
						{
							winnerListener.onWinnerSelected(0);
						}
					}
				});

				this.firstWorkImage.loadFile(rank.getThumbPath(), ImageInfo.LoadImageType.URL).useFullSize().apply();
				this.firstNameText.setText(rank.getUserName());
			}
			else if (i == 1)
			{
				this.secondPanel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (!ObjectUtils.isNull(winnerListener))
						{
							winnerListener.onWinnerSelected(1);
						}
					}
				});

				this.secondWorkImage.loadFile(rank.getThumbPath(), ImageInfo.LoadImageType.URL).useFullSize().apply();
				this.secondNameText.setText(rank.getUserName());
			}
			else if (i == 2)
			{
				this.thirdPanel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (!ObjectUtils.isNull(winnerListener))
						{
							winnerListener.onWinnerSelected(2);
						}
					}
				});

				this.thirdWorkImage.loadFile(rank.getThumbPath(), ImageInfo.LoadImageType.URL).useFullSize().apply();
				this.thirdNameText.setText(rank.getUserName());
			}
		}

		// Slots with no ranking lose their click handler, image and name, so values left from an
		// earlier contest with more ranks do not stay on screen.
		for (int i = rankCount; i < 3; i++)
		{
			if (i == 0)
			{
				this.firstPanel.setOnClickListener(null);
				this.firstWorkImage.clearImage();
				this.firstNameText.setText(null);
			}
			else if (i == 1)
			{
				this.secondPanel.setOnClickListener(null);
				this.secondWorkImage.clearImage();
				this.secondNameText.setText(null);
			}
			else if (i == 2)
			{
				this.thirdPanel.setOnClickListener(null);
				this.thirdWorkImage.clearImage();
				this.thirdNameText.setText(null);
			}
		}

		// The rank labels and backgrounds are set for all three slots whatever the number of
		// rankings, so empty slots still show their medal and frame.
		this.firstRankView.setRank(1, false);
		this.secondRankView.setRank(2, false);
		this.thirdRankView.setRank(3, false);

		this.firstBgImage.loadResource(R.drawable.contest_winner_work_bg).useFullSize().apply();
		this.secondBgImage.loadResource(R.drawable.contest_winner_work_bg).useFullSize().apply();
		this.thirdBgImage.loadResource(R.drawable.contest_winner_work_bg).useFullSize().apply();
	}

	/**
	 * 공모전 메달이 비율에 따라 위젯을 조정합니다.
	 */
	private void applyScale(float ratio)
	{
		// Padding scales with the panel; with a scale of 1, a ratio of 1 and a panel of 300, it is
		// 18.
		int panelPadding = (int)(ScreenScaler.getInstance().scaleHeight(18) * ratio);
		// The background fills the panel minus padding on both sides: 300 - 2 * 18 = 264 in the
		// example above.
		int thumbSize = this.panelSize - panelPadding * 2;
		// The work image is inset a further scaled 45 on each side of the background: 264 - 2 * 45
		// = 174 in the example.
		int imageSize = thumbSize - (int)(ScreenScaler.getInstance().scaleHeight(45) * ratio) * 2;

		this.firstNameText.setTextSize(16.0f * ratio);
		this.secondNameText.setTextSize(16.0f * ratio);
		this.thirdNameText.setTextSize(16.0f * ratio);

		this.firstRankView.setTextSize(28.0f * ratio);
		this.secondRankView.setTextSize(28.0f * ratio);
		this.thirdRankView.setTextSize(28.0f * ratio);

		// The rank label outline width and its stroke color scale with the panel.
		this.firstRankView.setCustomRank((int)(ScreenScaler.getInstance().scaleHeight(5) * ratio), AndroidUtils.getColor(R.color.contest_winner_rank_stroke));
		this.secondRankView.setCustomRank((int)(ScreenScaler.getInstance().scaleHeight(5) * ratio), AndroidUtils.getColor(R.color.contest_winner_rank_stroke));
		this.thirdRankView.setCustomRank((int)(ScreenScaler.getInstance().scaleHeight(5) * ratio), AndroidUtils.getColor(R.color.contest_winner_rank_stroke));

		ScreenScaler.getInstance().setViewSize(firstPanel, this.panelSize, this.panelSize);
		ScreenScaler.getInstance().setViewSize(secondPanel, this.panelSize, this.panelSize);
		ScreenScaler.getInstance().setViewSize(thirdPanel, this.panelSize, this.panelSize);

		ScreenScaler.getInstance().setViewSize(firstBgImage, thumbSize, thumbSize);
		ScreenScaler.getInstance().setViewSize(secondBgImage, thumbSize, thumbSize);
		ScreenScaler.getInstance().setViewSize(thirdBgImage, thumbSize, thumbSize);

		ScreenScaler.getInstance().setViewSize(firstWorkImage, imageSize, imageSize);
		ScreenScaler.getInstance().setViewSize(secondWorkImage, imageSize, imageSize);
		ScreenScaler.getInstance().setViewSize(thirdWorkImage, imageSize, imageSize);

		// Rank label height starts from 82 times the ratio and is passed to the scaler's
		// height-scaled setter; the width wraps the text.
		ScreenScaler.getInstance().setViewSizeScaledHeight(firstRankView, LinearLayout.LayoutParams.WRAP_CONTENT, (int)(82 * ratio));
		ScreenScaler.getInstance().setViewSizeScaledHeight(secondRankView, LinearLayout.LayoutParams.WRAP_CONTENT, (int)(82 * ratio));
		ScreenScaler.getInstance().setViewSizeScaledHeight(thirdRankView, LinearLayout.LayoutParams.WRAP_CONTENT, (int)(82 * ratio));

		// The bottom margin is 37 scaled units plus half the difference between a 24-unit line and
		// the name's last laid-out height. With a ratio of 1, a scale of 1 and a 20 px name, that
		// is 37 + (24 - 20) / 2 = 39. Before the first layout getHeight() is 0, so the first pass
		// uses 37 + 12 = 49.
		int firstHeight = ScreenScaler.getInstance().scaleHeight((int)(37 * ratio)) + (ScreenScaler.getInstance().scaleHeight((int)(24 * ratio)) - this.firstNameText.getHeight()) / 2;
		int secondHeight = ScreenScaler.getInstance().scaleHeight((int)(37 * ratio)) + (ScreenScaler.getInstance().scaleHeight((int)(24 * ratio)) - this.secondNameText.getHeight()) / 2;
		int thirdHeight = ScreenScaler.getInstance().scaleHeight((int)(37 * ratio)) + (ScreenScaler.getInstance().scaleHeight((int)(24 * ratio)) - this.thirdNameText.getHeight()) / 2;

		ScreenScaler.getInstance().setViewMarginScaled(firstNameText, 0, 0, 0, firstHeight);
		ScreenScaler.getInstance().setViewMarginScaled(secondNameText, 0, 0, 0, secondHeight);
		ScreenScaler.getInstance().setViewMarginScaled(thirdNameText, 0, 0, 0, thirdHeight);
	}

	/**
	 * Reports taps on winner panels as slot indexes 0, 1 or 2.
	 */
	public interface OnContestWinnerListener
	{
		public void onWinnerSelected(int index);
	}
}
