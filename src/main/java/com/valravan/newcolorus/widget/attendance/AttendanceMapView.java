/*
 * Lays out the attendance board: three horizontal white lines, two vertical joining lines and nine
 * reward cells placed by FrameLayout gravity, so the path runs left to right, then right to left,
 * then left to right again. Reward data is read from GameDatabase in initStyle. buildBoard creates
 * the views once the view has a width. getTodayReward marks the next unclaimed day and animates
 * its cell. rewards and rewardViews share indexes because buildBoard adds the views in reward
 * order.
 */
package com.valravan.newcolorus.widget.attendance;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.AttendanceReward;

import java.util.ArrayList;

/**
 * Square board of nine reward cells joined by white lines. It is built in buildBoard only
 * after a layout pass, because the cell sizes come from getWidth().
 */
public class AttendanceMapView extends BaseFrameLayout {
	private ArrayList<AttendanceReward> rewards;
	private ArrayList<AttendanceRewardView> rewardViews;

	private int cellSize;
	private int iconSize;

	public AttendanceMapView(Context context) {
		this(context, null);
	}

	public AttendanceMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initAttributes(AttributeSet attrs) {
		super.initAttributes(attrs);
	}

	@Override
	public void initStyle() {
		super.initStyle();
		try {
			// If loading fails, rewards stays null. buildBoard then adds no reward views,
			// since its catch swallows the failure, and getTodayReward returns early.
			rewards = GameDatabase.getInstance().getAttendances();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// cellSize is the gap between neighbouring cells and iconSize is the thickness of each
		// connecting line.
		cellSize = ScreenScaler.getInstance().scaleHeight(20);
		iconSize = ScreenScaler.getInstance().scaleHeight(46);
	}

	@Override
	public void readAttributes(AttributeSet attrs) {
		super.readAttributes(attrs);
	}

	@Override
	public void initListeners() {
		super.initListeners();
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initViews() {
		super.initViews();
	}

	@Override
	public void updateSize(int width, int height) {
		super.updateSize(width, height);
	}

	@Override
	public void drawContent(Canvas canvas, int width, int height) {
		super.drawContent(canvas, width, height);
	}

	@Override
	public void onValueChanged(int value) {
		super.onValueChanged(value);
	}

	@Override
	public void releaseResources() {
		super.releaseResources();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces a square. When the height allows, the side is the width minus a scaled 68;
		// otherwise the height spec is used for both sides. For example, width 1000 with defMargin
		// 68 and height 1200 gives 932 by 932, while height 800 gives 800 by 800.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int defMargin = ScreenScaler.getInstance().scaleHeight(68);
		int size = width - defMargin;

		if (height > size)
			super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
		else
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}

	public void buildBoard() {
		int margin = (getWidth() - cellSize * 2) / 3;
		int rowLineWidth = getWidth() - margin;
		int columnLineWidth = (getWidth() - margin) / 2;
		// Row i's line starts at top (cellSize + margin) * i, offset by (margin - iconSize) / 2 so
		// a line iconSize thick is centred in that row's cells.
		for (int i = 0; i < 3; i++)
			addLine(0, rowLineWidth, 0, (cellSize + margin) * i + (margin - iconSize) / 2);


		// With i = 0 a vertical line sits in column 2, running from the centre of row 0 to the
		// centre of row 1; with i = 1 it sits in column 0, running from row 1 to row 2. Each
		// length, (2 * margin + 2 * cellSize) / 2, spans exactly one row step.
		int[] columnRows = new int[] {2, 0};
		for (int i = 0; i < columnRows.length; i++) {
			int columnRow = columnRows[i];
			addLine(1, columnLineWidth, (cellSize + margin) * columnRow + (margin - iconSize) / 2,
				(cellSize + margin) * i + margin / 2);
		}

		try {
			rewardViews = new ArrayList<>();
			// Gravity bits place the cells: 0, 1 and 5 along the top (left, centre, right), then
			// 21, 17 and 16 across the middle from right to left, then 80, 81 and 85 along the
			// bottom from left to right. If there are fewer than nine rewards, building stops at
			// the first missing index and the cells already added stay.
			addRewardView(rewards.get(0), margin, 0);
			addRewardView(rewards.get(1), margin, 1);
			addRewardView(rewards.get(2), margin, 5);
			addRewardView(rewards.get(3), margin, 21);
			addRewardView(rewards.get(4), margin, 17);
			addRewardView(rewards.get(5), margin, 16);
			addRewardView(rewards.get(6), margin, 80);
			addRewardView(rewards.get(7), margin, 81);
			addRewardView(rewards.get(8), margin, 85);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void getTodayReward() {
		// Each call changes only the first reward not yet arrived; if every reward has arrived,
		// nothing happens.
		if (ObjectUtils.isNull(rewards))
			return;
		for (int i = 0; i < rewards.size(); i++) {
			AttendanceReward reward = rewards.get(i);
			if (reward.isArrived())
				continue;
			reward.setArrived(true);
			// The view at the same index is animated, which relies on buildBoard adding the views
			// in reward order.
			if (ObjectUtils.isNull(rewardViews.get(i)) == false)
				rewardViews.get(i).playClaimAnimation();
			return;
		}
	}

	/**
	 * The reward is bound before the view is added, so it is already set when AttendanceRewardView
	 * first measures and resizes by money type.
	 */
	private void addRewardView(AttendanceReward rewardData, int margin, int gravity) {
		AttendanceRewardView rewardView = new AttendanceRewardView(getContext());
		rewardView.bindReward(rewardData);
		addView(rewardView, new FrameLayout.LayoutParams(margin, margin, gravity));
		rewardViews.add(rewardView);
	}

	/**
	 * 직선을 추가한다.
	 *
	 * @param direction 방향
	 * @param width 선길이
	 * @param leftMargin 왼쪽여백
	 * @param topMargin 위쪽여백
	 */
	private void addLine(int direction, int width, int leftMargin, int topMargin) {
		View view = new View(getContext());
		view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
		// Direction 0 gives a horizontal line, width long and iconSize thick, centred horizontally
		// by gravity 1; any other value gives a vertical line iconSize wide and width tall.
		if (direction == 0) {
			addView(view, new FrameLayout.LayoutParams(width, iconSize, 1));
			ScreenScaler.getInstance().setViewMarginScaled(view, leftMargin, topMargin, 0, 0);
		} else {
			addView(view, new FrameLayout.LayoutParams(iconSize, width));
			ScreenScaler.getInstance().setViewMarginScaled(view, leftMargin, topMargin, 0, 0);
		}

	}
}
