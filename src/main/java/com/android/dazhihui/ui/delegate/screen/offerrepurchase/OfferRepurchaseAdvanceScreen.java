/*
 * Hosts the early-repurchase screen: a header plus a content area holding the
 * OfferRepurchaseAdvance fragment. init sets the layout, finds the header and calls initHeader,
 * which wires the header and shows fragment 0, the only index createFragment builds. The header's
 * back action finishes the activity, and colour changes are passed on to the header.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class OfferRepurchaseAdvanceScreen extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderCallback {
	private FragmentManager fragmentManager;
	private BaseFragment currentFragment;
	private int currentIndex;
	public DzhHeader header;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_advance_repurchases_screen);
		findViews();
		initHeader();
	}

	private void findViews() {
		header = (DzhHeader) findViewById(R.id.trade_header);
	}

	private void initHeader() {
		header.setup(this, this);
		fragmentManager = getSupportFragmentManager();
		showFragment(0, false);
	}

	private void showFragment(int index, boolean animation) {
		header.setTitle("提前购回");
		// The previous fragment gets onHide and is hidden before the new one is added or shown.
		// When animating, moving to a lower index slides right and any other move slides left.
		BaseFragment prevFragment = currentFragment;
		if (fragmentManager != null) {
			BaseFragment fragment = findOrCreateFragment(fragmentManager, index);
			currentFragment = fragment;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (animation) {
				if (currentIndex > index) {
					transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
				} else {
					transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
				}
			}
			if (prevFragment != null) {
				prevFragment.onHide();
				transaction.hide(prevFragment);
			}
			if (!fragment.isAdded()) {
				transaction.add(R.id.trade_content, fragment, index + "");
			} else {
				transaction.show(fragment);
			}
			currentIndex = index;
			if (currentFragment != null) {
				currentFragment.onShow();
			}
			transaction.commit();
		}
	}

	private BaseFragment findOrCreateFragment(FragmentManager fragmentManager, int index) {
		// Fragments are tagged with their index as a string, so an instance the manager already
		// holds is reused instead of a second copy being added.
		BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(index + "");
		if (fragment == null) {
			fragment = createFragment(index);
		}
		return fragment;
	}

	private BaseFragment createFragment(int index) {
		BaseFragment fragment = null;
		switch (index) {
		case 0:
			fragment = new OfferRepurchaseAdvance();
			Bundle bundle = new Bundle();
			// The fragment receives 12198 as its "category" argument.
			bundle.putInt("category", 12198);
			fragment.setArguments(bundle);
			break;
		}
		return fragment;
	}

	@Override
	public boolean onHeaderClick(View v) {
		// Tag 0 finishes the activity, and every click is reported as handled by returning true.
		int tag = (Integer) v.getTag();
		switch (tag) {
		case 0:
			finish();
			break;
		}
		return true;
	}

	@Override
	public void initHeader(Context context, DzhHeader.HeaderParams params) {
		Resources res = getResources();
		params.title = res.getString(R.string.OfferRepurchaseMenu_TQGH);
		params.type = 40;
		// Setting this activity as listener routes header clicks to onHeaderClick.
		params.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void onColorEvent(ColorEvent event) {
		super.onColorEvent(event);
		header.refreshColors();
	}

}
