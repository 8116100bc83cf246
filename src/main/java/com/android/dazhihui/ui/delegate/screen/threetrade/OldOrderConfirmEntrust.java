/*
 * Lets the user enter a six-digit stock code, a contract number, a volume and a price, then send a
 * buy or sell order, depending on screenId. Typing a full code sends a 11102 query; its reply
 * selects the matching shareholder account in the spinner and fills the quote rows. With
 * legacyMode on, the quote rows come from 2939/2940 packets sent by queryStockDetail instead.
 * After each quote, queryEntrustList reloads the 12518 table, and a row click copies that row into
 * the form. A background RefreshThread calls pollPending every 500 ms to send the max-volume query
 * once the price changes. currentRequestId and priceLocked are shared between the UI callbacks,
 * network callbacks and that thread.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Packet;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.IndexCallback;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.ColorUtils;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.ui.delegate.model.PacketWriter;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.config.DelegateTables;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements both DzhHeader interfaces, so the header asks this screen for its title in initHeader
 * and reports taps to onHeaderClick.
 */
public class OldOrderConfirmEntrust extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,DzhHeader.HeaderCallback {
    private TextView stockNameText;
    private TextView tradeAmountText;
    private TextView tradePriceEt;
    private EditText volumeEt;
    private TextView priceNowText;
    private TextView priceRiseText;
    private TextView priceDropText;
    private TextView priceBeforeText;
    /**
     * Last packet request built by queryStockDetail; its replies arrive as IndexCallback
     * responses, so handleResponse routes them by packet id, not by comparing against this field.
     */
    PacketRequest currentRequest;
    private Spinner accountSpinner;
    private EditText contractNumEt;
    private EditText stockCodeEt;
    private TableLayoutGroup entrustTable;
    /**
     * Spinner position stored by the selection listener; getSelectedAccount reads the spinner's
     * item id directly rather than this copy.
     */
    protected int selectedIndex;
    /**
     * Row of RequestBuilder.accounts for the chosen spinner entry; index 0 is the account type and
     * index 1 the number shown in the spinner. submitOrder and queryMaxVolume put both into their
     * requests.
     */
    private String[] accountInfo;
    private ImageView priceAddBtn;
    private ImageView priceReduceBtn;
    private ImageView numReduceBtn;
    private ImageView numAddBtn;
    /**
     * 4 selects buy labels and codes; any other value is treated as sell in init, queryMaxVolume,
     * submitOrder and queryEntrustList.
     */
    private int screenId ;
    private String titleText = null;
    private String suggestedPrice = "";
    /**
     * Holds the code only once the field reaches six characters; resetForm and clearForm empty it,
     * and the step buttons act only while its length is 6.
     */
    private String stockCodeInput = "";
    private String stockName;
    /**
     * Set once a 2939 reply has been parsed; queryStockDetail then sends only the 2940 packet
     * instead of both.
     */
    private boolean hasQuote = false;
    /**
     * Page size for the entrust list: 10 when loading more rows, 20 when the table is refreshed
     * from the top.
     */
    private int pageSize = 10;
    /**
     * Exit flag for RefreshThread's loop, set in onDestroy.
     */
    private boolean destroyed = false;
    /**
     * handleResponse routes NetResponse replies by comparing the request object against these four
     * fields, so each field must keep the request most recently sent of its kind.
     */
    private NetRequest2 priceQuery = null;
    private NetRequest2 balanceQuery = null;
    private NetRequest2 orderSubmit = null;
    private NetRequest2 entrustQuery = null;
    private DzhHeader header;// 标头对象
    /**
     * Id of the request in flight, or -1 after any response or network error; netException and
     * onKeyDown choose their messages from it.
     */
    private int currentRequestId = -1;
    private RefreshThread refreshThread;
    /**
     * Copy of the price field's text, written by its watcher and compared by RefreshThread against
     * lastPriceText.
     */
    private String priceText="";
    /**
     * Set by netException while a list query was pending; pollPending shows a timeout toast on its
     * next pass and clears it.
     */
    private boolean networkTimedOut=false;
    /**
     * True from sending a list query until handleResponse reaches its end or netException runs.
     */
    private boolean awaitingResponse=false;
    /**
     * headerNames and columnKeys are parallel: column j shows headerNames[j] and reads its cell
     * from the reply under columnKeys[j].
     */
    private String[] headerNames;
    private String[] columnKeys;
    private String stockCode;
    private int lotUnit;
    /**
     * Decimal count from the 2939 reply, used by formatPrice for every price read from the 2940
     * reply.
     */
    private int priceDecimals;
    private int color = -1;
    /**
     * While true, a quote reply does not overwrite the price field with the suggested price. Set
     * for an intent-supplied code and for a table-row click, and cleared after each quote is
     * handled.
     */
    private boolean priceLocked = false;
    /**
     * Once a quote has been handled, list replies stop copying their first row into the code,
     * amount and price fields.
     */
    private boolean quoteLoaded;
    private String tradeLabel = "";
    private String availableLabel = "";
    /**
     * Values passed in the intent extras. initialPrice is applied to the price field by the first
     * quote reply and then set to null, so it is used only once.
     */
    private String initialCode = null;
    private String initialNum = null;
    private String initialPrice = null;
    private String initialAccount = null;
    /**
     * Previous close as an integer from 2939, formatted with priceDecimals before being passed to
     * RequestBuilder.getQuotePrice.
     */
    private int prevClose;
    private int selectedRow;
    private TableLayoutGroup.RowData selectedRowData;
    private String currentPrice;
    /**
     * Decimals used by the price step buttons: 3 gives steps of 0.001; 2 or any other value gives
     * steps of 0.01.
     */
    private int priceScale = 2;
    private String lastPriceText = "";
    /**
     * Raised by the price watcher while the code field holds six characters; pollPending sends
     * queryMaxVolume and lowers it.
     */
    private boolean needsRefresh = false;
    private String lastAccountCode;
    /**
     * Cleared when a price query is sent and set once its reply has chosen an account, so
     * pollPending never asks for the max volume with a stale account.
     */
    private boolean accountLoaded = false;
    /**
     * Latest price from the last quote; queryMaxVolume sends it when the price field is empty.
     */
    private String latestPrice = "";
    /**
     * Account type from the price reply; queryStockDetail prefixes the code with "SO" when it
     * trims to "9" or "10".
     */
    private String accountCode;

    /**
     * Builds the whole screen and wires every listener. An intent-supplied code is set last, so
     * its text watcher fires only after every view field has been assigned.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        // Broker 8661 switches quotes to the packet path, where close and limit prices are
        // formatted locally from 2939 data.
        if(AppConfig.getBrokerId()==8661){
            legacyMode=true;
            legacyFlag=true;
        }
        // A new RefreshThread starts with enabled false, so the start call always runs here.
        refreshThread = new RefreshThread();
        if (!refreshThread.enabled) {
            refreshThread.start();
        }
        Bundle extras = getIntent().getExtras();
        this.screenId = extras.getInt("screenId") ;
        this.initialCode = extras.getString("scode");
        this.initialAccount = extras.getString("saccount");
        this.initialNum = extras.getString("snum");
        this.initialPrice = extras.getString("sPrice");
        // Screen id 4 gives the buy labels ("买入", "可买") and the buy title; any other id gives the
        // sell labels and title.
        if(this.screenId  == 4){
            this.tradeLabel = "买入";
            this.availableLabel = "可买";
            this.titleText = getResources().getString(R.string.ThreeTradeMenu_CJQRMR);
        }else{
            this.tradeLabel = "卖出";
            this.availableLabel = "可卖";
            this.titleText = getResources().getString(R.string.ThreeTradeMenu_CJQRMC);
        }
        setContentView(R.layout.old_order_confirm_layout);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this,this);
        TextView textTradeNum = (TextView)findViewById(R.id.operate_num_text);
        TextView amountLabel = (TextView)findViewById(R.id.trade_amount_tv);
        stockNameText = (TextView)findViewById(R.id.stock_name_text);
        textTradeNum.setText(tradeLabel+"数量");
        amountLabel.setText(availableLabel+"数量");

        // Entry i shows the type name plus the number of RequestBuilder.accounts[i], so a spinner
        // position indexes straight into that array.
        String[] items = new String[RequestBuilder.accounts.length];
        for (int i = 0; i < items.length; i++){
            items[i] = RequestBuilder.getAccountTypeName(RequestBuilder.accounts[i][0]) + " " + RequestBuilder.accounts[i][1];
        }
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner = (Spinner) findViewById(R.id.account_spinner1);
        accountSpinner.setVisibility(View.VISIBLE);
        accountSpinner.setAdapter(adapter);

        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                accountInfo = getSelectedAccount();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        Button confirmButton = (Button)findViewById(R.id.operate_btn);
        if (tradeLabel != null) {
            confirmButton.setText(tradeLabel);
        }
        // Checks that all three fields are filled and that the code has exactly six characters
        // before the confirm dialog opens. Example: "60051" passes the first check but fails the
        // second.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (stockCodeEt.getText().length() == 0 || contractNumEt.getText().length() == 0 || volumeEt.getText().length() == 0) {
                    showToast("　　股票代码、成交约定号、数量都必须填写。");
                }else if(stockCodeEt.getText().length() != 6){
                    showToast("　　股票代码须为完整 6 位。");
                }
                else {

                        showConfirmDialog();
                }
            }
        });
        stockCodeEt = (EditText)findViewById(R.id.stock_code_et);
        volumeEt = (EditText)findViewById(R.id.stock_operate_et);
        tradeAmountText = (TextView)findViewById(R.id.trade_amount_text);
        tradePriceEt = (EditText)findViewById(R.id.trade_price_text);
        priceNowText = (TextView)findViewById(R.id.price_now_text);
        priceBeforeText = (TextView)findViewById(R.id.price_before_text);
        priceRiseText = (TextView)findViewById(R.id.price_rise_text);
        priceDropText = (TextView)findViewById(R.id.price_drop_text);
        priceReduceBtn = (ImageView)findViewById(R.id.price_reduce_btn);
        priceAddBtn = (ImageView)findViewById(R.id.price_add_btn);
        // Broker 8624 hides one layout row of the form.
        if (AppConfig.getBrokerId() == 8624) {
            findViewById(R.id.tradebuy_layout02).setVisibility(View.GONE);
        }
        numReduceBtn = (ImageView)findViewById(R.id.num_reduce_btn);
        numAddBtn = (ImageView)findViewById(R.id.num_add_btn);
        contractNumEt = (EditText)findViewById(R.id.contract_num_et);
        Button clearButton = (Button)findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearForm();
            }
        });

        // Lowers the volume by one lot: 1000 for codes starting "83", 100 for others, and only if
        // the result stays at zero or above. Example: 900 with an "83" code stays 900; with
        // another code it becomes 800. Does nothing until a name is shown.
        this.numReduceBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (stockCodeInput.length() == 6) {
                    if (stockNameText.getText().toString() != null && !stockNameText.getText().toString().equals("")) {
                        if (volumeEt.getText().toString() != null && !volumeEt.getText().toString().equals("")) {
                            int num = NumberUtils.toInt(volumeEt.getText().toString());
                            if (stockCodeInput.substring(0,2).equals("83")){
                                if (num >= 1000) {
                                    num -= 1000;
                                    volumeEt.setText(num+"");
                                }
                            }else {
                                if (num >= 100) {
                                    num -= 100;
                                    volumeEt.setText(num+"");
                                }
                            }
                        }
                    }
                }
            }
        });

        // Raises the volume by the same lot rule; an empty volume field starts at one lot, 1000 or
        // 100.
        this.numAddBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (stockCodeInput.length() == 6) {
                    if (stockNameText.getText().toString() != null && !stockNameText.getText().toString().equals("")) {
                        if (volumeEt.getText().toString() != null && !volumeEt.getText().toString().equals("")) {
                            int num = NumberUtils.toInt(volumeEt.getText().toString());
                            if (stockCodeInput.substring(0,2).equals("83")) {
                                num += 1000;
                                volumeEt.setText(num+"");
                            }else {
                                num += 100;
                                volumeEt.setText(num+"");
                            }
                        }else{
                            if(stockCodeInput.substring(0,2).equals("83")) {
                                volumeEt.setText("1000");
                            }else{
                                volumeEt.setText("100");
                            }
                        }
                    }
                }
            }

        });
        // Steps the price down by 0.001 when priceScale is 3, else by 0.01, and reformats it.
        // Example: "1.234" at scale 3 becomes "1.233". A price of zero or below is left as is.
        this.priceReduceBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (stockCodeInput.length() == 6) {
                    if (stockNameText.getText().toString() != null && !stockNameText.getText().toString().equals("")) {
                        if (tradePriceEt.getText().toString() != null && !tradePriceEt.getText().toString().equals("")) {
                            double price = NumberUtils.toDouble(tradePriceEt.getText().toString());
                            if (price > 0.0D) {
                                switch (priceScale) {
                                    case 2:
                                        tradePriceEt.setText(NumberUtils.format(price - 0.01D, "0.00"));
                                        break;
                                    case 3:
                                        tradePriceEt.setText(NumberUtils.format(price - 0.001D, "0.000"));
                                        break;
                                    default:
                                        tradePriceEt.setText(NumberUtils.format(price - 0.01D, "0.00"));
                                }
                            }

                        }
                    }
                }
            }
        });
        // Steps the price up by the same rule; an empty price field becomes "0.01" whatever the
        // scale.
        this.priceAddBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (stockCodeInput.length() == 6) {
                    if (stockNameText.getText().toString() != null && !stockNameText.getText().toString().equals("")) {
                        if (tradePriceEt.getText().toString() != null && !tradePriceEt.getText().toString().equals("")) {
                            double price = NumberUtils.toDouble(tradePriceEt.getText().toString());
                            switch (priceScale) {
                                case 2:
                                    tradePriceEt.setText(NumberUtils.format(price + 0.01D, "0.00"));
                                    break;
                                case 3:
                                    tradePriceEt.setText(NumberUtils.format(price + 0.001D, "0.000"));
                                    break;
                                default:
                                    tradePriceEt.setText(NumberUtils.format(price + 0.01D, "0.00"));
                            }
                        } else {
                            tradePriceEt.setText("0.01");
                        }
                    }
                }
            }
        });

        // Each edit mirrors the price into priceText for RefreshThread. An empty price resets the
        // thread's elapsed count and disables its comparison. With a full code, the next poll asks
        // again for the max volume at the new price.
        this.tradePriceEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                priceText = tradePriceEt.getText().toString();
                if(tradePriceEt.getText().toString().length() == 0){
                    refreshThread.elapsed = 0;
                    refreshThread.enabled = false;
                }
                if(stockCodeEt.getText().toString().length()==6){
                    needsRefresh = true;
                }
            }
        });

        // With this filter the code watcher never sees more than six characters, so its three
        // branches cover every length.
        stockCodeEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

        this.priceRiseText.setFocusable(false);
        this.priceDropText.setFocusable(false);
        // Six characters start a new price query; an empty field clears the whole form and the
        // table; one to five characters keep the partial code but empty every other field.
        stockCodeEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 6) {
                    stockCodeInput = s.toString();
                    // A new code, even one pasted over a quoted code, asks for its own 2939.
                    hasQuote = false;
                    queryPrice();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard once the code is complete, because nothing more is typed
                    // into that field.
                    imm.hideSoftInputFromWindow(stockCodeEt.getWindowToken(), 0);
                } else if (s.length() == 0) {
                    clearForm();
                } else {
                    resetForm();
                }
            }
        });

        // Limits the contract number to eight characters.
        this.contractNumEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });

        LinearLayout zuixin = (LinearLayout)findViewById(R.id.zuixin_1);
        LinearLayout zuos = (LinearLayout)findViewById(R.id.zuoshou_1);
        LinearLayout zhangting = (LinearLayout)findViewById(R.id.zhangting_1);
        LinearLayout dieting = (LinearLayout)findViewById(R.id.dieting_1);

        // Each of the four quote rows copies its shown price into the price field, which in turn
        // fires the price watcher.
        zuixin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                tradePriceEt.setText(priceNowText.getText().toString());
            }
        });
        zuos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                tradePriceEt.setText(priceBeforeText.getText().toString());
            }
        });
        zhangting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                tradePriceEt.setText(priceRiseText.getText().toString());
            }
        });
        dieting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                tradePriceEt.setText(priceDropText.getText().toString());
            }
        });

        this.entrustTable = (TableLayoutGroup)findViewById(R.id.entrustable_tableLayout);
        // Column headers and keys for the table come from the "12519" entry of DelegateTables;
        // index 0 holds the headers and index 1 the keys.
        String[][] tableColumn = DelegateTables.getColumns("12519");
        this.headerNames = tableColumn[0];
        this.columnKeys = tableColumn[1];


        entrustTable.setHeaderColumn(headerNames);
        entrustTable.setPullDownLoading(false);
        entrustTable.setColumnClickable(null);
        entrustTable.setContinuousLoading(true);
        entrustTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        entrustTable.setDrawHeaderSeparateLine(false);
        entrustTable.setHeaderTextColor(getResources().getColor(R.color.gray));
        entrustTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        entrustTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        entrustTable.setLeftPadding(25);
        entrustTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        entrustTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        entrustTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        entrustTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));

        // onLoadMore stops once offset reaches the total from the last reply. Example: total 25
        // and offset 20 asks for 10 rows from 20; offset 30 finishes loading. onRefresh reloads 20
        // rows from offset 0.
        entrustTable.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {

            @Override
            public void onLoadMore(int offset) {
                if(offset >= totalRecords){
                    entrustTable.finishLoading();
                }else{
                    pageSize = 10;
                    pageOffset = offset;
                    queryEntrustList(false);
                }
            }

            @Override
            public void onRefresh() {
                pageSize = 20;
                pageOffset = 0;
                queryEntrustList(false);
            }
        });

        // A row tap stores the row and its index, then copies that row's code, price and contract
        // number into the form.
        entrustTable.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableClickListener() {
            @Override
            public void onRowClick(TableLayoutGroup.RowData rowData, int row) {
                selectedRow = row;
                selectedRowData = rowData;
                fillFromSelectedRow();
            }

            @Override
            public void onColumnClick(int column) {

            }

            @Override
            public void onRowLongClick(TableLayoutGroup.RowData rowData) {

            }

        });

        // Setting the code fires its watcher, which starts a price query for a six-character code.
        // priceLocked is set afterwards, so neither the watcher's resetForm nor the quote reply
        // replaces the price that the intent supplies.
        if (initialCode != null) {
            stockCodeEt.setText(initialCode);
            stockCodeInput = initialCode;
            priceLocked = true;
        }
        // The intent's "snum" value fills the contract number field, not the volume.
        if (initialNum != null) {
            contractNumEt.setText(initialNum);
        }
    }

    /**
     * Does nothing while the last list reply had no rows. Otherwise it reads the stored row under
     * keys 1041, 1347 and 1036. The code is written first because its watcher may reset the form;
     * price and contract number written after it then remain. priceLocked keeps the row's price
     * when the quote reply arrives.
     */
    public void fillFromSelectedRow(){
        if(rowCount == 0){
            return;
        }else{
            Hashtable<String,String> hashtable = getRowData(selectedRow);
            String price = StringUtils.nullToEmpty(hashtable.get("1041"));
            String contractNumber = StringUtils.nullToEmpty(hashtable.get("1347"));
            String stockCodeText = StringUtils.nullToEmpty(hashtable.get("1036"));

            stockCodeEt.setText(stockCodeText);
            tradePriceEt.setText(price);
            contractNumEt.setText(contractNumber);
            priceLocked = true;
        }
    }
    /**
     * Turned on in init for broker 8661; it selects the packet quote path in handleResponse.
     */
    private boolean legacyMode = false;
    /**
     * Returns a warning only when the volume is above the shown available amount; otherwise it
     * returns an empty string. Empty fields count as 0. Example: volume 1500 and available 1000
     * give the warning line followed by the line saying the trade may fail. With the available
     * field empty, any positive volume warns.
     */
    private String buildConfirmMessage() {
        StringBuffer sb = new StringBuffer();
        String priceText = tradePriceEt.getText().toString();
        String volumeText = volumeEt.getText().toString();
        String amountText = tradeAmountText.getText().toString();
        String riseText = priceRiseText.getText().toString();
        String dropText = priceDropText.getText().toString();

        double price;
        if (!priceText.equals("")) {
            price = NumberUtils.toDouble(priceText);
        } else {
            price = 0.0D;
        }
        double volume;
        if (!volumeText.equals("")) {
            volume = NumberUtils.toDouble(volumeText);
        } else {
            volume = 0.0D;
        }
        double maxVolume;
        if (!amountText.equals("")) {
            maxVolume = NumberUtils.toDouble(amountText);
        } else {
            maxVolume = 0.0D;
        }
        double rise;
        if (!riseText.equals("")) {
            rise = NumberUtils.toDouble(riseText);
        } else {
            rise = 0.0D;
        }
        double drop;
        if (!dropText.equals("")) {
            drop = NumberUtils.toDouble(dropText);
        } else {
            drop = 0.0D;
        }
        boolean higher = false;
        if (volume > maxVolume) {
            higher = true;
            sb.append(tradeLabel + "的数量大于最大" + availableLabel + "，\n");
        }
        if (higher)
            sb.append("交易可能不会成功。");
        return sb.toString();
    }
    /**
     * Total row count from key 1289 of the last list reply, compared by onLoadMore.
     */
    protected int totalRecords = 0;
    /**
     * Lists account, name, code, volume, price and contract number, then appends any volume
     * warning. Only the positive button sends the order.
     */
    private void showConfirmDialog() {
        String message = "股东账号" + ":" + accountSpinner.getSelectedItem().toString() + "\n";
        message = message + "股票名称" + ":" + stockNameText.getText().toString() + "\n";
        message = message + "股票代码" + ":" + stockCodeEt.getText().toString() + "\n";
        message = message + "委托数量" + ":" + volumeEt.getText().toString() + "\n";
        message = message + "委托价格" + ":" + tradePriceEt.getText().toString() + "\n";
        message = message + "成交约定号" + ":" + contractNumEt.getText().toString() + "\n";
        message = message + buildConfirmMessage();
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(this.tradeLabel+"确认");
        confirmDialog.setMessage(message);

        confirmDialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog.DialogCallback() {
            public void onClick() {
                submitOrder();
            }
        });
        confirmDialog.setNegativeButton(getString(R.string.cancel), new ConfirmDialog.DialogCallback() {
            public void onClick() {
            }
        });
        confirmDialog.show(this);
    }

    /**
     * Empties every field, the paging counters and the table. Clearing the code text fires its
     * watcher, which calls clearForm again; on that nested pass the field is already empty, so the
     * guard ends the recursion.
     */
    private void clearForm() {
        priceLocked = false;
        if (stockCodeEt.getText().toString().length() != 0) {
            stockCodeEt.setText("");
        }
        stockNameText.setText("");
        tradePriceEt.setText("");
        volumeEt.setText("");
        tradeAmountText.setText("");
        contractNumEt.setText("");
        priceNowText.setText("");
        priceBeforeText.setText("");
        priceRiseText.setText("");
        priceDropText.setText("");
        this.pageOffset = 0;
        this.loadedCount = 0;
        entrustTable.clearData();
        entrustTable.resetPosition();
        entrustTable.postInvalidate();
        this.priceText="";
        lastPriceText="";
        this.stockCodeInput = "";
    }

    /**
     * Runs while the code is partly typed; it keeps the code text and the table but drops the
     * quote state. With hasQuote false, the next full code gets both 2939 and 2940.
     */
    private void resetForm() {
        priceLocked = false;
        stockCodeInput = "";
        stockNameText.setText("");
        tradePriceEt.setText("");
        volumeEt.setText("");
        tradeAmountText.setText("");
        contractNumEt.setText("");
        priceNowText.setText("");
        priceBeforeText.setText("");
        priceRiseText.setText("");
        priceDropText.setText("");
        this.hasQuote = false;
        this.currentPrice = null;
        this.priceDecimals = 0;
        this.prevClose = 0;
    }

    private boolean legacyFlag = false;
    /**
     * The spinner's ArrayAdapter item id is its position. With no accounts (none, or none since a
     * logout), three empty strings stand in, so callers can index [0] and [1] without a bounds check.
     */
    private String[] getSelectedAccount() {
        int index = (int)accountSpinner.getSelectedItemId();
        return RequestBuilder.accounts == null || RequestBuilder.accounts.length == 0 ? new String[] {"", "", ""} : RequestBuilder.accounts[index];
    }

    /**
     * Clears accountLoaded so pollPending holds back queryMaxVolume until this reply has picked
     * the account. An empty code still passes the null check.
     */
    public void queryPrice(){
        if (stockCodeInput != null) {
            this.lastAccountCode = null;
            accountLoaded = false;
            this.currentRequestId = 11102;
            QueryResult qr = RequestBuilder.create("11102").put("1003", "0").put("1036", this.stockCodeInput);
            RequestPacket requestPacket =  new RequestPacket(qr.build());
            priceQuery = new NetRequest2(new RequestPacket[] { requestPacket });
            registRequestListener(priceQuery);
            sendRequest(priceQuery,false);
            return;
        }
    }

    /**
     * Needs a login and a shown stock name, which the price reply fills before calling this.
     * Example: code "430001" with accountCode "9" is sent as "SO430001". Resets the refresh
     * counter after sending.
     */
    public void queryStockDetail(boolean showDialog){
        if(RequestBuilder.isLoggedIn()) {
            String code = this.stockCodeInput;
            if((code!=null) && (!stockNameText.getText().toString().equals(""))){
                if(this.accountCode.trim().equals("9") || this.accountCode.trim().equals("10")){
                        code = "SO" + code;
                }
                if(!hasQuote){
                    Packet[] arrayOfPacket = new Packet[2];
                    arrayOfPacket[0] = new Packet(2939);
                    arrayOfPacket[0].writeString(code);
                    arrayOfPacket[1] = new Packet(2940);
                    arrayOfPacket[1].writeString(code);
                    this.currentRequest = new PacketRequest(arrayOfPacket);
                    registRequestListener(this.currentRequest);
                    sendRequest(this.currentRequest, showDialog);
                }else{
                    Packet[] arrayOfPacket = new Packet[1];
                    arrayOfPacket[0] = new Packet(2940);
                    arrayOfPacket[0].writeString(code);
                    this.currentRequest = new PacketRequest(arrayOfPacket);
                    registRequestListener(this.currentRequest);
                    sendRequest(this.currentRequest, showDialog);
                }
                refreshThread.counter = 0;
            }
        }
    }

    /**
     * Uses the typed price, or latestPrice when the field is empty; 48 is sent for buy and 49 for
     * sell. The reply fills the available-amount field from key 1462.
     */
    public void queryMaxVolume(){
        this.currentRequestId = 12124;
        this.accountInfo = getSelectedAccount();
        String price;
        if (tradePriceEt.getText().toString().length()>0){
            price = tradePriceEt.getText().toString();
        }else{
            price = latestPrice;
        }
        String tradeOpt = "";
        if (this.screenId  == 4)
            tradeOpt = "48";
        else {
            tradeOpt = "49";
        }

        QueryResult request = RequestBuilder.create("12124").put("1026", tradeOpt).put("1021", this.accountInfo[0]).put("1019", this.accountInfo[1])
                                            .put("1036", this.stockCodeEt.getText().toString()).put("1041", price);

        RequestPacket requestPacket = new RequestPacket(request.build());
        this.balanceQuery = new NetRequest2(new RequestPacket[]{requestPacket});
        registRequestListener(this.balanceQuery);
        sendRequest(this.balanceQuery, false);
    }

    /**
     * Sends 85 for buy and 86 for sell with the form's values and empty strings for the remaining
     * keys, behind a progress dialog. The form is cleared right after sending; currentRequestId
     * stays 12526 until a reply or error, which onKeyDown checks.
     */
    public void submitOrder(){
        this.currentRequestId = 12526;
        String code = this.stockCodeEt.getText().toString();
        String price = this.tradePriceEt.getText().toString();
        String count = this.volumeEt.getText().toString();
        String number = this.contractNumEt.getText().toString();

        String tradeOpt = "";
        if (this.screenId  == 4)
            tradeOpt = "85";
        else {
            tradeOpt = "86";
        }
        QueryResult request = RequestBuilder.create("12526").put("1026",tradeOpt).put("1021",this.accountInfo[0]).put("1019",this.accountInfo[1])
                                            .put("1036",code).put("1041",price).put("1040",count).put("1059","").put("1347",number)
                                            .put("2324","").put("2325","").put("1024","");

        RequestPacket requestPacket =  new RequestPacket(request.build());
        this.orderSubmit = new NetRequest2(new RequestPacket[] { requestPacket });
        registRequestListener(this.orderSubmit);
        sendRequest(this.orderSubmit, true);
        clearForm();
    }

    /**
     * Requests one page (offset, pageSize) of the list, filtered by code, with 90 for buy and 89
     * for sell. It is sent unless the code is empty while trade mode is 30.
     */
    public void queryEntrustList(boolean showDialog){
        if(stockCodeInput!=null) {
            String tradeOpt = "";
            if (this.screenId  == 4)
                tradeOpt = "90";
            else {
                tradeOpt = "89";
            }
            QueryResult request = RequestBuilder.create("12518").put("1036", this.stockCodeInput).put("1206", this.pageOffset).put("1277", this.pageSize).put("1026",tradeOpt);

            RequestPacket requestPacket =  new RequestPacket(request.build());
            RequestPacket[] packets = {requestPacket};
            if((!TextUtils.isEmpty(this.stockCodeInput))||(AppConfig.getTradeMode()!=30)){
                this.entrustQuery = new NetRequest2(packets);
                registRequestListener(this.entrustQuery);
                sendRequest(this.entrustQuery,showDialog);
                this.awaitingResponse = true;
            }
        }
    }

    /**
     * Clears currentRequestId first, then handles IndexCallback quote packets before NetResponse
     * replies. Several branches return early, so only paths that reach the end clear
     * awaitingResponse.
     */
    @Override
    public void handleResponse(Request request, Response response) {
        currentRequestId = -1;
        super.handleResponse(request,response);
        if (response == null) {
            return;
        }
        if (response instanceof IndexCallback) {
            IndexCallback.Entry snap = ((IndexCallback) response).getEntry();
            if (snap != null) {
                // Reads code, name, lot unit, decimals, one skipped short, then the previous close
                // and two limit prices, all in this fixed order. In legacyMode the close and limit
                // rows are filled here using priceDecimals.
                if(snap.id == 2939){
                    byte[] data = snap.data;
                    if((data != null)&& (data.length > 0)){
                        PacketReader packet = new PacketReader(data);
                        this.stockCode = packet.readString();
                        this.stockName = packet.readString();
                        this.lotUnit = packet.readByte();
                        this.priceDecimals = packet.readByte();
                        packet.readShort();
                        this.prevClose = packet.readInt();
                        int limitUp = packet.readInt();
                        int limitDown = packet.readInt();
                        this.stockNameText.setText(this.stockName);
                        if(legacyMode){
                            priceScale = priceDecimals;
                            priceBeforeText.setText(formatPrice(prevClose,priceDecimals));
                            priceRiseText.setText(formatPrice(limitUp,priceDecimals));
                            priceDropText.setText(formatPrice(limitDown,priceDecimals));
                        }
                        this.hasQuote = true;
                        packet.close();
                    }
                    return;
                }else if(snap.id == 2940){
                    byte[] data = snap.data;
                    if((data != null)&& (data.length > 0)){
                        PacketReader packet = new PacketReader(data);
                        int marketID = packet.readByte();
                        int latest = packet.readInt();
                        packet.readInt();
                        packet.readInt();
                        packet.readInt();
                        packet.readInt();
                        packet.readInt();
                        packet.readInt();
                        packet.readInt();
                        packet.readInt();
                        if (marketID == 1)
                        {
                            packet.readInt();
                            packet.readInt();
                            packet.readInt();
                        }
                        packet.readShort();
                        int count = packet.readShort();
                        String[] priceArr = new String[count];
                        String[] volumeArr = new String[count];
                        int[] priceColor = new int[count];
                        for (int c = 0; c < count; ++c)
                        {
                            int price = packet.readInt();
                            int volume = packet.readInt();
                            priceArr[c] = formatPrice(price, priceDecimals);
                            volumeArr[c] = ("" + volume);
                            if (price > prevClose)
                                priceColor[c] = Color.RED;
                            else if (price == prevClose)
                                priceColor[c] = Color.GRAY;
                            else {
                                priceColor[c] = getResources().getColor(R.color.dzh_green);
                            }
                        }
                        if (stockCodeInput != null) {
                            String firstHalfPrice="";
                            String secondHalfPrice ="";
                            // After the loop, firstHalfPrice is priceArr[count/2 - 1] and
                            // secondHalfPrice is priceArr[count/2]. For example, count = 10 gives
                            // indices 4 and 5. With fewer than two pairs both stay empty.
                            for (int k = 0; k < count / 2; ++k) {
                                switch (k) {
                                    case 0:
                                        firstHalfPrice = priceArr[count / 2 - 1 - k];
                                        secondHalfPrice = priceArr[count / 2 + k];
                                        break;
                                }
                            }
                            // In legacyMode each quote row is colored by comparing it with the
                            // close text. The suggested price is then derived from the two middle
                            // levels, the latest price and the close.
                            currentPrice = formatPrice(latest, priceDecimals);
                            if(legacyMode){
                                String beforeText = priceBeforeText.getText().toString();
                                color = ColorUtils.compareColor(currentPrice, beforeText);
                                priceNowText.setTextColor(color);
                                priceNowText.setText(currentPrice);
                                priceBeforeText.setTextColor(color);
                                String riseText = priceRiseText.getText().toString();
                                String riseBase = priceBeforeText.getText().toString();
                                color = ColorUtils.compareColor(riseText, riseBase);
                                priceRiseText.setTextColor(color);
                                String dropText = priceDropText.getText().toString();
                                String dropBase = priceBeforeText.getText().toString();
                                color = ColorUtils.compareColor(dropText, dropBase);
                                priceDropText.setTextColor(color);
                                latestPrice = currentPrice;

                                this.suggestedPrice = RequestBuilder.getQuotePrice(this.tradeLabel, secondHalfPrice, firstHalfPrice, latestPrice, formatPrice(prevClose, priceDecimals));
                                if(!priceLocked){
                                    tradePriceEt.setText(this.suggestedPrice);
                                }
                                // An intent-supplied price replaces the suggestion once, even if
                                // priceLocked was set.
                                if(initialPrice != null){
                                    tradePriceEt.setText(initialPrice);
                                    initialPrice = null;
                                }
                            }
                            // Restarts the list from offset 0 for the current code and reloads it
                            // with a dialog. priceLocked is cleared, so later quotes may replace
                            // the price again.
                            this.pageOffset = 0;
                            this.loadedCount = 0;
                            entrustTable.clearData();
                            entrustTable.resetPosition();
                            entrustTable.postInvalidate();
                            this.quoteLoaded = true;
                            queryEntrustList(true);
                            priceLocked = false;
                            packet.close();
                            return;
                        }

                        return;
                    }
                    return ;
                }
            }
        }
        // For a valid packet the raw data is decoded once as text, so the price reply can look up
        // key 3801 in it.
        if (response instanceof NetResponse) {
            RequestPacket resPacket = ((NetResponse) response).getPacket();
            if (RequestPacket.isValid(resPacket,this)) {
                String decoded = PacketWriter.decodeString(resPacket.getData());
                if (request == priceQuery) {
                    QueryResult qr =QueryResult.parse(resPacket.getData());
                    if (qr.isSuccess()){
                        // No rows, or an empty code in the first row, returns before the account
                        // is chosen and before the list reloads.
                        if (qr.getRowCount() == 0) {
                            priceLocked = false;
                            return;
                        }else{
                            if(qr.getString(0,"1036").equals("")){
                                priceLocked = false;
                                return;
                            }else{
                                // The account type of the first row is matched against column 0 of
                                // RequestBuilder.accounts.
                                String acc = qr.getString(0,"1021");
                                this.lastAccountCode = acc;
                                boolean primaryFound = false;
                                int index = 0;
                                int accountCount = RequestBuilder.accounts.length;

                                // Prefer an account of this market flagged "1"; otherwise select the last match seen
                                while(index < accountCount) {
                                    if(!RequestBuilder.accounts[index][0].equals(acc)) {
                                        ++index;
                                        continue;
                                    }
                                    String v = RequestBuilder.accounts[index][2];
                                    if(v == null || !v.equals("1")) {
                                        this.accountSpinner.setSelection(index);
                                        ++index;
                                        continue;
                                    }

                                    this.accountSpinner.setSelection(index);
                                    primaryFound = true;
                                    break;
                                }
                                this.accountLoaded = true;
                                // Without a flagged match this selects the first account of that
                                // type, replacing the selection left by the loop. Example: types
                                // [A, B, A], none flagged "1", reply type A: the loop selects 0
                                // and then 2; this selects 0.
                                if(!primaryFound) {
                                    for(int k = 0; k < accountCount; ++k) {
                                        if(RequestBuilder.accounts[k][0].equals(acc)) {
                                            this.accountSpinner.setSelection(k);
                                            break;
                                        }
                                    }
                                }

                                // An intent-supplied account number overrides the choice above
                                // when it matches column 1 of an account.
                                if(initialAccount != null && !initialAccount.equals("")) {
                                    for(int k = 0; k < RequestBuilder.accounts.length; ++k) {
                                        if(initialAccount.equals(RequestBuilder.accounts[k][1])) {
                                            this.accountSpinner.setSelection(k);
                                            break;
                                        }
                                    }
                                }
                                this.accountCode = qr.getString(0,"1021");
                                this.stockNameText.setText(qr.getString(0,"1037"));
                                // In legacyMode the quote comes from the packet path, and the list
                                // is reloaded when the 2940 reply arrives, so this returns here.
                                if(legacyMode){
                                    queryStockDetail(false);
                                    return;
                                }

                                // Price decimals default to 2 and are replaced by the integer
                                // under key 3801 when it parses.
                                int decimals = 2;
                                String decimalsText = qr.findValue(decoded, "3801");
                                if(decimalsText != null) {
                                    try {
                                        decimals = Integer.parseInt(decimalsText);
                                    } catch (Exception ignored) {
                                        // keep two decimals
                                    }
                                }
                                priceScale = decimals;
                                // Current and close prices are formatted with those decimals and
                                // normalized. Each row is colored against the close, with the
                                // current price used for the close row as well.
                                String nowText = RequestBuilder.formatPrice(qr.getString(0,"1181"),decimals);
                                String closeText = RequestBuilder.formatPrice(qr.getString(0,"1178"),decimals);
                                String nowPrice = RequestBuilder.normalizePrice(nowText);
                                String closePrice = RequestBuilder.normalizePrice(closeText);
                                color = ColorUtils.compareColor(nowPrice, closePrice);
                                latestPrice = nowPrice;
                                priceNowText.setText(nowPrice);
                                priceNowText.setTextColor(color);
                                priceBeforeText.setText(closePrice);
                                priceBeforeText.setTextColor(color);
                                String risePrice = RequestBuilder.formatPrice(qr.getString(0,"1172"),decimals);
                                color = ColorUtils.compareColor(risePrice, closePrice);

                                this.priceRiseText.setText(risePrice);
                                priceRiseText.setTextColor(color);
                                String dropPrice = RequestBuilder.formatPrice(qr.getString(0,"1173"), decimals);
                                color = ColorUtils.compareColor(dropPrice, closePrice);
                                this.priceDropText.setText(dropPrice);
                                priceDropText.setTextColor(color);
                                // The suggested price comes from two quote values, the current
                                // price and the close; it fills the field unless the price is
                                // locked.
                                String quotePrice1 = RequestBuilder.formatPrice(qr.getString(0,"1156"), decimals);
                                String quotePrice2 = RequestBuilder.formatPrice(qr.getString(0,"1167"), decimals);
                                this.suggestedPrice = RequestBuilder.getDefaultPrice(this.tradeLabel, quotePrice1, quotePrice2, nowPrice, closePrice);
                                if(!this.priceLocked) {
                                    tradePriceEt.setText(this.suggestedPrice);
                                }
                                if(this.initialPrice != null) {
                                    tradePriceEt.setText(this.initialPrice);
                                    this.initialPrice = null;
                                }

                            }
                        }
                    }else{
                        priceLocked = false;
                        showMessage(qr.getMessage());
                    }
                    // Reached for both successful and failed price replies; it resets paging and
                    // reloads the list from offset 0.
                    this.pageOffset = 0;
                    this.loadedCount = 0;
                    entrustTable.clearData();
                    entrustTable.resetPosition();
                    entrustTable.postInvalidate();
                    this.quoteLoaded = true;
                    queryEntrustList(true);
                    priceLocked = false;
                }else if(request == balanceQuery){

                    // A failed reply or one with no rows shows "--"; otherwise the integer under
                    // key 1462 is shown.
                    QueryResult qr =QueryResult.parse(resPacket.getData());
                    if(!qr.isSuccess()){
                        tradeAmountText.setText("--");
                        return;
                    }else{
                        if(qr.getRowCount()==0){
                            tradeAmountText.setText("--");
                        }else{
                            int maxVolume = NumberUtils.toInt(qr.getString(0,"1462"));
                            tradeAmountText.setText(maxVolume+"");
                        }
                    }
                }else if(request == orderSubmit){

                    // The form is cleared again whatever the result; on success the message shows
                    // the value under key 1042.
                    QueryResult qr =QueryResult.parse(resPacket.getData());
                    clearForm();
                    if(!qr.isSuccess()){
                        showMessage(qr.getMessage());return;
                    }else{
                        showMessage("　　委托请求提交成功。合同号为：" + qr.getString(0,"1042"));
                    }
                }else if(request == entrustQuery){

                    QueryResult qr =QueryResult.parse(resPacket.getData());
                    if(!qr.isSuccess()){
                        showToast(qr.getMessage());return;
                    }else{
                        // Stores the total for paging and this page's row count. When the page and
                        // the table are both empty, the no-record background is shown.
                        this.totalRecords = qr.getInt("1289");
                        this.rowCount = qr.getRowCount();
                        if((this.rowCount == 0)&&(this.entrustTable.getDataModel().size()<=0)){
                            this.entrustTable.setBackgroundResource(R.drawable.norecord);
                            return ;
                        }
                        this.entrustTable.setBackgroundResource(R.drawable.white_shadow_bg);

                        List<TableLayoutGroup.RowData> list = new ArrayList<TableLayoutGroup.RowData>();
                        StringBuilder buffer = new StringBuilder();

                        if (this.rowCount > 0) {
                            for (int i = 0; i < this.rowCount; i++) {
                                TableLayoutGroup.RowData rowData = new TableLayoutGroup.RowData();
                                String[] columnText = new String[this.headerNames.length];
                                int[] columnTextColor = new int[this.headerNames.length];
                                for (int j = 0; j < this.headerNames.length; j++) {
                                    // A missing cell becomes "-" before RequestBuilder.formatValue
                                    // is applied.
                                    try {
                                        columnText[j] = qr.getString(i, this.columnKeys[j]).trim() ;
                                    } catch (Exception e) {
                                        columnText[j] = "-";
                                    }
                                    // Each cell is trimmed and then passed through
                                    // RequestBuilder.formatValue for its column key; every cell
                                    // gets the same text color.
                                    columnText[j] = RequestBuilder.formatValue(this.columnKeys[j], columnText[j]);
                                    columnTextColor[j] = getResources().getColor(R.color.list_header_text_color);
                                }
                                rowData.values = columnText;
                                rowData.colors = columnTextColor;
                                list.add(rowData);
                            }
                            // The page is stored with its offset before being shown, so
                            // fillFromSelectedRow can read rows back by index.
                            this.saveResult(qr, this.pageOffset);
                            this.entrustTable.setData(list, pageOffset);
                        }
                        // Before any quote, the first row fills the code, amount and price fields.
                        // Setting the code fires its watcher, which can start a price query.
                        if(!quoteLoaded){
                            stockCodeEt.setText(StringUtils.nullToEmpty(qr.getString(0,"1036")));
                            tradeAmountText.setText(StringUtils.nullToEmpty(qr.getString(0,"1040")));
                            tradePriceEt.setText(StringUtils.nullToEmpty(qr.getString(0,"1041")));
                        }

                    }

                }
            }
        }
        this.awaitingResponse = false;
    }

    // Polls every 500 ms for pending work until the screen is destroyed.
    class RefreshThread extends Thread
    {
        /**
         * Counts passes since the last reset; the price comparison runs only while enabled is true
         * and this equals exactly 4, about two seconds after a reset.
         */
        public int elapsed = 0;
        public boolean enabled = false;
        public boolean priceChanged = false;
        /**
         * Counts passes; queryStockDetail and pollPending reset it to 0.
         */
        public int counter = 0;

        /**
         * When set, pollPending sends a new price query on its next pass and then clears it.
         */
        public boolean refreshPending = false;

        RefreshThread()
        {
        }

        @Override
        public void run()
        {
            // Runs until onDestroy sets destroyed; each pass takes about 500 ms.
            while (!OldOrderConfirmEntrust.this.destroyed) {
                if ((enabled) && (this.elapsed == 4))
                {
                    if (!OldOrderConfirmEntrust.this.priceText.equals(OldOrderConfirmEntrust.this.lastPriceText)) {
                        priceChanged = true;
                        OldOrderConfirmEntrust.this.lastPriceText=OldOrderConfirmEntrust.this.priceText;
                    }
                }
                // pollPending runs on every pass, whether or not the comparison is enabled.
                OldOrderConfirmEntrust.this.pollPending();

                try
                {
                    Thread.sleep(500L);
                }
                catch (InterruptedException e)
                {
                    // An interrupt is only logged; the loop carries on with the next pass.
                    StringUtils.logError("EntrustNew", e.toString());
                }
                this.elapsed += 1;
                this.counter += 1;
            }
        }
    }

    /**
     * Called from RefreshThread, not the UI thread, so the toast is posted through runOnUiThread.
     * postInvalidate only queues a redraw of the table.
     */
    public void pollPending(){
        if (networkTimedOut) {
            runOnUiThread(new Runnable() {
                public void run() {
                    OldOrderConfirmEntrust.this.showToast("  网络连接超时请重试......");
                }
            });
            networkTimedOut = false;
        }

        if(entrustTable!=null)
            entrustTable.postInvalidate();

        // Sends one max-volume query after a price edit, but only once the account for the current
        // code is known.
        if ((this.refreshThread != null) && (needsRefresh) && (accountLoaded))
        {
            queryMaxVolume();
            needsRefresh = false;
        }

        // Re-quotes only while the code field holds a full six-digit code. The thread is read once,
        // since onDestroy may clear the field meanwhile.
        RefreshThread thread = this.refreshThread;
        if ((thread != null) && (thread.refreshPending) && (stockCodeEt.getText().toString().length() == 6))
        {
            queryPrice();
            thread.counter = 0;
            thread.refreshPending = false;
        }

    }

    /**
     * Ends the refresh loop and drops the thread reference, so pollPending's null checks skip the
     * refresh work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
        this.refreshThread = null;
    }

    /**
     * Picks a message from the request in flight: 11102 and 12124 report a lost connection, while
     * 12526 asks the user to check today's orders. A pending list query leads to a timeout toast
     * on the next poll.
     */
    @Override
    public void netException(Request request, Exception e)
    {
        super.netException(request,e);
        switch (this.currentRequestId) {
            case 11102:
            case 12124:
                showMessageOnUiThread("网络中断，请设置网络连接");
                break;
            case 12526:
                showMessageOnUiThread("请求超时，请查询当日委托，确认是否成功提交 ");
                break;
        }
        if(this.awaitingResponse){
            this.networkTimedOut = true;
            this.awaitingResponse = false;
        }
        this.currentRequestId = -1;
    }

    private void showMessageOnUiThread(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                OldOrderConfirmEntrust.this.showMessage(message);
            }
        });
    }

    /**
     * The search key opens the stock search screen. Back while an order is pending shows a notice
     * and returns false without calling the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startScreen(SearchStockScreen.class);
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.currentRequestId == 12526)) {
            showMessage("委托请求已发送，请查询当日委托，确认是否成功提交", true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the header button tagged 0 closes the screen.
     */
    @Override
    public boolean onHeaderClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    /**
     * Header type 40 with the buy or sell title chosen in init.
     */
    @Override
    public void initHeader(Context context, DzhHeader.HeaderParams headerParams) {
        headerParams.type = 40;
        headerParams.title = this.titleText;
        headerParams.listener = this;
    }

    @Override
    public void setHeader(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    /**
     * Re-colors the header after a theme color change.
     */
    @Override
    protected void onColorEvent(ColorEvent colorEvent) {
        super.onColorEvent(colorEvent);
        this.header.refreshColors();
    }

    // Turns an integer price into text with the given number of decimals, "--" for zero.
    public String formatPrice(int priceValue, int decimal) {
        String s;
        if (priceValue ==0)
        {
            s = "--";
        }
        else
        {
            s = String.valueOf(Math.abs(priceValue));

            // Left-pads with zeros until there is at least one digit before the point. Example: 5
            // with 3 decimals becomes "0005", then "0.005"; 1234 with 2 decimals becomes "12.34".
            // The sign is dropped by Math.abs.
            for (; s.length() <= decimal; s = "0" + s);

            if (decimal != 0)
            {
                String digits = s;
                s = digits.substring(0, digits.length() - decimal);
                s = s + "." + digits.substring(digits.length() - decimal);
            }
        }
        return s;
    }


    /**
     * pageOffset is the start index of the page being shown and loadedCount is reset with it.
     * rowCount is the number of rows in the last list reply, checked by fillFromSelectedRow.
     */
    public int pageOffset = 0;
    public int loadedCount = 0;
    protected int rowCount = 0;
    public int[][] cellColors = null;
    public String[][] cellValues = null;

}
