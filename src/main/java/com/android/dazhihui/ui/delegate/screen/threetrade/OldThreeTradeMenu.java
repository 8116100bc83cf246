/*
 * Lists the three-board trade functions as numbered rows loaded from a string-array resource, and
 * turns a tapped row into a screen launch by matching its label, minus the number prefix, against
 * named string resources. Before any launch, a tap with no shareholder account shows a warning
 * dialog instead. The activity serves as both listener and callback for its header, which init
 * sets up and colour events refresh.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class OldThreeTradeMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,
    DzhHeader.HeaderCallback {

  private DzhHeader header;
  private String[] menuItems;

  /**
   * Loads the array once and caches it, so init's in-place numbering stays in this field.
   */
  private String[] getMenuItems() {
    if (menuItems == null) {
      menuItems = getResources().getStringArray(R.array.ThreeTradeMenu);
    }
    return menuItems;
  }

  @Override
  public void init(Bundle savedInstanceState) {
    super.init(savedInstanceState);
    setContentView(R.layout.trade_fundmenu);
    // 添加上部标题栏
    header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
    header.setup(this, this);
    ListView mainmenuList = (ListView) findViewById(R.id.FundMenu_ListView);
    String[] items = getMenuItems();
    // Prefixes each label with its 1-based position, e.g. index 0 "X" becomes "1.X".
    for (int i = 0; i < items.length; i++) {
      items[i] = (i + 1) + "." + items[i];
    }
    ChildTextAdapter mainmenuAdapter = new ChildTextAdapter(OldThreeTradeMenu.this, items);
    mainmenuList.setAdapter(mainmenuAdapter);
    mainmenuList.setOnItemClickListener(new MenuItemClickListener());
  }

  class MenuItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
      // Without a shareholder account the dialog is the only result; no screen opens.
      if (!RequestBuilder.hasShareholderAccount()) {
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setMessage("没有股东账号不能交易。");
        dialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog.DialogCallback() {

          @Override
          public void onClick() {
            dialog.dismiss();
          }

        });
        dialog.show(OldThreeTradeMenu.this);
        return;
      }
      String name = ((TextView) v.findViewById(R.id.child_tv)).getText().toString();
      // Cuts everything up to the first dot, so "1.X" gives "X"; with no dot, indexOf is -1 and
      // the whole text is kept.
      name = name.substring(name.indexOf(".") + 1);
      Resources res = getResources();
      Bundle b = new Bundle();
      b.putString("name", name);
      // The first equal string wins; screenId 0–3 go to the entrust screen, 4–5 to order confirm,
      // 6–7 to the peer order screen, each with the name under "name".
      if (name.equals(res.getString(R.string.ThreeTradeMenu_XJMR))) {
        b.putInt("screenId", 0);
        startScreen(OldThreeTradeEntrust.class, b);
      } else if (name.equals(res.getString(R.string.ThreeTradeMenu_XJMC))) {
        b.putInt("screenId", 1);
        startScreen(OldThreeTradeEntrust.class, b);
      } else if (name.equals(res.getString(R.string.ThreeTradeMenu_DJMR))) {
        b.putInt("screenId", 2);
        startScreen(OldThreeTradeEntrust.class, b);
      } else if (name.equals(res.getString(R.string.ThreeTradeMenu_DJMC))) {
        b.putInt("screenId", 3);
        startScreen(OldThreeTradeEntrust.class, b);
      } else if (name.equals(res.getString(R.string.ThreeTradeMenu_CJQRMR))) {
        b.putInt("screenId", 4);
        startScreen(OldOrderConfirmEntrust.class, b);
      } else if (name.equals(res.getString(R.string.ThreeTradeMenu_CJQRMC))) {
        b.putInt("screenId", 5);
        startScreen(OldOrderConfirmEntrust.class, b);
      } else if (name.equals(res.getString(R.string.ThreeTradeMenu_HBCJQRMR))) {
        b.putInt("screenId", 6);
        startScreen(OldOrderWithEachOtherEntrust.class, b);
      } else if (name.equals(res.getString(R.string.ThreeTradeMenu_HBCJQRMC))) {
        b.putInt("screenId", 7);
        startScreen(OldOrderWithEachOtherEntrust.class, b);
      } else if (name.equals(res.getString(R.string.ThreeTradeMenu_DRWT))) {
        // A fresh bundle replaces b, so this screen gets the name under "name_Mark" and no
        // screenId.
        Bundle carry = new Bundle();
        carry.putInt("id_Mark", 12598);
        carry.putInt("mark_type", 1);
        carry.putString("name_Mark", name);
        startScreen(OldThreeTradeFragmentActivity.class, carry);
      } else if (name.equals(res.getString(R.string.ThreeTradeMenu_WTCD))) {
        Bundle carry = new Bundle();
        carry.putInt("id_Mark", 12600);
        carry.putInt("mark_type", 1);
        carry.putString("name_Mark", name);
        startScreen(OldThreeTradeFragmentActivity.class, carry);
      } else if (name.equals(res.getString(R.string.ThreeTradeMenu_DJSBHQ))) {//三板行情
        Bundle b1 = new Bundle();
        b1.putString("name", name);
        startScreen(ThreeMarketTableNew.class, b1);
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
    }
    // False is returned for every key, including back after finish.
    return false;
  }

  @Override
  public boolean onHeaderClick(View v) {// 主界面上部标题栏点击事件
    // Assumes every header view carries an Integer tag; a missing tag fails on unboxing. Only tag
    // 0 closes the screen.
    int tag = (Integer) v.getTag();
    switch (tag) {
      case 0:
        finish();
        break;
    }
    return false;
  }

  @Override
  public void initHeader(Context ctx, DzhHeader.HeaderParams params) {
    params.title = getResources().getString(R.string.TradeMenu_ThreeTrade);
    params.type = 40;
    params.listener = this;
  }

  @Override
  public void setHeader(DzhHeader header) {
    this.header = header;
  }

  @Override
  protected void onColorEvent(ColorEvent colorEvent) {
    // The header must already be set by init, or the refresh fails on null.
    super.onColorEvent(colorEvent);
    header.refreshColors();
  }

}
