/*
 * Shows the trade login fragment or the trade menu according to RequestBuilder.isLoggedIn, and
 * checks again on view creation, on resume and on onShow. The menu is a fixed list of Entry values
 * built in the instance initializer. refreshLoginState filters it by RequestBuilder.currentMode
 * into shown and builds the adapter in the same loop. A tap starts the entry's screen with its
 * extras. shown must stay in step with the adapter, because the click handler looks it up by list
 * position.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.otc.OtcMenu;
import com.android.dazhihui.ui.delegate.screen.margin.MarginContractExtensionMain;
import com.android.dazhihui.ui.delegate.screen.margin.MarginDirectEntrust;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotTabActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.OfferRepurchaseAdvanceScreen;
import com.android.dazhihui.ui.delegate.screen.trade.MyDailyEarning;
import com.android.dazhihui.ui.delegate.screen.trade.ProtocolDetailScreen;
import com.android.dazhihui.ui.delegate.screen.trade.Security;
import com.android.dazhihui.ui.delegate.screen.trade.ShareholderInfo;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.threetrade.OldThreeTradeMenu;
import com.android.dazhihui.ui.delegate.screen.threetrade.OrderWithEachOtherEntrust;
import com.android.dazhihui.ui.delegate.view.TradeHeader;
import com.android.dazhihui.ui.screen.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The trade tab: page 0 the trade login, page 1 after a login the trade menu, one entry for each
 * trade screen that nothing else opens.
 */
public class TradeMainFragment extends BaseFragment {
    private TradeHeader header;
    private View loginFrame;
    private ListView menuList;
    private TradeLogin login;
    /**
     * Every menu entry, in display order, built once for each fragment instance.
     */
    private final List<Entry> entries = new ArrayList<Entry>();
    // the entries of the current login mode, as listed
    private final List<Entry> shown = new ArrayList<Entry>();

    {
        // The trade menu, by kind of business:
        // holdings and account screens
        entries.add(new Entry(R.string.trade_menu_holdings, TradeCommonStock.class, new Intent().putExtra("type", 3).getExtras()));
        entries.add(new Entry(R.string.TradeStockMoreMenu_SecuritySetting, Security.class, null));
        entries.add(new Entry(R.string.TradeQueryMenu_GDZL, ShareholderInfo.class, null));
        // The extras key is the text of the TradeRightSet string resource itself, so the target
        // screen must read it by that same text.
        entries.add(new Entry(R.string.TradeRightSet, ProtocolDetailScreen.class, new Intent().putExtra(
                DzhApplication.getInstance().getString(R.string.TradeRightSet), new String[]{"1", "1", "创业板"}).getExtras()));
        entries.add(new Entry(R.string.trade_menu_daily_earning, MyDailyEarning.class, null));
        // third board
        entries.add(new Entry(R.string.TradeMenu_ThreeTrade, OldThreeTradeMenu.class, null));
        // The two third-board entries open the same screen, told apart by screenId 6 and 7, each
        // with its label passed as "name".
        entries.add(new Entry(R.string.ThreeTradeMenu_HBCJQRMR, OrderWithEachOtherEntrust.class, new Intent().putExtra("screenId", 6).putExtra("name", DzhApplication.getInstance().getString(R.string.ThreeTradeMenu_HBCJQRMR)).getExtras()));
        entries.add(new Entry(R.string.ThreeTradeMenu_HBCJQRMC, OrderWithEachOtherEntrust.class, new Intent().putExtra("screenId", 7).putExtra("name", DzhApplication.getInstance().getString(R.string.ThreeTradeMenu_HBCJQRMC)).getExtras()));
        // margin, repurchase, new shares
        entries.add(new Entry(R.string.MarginMenuMain_HYZQ, MarginContractExtensionMain.class, null).inMode(1));
        // Both margin entries are limited to mode 1 and are left out in any other login mode.
        entries.add(new Entry(R.string.MarginMenuMain_ZJHK, MarginDirectEntrust.class, null).inMode(1));
        entries.add(new Entry(R.string.OfferRepurchaseMenu_TQGH, OfferRepurchaseAdvanceScreen.class, null));
        entries.add(new Entry(R.string.TradeMenu_NewRobot, NewRobotTabActivity.class, null));
        entries.add(new Entry(R.string.TradeHeaderMenu_NewStock, NewStockTwoMainActivity.class, null));
        // HK connect, OTC, fund
        entries.add(new Entry(R.string.TradeMenu_GgtTrade, GgtTradeMenu.class, new Intent().putExtra("sh_sz_type", 0).getExtras()));
        // The two HK connect entries share one label and differ only by sh_sz_type 0 and 1, so
        // they appear as two rows with the same text.
        entries.add(new Entry(R.string.TradeMenu_GgtTrade, GgtTradeMenu.class, new Intent().putExtra("sh_sz_type", 1).getExtras()));
        entries.add(new Entry(R.string.TradeMenu_Otc, OtcMenu.class, null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_main_fragment, container, false);
        header = (TradeHeader) view.findViewById(R.id.trade_main_header);
        loginFrame = view.findViewById(R.id.trade_main_login);
        menuList = (ListView) view.findViewById(R.id.trade_main_menu);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // Looks up shown, not entries, so an entry that was filtered out can never open.
                Entry entry = shown.get(position);
                Intent intent = new Intent(getActivity(), entry.target);
                if (entry.extras != null) {
                    intent.putExtras(entry.extras);
                }
                startActivity(intent);
            }
        });
        // After a recreation the child manager already holds the login fragment, so it is reused
        // instead of a second one being added.
        login = (TradeLogin) getChildFragmentManager().findFragmentById(R.id.trade_main_login);
        if (login == null) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("title", header);
            login = new TradeLogin();
            login.setArguments(arguments);
            // commitNow attaches the fragment at once, so refreshLoginState below can read its
            // isHidden state.
            getChildFragmentManager().beginTransaction().add(R.id.trade_main_login, login).commitNow();
        }
        refreshLoginState();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLoginState();
    }

    @Override
    public void onShow() {
        refreshLoginState();
    }

    /**
     * 按登录状态显示登录页或交易菜单
     */
    public void refreshLoginState() {
        boolean loggedIn = RequestBuilder.isLoggedIn();
        // The login fragment is touched only when its state disagrees with the login: hidden when
        // logged in, shown when not. Example: logged in and not hidden leads to a hide.
        if (loggedIn != login.isHidden()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            (loggedIn ? transaction.hide(login) : transaction.show(login)).commitNow();
        }
        // The frame and the menu are switched together, so exactly one of them is visible.
        loginFrame.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        // Cleared and refilled on every call, so a change of login mode since the last call takes
        // effect.
        shown.clear();
        List<String> labels = new ArrayList<String>();
        for (Entry entry : entries) {
            // Example: with currentMode 1 every entry is listed; with 0 the two margin entries
            // drop out and the positions after them shift up by two.
            if (entry.mode < 0 || entry.mode == RequestBuilder.currentMode) {
                shown.add(entry);
                labels.add(getString(entry.label));
            }
        }
        // A new adapter each time, built in the same pass as shown, so list position i always maps
        // to shown.get(i).
        menuList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, labels));
        menuList.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }

    /** 0 登录页，1 交易菜单 */
    public int getCurrentPage() {
        // Follows the login state, not which view happens to be visible.
        return RequestBuilder.isLoggedIn() ? 1 : 0;
    }

    public Fragment getCurrentFragment() {
        // The menu page is a plain list with no fragment, so page 1 gives null.
        return getCurrentPage() == 0 ? login : null;
    }

    private static class Entry {
        final int label;
        final Class<?> target;
        final Bundle extras;
        // the login mode (RequestBuilder.currentMode) the entry is listed in; -1 any
        int mode = -1;

        Entry(int label, Class<?> target, Bundle extras) {
            this.label = label;
            this.target = target;
            this.extras = extras;
        }

        Entry inMode(int mode) {
            this.mode = mode;
            return this;
        }
    }
}
