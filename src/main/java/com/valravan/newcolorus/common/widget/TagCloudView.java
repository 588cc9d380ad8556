/*
 * Places text tags at random, non-overlapping spots inside a square area and reveals them one at a
 * time with a fade-in. setTags builds the tag list. Once the view has a width, updateSize runs the
 * layout a single time, shrinking text that does not fit and retrying random spots on collision.
 * drawContent draws the first visibleCount tags and fades in the newest one with the 0–255
 * animator. Each time a fade ends it adds one more tag, until all are shown.
 */
package com.valravan.newcolorus.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.nineoldandroids.animation.ValueAnimator;
import com.valravan.newcolorus.common.basic.BaseView;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

import java.util.ArrayList;

public class TagCloudView extends BaseView
{
	/**
	 * Holds one tag's text, its current and base font size, and its bounds in view pixels. The
	 * bounds-only constructor describes the layout area itself.
	 */
	public class Tag
	{
		private String text;
		private int size;
		private boolean bold;
		/**
		 * Size as given to setTags. The layout shrinks size, and reset restores it from this
		 * value.
		 */
		private int baseSize;

		private int left;
		private int top;
		private int right;
		private int bottom;

		/**
		 * Set once the tag's bounds keep clear of every other placed tag by the padding.
		 */
		private boolean placed;

		public Tag(String text, int size, boolean bold)
		{
			this.text = text;
			this.size = size;
			this.baseSize = size;
			this.bold = bold;
		}

		public Tag(int left, int top, int right, int bottom)
		{
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}

		public String getText()
		{
			return this.text;
		}

		public int getSize()
		{
			return this.size;
		}

		public void setSize(int size)
		{
			this.size = size;
		}

		public void setBounds(int left, int top, int right, int bottom)
		{
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}

		public int getLeft()
		{
			return this.left;
		}

		public void setLeft(int left)
		{
			this.left = left;
		}

		public int getTop()
		{
			return this.top;
		}

		public void setTop(int top)
		{
			this.top = top;
		}

		public int getRight()
		{
			return this.right;
		}

		public void setRight(int right)
		{
			this.right = right;
		}

		public int getBottom()
		{
			return this.bottom;
		}

		public void setBottom(int bottom)
		{
			this.bottom = bottom;
		}

		public boolean isBold()
		{
			return this.bold;
		}

		public boolean isPlaced()
		{
			return this.placed;
		}

		public void setPlaced(boolean placed)
		{
			this.placed = placed;
		}

		public void reset()
		{
			this.size = this.baseSize;
			this.left = 0;
			this.top = 0;
			this.right = 0;
			this.bottom = 0;
			this.placed = false;
		}
	}

	private ArrayList<Tag> tags;

	private boolean laidOut;
	private int tagPadding;
	private int largeTextSize;
	private int mediumTextSize;
	private int smallTextSize;
	private int textColor;
	private ValueAnimator animator;
	/**
	 * How many tags are drawn, counted from the start of the list. Starts at 1 and grows after
	 * each fade.
	 */
	private int visibleCount;

	/**
	 * Recursion counters that cap relayouts at 10 and random repositionings at 100. Each is set
	 * back to 0 when its method finishes.
	 */
	private int retryCount;
	private int collisionCount;

	public TagCloudView(Context context)
	{
		this(context, null);
	}

	public TagCloudView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void initAttributes(AttributeSet attrs)
	{
		super.initAttributes(attrs);
	}

	@Override
	public void readAttributes(AttributeSet attrs)
	{
		super.readAttributes(attrs);
	}

	@Override
	public void initListeners()
	{
		super.initListeners();

		visibleCount = 1;
		largeTextSize = ScreenScaler.getInstance().scaleHeight(70);
		smallTextSize = ScreenScaler.getInstance().scaleHeight(25);
		mediumTextSize = ScreenScaler.getInstance().scaleHeight(30);
		tagPadding = ScreenScaler.getInstance().scaleHeight(20);

		// The animated value is used directly as the alpha of the newest tag, over 500 ms.
		animator = ValueAnimator.ofInt(0, 255);
		animator.setDuration(500);

		textColor = 0xFF000000;
	}

	@Override
	public void updateSize(int width, int height)
	{
		super.updateSize(width, height);

		if(ObjectUtils.isNull(tags) || ObjectUtils.isNull(animator)) return;

		// Layout runs once per setTags; later size changes keep the existing positions.
		if(laidOut) return;

		// Tags are laid out inside the square inscribed in the circle of the view's width
		double radius = (float) (int) ((float) width / 2.0f);
		// The corners lie at 225° and 45° on the circle. For a 400 px wide view, radius 200 gives
		// the square (58, 58)–(341, 341). Only the width is used, so the area's vertical position
		// depends on the width, not the height.
		Tag first = new Tag((int) (radius * Math.cos(Math.PI * 5 / 4) + radius), (int) (radius * Math.sin(Math.PI * 5 / 4) + radius), (int)
				(radius * Math.cos(Math.PI / 4) + radius), (int) (radius + radius * Math.sin(Math.PI / 4)));
		placeTag(first);

		animator.start();
	}

	@Override
	public void drawContent(Canvas canvas, int width, int height)
	{
		super.drawContent(canvas, width, height);

		if(ObjectUtils.isNull(tags) || ObjectUtils.isNull(animator) || tags.isEmpty()) return;

		Tag tag;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(textColor);
		paint.setStyle(Paint.Style.FILL);

		if(animator.isRunning())
		{
			// While the fade runs, every shown tag except the last is fully opaque. invalidate
			// keeps frames coming until the animation ends.
			int offset = (Integer) animator.getAnimatedValue();

			for(int i = 0; i < visibleCount; i++)
			{
				tag = tags.get(i);

				paint.setTextSize(tag.getSize());

				// The most recently shown tag fades in
				if(i == visibleCount - 1) paint.setAlpha(offset); else paint.setAlpha(255);

				paint.setTypeface(Typeface.create(Typeface.DEFAULT, tag.isBold() ? Typeface.BOLD : Typeface.NORMAL));
				canvas.drawText(tag.getText(), tag.getLeft(), tag.getBottom(), paint);
			}

			System.gc();

			invalidate();
		}
		else
		{
			for(int i = 0; i < visibleCount; i++)
			{
				tag = tags.get(i);

				paint.setTextSize(tag.getSize());
				paint.setAlpha(255);
				paint.setTypeface(Typeface.create(Typeface.DEFAULT, tag.isBold() ? Typeface.BOLD : Typeface.NORMAL));
				canvas.drawText(tag.getText(), tag.getLeft(), tag.getBottom(), paint);
			}

			// After a fade ends, the next tag is revealed and a new fade starts. After the last
			// tag, the animator is cancelled and redrawing stops.
			if(visibleCount < tags.size())
			{
				visibleCount++;

				animator.start();
				System.gc();

				invalidate();
			}
			else
			{
				animator.cancel();
				System.gc();
			}
		}
	}

	@Override
	public void releaseResources()
	{
		super.releaseResources();

		// While animator is null, updateSize and drawContent return early, so the view draws no
		// tags even if setTags is called again.
		if(!ObjectUtils.isNull(animator))
		{
			animator.cancel();
			animator = null;
		}

		if(!ObjectUtils.isNull(tags))
		{
			tags.clear();
			tags = null;
		}

		laidOut = false;
	}

	/**
	 * sizes and bolds are read at the same index as tags, so they must be at least as long; null
	 * texts are skipped. Layout runs now if the view already has a width, otherwise on the next
	 * updateSize.
	 */
	public void setTags(String[] tags, int[] sizes, boolean[] bolds)
	{
		if(ObjectUtils.isNull(this.tags)) this.tags = new ArrayList<>();
		this.tags.clear();

		for(int i = 0; i < tags.length; i++)
		{
			if(ObjectUtils.isNull(tags[i])) continue;

			Tag tag = new Tag(tags[i], sizes[i], bolds[i]);
			this.tags.add(tag);
		}

		laidOut = false;
		visibleCount = 1;
		if(getWidth() > 0) updateSize(getWidth(), getHeight());

		invalidate();
	}

	private void resetTags()
	{
		if(ObjectUtils.isNull(tags)) return;

		for(Tag tag : tags)
		{
			tag.reset();
		}
	}

	/**
	 * Gives every tag new bounds inside the area: each tag is shrunk to fit, given a random spot
	 * and moved away from collisions. If a tag stays unplaced, all tags are reset and the whole
	 * pass repeats, up to 10 times. After that, unplaced tags are skipped and keep their last
	 * bounds.
	 */
	private void placeTag(Tag tag)
	{
		if(ObjectUtils.isNull(tags)) return;

		boolean overlapped = false;
		for(Tag br : tags)
		{
			placeHorizontally(br, tag.getRight(), tag.getLeft());
			placeVertically(br, tag.getBottom(), tag.getTop());
			avoidOverlap(br, tag);

			if(br.isPlaced()) continue;

			if(retryCount >= 10) continue;

			overlapped = true;
			break;
		}

		// Lay out all tags again while one of them could not be placed
		if(overlapped && retryCount < 10)
		{
			retryCount++;

			resetTags();
			placeTag(tag);
		}

		laidOut = true;
		retryCount = 0;
	}

	/**
	 * Checks tag only against tags already placed. On a hit it picks a new random spot at the
	 * current size within prev and checks again, up to 100 tries; after that the tag stays
	 * unplaced.
	 */
	private void avoidOverlap(Tag tag, Tag prev)
	{
		if(ObjectUtils.isNull(tags)) return;

		boolean overlapped = false;
		for(Tag br : tags)
		{
			if(br == tag || !br.isPlaced()) continue;

			if(overlaps(br, tag))
			{
				overlapped = true;
				break;
			}
		}

		if(!overlapped)
		{
			tag.setPlaced(true);
		}
		else
		{
			if(collisionCount < 100)
			{
				collisionCount++;

				int width = measureWidth(tag);
				int height = measureHeight(tag);

				int left = randomPosition(width, prev.getRight(), prev.getLeft());
				int top = randomOffset(height, prev.getBottom(), prev.getTop());

				tag.setBounds(left, top, left + width, top + height);
				avoidOverlap(tag, prev);
			}
		}

		collisionCount = 0;
	}

	/**
	 * Measures with the same typeface and size that drawContent uses, so the layout matches the
	 * drawn text.
	 */
	private int measureWidth(Tag tag)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, tag.isBold() ? Typeface.BOLD : Typeface.NORMAL));

		Rect bounds = new Rect();
		paint.setTextSize(tag.getSize());
		paint.getTextBounds(tag.getText(), 0, tag.getText().length(), bounds);

		return bounds.right + bounds.left;
	}

	private int measureHeight(Tag tag)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, tag.isBold() ? Typeface.BOLD : Typeface.NORMAL));

		Rect bounds = new Rect();
		paint.setTextSize(tag.getSize());
		paint.getTextBounds(tag.getText(), 0, tag.getText().length(), bounds);

		return -bounds.bottom - bounds.top;
	}

	/**
	 * Each step lowers the font size by one and measures again. A tag measuring 300 px in a 283 px
	 * wide area drops one size at a time until it measures 283 or less.
	 */
	private void placeHorizontally(Tag tag, int right, int left)
	{
		int width = measureWidth(tag);
		// Shrink the text until it fits the available width
		if(width > right - left)
		{
			tag.setSize(tag.getSize() - 1);

			placeHorizontally(tag, right, left);
		}
		else
		{
			int x = randomPosition(width, right, left);
			tag.setLeft(x);
			tag.setRight(x + width);
		}
	}

	private void placeVertically(Tag tag, int bottom, int top)
	{
		int height = measureHeight(tag);
		// Shrink the text until it fits the available height
		if(height > bottom - top)
		{
			tag.setSize(tag.getSize() - 1);

			placeVertically(tag, bottom, top);
		}
		else
		{
			int y = randomOffset(height, bottom, top);
			tag.setTop(y);
			tag.setBottom(y + height);
		}
	}

	/**
	 * Picks a left edge that keeps the whole width between left and right. For the area 58–341 and
	 * width 100 the random offset is below 183, giving a position from 58 to 240. Text too wide
	 * for the area is pinned at left.
	 */
	private int randomPosition(int width, int right, int left)
	{
		int offset = 0;
		int position = 0;

		if(width > right - left)
		{
			position = left;
		}
		else
		{
			offset = (int) (Math.random() * ((right - width) - left));
			position = left + offset;

			if(position + width > right) position = right - width;
		}

		return position;
	}

	private int randomOffset(int height, int bottom, int top)
	{
		int offset = 0;
		int position = 0;

		if(height > bottom - top)
		{
			position = top;
		}
		else
		{
			offset = (int) (Math.random() * ((bottom - height) - top));
			position = top + offset;

			if(position + height > bottom) position = bottom - height;
		}

		return position;
	}

	/**
	 * r1 is widened by tagPadding on each side, so tags closer than the padding count as
	 * overlapping, and both axes must overlap. With padding 20, r1 spanning 100–200 and r2
	 * spanning 210–300 overlap horizontally.
	 */
	private boolean overlaps(Tag r1, Tag r2)
	{
		boolean resultX = false;
		boolean resultY = false;

		if(r1.getLeft() - tagPadding < r2.getRight() && r1.getRight() + tagPadding > r2.getLeft()) resultX = true;
		if(r1.getTop() - tagPadding < r2.getBottom() && r1.getBottom() + tagPadding > r2.getTop()) resultY = true;

		return resultX && resultY;
	}
}
