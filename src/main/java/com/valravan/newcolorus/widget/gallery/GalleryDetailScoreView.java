/*
 * Lists four scores from a GalleryItem (color, basic, filter and favorite points) as rows of a
 * list view, and reports a tapped row to an optional listener. The adapter is created on the first
 * setScoreData call together with its click handler and reused on later calls with the new items.
 * A row's ScoreType is looked up as ScoreType.values()[position], so the row order and the enum's
 * declaration order must match.
 */
package com.valravan.newcolorus.widget.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.GalleryDetailScoreAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.basic.BasicListView;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.ScoreEntry;
import com.valravan.newcolorus.info.ScoreInfo;

import java.util.ArrayList;

public class GalleryDetailScoreView extends BasicLinearLayout {

	private BasicListView scoreListView;
	private GalleryDetailScoreAdapter adapter;
	private ScoreSelectListener scoreListener;

	//////////////////////////////////////////////////////////////////////////////
	/// Constructor
	//////////////////////////////////////////////////////////////////////////////

	public GalleryDetailScoreView(Context context) {
		this(context, null);
	}

	public GalleryDetailScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//////////////////////////////////////////////////////////////////////////////
	/// UI Lifecycle Methods
	//////////////////////////////////////////////////////////////////////////////

	@Override
	public void initialize(AttributeSet attrs) {
		super.initialize(attrs);

	}

	@Override
	public void setupAppearance() {
		super.setupAppearance();
	}

	@Override
	public void readAttributes(AttributeSet attrs) {
		super.readAttributes(attrs);
	}

	@Override
	public void setupViews() {
		super.setupViews();

		// Must run before setScoreData, which hands the adapter to this list view.
		scoreListView = (BasicListView)findViewById(R.id.gallery_detail_score_basiclistview);
	}

	@Override
	public void setupData() {
		super.setupData();
	}

	@Override
	public void setupListeners() {
		super.setupListeners();
	}

	@Override
	public void onLayoutSize(int width, int height) {
		super.onLayoutSize(width, height);
	}

	@Override
	public void drawForeground(Canvas canvas, int width, int height) {
		super.drawForeground(canvas, width, height);
	}

	@Override
	public void releaseResources() {
		super.releaseResources();
	}

	@Override
	public int getInflateResourceId() {
		return R.layout.view_gallery_detail_score;
	}

	//////////////////////////////////////////////////////////////////////////////
	/// Public Methods
	//////////////////////////////////////////////////////////////////////////////

	public void setOnGalleryDetailScoreListener(ScoreSelectListener listener) {
		scoreListener = listener;
	}

	/**
	 * Builds a new list on each call, labeled from string resources. Its order decides which
	 * ScoreType each tapped row reports.
	 */
	public void setScoreData(GalleryItem item) {
		ArrayList<ScoreEntry> entries = new ArrayList<>();
		entries.add(new ScoreEntry(ScoreInfo.ScoreType.COLOR, getContext().getString(R.string.score_color_point), item.getColorPoint()));
		entries.add(new ScoreEntry(ScoreInfo.ScoreType.BASIC, getContext().getString(R.string.score_basic_point), item.getBasicPoint()));
		entries.add(new ScoreEntry(ScoreInfo.ScoreType.FILTER, getContext().getString(R.string.score_filter_point), item.getFilterPoint()));
		entries.add(new ScoreEntry(ScoreInfo.ScoreType.FAVORITE, getContext().getString(R.string.score_favorite_point), item.getLikePoint()));
		setScoreAdapter(entries);
	}

	//////////////////////////////////////////////////////////////////////////////
	/// Private Methods
	//////////////////////////////////////////////////////////////////////////////

	private void setScoreAdapter(ArrayList<ScoreEntry> entries) {
		// The first call creates the adapter, attaches the click handler and binds the adapter to
		// the list. Later calls only replace the items, so the handler and binding stay in place.
		if (ObjectUtils.isNull(adapter)) {
			adapter = new GalleryDetailScoreAdapter(entries);

			adapter.setListener(new ItemClickListener<ScoreEntry>() {
				@Override
				public void onItemClick(View view, int position) {
					view.getLocationOnScreen(new int[2]);

					// With no listener set, a tap is ignored.
					if (!ObjectUtils.isNull(scoreListener)) {
						// Passes the enum constant at the row position, the entry the adapter
						// holds at that position, and a Rect built from the row view's left, top,
						// width and height.
						scoreListener.onScoreSelected(
							ScoreInfo.ScoreType.values()[position],
							(ScoreEntry)adapter.getItem(position),
							new Rect(view.getLeft(), view.getTop(), view.getWidth(), view.getHeight())
						);
					}
				}
			});

			scoreListView.setAdapter(adapter);
		}
		else {
			adapter.setItems(entries);
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	/// Inner Classes
	//////////////////////////////////////////////////////////////////////////////

	public interface ScoreSelectListener {

		/**
		 * globalRect receives the Rect built by the row click handler in setScoreAdapter.
		 */
		void onScoreSelected(ScoreInfo.ScoreType scoreType, ScoreEntry score, Rect globalRect);
	}
}
