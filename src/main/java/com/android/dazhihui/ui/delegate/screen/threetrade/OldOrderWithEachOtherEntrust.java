/*
 * Collects and sends an agreed-trade buy or sell order with a stock code, a quantity, a price, the
 * counterpart's seat, the counterpart's holder number and a contract number. When the code field
 * reaches six digits, queryStockInfo runs, and its reply in handleResponse picks the matching
 * holder account and shows the stock name. The reply also either fills a default price directly
 * or, when isSpecialVersion is set, calls queryPrice for two binary packets whose replies supply
 * the name, the price scale and a quote price. The order button validates the fields, confirmOrder
 * shows a dialog, submitOrder sends the order, and handleResponse reports the contract number or
 * the error. pendingRequestId records the request being awaited so that netException and the back
 * key can choose their messages. A PollThread shares the destroyed flag and its own counters with
 * the activity and calls pollQuote from its loop.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.net.IndexCallback;
import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Packet;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.ui.delegate.model.PacketWriter;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

// 旧版互相委托买入卖出
public class OldOrderWithEachOtherEntrust extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderCallback{
    /**
     * The six-digit code in use, set by the text watcher or the initial intent code. clearInputs
     * and resetStockInfo set it back to "", and the plus and minus buttons do nothing unless its
     * length is exactly 6.
     */
    private String stockCode = "";
    private String pendingCode = "";
    private String stockName;
    /**
     * Shares its elapsed and needRefresh counters with queryPrice and pollQuote. onDestroy sets it
     * to null, which is why pollQuote checks for null first.
     */
    private OldOrderWithEachOtherEntrust.PollThread pollThread;
    private DzhHeader header;
    /**
     * Holds the current price taken from the query reply or the 2940 reply, and is passed on as
     * the reference argument when the default price is built.
     */
    private String referencePrice = "";
    private TextView stockNameText;
    private String initialStockCode = null;
    private String initialAccount = null;
    private EditText stockCodeEt;
    private EditText operateNumEt;
    private Spinner accountSpinner;
    /**
     * Read from the 2939 reply and stored here.
     */
    private int priceLimit;
    private String quoteCode;
    private ImageView numReduceBtn;
    private ImageView numAddBtn;
    private ImageView priceReduceBtn;
    private ImageView priceAddBtn;
    private EditText priceEt;
    /**
     * Spinner position from the last selection event.
     */
    protected int selectedIndex;
    /**
     * Row of RequestBuilder.accounts for the selected spinner item. submitOrder sends column 0 and
     * column 1 of it. Only the spinner's selection listener assigns it.
     */
    private String[] accountInfo;
    private String operateLabel = "";
    private String title;
    private EditText contractNumEt;
    private EditText otherSeatEt;
    private EditText otherAccountEt;
    /**
     * 6 selects buy (label "买入", entrust type "87"). Any other value selects sell ("卖出", "88").
     */
    private int screenId;
    PacketRequest batchRequest;
    private String accountCode;
    /**
     * -1 while nothing is awaited. It is set to 11102 or 12526 before a request is sent and reset
     * to -1 on every response and every network error.
     */
    private int pendingRequestId = -1;
    /**
     * Number of decimals for the integer prices in the binary replies, read from the 2939 reply
     * and passed to formatNumber.
     */
    private int priceScale;
    /**
     * Previous close as a scaled integer, compared with each level price in the 2940 reply to pick
     * the level's colour.
     */
    private int preClosePrice;
    private String currentPriceText;
    // 精确到几位小数
    private int priceDecimals = 2;
    private String queriedCode = "";
    private String lastQueriedCode = "";
    private boolean flagUnused = false;
    private String textUnused = "";
    private String textUnusedTwo = "";
    /**
     * Becomes true once a 2939 reply has been parsed, after which queryPrice asks only for packet
     * 2940. resetStockInfo clears it so the next code asks for both packets again.
     */
    private boolean hasOrderInfo = false;
    /**
     * Switches price handling. When true, the decimals come from the 2939 scale and the price
     * field is filled from the quote reply, not from the query reply.
     */
    private boolean isSpecialVersion = false;
    /**
     * Loop condition read by PollThread, so setting it ends the loop within one sleep of about 100
     * ms.
     */
    private boolean destroyed = false;
    /**
     * handleResponse compares the incoming request with this object and with orderRequest by
     * identity to tell the two reply kinds apart.
     */
    private NetRequest2 queryRequest = null;
    private NetRequest2 orderRequest = null;

    @Override
    public void init(Bundle saveInstanceState){
        // Only this broker id turns on the quote-based price path.
        if(AppConfig.getBrokerId()==8661){
            this.isSpecialVersion = true;
        }

        // The thread object is created here. Its run loop reads destroyed and calls pollQuote on
        // each pass.
        this.pollThread = new OldOrderWithEachOtherEntrust.PollThread();
        if(!this.pollThread.isReady){

        }
        // Reads screenId, the optional initial code "scode", the optional initial account
        // "saccount" and the header title "name".
        Bundle bundle = this.getIntent().getExtras();
        // 屏幕ID
        this.screenId = bundle.getInt("screenId");
        this.initialStockCode = bundle.getString("scode");
        this.initialAccount = bundle.getString("saccount");
        this.title = bundle.getString("name");
        // 买入、卖出文字
        this.operateLabel = this.screenId == 6?"买入":"卖出";
        this.setContentView(R.layout.old_order_eachother_layout);
        this.header = (DzhHeader)this.findViewById(R.id.mainmenu_upbar);
        this.header.setup(this,this);
        TextView operateNumTextView = (TextView) this.findViewById(R.id.operate_num_text);
        this.stockNameText = (TextView)this.findViewById(R.id.stock_name_text);
        operateNumTextView.setText(this.operateLabel + "数量");
        // Builds one spinner label per account row: the type name of column 0, a space, then
        // column 1. For example, a row whose column 1 is "A123" becomes "<type name> A123".
        String[] accountLabels = new String[RequestBuilder.accounts.length];

        for(int i = 0; i < accountLabels.length; ++i) {
            accountLabels[i] = RequestBuilder.getAccountTypeName(RequestBuilder.accounts[i][0]) + " " + RequestBuilder.accounts[i][1];
        }

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, accountLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.accountSpinner = (Spinner)this.findViewById(R.id.account_spinner1);
        this.accountSpinner.setVisibility(1);
        this.accountSpinner.setAdapter(adapter);
        this.accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Refreshes accountInfo on each selection so that submitOrder sends the row
                // currently shown.
                OldOrderWithEachOtherEntrust.this.selectedIndex = position;
                OldOrderWithEachOtherEntrust.this.accountInfo = OldOrderWithEachOtherEntrust.this.getAccountInfo();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        Button orderBtn = (Button)this.findViewById(R.id.operate_btn);
        if(this.operateLabel != null) {
            orderBtn.setText(this.operateLabel);
        }
        // 点击买入/卖出
        orderBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // All five fields must be non-empty before the code length is checked. The price
                // field is not part of this check.
                if(OldOrderWithEachOtherEntrust.this.stockCodeEt.getText().length() != 0
                        && OldOrderWithEachOtherEntrust.this.contractNumEt.getText().length() != 0
                        && OldOrderWithEachOtherEntrust.this.operateNumEt.getText().length() != 0
                        && OldOrderWithEachOtherEntrust.this.otherSeatEt.getText().length() != 0
                        && OldOrderWithEachOtherEntrust.this.otherAccountEt.getText().length() !=0 ) {
                    // Because the length filter caps the code at 6 characters, only shorter codes
                    // reach this message.
                    if(OldOrderWithEachOtherEntrust.this.stockCodeEt.getText().length() != 6) {
                        OldOrderWithEachOtherEntrust.this.showToast("　　股票代码须为完整 6 位。");
                    } else {
                        OldOrderWithEachOtherEntrust.this.confirmOrder();
                    }
                } else {
                    OldOrderWithEachOtherEntrust.this.showToast("　　股票代码、成交约定号、对方席位、对方股东号、数量都必须填写。");
                }
            }
        });
        // These views are looked up after the order listener is created. The listener reads them
        // only when clicked, by which time they are set.
        this.stockCodeEt = (EditText)this.findViewById(R.id.stock_code_et);
        this.operateNumEt = (EditText)this.findViewById(R.id.stock_operate_et);
        this.priceEt = (EditText)this.findViewById(R.id.price_et);
        this.numReduceBtn = (ImageView)this.findViewById(R.id.num_reduce_btn);
        this.numAddBtn = (ImageView)this.findViewById(R.id.num_add_btn);
        this.priceReduceBtn = (ImageView)this.findViewById(R.id.price_reduce_btn);
        this.priceAddBtn = (ImageView)this.findViewById(R.id.price_add_btn);
        this.contractNumEt = (EditText)this.findViewById(R.id.contract_num_et);
        this.otherSeatEt = (EditText)this.findViewById(R.id.other_xiwei_et);
        this.otherAccountEt = (EditText)this.findViewById(R.id.other_account_et);
        ((Button)this.findViewById(R.id.clear_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                OldOrderWithEachOtherEntrust.this.clearInputs();
            }
        });
        this.numReduceBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Subtracts one lot, 1000 for codes starting with "83" and 100 otherwise, and only
                // when the result stays at zero or above. For example, 250 becomes 150 and 50
                // stays 50.
                if(OldOrderWithEachOtherEntrust.this.stockCode.length() == 6 && OldOrderWithEachOtherEntrust.this.stockNameText.getText().toString() != null && !OldOrderWithEachOtherEntrust.this.stockNameText.getText().toString().equals("") && OldOrderWithEachOtherEntrust.this.operateNumEt.getText().toString() != null && !OldOrderWithEachOtherEntrust.this.operateNumEt.getText().toString().equals("")) {
                    int num = NumberUtils.toInt(OldOrderWithEachOtherEntrust.this.operateNumEt.getText().toString());
                    if(OldOrderWithEachOtherEntrust.this.stockCode.substring(0, 2).equals("83")) {
                        if(num >= 1000) {
                            OldOrderWithEachOtherEntrust.this.operateNumEt.setText("" + (num - 1000));
                        }
                    } else if(num >= 100) {
                        OldOrderWithEachOtherEntrust.this.operateNumEt.setText("" + (num - 100));
                    }
                }

            }
        });
        this.numAddBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Adds one lot of the same size. An empty quantity field starts at one lot ("1000"
                // or "100").
                if(OldOrderWithEachOtherEntrust.this.stockCode.length() == 6 && OldOrderWithEachOtherEntrust.this.stockNameText.getText().toString() != null && !OldOrderWithEachOtherEntrust.this.stockNameText.getText().toString().equals("")) {
                    if(OldOrderWithEachOtherEntrust.this.operateNumEt.getText().toString() != null && !OldOrderWithEachOtherEntrust.this.operateNumEt.getText().toString().equals("")) {
                        int num = NumberUtils.toInt(OldOrderWithEachOtherEntrust.this.operateNumEt.getText().toString());
                        if(OldOrderWithEachOtherEntrust.this.stockCode.substring(0, 2).equals("83")) {
                            OldOrderWithEachOtherEntrust.this.operateNumEt.setText("" + (num + 1000));
                        } else {
                            OldOrderWithEachOtherEntrust.this.operateNumEt.setText("" + (num + 100));
                        }
                    } else if(OldOrderWithEachOtherEntrust.this.stockCode.substring(0, 2).equals("83")) {
                        OldOrderWithEachOtherEntrust.this.operateNumEt.setText("1000");
                    } else {
                        OldOrderWithEachOtherEntrust.this.operateNumEt.setText("100");
                    }
                }

            }
        });
        this.priceReduceBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                double price;
                // Lowers the price by one tick matching priceDecimals, but only from a positive
                // price. With 3 decimals, 1.000 becomes 0.999. With 2 decimals, 0.01 can still
                // drop to 0.00.
                if (OldOrderWithEachOtherEntrust.this.stockCode.length() == 6 && OldOrderWithEachOtherEntrust.this.stockNameText.getText().toString() != null && !OldOrderWithEachOtherEntrust.this.stockNameText.getText().toString().equals("") && OldOrderWithEachOtherEntrust.this.priceEt.getText().toString() != null && !OldOrderWithEachOtherEntrust.this.priceEt.getText().toString().equals("")) {
                    price = NumberUtils.toDouble(OldOrderWithEachOtherEntrust.this.priceEt.getText().toString());
                    if (price > 0.0D) {
                        switch (OldOrderWithEachOtherEntrust.this.priceDecimals) {
                            case 2:
                                OldOrderWithEachOtherEntrust.this.priceEt.setText(NumberUtils.format(price - 0.01D, "0.00"));
                                break;
                            case 3:
                                OldOrderWithEachOtherEntrust.this.priceEt.setText(NumberUtils.format(price - 0.001D, "0.000"));
                                break;
                            default:
                                OldOrderWithEachOtherEntrust.this.priceEt.setText(NumberUtils.format(price - 0.01D, "0.00"));
                        }
                    }
                }

            }
        });
        this.priceAddBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                double price;
                // Raises the price by one tick. An empty field is set to "0.01" whatever
                // priceDecimals is.
                if(OldOrderWithEachOtherEntrust.this.stockCode.length() == 6 && OldOrderWithEachOtherEntrust.this.stockNameText.getText().toString() != null && !OldOrderWithEachOtherEntrust.this.stockNameText.getText().toString().equals("")) {
                    if(OldOrderWithEachOtherEntrust.this.priceEt.getText().toString() != null && !OldOrderWithEachOtherEntrust.this.priceEt.getText().toString().equals("")) {
                        price = NumberUtils.toDouble(OldOrderWithEachOtherEntrust.this.priceEt.getText().toString());

                        switch(OldOrderWithEachOtherEntrust.this.priceDecimals) {
                            case 2:
                                OldOrderWithEachOtherEntrust.this.priceEt.setText(NumberUtils.format(price + 0.01D, "0.00"));
                                break;
                            case 3:
                                OldOrderWithEachOtherEntrust.this.priceEt.setText(NumberUtils.format(price + 0.001D, "0.000"));
                                break;
                            default:
                                OldOrderWithEachOtherEntrust.this.priceEt.setText(NumberUtils.format(price + 0.01D, "0.00"));
                        }
                    } else {
                        OldOrderWithEachOtherEntrust.this.priceEt.setText("0.01");
                    }
                }

            }
        });
        // Caps input at six characters, so the watcher sees a length of at most 6.
        this.stockCodeEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // clearInputs and the initial code both run before the watcher is added. They do not
        // trigger it, so the initial code is queried explicitly here.
        this.clearInputs();
        if(this.initialStockCode != null) {
            this.stockCodeEt.setText(this.initialStockCode);
            this.stockCode = this.initialStockCode;
            this.queryStockInfo();
        }

        // A full six-character code triggers a query and hides the soft keyboard. Any other length
        // calls resetStockInfo, which also empties the price and quantity fields.
        this.stockCodeEt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length() == 6) {
                    OldOrderWithEachOtherEntrust.this.stockCode = charSequence.toString();
                    OldOrderWithEachOtherEntrust.this.queryStockInfo();
                    InputMethodManager inputMethodManager = (InputMethodManager)OldOrderWithEachOtherEntrust.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(OldOrderWithEachOtherEntrust.this.stockCodeEt.getWindowToken(), 0);
                } else {
                    OldOrderWithEachOtherEntrust.this.resetStockInfo();
                }

            }

            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the poll loop exit on its next check. The thread reference is then released.
        this.destroyed = true;
        this.pollThread = null;
    }

    // 确认买入卖出
    private void confirmOrder() {
        // Builds the dialog text line by line. The account line uses the spinner's displayed
        // label.
        String result = "股东账号:" + this.accountSpinner.getSelectedItem().toString() + "\n";
        result = result + "股票名称:" + this.stockNameText.getText().toString() + "\n";
        result = result + "股票代码:" + this.stockCodeEt.getText().toString() + "\n";
        result = result + "委托数量:" + this.operateNumEt.getText().toString() + "\n";
        result = result + "委托价格:" + this.priceEt.getText().toString() + "\n";
        result = result + "对方席位:" + this.otherSeatEt.getText().toString() + "\n";
        result = result + "对方股东号:" + this.otherAccountEt.getText().toString() + "\n";
        result = result + "成交约定号:" + this.contractNumEt.getText().toString() + "\n";
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(this.operateLabel + "确认");
        dialog.setMessage(result);
        dialog.setPositiveButton(this.getString(R.string.confirm), new ConfirmDialog.DialogCallback() {
            public void onClick() {
                // Only the positive button sends the order. The negative button just closes the
                // dialog.
                OldOrderWithEachOtherEntrust.this.submitOrder();
            }
        });
        dialog.setNegativeButton(this.getString(R.string.cancel), new ConfirmDialog.DialogCallback() {
            public void onClick() {
            }
        });
        dialog.show(this);
    }


    // 清除输入值
    private void clearInputs() {
        // Also empties the contract, seat and counterpart account fields, but keeps hasOrderInfo
        // and the scale values. Once the watcher is registered, clearing the code field fires it
        // and resetStockInfo runs as well.
        this.stockCodeEt.setText("");
        this.stockNameText.setText("");
        this.priceEt.setText("");
        this.operateNumEt.setText("");
        this.contractNumEt.setText("");
        this.stockCode = "";
        this.otherAccountEt.setText("");
        this.otherSeatEt.setText("");
    }

    // 重置股票信息
    private void resetStockInfo() {
        // Clears the fields tied to one stock, including hasOrderInfo, priceScale and
        // preClosePrice, so values from the previous code are not reused.
        this.stockCode = "";
        this.stockNameText.setText("");
        this.priceEt.setText("");
        this.operateNumEt.setText("");
        this.hasOrderInfo = false;
        this.currentPriceText = null;
        this.priceScale = 0;
        this.preClosePrice = 0;
    }

    // 获得股东账号信息
    private String[] getAccountInfo() {
        // For an ArrayAdapter, the item id equals the position, so this indexes the row that was
        // shown. An empty account list yields three empty strings.
        int selectedAccountIndex = (int)this.accountSpinner.getSelectedItemId();
        return RequestBuilder.accounts.length == 0 ? new String[]{"", "", ""} : RequestBuilder.accounts[selectedAccountIndex];
    }

    // 查询股票信息
    public void queryStockInfo() {
        // Sends whatever stockCode holds, including "", under key "1036", with "1003" set to "0".
        if(this.stockCode != null) {
            // Marks the query as pending so that a network error shows the connection message.
            this.pendingRequestId = 11102;
            QueryResult request = RequestBuilder.create("11102").put("1003", "0").put("1036", this.stockCode);
            RequestPacket[] packets = new RequestPacket[]{new RequestPacket(request.build())};
            this.queryRequest = new NetRequest2(packets);
            registRequestListener(this.queryRequest);
            sendRequest(this.queryRequest, false);
        }

    }

    // 查询价格信息
    public void queryPrice(boolean needProgress) {
        // Runs only when logged in and a stock name is already shown, which means after a query
        // reply has filled the name.
        if (RequestBuilder.isLoggedIn()) {
            String code = stockCode;
            if (code != null && !stockNameText.getText().toString().equals("")) {
                // 账号类型为9或10时代码加SO前缀
                if (accountCode.trim().equals("9") || accountCode.trim().equals("10")) {
                    code = "SO" + code;
                }
                Packet[] packets;
                // The first request for a stock sends packets 2939 and 2940. After the 2939 reply
                // sets hasOrderInfo, only 2940 is sent.
                if (!hasOrderInfo) {
                    packets = new Packet[2];
                    packets[0] = new Packet(2939);
                    packets[0].writeString(code);
                    packets[1] = new Packet(2940);
                    packets[1].writeString(code);
                } else {
                    packets = new Packet[]{new Packet(2940)};
                    packets[0].writeString(code);
                }
                batchRequest = new PacketRequest(packets);
                registRequestListener(batchRequest);
                sendRequest(batchRequest, needProgress);
                // Restarts the poll thread's elapsed counter after each quote request.
                pollThread.elapsed = 0;
            }
        }
    }

    // 提交委托请求
    public void submitOrder() {
        // Marks the order as pending, so the back key is held and a network error shows the
        // timeout message.
        this.pendingRequestId = 12526;
        String stockCodeText = this.stockCodeEt.getText().toString();
        String priceText = this.priceEt.getText().toString();
        String operateNumText = this.operateNumEt.getText().toString();
        // 87 for the buy screen and 88 for the sell screen.
        String entrustType = this.screenId == 6 ? "87" : "88";
        // Sends account columns 0 and 1, code, price, quantity, seat ("1059"), contract number
        // ("1347") and counterpart account ("2324"). Keys "2325" and "1024" are sent empty.
        QueryResult request = RequestBuilder.create("12526").put("1026", entrustType).put("1021", this.accountInfo[0]).put("1019", this.accountInfo[1]).put("1036", stockCodeText).put("1041", priceText).put("1040", operateNumText).put("1059", this.otherSeatEt.getText().toString()).put("1347", this.contractNumEt.getText().toString()).put("2324", this.otherAccountEt.getText().toString()).put("2325", "").put("1024", "");
        RequestPacket[] packets = new RequestPacket[]{new RequestPacket(request.build())};
        this.orderRequest = new NetRequest2(packets);
        this.registRequestListener(this.orderRequest);
        this.sendRequest(this.orderRequest, true);
        // The inputs are cleared as soon as the order is sent, and they are cleared again when its
        // reply arrives.
        this.clearInputs();
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // Any reply ends the pending state, which stops the back-key hold set for an order.
        this.pendingRequestId = -1;
        super.handleResponse(request, response);
        if(response != null) {
            IndexCallback.Entry indexResult;
            byte[] data;
            PacketReader reader;
            // Binary quote replies arrive as IndexCallback entries tagged with the packet id that
            // was sent.
            if(response instanceof IndexCallback) {
                indexResult = ((IndexCallback)response).getEntry();
                if(indexResult != null) {
                    if(indexResult.id == 2939) {
                        data = indexResult.data;
                        if(data != null && data.length > 0) {
                            // The reads are positional: code string, name string, two bytes, a
                            // skipped short, the previous close and two skipped ints. Changing the
                            // order shifts every later value.
                            reader = new PacketReader(data);
                            this.quoteCode = reader.readString();
                            this.stockName = reader.readString();
                            this.priceLimit = reader.readByte();
                            this.priceScale = reader.readByte();
                            reader.readShort();
                            this.preClosePrice = reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            this.stockNameText.setText(this.stockName);
                            // In the special version, price-button steps follow the scale from the
                            // reply.
                            if(this.isSpecialVersion) {
                                this.priceDecimals = this.priceScale;
                            }

                            this.hasOrderInfo = true;
                            reader.close();
                        }

                        // Returns so that a binary reply never reaches the NetResponse branch
                        // below.
                        return;
                    }

                    if(indexResult.id == 2940) {
                        data = indexResult.data;
                        if(data != null && data.length > 0) {
                            reader = new PacketReader(data);
                            // A leading type byte and the current price are read, then nine ints
                            // are skipped.
                            int priceType = reader.readByte();
                            int currentPrice = reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            reader.readInt();
                            // The reads are positional. When priceType is 1, three more ints come
                            // before the trailing short and the count. Skipping the wrong number
                            // shifts every later read.
                            if(priceType == 1) {
                                reader.readInt();
                                reader.readInt();
                                reader.readInt();
                            }

                            reader.readShort();
                            // A count is followed by that many price and volume int pairs.
                            int count = reader.readShort();
                            String[] prices = new String[count];
                            String[] volumes = new String[count];
                            int[] colors = new int[count];

                            for(int i = 0; i < count; ++i) {
                                int price = reader.readInt();
                                int volume = reader.readInt();
                                // Each price goes through formatNumber with the reply's scale. For
                                // example, 1234 at scale 2 becomes "12.34".
                                prices[i] = this.formatNumber(price, this.priceScale);
                                volumes[i] = "" + volume;
                                // Each price is coloured by comparison with the previous close.
                                // Red means above, grey means equal, and the dzh_green resource
                                // means below.
                                if(price > this.preClosePrice) {
                                    colors[i] = Color.RED;
                                } else if(price == this.preClosePrice) {
                                    colors[i] = Color.GRAY;
                                } else {
                                    colors[i] = this.getResources().getColor(R.color.dzh_green);
                                }
                            }

                            if(this.stockCode != null) {
                                String lowerPrice = "";
                                String upperPrice = "";

                                // Only the pass with level 0 assigns anything. It takes lowerPrice
                                // from prices[count/2 - 1] and upperPrice from prices[count/2], so
                                // 10 levels give indexes 4 and 5. With a count of 0 or 1, both
                                // stay "".
                                for(int level = 0; level < count / 2; ++level) {
                                    switch(level) {
                                        case 0:
                                            lowerPrice = prices[count / 2 - 1 - level];
                                            upperPrice = prices[count / 2 + level];
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                // An integer current price of 0 becomes "--" through formatNumber.
                                this.currentPriceText = this.formatNumber(currentPrice, this.priceScale);
                                if(this.isSpecialVersion) {
                                    this.referencePrice = this.currentPriceText;
                                    // The special version fills the price field from
                                    // getQuotePrice, passing the label, the two middle levels, the
                                    // current price and the formatted previous close.
                                    String priceText = RequestBuilder.getQuotePrice(this.operateLabel, upperPrice, lowerPrice, this.referencePrice, this.formatNumber(this.preClosePrice, this.priceScale));
                                    this.priceEt.setText(priceText);
                                }

                                reader.close();
                            }
                        }

                        return;
                    }
                }
            }

            if(response instanceof NetResponse) {
                RequestPacket packet = ((NetResponse)response).getPacket();
                // 验证返回值
                if(RequestPacket.isValid(packet, this)) {
                    if(request == this.queryRequest) {
                        // 证券查询的返回值
                        QueryResult result = QueryResult.parse(packet.getData());
                        String decoded = PacketWriter.decodeString(packet.getData());
                        // A failed query only blanks the stock name. A reply with no rows, or with
                        // an empty code, is ignored.
                        if(!result.isSuccess()) {
                            this.stockNameText.setText("");
                        } else if(result.getRowCount() != 0 && !result.getString(0, "1036").equals("")) {
                            String accountCode = result.getString(0, "1021");
                            boolean found = false;
                            int accountCount = RequestBuilder.accounts.length;

                            // The first pass looks for rows whose column 0 equals the reply's
                            // account type and stops at a row whose column 2 is "1". Unflagged
                            // matches are selected in turn. If none is flagged, the second pass
                            // reselects the first match. For example, with matches at rows 0 and 2
                            // and none flagged, row 0 ends selected. If row 2 is flagged, row 2 is
                            // selected.
                            for(int i = 0; i < accountCount; ++i) {
                                if(RequestBuilder.accounts[i][0].equals(accountCode)) {
                                    if(RequestBuilder.accounts[i][2] != null && RequestBuilder.accounts[i][2].equals("1")) {
                                        this.accountSpinner.setSelection(i);
                                        found = true;
                                        break;
                                    }

                                    this.accountSpinner.setSelection(i);
                                }
                            }

                            if(!found) {
                                for(int i = 0; i < accountCount; ++i) {
                                    if(RequestBuilder.accounts[i][0].equals(accountCode)) {
                                        this.accountSpinner.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            // An account passed in the intent overrides the automatic choice when
                            // it equals some row's column 1.
                            if(this.initialAccount != null && !this.initialAccount.equals("")) {
                                for(int i = 0; i < RequestBuilder.accounts.length; ++i) {
                                    if(this.initialAccount.equals(RequestBuilder.accounts[i][1])) {
                                        this.accountSpinner.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            // Stored for queryPrice, which uses it to decide the SO prefix.
                            this.accountCode = result.getString(0, "1021");
                            this.stockNameText.setText(result.getString(0, "1037"));
                            // Outside the special version, the decimals come from key "3801" in
                            // the decoded reply. They default to 2 when the key is missing or not
                            // a number. The price field is filled from getDefaultPrice, and the
                            // method returns before queryPrice.
                            if(!this.isSpecialVersion) {
                                String priceScaleStr = result.findValue(decoded, "3801");
                                int precision = 2;
                                if(priceScaleStr != null) {
                                    try {
                                        precision = Integer.parseInt(priceScaleStr);
                                    } catch (Exception ignored) {
                                    }
                                }
                                this.priceDecimals = precision;
                                String referenceRaw = RequestBuilder.formatPrice(result.getString(0, "1181"), precision);
                                String closeRaw = RequestBuilder.formatPrice(result.getString(0, "1178"), precision);
                                String referenceText = RequestBuilder.normalizePrice(referenceRaw);
                                String closeText = RequestBuilder.normalizePrice(closeRaw);
                                this.referencePrice = referenceText;
                                String buyPriceText = RequestBuilder.formatPrice(result.getString(0, "1156"), precision);
                                String sellPriceText = RequestBuilder.formatPrice(result.getString(0, "1167"), precision);
                                String hintText = RequestBuilder.getDefaultPrice(this.operateLabel, buyPriceText, sellPriceText, referenceText, closeText);
                                this.priceEt.setText(hintText);
                                return;
                            }

                            // Only the special version reaches this point and asks for the binary
                            // quote.
                            this.queryPrice(false);
                        }
                    } else if(request == this.orderRequest) {
                        // 清除输入值后显示委托结果
                        this.clearInputs();

                        // A success shows the contract number from key "1042". A failure shows the
                        // server's message.
                        QueryResult result = QueryResult.parse(packet.getData());
                        if(!result.isSuccess()) {
                            this.showMessage(result.getMessage());
                        } else {
                            this.showMessage("　　委托请求提交成功。合同号为：" + result.getString(0, "1042"));
                        }
                    }
                }
            }

        }
    }

    // 由轮询线程调用, 需要时重新查询股票信息
    public void pollQuote() {
        // Called from the poll thread's loop. It re-queries only when needRefresh is set and the
        // code field holds six characters, then clears the flag and restarts elapsed.
        if(this.pollThread != null && this.pollThread.needRefresh) {
            if(this.stockCodeEt.getText().toString().length() == 6) {
                this.queryStockInfo();
                this.pollThread.elapsed = 0;
                this.pollThread.needRefresh = false;
            }

        }
    }

    @Override
    public void netException(Request request, Exception e) {
        super.netException(request, e);
        // The message depends on the request that was pending. 11102 and 12124 share the
        // connection message, 12526 gets the timeout message, and other values show nothing.
        switch(this.pendingRequestId) {
            case 11102:
            case 12124:
                this.showMessageOnUiThread("网络中断，请设置网络连接");
                break;
            case 12526:
                this.showMessageOnUiThread("请求超时，请查询当日委托，确认是否成功提交 ");
        }
        this.pendingRequestId = -1;

    }

    /**
     * Posts showMessage through runOnUiThread so that the dialog is built on the main thread,
     * whichever thread reports the error.
     */
    private void showMessageOnUiThread(final String message){
        runOnUiThread(new Runnable() {
            public void run() {
                OldOrderWithEachOtherEntrust.this.showMessage(message);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens the stock search screen and then still falls through to the key
        // handling below.
        if(keyCode == KeyEvent.KEYCODE_SEARCH) {
            this.startScreen(SearchStockScreen.class);
        }
        boolean result;
        // While an order is pending, the back key shows a reminder and returns false without
        // calling the base handler.
        if(keyCode == KeyEvent.KEYCODE_BACK && this.pendingRequestId == 12526) {
            this.showMessage("委托请求已发送，请查询当日委托，确认是否成功提交", true);
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    // header点击事件
    @Override
    public boolean onHeaderClick(View view) {
        // Only the header view tagged 0 closes the screen. False is returned in every case.
        if(((Integer)view.getTag()).intValue() == 0) {
            this.finish();
        }
        return false;
    }

    // 初始化头部
    @Override
    public void initHeader(Context context, DzhHeader.HeaderParams params) {
        params.type = 40;
        // The header title is the intent's "name" extra, and this activity handles header clicks.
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
        // Refreshes the header after the base class has handled the colour change.
        this.header.refreshColors();
    }

    // 将整数价格按decimal位小数格式化, 如12345、2位小数为123.45
    // 如果是0, 则返回--
    public String formatNumber(int number, int decimal) {
        String priceText;
        if(number == 0) {
            priceText = "--";
        } else {
            // The absolute value is used, so the sign is dropped: -1234 at 2 decimals gives
            // "12.34".
            priceText = String.valueOf(Math.abs(number));

            // Pads with zeros until the length exceeds decimal, so 5 at 2 decimals becomes "005"
            // and then "0.05".
            for(; priceText.length() <= decimal; priceText = "0" + priceText) {
                ;
            }

            // With 0 decimals, the digits are returned without a decimal point.
            if(decimal != 0) {
                priceText = priceText.substring(0, priceText.length() - decimal) + "." + priceText.substring(priceText.length() - decimal);
            }
        }

        return priceText;
    }

    /**
     * Loops every 100 ms or so until the activity is destroyed. Each pass may mark a code change,
     * calls pollQuote, sleeps, then increments tick and elapsed.
     */
    class PollThread extends Thread {
        public int tick = 0;
        public boolean isReady = false;
        public boolean codeChanged = false;
        /**
         * Counts loop passes since the last quote or stock request, because queryPrice and
         * pollQuote reset it to 0.
         */
        public int elapsed = 0;
        public boolean needRefresh = false;

        PollThread() {
        }

        @Override
        public void run() {
            while(!OldOrderWithEachOtherEntrust.this.destroyed) {
                // tick grows on every pass, so this comparison of queriedCode and lastQueriedCode
                // can only hold on the pass where tick is 20.
                if(this.isReady && this.tick == 20 && !OldOrderWithEachOtherEntrust.this.queriedCode.equals(OldOrderWithEachOtherEntrust.this.lastQueriedCode)) {
                    this.codeChanged = true;
                    OldOrderWithEachOtherEntrust.this.lastQueriedCode = OldOrderWithEachOtherEntrust.this.queriedCode;
                }

                OldOrderWithEachOtherEntrust.this.pollQuote();

                try {
                    // The sleep paces the loop. An interruption is logged and the loop continues.
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    StringUtils.logError("OldOrderWithEachOtherEntrust", e.toString());
                }

                ++this.tick;
                ++this.elapsed;
            }

        }
    }
}
