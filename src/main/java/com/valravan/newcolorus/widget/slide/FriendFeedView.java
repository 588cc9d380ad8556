/*
 * Section that lists friends' gallery items in a grid, with an empty-state view and a help icon.
 * setItems installs the list, creating the adapter on first use and switching between the grid and
 * the empty view. updateItemState and applyItemUpdate patch one item by file sequence and
 * re-render its cell. Tapping an item opens a detail dialog over the whole list, and that dialog's
 * canvas request sends MainActivity to the paint page, so this view must live inside MainActivity
 * for those context casts to hold.
 */
package com.valravan.newcolorus.widget.slide;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.FriendFeedAdapter;
import com.valravan.newcolorus.activity.MainActivity;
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

public class FriendFeedView extends BasicLinearLayout implements View.OnClickListener {

	private ScaleTouchListener popupHelper;

	private ExpandHeightGridView gridView;

	private EmptyView emptyView;

	private FriendFeedAdapter adapter;

	private IconView helpIcon;

	/**
	 * This is the same list object last passed to setItems, not a copy, and it is what the patch
	 * methods and the detail dialog work on.
	 */
	private ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();

	public FriendFeedView(Context context) {
		this(context, null);
	}

	public FriendFeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(AttributeSet attrs) {
		super.initialize(attrs);

		setOrientation(VERTICAL);

		// emptyView is looked up in setupViews, so that method must already have run when this
		// line executes.
		emptyView.setContent(R.drawable.friend_invite_empty_img, getContext().getString(R.string.slide_friend_feed_empty_message));
	}

	@Override
	public void setupAppearance() {
		super.setupAppearance();

		// onClick checks this helper; without it, a tap only plays the sound.
		popupHelper = new ScaleTouchListener.Builder().build();
	}

	@Override
	public void readAttributes(AttributeSet attrs) {
		super.readAttributes(attrs);
	}

	@Override
	public void setupViews() {
		super.setupViews();

		gridView = (ExpandHeightGridView) findViewById(R.id.friend_feed_expandheightgridview);
		emptyView = (EmptyView) findViewById(R.id.friend_feed_emptyview);
		helpIcon = (IconView) findViewById(R.id.friend_feed_iconview_help);
	}

	@Override
	public void setupData() {
		super.setupData();

		ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.friend_feed_strokelinearlayout_title_panel), ViewGroup.LayoutParams.MATCH_PARENT, 80);
		ScreenScaler.getInstance().setViewMarginScaledWidth(gridView, 34, 0, 34, 42);
		ScreenScaler.getInstance().setViewMarginScaledWidth(emptyView, 0, 0, 0, 42);
		ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.friend_feed_resizetextview_title), 30, 0, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.friend_feed_strokelinearlayout_title_panel), 0, 0, 0, 34);

		ScreenScaler.getInstance().setViewPaddingScaled(helpIcon, 30, 0, 30, 0);

		// Grid spacing scales by height, while the grid's side margins above scale by width.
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
		return R.layout.view_friend_feed;
	}

	@Override
	public void onClick(View v) {
		SoundManager.getInstance().playButtonTap();

		// The help action runs in onEnd, after the press animation finishes, not on the tap
		// itself.
		if (!ObjectUtils.isNull(popupHelper)) {
			popupHelper.animateClick(v, new ScaleTouchListener.AnimationListener() {
				@Override
				public void onEnd(View v) {
					if (v.getId() == R.id.friend_feed_iconview_help) {
						BasicActivity basicActivity = GlobalApplication.getCurrentBasicActivity();
						// Returns when there is no current activity or it is finishing, since a
						// dialog cannot be shown there.
						if (ObjectUtils.isNull(basicActivity) || basicActivity.isFinishing()) {
							return;
						}
						FragmentManager fm = basicActivity.getSupportFragmentManager();
						// Checking for the "help" tag stops repeated taps from stacking a second
						// help dialog while one is showing.
						if (!ObjectUtils.isNull(fm) && ObjectUtils.isNull(fm.findFragmentByTag("help"))) {
							HelpDialog helpDialog = HelpDialog.newInstance(AndroidUtils.getString2(R.string.sns_newsfeed), AndroidUtils.getString2(R.string.sns_newsfeed_info));
							helpDialog.show(fm, "help");
						}
					}
				}
			});
		}
	}

	public void setItems(ArrayList<GalleryItem> data) {
		this.items = data;
		// The first call builds the adapter and its item click handler; later calls only swap the
		// data.
		if (ObjectUtils.isNull(adapter)) {
			adapter = new FriendFeedAdapter(data);
			adapter.setListener(new ItemClickListener<GalleryItem>() {
				@Override
				public void onItemClick(GalleryItem item, int position) {
					openDetail(item);
				}
			});
			gridView.setAdapter(adapter);
		} else {
			adapter.setItems(data);
		}

		// Null or empty data hides the grid and shows the empty view; any other data does the
		// reverse.
		if (ObjectUtils.isNull(data) || data.size() <= 0) {
			gridView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing until setItems has created the adapter, and changes only the first item whose
	 * fileSeq matches.
	 */
	public void updateItemState(int fileSeq, int likeCount, boolean isLiked) {
		if (ObjectUtils.isNull(adapter)) {
			return;
		}
		for (int i=0; i<items.size(); i++) {
			GalleryItem item = items.get(i);
			if (item.getFileSeq() == fileSeq) {
				item.setLiked(isLiked);
				item.setLikeCount(likeCount);
				// The base is the count with the user's own like removed when liked: likeCount 5
				// with isLiked gives 4, and unliked gives 5.
				item.setLikeCountBase(isLiked ? likeCount - 1 : likeCount);
				// redraw only the changed cell
				adapter.getView(i, gridView.getChildAt(i), gridView);
				break;
			}
		}
	}

	/**
	 * Uses the same lookup as updateItemState, keyed by the rank entry's fileSeq, but copies only
	 * the reply count before re-rendering that cell.
	 */
	public void applyItemUpdate(UserRank ur) {
		if (ObjectUtils.isNull(adapter)) {
			return;
		}
		for (int i=0; i<items.size(); i++) {
			GalleryItem item = items.get(i);
			if (item.getFileSeq() == ur.getFileSeq()) {
				item.copyReplyCountFrom(ur);
				adapter.getView(i, gridView.getChildAt(i), gridView);
				break;
			}
		}
	}

	private void openDetail(GalleryItem galleryItem) {
		GalleryDetailDialog galleryDetailDialog = new GalleryDetailDialog();
		galleryDetailDialog.setDetailType(GalleryInfo.GalleryDetailType.ACTION);
		// The dialog receives the full current list along with the tapped item, in ACTION mode.
		galleryDetailDialog.setItems(items);
		galleryDetailDialog.setSelectedItem(galleryItem);
		galleryDetailDialog.requestItems(new ItemListener() {
			@Override
			public void requestItems(Canvas2 canvas) {
				// Ignores the request when the view has no context or the main fragment manager is
				// missing. Otherwise it opens the paint page with arguments of null followed by
				// the canvas.
				if (ObjectUtils.isNull(getContext())) {
					return;
				}

				MainFragmentManager mainFragmentManager = ((MainActivity) getContext()).getMainFragmentManager();

				if (ObjectUtils.isNull(mainFragmentManager)) {
					return;
				}
				((MainActivity) getContext()).changePage(mainFragmentManager.navigateTo(MainFragmentManager.MainPage.PAINT).setArgs(new Object[]{null, canvas}));
			}

			@Override
			public void onRefresh() {

			}

			@Override
			public void onItemAdded(GalleryItem data) {

			}

			@Override
			public void onItemChanged(GalleryItem data) {

			}
		});

		FragmentManager fm = ((MainActivity) getContext()).getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The dialog is added under its own tag with commitAllowingStateLoss, so the add still
		// goes through if the activity's state was already saved.
		transaction.add(galleryDetailDialog, "friend_feed_detail");
		transaction.commitAllowingStateLoss();
	}
}
