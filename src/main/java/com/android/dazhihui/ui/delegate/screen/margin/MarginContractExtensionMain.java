/*
 * Builds the contract-extension screen as a tab activity, with the title and tab titles read from
 * resources. createFragments walks the titles in order and adds a MarginContractExtensionEntrust
 * for the extension title and a MarginQueryFragment for the query title. The query fragment is
 * given category 12958 in its arguments. A title that matches neither adds no fragment.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class MarginContractExtensionMain extends TradeTabBaseActivity{

	@Override
	public String getHeaderTitle(){
		return getResources().getString(R.string.MarginMenuMain_HYZQ);
	}

	@Override
	public int getTabsArrayId(){
		return R.array.MarginContractExtensionMenu;
	}

	@Override
	public void createFragments( ArrayList<Fragment> list ){
		Resources resources = getResources();
		String[] titles = getTabTitles();
		for (String title : titles) {
			if(title.equals(resources.getString(R.string.MarginContractExtensionMenu_Extension))){
				Fragment fragment = new MarginContractExtensionEntrust();
				list.add(fragment);
			} else if(title.equals(resources.getString(R.string.MarginContractExtensionMenu_Query))){
				Fragment fragment = new MarginQueryFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("category", 12958);
				fragment.setArguments(bundle);
				list.add(fragment);
			}
		}
	}
}
