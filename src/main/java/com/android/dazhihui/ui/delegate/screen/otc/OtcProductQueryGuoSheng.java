/*
 * Builds a tabbed query screen whose tab titles come from a string array. Each title that matches
 * one of two strings gets a TradeQueryFragment with the same category, 12692, and a different
 * filter value.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class OtcProductQueryGuoSheng extends TradeTabBaseActivity {
	@Override
	public String getHeaderTitle() {
		return getResources().getString(R.string.HZ_OTCCPCX);
	}

	@Override
	public int getTabsArrayId() {
		return R.array.OTCProductMenu;
	}

	@Override
	public void createFragments(ArrayList<Fragment> fragments) {
		Resources res = getResources();
		// Fragments are added in title order. A title that matches neither string adds no
		// fragment, so the fragment list can be shorter than the title list.
		for (String tab : getTabTitles()) {
			// A new Bundle per tab keeps each fragment's arguments separate.
			Bundle bundle = new Bundle();
			Fragment fragment;
			if (tab.equals(res.getString(R.string.OTC_YSCPXX))) {
				fragment = new TradeQueryFragment();
				bundle.putInt("category", 12692);
				// The filter value is the only difference between the two tabs' arguments; the
				// other tab uses "3".
				bundle.putString("filter", "1");
				fragment.setArguments(bundle);
				fragments.add(fragment);
			} else if (tab.equals(res.getString(R.string.OTC_LSCPXX))) {
				fragment = new TradeQueryFragment();
				bundle.putInt("category", 12692);
				bundle.putString("filter", "3");
				fragment.setArguments(bundle);
				fragments.add(fragment);
			}
		}
	}
}
