/*
 * Supplies this screen's fragment: id 1 yields a ThreeTradeTableFragment given the inherited
 * category under the "category" argument; any other id returns null.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class OldThreeTradeFragmentActivity extends TradeBaseFragmentActivity {
  @Override
  public BaseFragment createFragment(int fragmentId) {
    BaseFragment fragment = null;
    switch (fragmentId) {
      case 1:
        fragment = new ThreeTradeTableFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("category", category);
        fragment.setArguments(arguments);
        break;
    }
    return fragment;
  }
}
