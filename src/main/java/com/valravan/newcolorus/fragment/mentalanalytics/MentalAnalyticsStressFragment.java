/*
 * Shows a stress result as a circular progress animation followed by a tag cloud. newInstance
 * stores the tags and the progress in fields before any view exists. setupViews then styles the
 * circle, starts it with that progress against 100, and fills the tag cloud only when the
 * animation finishes. Stroke widths, text sizes and margins are scaled through ScreenScaler.
 */
package com.valravan.newcolorus.fragment.mentalanalytics;

import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.TagCloudView;
import com.valravan.newcolorus.common.widget.circleprogress.CircleProgressView;
import com.valravan.newcolorus.widget.mentalanalytics.MentalAnalyticsCircleProgressView;

public class MentalAnalyticsStressFragment extends BaseFragment
{
	public static MentalAnalyticsStressFragment newInstance(String[] tags, int progress)
	{
		MentalAnalyticsStressFragment fragment = new MentalAnalyticsStressFragment();
		fragment.setTags(tags);
		fragment.setProgress(progress);
		
		return fragment;
	}
	
	@Override
	public int getLayoutRes()
	{
		return R.layout.fragment_mental_analytics_stress;
	}
	
	@Override
	public void setupViews(View view)
	{
		super.setupViews(view);
		
		// Both progress layers are drawn in black, with the main stroke scaled from a height of 8
		// and the second from 2.
		circleProgressView.setProgressColorId(R.color.black);
		circleProgressView.setSecondProgressColorId(R.color.black);
		circleProgressView.setProgressSize(ScreenScaler.getInstance().scaleHeight(8));
		circleProgressView.setSecondProgressSize(ScreenScaler.getInstance().scaleHeight(2));
		// The tag cloud is shown once the progress animation has finished
		circleProgressView.start(progress, 100, new CircleProgressView.OnFinishListener()
		{
			@Override
			public void onFinish()
			{
				// These sizes are computed inside the callback, after the animation, from heights
				// of 50, 70, 40, 25 and 25. They are passed to setTags with five flags, the first
				// false and the rest true.
				int[] sizes = {
						ScreenScaler.getInstance().scaleHeight(50),
						ScreenScaler.getInstance().scaleHeight(70),
						ScreenScaler.getInstance().scaleHeight(40),
						ScreenScaler.getInstance().scaleHeight(25),
						ScreenScaler.getInstance().scaleHeight(25)
				};
				
				tagCloudView.setTags(tags, sizes, new boolean[] {false, true, true, true, true});
			}
		});
	}
	
	@Override
	public void bindViews(View view)
	{
		super.bindViews(view);
		
		circleProgressView = (MentalAnalyticsCircleProgressView) view.findViewById(R.id.mental_analytics_stress_mentalanalyticscircleprogressview);
		tagCloudView = (TagCloudView) view.findViewById(R.id.mental_analytics_stress_tagcloudview);
	}
	
	@Override
	public void initListeners(View view)
	{
		super.initListeners(view);
		
		// Gives the parent panel a margin scaled from a width of 40.
		ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.mental_analytics_stress_parent_panel), 40);
	}
	
	@Override
	public void initExtras(View view)
	{
		super.initExtras(view);
	}
	
	public void setTags(String[] tags)
	{
		this.tags = tags;
	}
	
	public void setProgress(int progress)
	{
		this.progress = progress;
	}
	
	private TagCloudView tagCloudView;
	private MentalAnalyticsCircleProgressView circleProgressView;
	
	/**
	 * These fields are set through newInstance or the setters before the view is built, and
	 * setupViews reads both of them.
	 */
	private String[] tags;
	private int progress;
}
