/*
 * Shows the trophy screen: a TrophyLevelView filled with its trophy rows, below a navigation bar
 * whose close button finishes the activity.
 */
package com.valravan.newcolorus.activity;

import android.os.Bundle;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.widget.trophy.TrophyLevelView;

public class TrophyActivity extends BasicActivity implements View.OnClickListener
{
	//layout
	private IconView closeButton;
	private TrophyLevelView levelView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//setup layout
		setContentView(R.layout.activity_trophy);

		initActivity();
	}

	@Override
	public void initActivity()
	{
		super.initActivity();

		// levelView is looked up in setupData, so it must be set before the rows are built here.
		levelView.buildTrophyRows();
	}

	@Override
	public void setupData()
	{
		super.setupData();

		//navi
		closeButton = findViewById(R.id.trophy_iconview_close);
		levelView = findViewById(R.id.trophy_trophylevelview);
	}

	@Override
	public void setupListeners()
	{
		super.setupListeners();

		//navi panel
		ScreenScaler.getInstance().setViewSizeScaledHeight(findViewById(R.id.trophy_framelayout_navi_panel), -1, 116);

		//close button
		ScreenScaler.getInstance().setViewSizeScaledHeight(closeButton, 116, -1);

		//title
		ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.trophy_resizetextview_navi_title), 50, 0, 50, 0);
	}

	@Override
	public void setupAppearance()
	{
		super.setupAppearance();

		//navi
		closeButton.setOnClickListener(this);
	}
	
	@Override
	public void releaseMemory()
	{
		// Only delegates to the base class; this screen adds nothing to release.
		super.releaseMemory();
	}
	
	@Override
	public void onClick(View v)
	{
		//action
		switch(v.getId())
		{
			case R.id.trophy_iconview_close:
			{
				// Close is the only click this screen handles.
				finish();
				break;
			}
		}
	}
}
