/*
 * Builds a tabbed trade screen whose header text and tab list come from string and array
 * resources, then fills the fragment list by matching each tab title against three menu strings. A
 * pay-bill title adds an entrust fragment with type 0, a cancel title adds a cancel fragment with
 * type 1, and a detail title adds a query fragment with category 18006.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class NewRobotTabActivity extends TradeTabBaseActivity {
    @Override
    public String getHeaderTitle() {
        return getResources().getString(R.string.TradeMenu_NewRobot);
    }

    @Override
    public int getTabsArrayId() {
        return R.array.TradeNewRobotMenu;
    }

    @Override
    public void createFragments(ArrayList<Fragment> listFragment) {
        Resources res = getResources();
        // Fragments are appended in title order. A title that matches none of the branches adds
        // nothing, and a repeated title adds a second fragment.
        for (String title : getTabTitles()) {
            if (title.equals(res.getString(R.string.TradeNewRobotMenu_PayBill))) {
                Bundle args = new Bundle();
                args.putInt("type", 0);
                NewRobotEntrust entrust = new NewRobotEntrust();
                entrust.setArguments(args);
                listFragment.add(entrust);
            } else if (title.equals(res.getString(R.string.TradeNewRobotMenu_Cancel))) {
                Bundle args = new Bundle();
                args.putInt("type", 1);
                NewRobotCancel cancel = new NewRobotCancel();
                cancel.setArguments(args);
                listFragment.add(cancel);
            } else if (title.equals(res.getString(R.string.TradeNewRobotMenu_Detail))) {
                Bundle args = new Bundle();
                args.putInt("category", 18006);
                NewStockQueryFragment queryFragment = new NewStockQueryFragment();
                queryFragment.setArguments(args);
                listFragment.add(queryFragment);
            }
        }
    }
}
