/*
 * Shows the background-music playlist as rows of title and time text, and highlights the track at
 * MusicInfo's current index. The highlighted row shows a play or pause icon by playback state, a
 * repeat icon by the shuffle flag, and a progress bar. Every other row shows a plain play icon
 * with repeat and progress hidden. Tapping a row seeks BackgroundMusicManager to that index, and
 * tapping the repeat icon reloads the track once its release animation ends. updateProgress lets a
 * caller refresh the progress bar of an on-screen row without rebinding the list.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.basic.BasicListView;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.stroke.StrokeLinearLayout;
import com.valravan.newcolorus.dto.KeyValueItem;
import com.valravan.newcolorus.info.MusicInfo;
import com.valravan.newcolorus.manager.BackgroundMusicManager;
import com.valravan.newcolorus.manager.SoundManager;

import java.util.ArrayList;

public class PlayerListAdapter extends BaseListAdapter<KeyValueItem> {
	
	/**
	 * A single touch effect shared by all rows, used here only for the release animation on the
	 * repeat icon.
	 */
	private ScaleTouchListener clickEffect = new ScaleTouchListener.Builder().build();
	
	public PlayerListAdapter(ArrayList<KeyValueItem> items) {
		
		super(items);
	}
	
	@Override
	public PlayerHolder createItemHolder(int type) {
		
		return new PlayerHolder();
	}
	
	/**
	 * Holds the row's child views, which initHeader looks up once. bindItem and updateProgress
	 * then use them without further lookups.
	 */
	public static class PlayerHolder {
		
		public IconView playPauseIcon;
		public IconView repeatIcon;
		public ProgressBar progressBar;
		public ResizeTextView titleText;
		public ResizeTextView timeText;
	}
	
	@Override
	public Class<?> getItemClass(int type) {
		
		return PlayerHolder.class;
	}
	
	@Override
	public int getItemLayout(int type) {
		
		return R.layout.content_player;
	}
	
	@Override
	public void setupView(Context context, Object v, View view) {
		
		super.setupView(context, v, view);
	}
	
	@Override
    public void initHeader(Context context, Object v, View view) {
		
		PlayerHolder holder = (PlayerHolder) v;
		
		holder.playPauseIcon = (IconView) view.findViewById(R.id.content_player_iconview_play_pause);
		holder.repeatIcon = (IconView) view.findViewById(R.id.content_player_iconview_repeat);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.content_player_progressbar);
		holder.titleText = (ResizeTextView) view.findViewById(R.id.content_player_resizetextview_title);
		holder.timeText = (ResizeTextView) view.findViewById(R.id.content_player_resizetextview_time);
	}
	
	@Override
    public void initItem(Context context, Object v, View view) {
		
		// This uses holder fields assigned in initHeader, so initHeader must run first. Sizes are
		// design units that ScreenScaler scales, for example a row height of 104 units.
		PlayerHolder holder = (PlayerHolder) v;
		
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenScaler.getInstance().scaleHeight(104)));
		ScreenScaler.getInstance().setViewSizeScaledHeight(holder.progressBar, AbsListView.LayoutParams.MATCH_PARENT, 6);
		ScreenScaler.getInstance().setViewMarginScaledWidth(holder.playPauseIcon, 0, 18, 18, 18);
		ScreenScaler.getInstance().setViewMarginScaledWidth(holder.repeatIcon, 18, 0, 0, 0);
		ScreenScaler.getInstance().setViewMarginScaledWidth(holder.timeText, 0, 4, 0, 0);
	}
	
	@Override
    public void initFooter(Context context, Object v, View view) {
		
		PlayerHolder holder = (PlayerHolder) v;
	}
	
	@Override
	public void bindItem(Context context, Object v, View view, final int i) {
		
		PlayerHolder holder = (PlayerHolder) v;
		
		final KeyValueItem item = getItem(i);
		// The key is shown as the track title and the value as the time text, both as given.
		holder.titleText.setText(item.getKey());
		holder.timeText.setText(item.getValue());
		
		StrokeLinearLayout strokeView = (StrokeLinearLayout) view;
		
		int currentIndex = MusicInfo.getInstance().getCurrentIndex();
		
		// The current index is read at bind time, so the highlight moves only when the rows are
		// bound again.
		if (i == currentIndex) {
			
			strokeView.clearStroke();
			
			holder.playPauseIcon.setDrawableResId(MusicInfo.getInstance().isPlaying() ? R.drawable.player_pause_icon : R.drawable.player_play_icon).setScaledSize(60, 60).refresh();
			holder.repeatIcon.setDrawableResId(MusicInfo.getInstance().isShuffle() ? R.drawable.player_repeat_on : R.drawable.player_repeat_off).setScaledSize(33, 28).refresh();
			holder.repeatIcon.setVisibility(View.VISIBLE);
			
			// The bar's maximum comes from MusicInfo's elapsed value and its progress from the
			// current position.
			holder.progressBar.setMax(MusicInfo.getInstance().getElapsed());
			holder.progressBar.setProgress(MusicInfo.getInstance().getPosition());
			holder.progressBar.setVisibility(View.VISIBLE);
			
		} else {
			
			// The current row and the last row get no divider. Every other row gets a stroke of 2
			// scaled units in the divider color.
			if (isLastPosition(i)) {
				
				strokeView.clearStroke();
			}
			
			else {

				strokeView.setStroke(ContextCompat.getColor(context, R.color.player_divider), ScreenScaler.getInstance().scaleHeight(2), 8);
			}
			
			holder.playPauseIcon.setDrawableResId(R.drawable.player_play_icon).setScaledSize(60, 60).refresh();
			holder.repeatIcon.setDrawableResId(R.drawable.player_repeat_off).setScaledSize(33, 28).refresh();
			holder.repeatIcon.setVisibility(View.GONE);
			
			// Non-current rows reset the bar to 0 of 0 and hide it, so a recycled row that was
			// once current shows no stale progress.
			holder.progressBar.setMax(0);
			holder.progressBar.setProgress(0);
			holder.progressBar.setVisibility(View.GONE);
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				SoundManager.getInstance().playButtonTap();
				
				// The row's list position is passed to the music manager as the index to seek to.
				BackgroundMusicManager.getInstance().seekTo(i);
			}
		});
		
		holder.repeatIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				SoundManager.getInstance().playButtonTap();
				
				if (!ObjectUtils.isNull(clickEffect)) {
					
					// reloadTrack runs only in the animation's onEnd, so the icon finishes its
					// release effect before the reload.
					clickEffect.animateRelease(view, new ScaleTouchListener.AnimationListener() {
						
						@Override
						public void onEnd(View view) {
							
							BackgroundMusicManager.getInstance().reloadTrack();
						}
					});
				}
			}
		});
	}
	
	// Only rows that are currently visible in the list get their progress bar updated.
	public void updateProgress(BasicListView listView, int progress, int max, int position) {
		
		// This converts the adapter position to a child index. With position 7 and positions 5 to
		// 9 visible, the child index is 2 and the visible count is 5, so child 2 is updated.
		// Position 3 gives -2 and is skipped.
		int firstWorkIntem = position - listView.getFirstVisiblePosition();
		int numberProductsWork = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
		
		if (firstWorkIntem >= 0 && firstWorkIntem < numberProductsWork) {

			View childView = listView.getChildAt(firstWorkIntem);
			
			// The holder is read from the view's R.id.list_holder tag instead of looking up the
			// child views again.
			PlayerHolder ui = (PlayerHolder) childView.getTag(R.id.list_holder);
			
			// Only the current track's row takes the passed progress and max. If the row at this
			// position is not current, its bar is reset to zero and hidden.
			if (position == MusicInfo.getInstance().getCurrentIndex()) {
				
				ui.progressBar.setMax(max);
				ui.progressBar.setProgress(progress);
				ui.progressBar.setVisibility(View.VISIBLE);
				
			} else {
				
				ui.progressBar.setMax(0);
				ui.progressBar.setProgress(0);
				ui.progressBar.setVisibility(View.GONE);
			}
		}
	}
}
