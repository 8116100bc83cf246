/*
 * Shows a numbered trade menu whose entries come from the TradeHk or TradeSgt string array, chosen
 * by the sh_sz_type extra. A tap strips the number, matches the name against string resources and
 * starts the matching screen with a Bundle of parameters. The open-account entry instead sends
 * request 12876, whose reply comes back through handleResponse. That reply either shows a tip row
 * from the RISK_TIP preference or sends a follow-up request; broker 8621 takes showOpenStatus and
 * its chain of status checks. The static fields carry state that other screens can read, and
 * buildMenuGroups is a separate static helper that splits RequestBuilder.menuData.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.ui.delegate.model.ColumnData;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.PrefsUtils;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.R;

public class GgtTradeMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderCallback {
    /**
     * Rows of RequestBuilder.menuData whose first column parses to 17, filled by buildMenuGroups.
     */
    public static String[][] menuGroup17;
    /**
     * Rows of RequestBuilder.menuData whose first column parses to 21, filled by buildMenuGroups.
     */
    public static String[][] menuGroup21;
    public static String[][] subMenuItems;
    public static String[][] optionMenuItems;
    /**
     * The latest open-account request; handleResponse compares replies against it by reference.
     */
    private NetRequest2 accountRequest;
    private int shSzType; // 0 selects the TradeHk menu, 1 the TradeSgt menu
    private String title;
    private String[] menuItems;
    private DzhHeader header;
    private TradeMenuAdapter adapter;
    /**
     * Passed to RequestBuilder.buildAccountRequest; the open entry resets it to 0 for every broker
     * except 8621.
     */
    public static int accountIndex = 0;
    /**
     * Taken from field 6202 of each successful reply outside broker 8621, with null turned into an
     * empty string.
     */
    public static String fundAccount;
    /**
     * Read again from the RISK_TIP preference on every successful reply and then looked up by the
     * dialog code, including the deferred click callback.
     */
    public static String riskTip;
    /**
     * Reset to false when the open entry is chosen, for brokers other than 8621.
     */
    public static boolean openPending = false;
    /**
     * Reset to false when the open entry is chosen, for broker 8621 only.
     */
    public static boolean openPendingAlt = false;

    /**
     * Loads the menu array only once; later calls return the cached array, which init has already
     * numbered, so numbers are never added twice. If shSzType is neither 0 nor 1, nothing is
     * loaded and the result stays null.
     */
    private String[] loadMenuItems() {
        if (menuItems == null) {
            Resources res = getResources();
            if (shSzType == 0) {
                menuItems = res.getStringArray(R.array.TradeHk);
            } else if (shSzType == 1) {
                menuItems = res.getStringArray(R.array.TradeSgt);
            }
        }
        return menuItems;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.trademenu_layout);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, shSzType keeps its default of 0 and title stays null, so the header
            // then has no title.
            this.shSzType = extras.getInt("sh_sz_type");
            this.title = extras.getString("title", getString(R.string.TradeMenu_GgtTrade));
        }
        this.header = (DzhHeader) findViewById(R.id.addTitle);
        this.header.setup(this, this);
        ListView listView = (ListView) findViewById(R.id.TradeMenu_ListView);
        this.menuItems = loadMenuItems();
        // Number the entries; the click handler strips the prefix up to the first "."
        for (int i = 0; i < this.menuItems.length; i++) {
            // For example "Buy" at index 0 becomes "1.Buy", and "Buy" at index 9 becomes "10.Buy";
            // the first "." always sits right after the number.
            this.menuItems[i] = i + 1 + "." + this.menuItems[i];
        }
        this.adapter = new TradeMenuAdapter(this, this.menuItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * Dispatches on the exact menu text without its number; a name that matches no resource does
     * nothing. Query screens all get id_Mark, mark_type, name_Mark and sh_sz_type, and only the
     * capital query uses mark_type 2.
     */
    private void openMenuItem(String menuName) {
        Resources res = getResources();
        String entrustBuy = res.getString(R.string.SH_AND_HK_ENTRUST_BUY);
        if (menuName.equals(entrustBuy)) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            bundle.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtEntrust.class, bundle);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_ENTRUST_SELL))) {
            Bundle bundle2 = new Bundle();
            bundle2.putInt("type", 1);
            bundle2.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtEntrust.class, bundle2);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_ENTRUST_CANCEL))) {
            Bundle bundle3 = new Bundle();
            bundle3.putInt("id_Mark", 12656);
            bundle3.putInt("mark_type", 1);
            bundle3.putInt("sh_sz_type", this.shSzType);
            bundle3.putString("name_Mark", res.getString(R.string.SH_AND_HK_ENTRUST_CANCEL));
            startScreen(GgtQuiryActivity.class, bundle3);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_CAPTIAL))) {
            Bundle bundle4 = new Bundle();
            bundle4.putInt("id_Mark", 12654);
            bundle4.putInt("mark_type", 2);
            bundle4.putInt("sh_sz_type", this.shSzType);
            bundle4.putString("name_Mark", res.getString(R.string.SH_AND_HK_CAPTIAL));
            startScreen(GgtQuiryActivity.class, bundle4);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_DEAL_TODAY))) {
            Bundle bundle5 = new Bundle();
            bundle5.putInt("id_Mark", 12660);
            bundle5.putInt("mark_type", 1);
            bundle5.putInt("sh_sz_type", this.shSzType);
            bundle5.putString("name_Mark", res.getString(R.string.SH_AND_HK_DEAL_TODAY));
            startScreen(GgtQuiryActivity.class, bundle5);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_ENTRUST_TODAY))) {
            Bundle bundle6 = new Bundle();
            bundle6.putInt("id_Mark", 12658);
            bundle6.putInt("mark_type", 1);
            bundle6.putInt("sh_sz_type", this.shSzType);
            bundle6.putString("name_Mark", res.getString(R.string.SH_AND_HK_ENTRUST_TODAY));
            startScreen(GgtQuiryActivity.class, bundle6);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_DEAL_HISTORY))) {
            Bundle bundle7 = new Bundle();
            bundle7.putInt("id_Mark", 12664);
            bundle7.putInt("mark_type", 1);
            bundle7.putString("name_Mark", res.getString(R.string.SH_AND_HK_DEAL_HISTORY));
            bundle7.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtQuiryActivity.class, bundle7);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_ENTRUST_HISTORY))) {
            Bundle bundle8 = new Bundle();
            bundle8.putInt("id_Mark", 12662);
            bundle8.putInt("mark_type", 1);
            bundle8.putString("name_Mark", res.getString(R.string.SH_AND_HK_ENTRUST_HISTORY));
            bundle8.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtQuiryActivity.class, bundle8);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_DELIVERY_ORDER))) {
            Bundle bundle9 = new Bundle();
            bundle9.putInt("id_Mark", 12676);
            bundle9.putInt("mark_type", 1);
            bundle9.putString("name_Mark", res.getString(R.string.SH_AND_HK_DELIVERY_ORDER));
            bundle9.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtQuiryActivity.class, bundle9);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_BEHAVIOR_DECLARE))) {
            Bundle bundle10 = new Bundle();
            bundle10.putInt("sh_sz_type", this.shSzType);
            startScreen(BehaviorDeclare.class, bundle10);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_VOTE_DECLARE))) {
            Bundle bundle11 = new Bundle();
            bundle11.putInt("sh_sz_type", this.shSzType);
            startScreen(VoteDeclare.class, bundle11);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_SUBJECT_MATTER)) || menuName.equals(res.getString(R.string.SZ_AND_HK_SUBJECT_MATTER))) {
            Bundle bundle12 = new Bundle();
            bundle12.putInt("id_Mark", 12778);
            bundle12.putInt("mark_type", 1);
            bundle12.putString("name_Mark", menuName);
            bundle12.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtQuiryActivity.class, bundle12);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_BEHAVIOR_RESULT))) {
            Bundle bundle13 = new Bundle();
            bundle13.putInt("id_Mark", 12776);
            bundle13.putInt("mark_type", 1);
            bundle13.putInt("sh_sz_type", this.shSzType);
            bundle13.putString("name_Mark", menuName);
            startScreen(GgtQuiryActivity.class, bundle13);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_BEHAVIOR_RESULT_HISTORY))) {
            Bundle bundle14 = new Bundle();
            bundle14.putInt("id_Mark", 7);
            bundle14.putInt("mark_type", 1);
            bundle14.putInt("sh_sz_type", this.shSzType);
            bundle14.putString("name_Mark", menuName);
            startScreen(GgtQuiryActivity.class, bundle14);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_BEHAVIOR_CANCEL))) {
            Bundle bundle15 = new Bundle();
            bundle15.putInt("id_Mark", 6);
            bundle15.putInt("mark_type", 1);
            bundle15.putInt("sh_sz_type", this.shSzType);
            bundle15.putString("name_Mark", menuName);
            startScreen(GgtQuiryActivity.class, bundle15);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_VOTE_RESULT))) {
            Bundle bundle16 = new Bundle();
            // For broker 8646 with shSzType 1, the vote-result query uses id_Mark 3, which is the
            // same id as the today vote-result entry. Every other case uses 12774.
            if (AppConfig.getBrokerId() == 8646 && this.shSzType == 1) {
                bundle16.putInt("id_Mark", 3);
            } else {
                bundle16.putInt("id_Mark", 12774);
            }
            bundle16.putInt("mark_type", 1);
            bundle16.putInt("sh_sz_type", this.shSzType);
            bundle16.putString("name_Mark", res.getString(R.string.SH_AND_HK_VOTE_RESULT));
            startScreen(GgtQuiryActivity.class, bundle16);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_VOTE_RESULT_TODAY))) {
            Bundle bundle17 = new Bundle();
            bundle17.putInt("id_Mark", 3);
            bundle17.putInt("mark_type", 1);
            bundle17.putString("name_Mark", menuName);
            bundle17.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtQuiryActivity.class, bundle17);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_VOTE_RESULT_TODAY_HISTORY))) {
            Bundle bundle18 = new Bundle();
            bundle18.putInt("id_Mark", 4);
            bundle18.putInt("mark_type", 1);
            bundle18.putString("name_Mark", menuName);
            bundle18.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtQuiryActivity.class, bundle18);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_VOTE_RESULT_DEADLINE))) {
            Bundle bundle19 = new Bundle();
            bundle19.putInt("id_Mark", 12986);
            bundle19.putInt("mark_type", 1);
            bundle19.putString("name_Mark", menuName);
            bundle19.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtQuiryActivity.class, bundle19);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_VOTE_RESULT_DEADLINE_HISTORY))) {
            Bundle bundle20 = new Bundle();
            bundle20.putInt("id_Mark", 5);
            bundle20.putInt("mark_type", 1);
            bundle20.putString("name_Mark", menuName);
            bundle20.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtQuiryActivity.class, bundle20);
        } else if (menuName.equals(res.getString(R.string.SH_AND_HK_OPEN))
                || menuName.equals(res.getString(R.string.SZ_AND_HK_OPEN))) {
            // Resets the pending flag that belongs to the broker's flow before a new request is
            // sent.
            if (AppConfig.getBrokerId() == 8621) {
                openPendingAlt = false;
            } else {
                openPending = false;
                accountIndex = 0;
            }
            sendAccountRequest();
        }
    }

    /**
     * Sends request 12876 with field 6738 set to shSzType. The request is kept in accountRequest so
     * handleResponse can pick out its reply.
     */
    private void sendAccountRequest() {
        // Field 6738 carries shSzType, so the reply belongs to the menu that is shown, and field
        // 2315 is always "3".
        QueryResult builder = RequestBuilder.create("12876").put("6738", this.shSzType).put("2315", "3");
        RequestPacket[] requests = {new RequestPacket(builder.build())};
        this.accountRequest = new NetRequest2(requests);
        registRequestListener(this.accountRequest);
        sendRequest(this.accountRequest);
    }

    @Override
    public void handleResponse(Request r, Response response) {
        // The base class sees every reply first; the code below only acts on the open-account
        // reply.
        super.handleResponse(r, response);
        RequestPacket packet = ((NetResponse) response).getPacket();
        // Only the reply to the request held in accountRequest is handled, matched by identity. A
        // newer sendAccountRequest replaces it, so a reply to an older request is ignored.
        if (RequestPacket.isValid(packet, this) && r == this.accountRequest) {
            QueryResult query = QueryResult.parse(packet.getData());
            // A failed query shows its message and stops, so riskTip and fundAccount keep their
            // old values.
            if (!query.isSuccess()) {
                showMessage(query.getMessage());
                return;
            }
            // The tip table is read before branching, because both the 8621 path and the findRow
            // path below look rows up in it.
            riskTip = PrefsUtils.getInstance(this).getString("RISK_TIP");
            if (AppConfig.getBrokerId() == 8621) {
                showOpenStatus(query);
                return;
            }
            // nullToEmpty makes a missing field count as "", so equals never sees null and any
            // value other than "1" goes to the follow-up request.
            String result = StringUtils.nullToEmpty(query.getString(0, "6069"));
            fundAccount = StringUtils.nullToEmpty(query.getString(0, "6202"));
            if (result.equals("1")) {
                ColumnData.Row row = null;
                // shSzType 1 looks under "12876" and 0 looks under "12876HGT", matching the row
                // whose 6069 column equals result. If no row matches, nothing is shown.
                if (shSzType == 1) {
                    row = ColumnData.ColumnParser.findRow(riskTip, "12876", "6069", result);
                } else {
                    row = ColumnData.ColumnParser.findRow(riskTip, "12876HGT", "6069", result);
                }
                if (row == null) {
                    return;
                }
                showDialog("信息提示", row.info, row.lb, null, null, null, null);
            } else {
                // Any other result sends the follow-up request, built from the fundAccount just
                // read and the current accountIndex.
                sendOpenRequest(RequestBuilder.buildAccountRequest(fundAccount, accountIndex), this.shSzType);
            }
        }
    }

    // Splits the menu data into the entries of type 17 and of type 21.
    public static void buildMenuGroups() {
        int count17 = 0;
        int count21 = 0;
        for (int i = 0; i < RequestBuilder.menuData.length; i++) {
            if (Integer.parseInt(RequestBuilder.menuData[i][0]) == 17) {
                count17++;
            } else if (Integer.parseInt(RequestBuilder.menuData[i][0]) == 21) {
                count21++;
            }
        }
        // If only one type is present, the other group becomes a zero-length array rather than
        // staying as it was.
        if (count17 != 0 || count21 != 0) {
            menuGroup17 = new String[count17][];
            menuGroup21 = new String[count21][];
            int index17 = 0;
            int index21 = 0;
            for (int j = 0; j < RequestBuilder.menuData.length; j++) {
                if (Integer.parseInt(RequestBuilder.menuData[j][0]) == 17) {
                    menuGroup17[index17] = RequestBuilder.menuData[j];
                    index17++;
                } else if (Integer.parseInt(RequestBuilder.menuData[j][0]) == 21) {
                    menuGroup21[index21] = RequestBuilder.menuData[j];
                    index21++;
                }
            }
        }
    }

    // Picks the risk tip matching the account's status fields and shows it.
    private void showOpenStatus(final QueryResult query) {
        // The fields are read once into finals so the click callback below can still use them
        // after this method returns.
        final String result = StringUtils.nullToEmpty(query.getString(0, "6069"));
        final String status = StringUtils.nullToEmpty(query.getString(0, "6072"));
        final String riskStatus = StringUtils.nullToEmpty(query.getString(0, "6192"));
        final String open = StringUtils.nullToEmpty(query.getString(0, "6117"));
        final String sign = StringUtils.nullToEmpty(query.getString(0, "6118"));
        final String flag = StringUtils.nullToEmpty(query.getString(0, "6193"));
        final String needRisk = StringUtils.nullToEmpty(query.getString(0, "6189"));
        // Result "1" shows only tip row "1" with a single button; any other result offers row "2"
        // with two buttons, and the detailed checks wait until its callback is clicked.
        if (result.equals("1")) {
            ColumnData.Row row = ColumnData.ColumnParser.findRowByValue(riskTip, "12876", "1");
            if (row == null) {
                return;
            }
            showDialog("信息提示", row.info, row.lb, null, null, null, null);
            return;
        }
        ColumnData.Row row2 = ColumnData.ColumnParser.findRowByValue(riskTip, "12876", "2");
        if (row2 == null) {
            return;
        }
        showDialog("信息提示", row2.info, row2.lb, row2.rb, new ConfirmDialog.DialogCallback() {
            @Override
            public void onClick() {
                // Branches are tested in order and the first match wins, so status "0" beats every
                // other field. Because riskStatus "9" is tested before the not-"0" branch, it gets
                // row 5 rather than row 8.
                if (status.equals("0")) {
                    ColumnData.Row row = ColumnData.ColumnParser.findRowByValue(riskTip, "12876", "3");
                    if (row == null) {
                        return;
                    }
                    GgtTradeMenu.this.showDialog("信息提示", row.info, row.lb, null, null, null, null);
                } else if (riskStatus.equals("0") && open.equals("0") && sign.equals("1")) {
                    // needRisk "1" opens the risk evaluation screen in type 3 with isggtopen set,
                    // instead of showing a tip.
                    if (needRisk.equals("1")) {
                        if (open.equals("0")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 3);
                            bundle.putBoolean("isggtopen", true);
                            GgtTradeMenu.this.startScreen(RiskEvaluationNew.class, bundle);
                        }
                    } else {
                        ColumnData.Row row2 = ColumnData.ColumnParser.findRowByValue(riskTip, "12876", "12");
                        if (row2 == null) {
                            return;
                        }
                        // Row "12" has two [XX] placeholders, and each replaceFirst fills the next
                        // one: first with field 3210, then with 3211. For example, "a [XX] b [XX]"
                        // with 3210="x" and 3211="y" becomes "a x b y".
                        String riskInfo = row2.info.replaceFirst("\\[XX\\]", StringUtils.nullToEmpty(query.getString(0, "3210")));
                        GgtTradeMenu.this.showDialog("信息提示", riskInfo.replaceFirst("\\[XX\\]", StringUtils.nullToEmpty(query.getString(0, "3211"))), row2.lb, null, null, null, null);
                    }
                } else if (riskStatus.equals("0") && open.equals("0") && sign.equals("2")) {
                    ColumnData.Row row3 = ColumnData.ColumnParser.findRowByValue(riskTip, "12876", "4");
                    if (row3 == null) {
                        return;
                    }
                    GgtTradeMenu.this.showDialog("信息提示", row3.info, row3.lb, null, null, null, null);
                } else if (riskStatus.equals("9")) {
                    ColumnData.Row row4 = ColumnData.ColumnParser.findRowByValue(riskTip, "12876", "5");
                    if (row4 == null) {
                        return;
                    }
                    GgtTradeMenu.this.showDialog("信息提示", row4.info, row4.lb, null, null, null, null);
                } else if (riskStatus.equals("0") && open.equals("5")) {
                    ColumnData.Row row5 = ColumnData.ColumnParser.findRowByValue(riskTip, "12876", "6");
                    if (row5 == null) {
                        return;
                    }
                    GgtTradeMenu.this.showDialog("信息提示", row5.info, row5.lb, null, null, null, null);
                } else if (riskStatus.equals("0") && open.equals("9")) {
                    ColumnData.Row row6 = ColumnData.ColumnParser.findRowByValue(riskTip, "12876", "7");
                    if (row6 == null) {
                        return;
                    }
                    GgtTradeMenu.this.showDialog("信息提示", row6.info, row6.lb, null, null, null, null);
                } else if (!riskStatus.equals("0")) {
                    ColumnData.Row row7 = ColumnData.ColumnParser.findRowByValue(riskTip, "12876", "8");
                    if (row7 == null) {
                        return;
                    }
                    GgtTradeMenu.this.showDialog("信息提示", row7.info, row7.lb, null, null, null, null);
                } else if (riskStatus.equals("0") && open.equals("2") && !flag.equals("a")) {
                    ColumnData.Row row8 = ColumnData.ColumnParser.findRowByValue(riskTip, "12876", "9");
                    if (row8 == null) {
                        return;
                    }
                    GgtTradeMenu.this.showDialog("信息提示", row8.info, row8.lb, null, null, null, null);
                } else if (riskStatus.equals("0") && !open.equals("0") && !open.equals("2") && !open.equals("5") && !open.equals("9")) {
                    ColumnData.Row row9 = ColumnData.ColumnParser.findRowByValue(riskTip, "12876", "10");
                    if (row9 == null) {
                        return;
                    }
                    GgtTradeMenu.this.showDialog("信息提示", row9.info, row9.lb, null, null, null, null);
                } else if (riskStatus.equals("0") && open.equals("2") && flag.equals("a")) {
                    ColumnData.Row row10 = ColumnData.ColumnParser.findRowByValue(riskTip, "12876", "11");
                    if (row10 == null) {
                        return;
                    }
                    GgtTradeMenu.this.showDialog("信息提示", row10.info, row10.lb, null, null, null, null);
                }
            }
        }, null, null);
    }

    @Override
    public boolean onHeaderClick(View v) {
        // Only the tag 0 button closes the screen, and the method returns false in both cases.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
            return false;
        }
        return false;
    }

    @Override
    public void initHeader(Context context, DzhHeader.HeaderParams params) {
        // The title is the one read from the extras in init, so it must already be set when the
        // header is built.
        params.type = 40;
        params.title = this.title;
        params.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void onColorEvent(ColorEvent event) {
        super.onColorEvent(event);
        // The header is repainted after the base class has handled the color change.
        this.header.refreshColors();
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        private ItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The name comes from the row's displayed text rather than from the adapter, so it
            // still has the number prefix that init added.
            View childView = view.findViewById(R.id.child_tv);
            String text = ((TextView) childView).getText().toString();
            // Everything after the first "." is kept, so "10.Buy" yields "Buy" and any later dots
            // in a name survive.
            String name = text.substring(text.indexOf(".") + 1);
            GgtTradeMenu.this.openMenuItem(name);
        }
    }

    /**
     * Shows the numbered strings it was given, one row each, and reuses rows through a holder kept
     * in the view tag.
     */
    class TradeMenuAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] items;

        public TradeMenuAdapter(Context context, String[] items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.length;
        }

        @Override
        public Object getItem(int position) {
            return this.items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A new row is inflated and its views are looked up only once. Recycled rows reuse the
            // holder, so findViewById is not repeated while scrolling.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.ui_expandable_child2, null);
                vh = new ViewHolder();
                vh.label = (TextView) convertView.findViewById(R.id.child_tv);
                vh.icon = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // The text is set on every call, because a recycled row still shows the text of its
            // last position.
            vh.label.setText(this.items[position]);
            return convertView;
        }

        class ViewHolder {
            TextView label;
            ImageView icon;

            ViewHolder() {
            }
        }
    }
}
