/*
 * Serves one contest page per ContestType constant. The page position is used as the constant's
 * ordinal. WINNER and RANKING get their own fragments, and any other type gets the participate
 * fragment.
 */
package com.valravan.newcolorus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valravan.newcolorus.info.ContestInfo;

public class ContestPagerAdapter extends FragmentStatePagerAdapter
{

	public ContestPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
		// The position must be below the number of constants, which getCount guarantees by
		// returning exactly that number.
		ContestInfo.ContestType type = ContestInfo.ContestType.values()[position];

		switch(type)
		{
			case WINNER:
                return com.valravan.newcolorus.fragment.contest.ContestWinnerFragment.newInstance();

			case RANKING:
                return com.valravan.newcolorus.fragment.contest.ContestRankingFragment.newInstance();

			default:
                return com.valravan.newcolorus.fragment.contest.ContestParticipateFragment.newInstance();
		}
	}

	@Override
	public int getCount()
	{
		return ContestInfo.ContestType.values().length;
	}
}
