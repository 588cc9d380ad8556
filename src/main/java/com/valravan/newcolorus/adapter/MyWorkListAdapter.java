/*
 * Binds a user's gallery works into list rows, and switches each row between a contest layout and
 * a regular layout. Contest entries, where getContest() is 1, show a vote count, a vote icon and a
 * rank badge. Other works show file points, a grade icon, an optional best tag and a blocked
 * state. When enabled at construction, they also show a re-publish button that opens a purchase
 * dialog. Row taps go to the inherited item listener, and a confirmed re-publish purchase is
 * reported through RePublishListener.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.info.ItemInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.WorkInfo;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.purchase.PurchaseDialog;

import java.util.ArrayList;

public class MyWorkListAdapter extends MyWorkAdapter<GalleryItem> {
	
	/**
	 * Called only after the re-publish purchase dialog confirms. It may stay null, in which case a
	 * confirmation only logs the analytics event.
	 */
	private RePublishListener rePublishListener;
	
	/**
	 * Fixed at construction. When false, no row shows the re-publish button, and blocked works
	 * never show it either way.
	 */
	private boolean showRePublish;
	
	public MyWorkListAdapter(ArrayList<GalleryItem> items, boolean showRePublish) {
		
		super(items);
		
		this.showRePublish = showRePublish;
	}
	
	@Override
	public void bindItem(Context context, Object v, View view, final int i) {
		
		// The click looks up getItem(i) at tap time instead of capturing the item. If no listener
		// is set, a tap only plays the tap sound.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				SoundManager.getInstance().playButtonTap();
				
				if (!ObjectUtils.isNull(listener)) {
					
					listener.onItemClick(getItem(i), i);
				}
			}
		});
		
		// Both branches below set the text, icon, visibility and click handler of every holder
		// view they use, so a recycled row keeps nothing from the item it showed before.
		MyWorkHolder holder = (MyWorkHolder) v;
		
		holder.likePanel.setVisibility(View.VISIBLE);
		
		GalleryItem item = getItem(i);
		
		holder.canvas.loadImage(item.getThumbPath(), ImageInfo.LoadImageType.URL);
		
		if (item.getContest() == 1) {
			
			// If formatting the count throws, the error is printed and the text falls back to 0,
			// so the rest of the bind still runs.
			try {
				
				holder.likeText.setText(TextUtil.formatWithCommas(item.getVoteCount()));

			} catch(Throwable th) {
				
				th.printStackTrace();
				
				holder.likeText.setText(String.valueOf(0));
			}
			
			holder.grade.setDrawableResId(R.drawable.work_vote_icon).setScaledSize(22, 20).refresh();
			
			// A rank of 0 or below counts as unranked and hides the badge. For example, rank 3
			// shows the badge and rank 0 hides it.
			if (item.getRank() > 0) {
				
				holder.rankText.setRank(item.getRank(), false);
				holder.rankText.setVisibility(View.VISIBLE);
				
			} else {
				
				holder.rankText.setVisibility(View.GONE);
			}
			
			holder.best.setVisibility(View.GONE);
			holder.best.clearImage();
			
			holder.rePublish.setOnClickListener(null);
			holder.rePublish.setVisibility(View.GONE);
			
			holder.likePanel.setBackgroundColor(AndroidUtils.getColor(R.color.my_work_like_bg));
			
		} else {
			
			try {
				
				holder.likeText.setText(TextUtil.formatWithCommas(item.getFilePoint()));
				
			} catch(Throwable th) {
				
				th.printStackTrace();
				
				holder.likeText.setText(String.valueOf(0));
			}
			
			holder.grade.setDrawableResId(WorkInfo.getGradeIcon(item.getGrade())).setScaledSize(22, 22).refresh();

			holder.rankText.setVisibility(View.GONE);
			
			if (item.isBest()) {
				
				holder.best.setVisibility(View.VISIBLE);
				holder.best.setDrawableResId(R.drawable.my_work_best_tag).setScaledSize(95, 40).refresh();
			
			} else {
				
				holder.best.setVisibility(View.GONE);
				holder.best.clearImage();
			}
			
			// This runs after the points and grade icon are set, so a blocked work overwrites both
			// with the BLOCKED text and the block icon.
			if (item.isBlocked()) {
				
				holder.likePanel.setBackgroundColor(AndroidUtils.getColor(R.color.my_work_like_bg_block));
				holder.likeText.setText("BLOCKED");
				holder.grade.setDrawableResId(R.drawable.mywork_content_block_icon).setScaledSize(22, 21).refresh();
				
			} else {
				
				holder.likePanel.setBackgroundColor(AndroidUtils.getColor(R.color.my_work_like_bg));
			}
			
			if (showRePublish && !item.isBlocked()) {
				
				holder.rePublish.loadResource(R.drawable.re_publish_icon).sizeRes(54, 46).apply();
				
				holder.rePublish.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						// The activity is looked up at tap time, not bind time, so the dialog
						// attaches to whichever activity is current. Nothing happens if that
						// activity is gone or finishing.
						BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
						
						if (ObjectUtils.isNull(activity) || activity.isFinishing()) {
							
							return;
						}
						
						FragmentManager fragmentManager = activity.getSupportFragmentManager();
						
						if (ObjectUtils.isNull(fragmentManager)) {
							
							return;
						}
						
						// The tag lookup stops repeated taps from adding a second dialog while one
						// with the same tag is already added.
						if (ObjectUtils.isNull(fragmentManager.findFragmentByTag("re_publish_purchase"))) {
							
							GA.trackEvent(GA.GACategory.RE_PUBLISH, GA.GAAction.SHOW);
							
							PurchaseDialog<GalleryItem> purchaseDialog = new PurchaseDialog<>();
							purchaseDialog.setItem(ItemInfo.ItemType.RE_PUBLISH, getItem(i), false);
							purchaseDialog.setListener(new PurchaseDialog.Listener<GalleryItem>() {
								
								// Of the four callbacks, only onConfirm acts; retry, money-type
								// selection and cancel are left empty.
								@Override
								public void onRetry() {
								}
								
								@Override
								public void onConfirm(GalleryItem galleryItem) {

									GA.trackEvent(GA.GACategory.RE_PUBLISH, GA.GAAction.RE_PUBLISHED);
									
									if (!ObjectUtils.isNull(rePublishListener)) {

										rePublishListener.onRePublish();
									}
								}
								
								@Override
								public void onMoneyTypeSelected(MoneyInfo.MoneyType moneyType) {
								}
								
								@Override
								public void onCancel() {
								}
							});
							
							purchaseDialog.show(fragmentManager, "re_publish_purchase");
						}
					}
				});
				
				holder.rePublish.setVisibility(View.VISIBLE);
				
			} else {
				
				holder.rePublish.setOnClickListener(null);
				holder.rePublish.setVisibility(View.GONE);
			}
		}
	}

	public interface RePublishListener {

		public void onRePublish();
	}

	/**
	 * The listener is read when a purchase is confirmed, so setting it after rows are bound still
	 * takes effect.
	 */
	public void setRePublishListener(RePublishListener listener) {

		this.rePublishListener = listener;
	}
}
