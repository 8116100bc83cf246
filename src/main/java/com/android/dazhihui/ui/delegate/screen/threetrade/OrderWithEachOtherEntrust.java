/*
 * Runs an order-entry screen for a counterparty trade. The user fills in stock code, volume,
 * price, agreed contract number, counterparty seat and counterparty holder account, then confirms
 * in a dialog, and a 12526 request is sent with direction 87 when screenId is 6 and 88 otherwise.
 * Typing a sixth code character triggers an 11102 query whose reply selects the matching holder
 * account, shows the stock name and fills a default price. When the broker id is 8661
 * (specialMode), the price instead comes from quote packets 2939 and 2940, which are requested
 * only after the 11102 reply has set marketType and the name. currentRequestId records the pending
 * request so netException and the back key can word their messages, and handleResponse resets it
 * to -1.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class OrderWithEachOtherEntrust extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,
		DzhHeader.HeaderCallback {
	/**
	 * Holds the latest 2939/2940 quote request built by queryOrderStatus.
	 */
	PacketRequest qtQuoteRequest;
	private DzhHeader header;
	private OrderWithEachOtherEntrust.RefreshThread refreshThread;
	/**
	 * A value of 6 selects the buy label, the buy button background and direction 87; every other
	 * value sells with direction 88.
	 */
	private int screenId;
	private String screenName;
	private String[] accountInfo;
	private DropDownEditTextView accountSpinner;
	private TextView stockNameView;
	private EditText stockCodeEdit;
	private EditText volumeEdit;
	private EditText priceEdit;
	private EditText contractNoEdit;
	private EditText otherSeatEdit;
	private EditText otherAccountEdit;

	private ImageView priceReduceButton;
	private ImageView priceAddButton;
	private ImageView numReduceButton;
	private ImageView numAddButton;

	private NetRequest2 queryRequest;
	private NetRequest2 submitRequest;

	private String quoteCode;
	private String stockNameText;
	private int buyVolume;
	/**
	 * Both are filled from a 2939 reply. priceDecimals is the implied decimal count that
	 * formatPrice applies to raw quote integers, and previousClose is the raw value those integers
	 * are compared against for colouring.
	 */
	private int priceDecimals;
	private int previousClose;

	private String stockCode;
	private String tempText;
	private String currentPrice;
	/**
	 * Set from field 1021 of the 11102 reply; queryOrderStatus calls trim on it, so it must be set
	 * before that method runs.
	 */
	private String marketType;

	private String initialStockCode;
	private String initialAccount;
	private String operateName;

	/**
	 * Holds -1 when nothing is pending, and 11102 or 12526 while a query or a submit is
	 * outstanding; netException and onKeyDown read it.
	 */
	private int currentRequestId;
	/**
	 * Decimal places used by the price +/- buttons: 3 steps by 0.001, and anything else steps by
	 * 0.01. It normally comes from field 3801, or from the 2939 decimals in specialMode.
	 */
	private int pricePrecision;
	private String newestCode;
	private String lastCheckedCode;
	private boolean stopped;
	private boolean flag;
	private String pendingMessage;
	private String pendingTitle;
	/**
	 * True once a 2939 reply has been parsed, after which queryOrderStatus asks only for 2940.
	 * resetInputs clears it so that a new code fetches 2939 again.
	 */
	private boolean priceLoaded;
	private String latestPrice;

	/**
	 * Set in init when the broker id is 8661; it switches price filling from the 11102 reply to
	 * the quote packets.
	 */
	private boolean specialMode;

	/**
	 * currentRequestId starts at -1 (nothing pending) and pricePrecision at 2 until a reply says
	 * otherwise.
	 */
	public OrderWithEachOtherEntrust() {
		stockCode = "";
		tempText = "";
		currentPrice = "";
		initialStockCode = null;
		initialAccount = null;
		operateName = "";
		currentRequestId = -1;
		pricePrecision = 2;
		newestCode = "";
		lastCheckedCode = "";
		flag = false;
		pendingMessage = "";
		pendingTitle = "";
		priceLoaded = false;
		specialMode = false;
		stopped = false;
		queryRequest = null;
		submitRequest = null;
	}

	@Override
	public void init(Bundle bundle) {
		if (AppConfig.getBrokerId() == 8661) {
			specialMode = true;
		}
		refreshThread = new OrderWithEachOtherEntrust.RefreshThread();
		if (!refreshThread.ready) {
		}
		// The extras must be present. scode pre-fills the code, and saccount names an account
		// number to select once the query reply arrives.
		Bundle extras = this.getIntent().getExtras();
		screenId = extras.getInt("screenId");
		initialStockCode = extras.getString("scode");
		initialAccount = extras.getString("saccount");
		screenName = extras.getString("name");

		operateName = (screenId == 6) ? "买入" : "卖出";

		this.setContentView(R.layout.order_eachother_layout);
		this.header = (DzhHeader) this.findViewById(R.id.mainmenu_upbar);
		this.header.setup(this, this);

		TextView operateNumText = (TextView) this
				.findViewById(R.id.operate_num_text);
		stockNameView = (TextView) this
				.findViewById(R.id.stock_name_text);

		operateNumText.setText(operateName + "数量");
		
		// Spinner rows are built in the same order as RequestBuilder.accounts, so
		// getSelectedAccount uses the spinner position directly as an index into that array.
		ArrayList<String> accountList = new ArrayList<String>();
		if (RequestBuilder.accounts != null) {
			for (int i = 0; i < RequestBuilder.accounts.length; ++i) {
				accountList.add(RequestBuilder.getAccountTypeName(RequestBuilder.accounts[i][0]) + " "
						+ RequestBuilder.accounts[i][1]);
			}
		}

		accountSpinner = (DropDownEditTextView) findViewById(R.id.account_spinner1);
		accountSpinner.setVisibility(View.VISIBLE);
		accountSpinner.setEditable(false);
		// The first account starts selected; the 11102 reply may change the selection.
		accountSpinner.setData(accountList, 0, true);

		Button submitButton = (Button) findViewById(R.id.operate_btn);
		if (operateName != null) {
			submitButton.setText(operateName);
		}

		if (screenId == 6) {
			submitButton.setBackgroundResource(R.drawable.wt_button_buy);
		} else {
			submitButton.setBackgroundResource(R.drawable.wt_button_sell);
		}

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Price is not among the required fields. The code must be exactly six characters,
				// and the LengthFilter set below caps it at six.
				if (stockCodeEdit.getText().length() == 0 || contractNoEdit.getText().length() == 0
						|| volumeEdit.getText().length() == 0 || otherSeatEdit.getText().length()==0
						|| otherAccountEdit.getText().length()==0) {
					showToast("　　股票代码、成交约定号、对方席位、对方股东号、数量都必须填写。");
				} else if (stockCodeEdit.getText().length() != 6) {
					showToast("　　股票代码须为完整 6 位。");
				} else {
					showConfirmDialog();
				}
			}
		});
		
		stockCodeEdit = (EditText) findViewById(R.id.stock_code_et);
		volumeEdit = (EditText) findViewById(R.id.stock_operate_et);
		priceEdit = (EditText) findViewById(R.id.price_et);
		numReduceButton = (ImageView) findViewById(R.id.num_reduce_btn);
		numAddButton = (ImageView) findViewById(R.id.num_add_btn);
		priceReduceButton = (ImageView) findViewById(R.id.price_reduce_btn);
		priceAddButton = (ImageView) findViewById(R.id.price_add_btn);
		
		contractNoEdit = (EditText) findViewById(R.id.contract_num_et);
		otherSeatEdit = (EditText) findViewById(R.id.other_xiwei_et);
		otherAccountEdit = (EditText) findViewById(R.id.other_account_et);
		
		Button clearButton = (Button) findViewById(R.id.clear_btn);

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				clearInputs();
			}
		});
		// Volume steps are 1000 for codes starting with 83 and 100 otherwise, and they act only
		// once a six-character code has a name shown. A decrement that would go below zero is
		// skipped: 1500 on an 83 code becomes 500, but 800 stays 800.
		numReduceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v){
				if (stockCode.length() == 6 && stockNameView.getText().toString() != null
						&& !stockNameView.getText().toString().equals("")){
					if (volumeEdit.getText().toString() != null && !volumeEdit.getText().toString().equals("")) {
						int volume = NumberUtils.toInt(volumeEdit.getText().toString());
						if (stockCode.substring(0, 2).equals("83")) {
							if (volume >= 1000) {
								volumeEdit.setText("" + (volume - 1000));
							}
						} else {
							if (volume >= 100) {
								volumeEdit.setText("" + (volume - 100));
							}
						}
					}
				}
			}
		});
		// An empty volume starts at one step (1000 or 100); otherwise one step is added.
		numAddButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if (stockCode.length() == 6 && stockNameView.getText().toString() != null
						&& !stockNameView.getText().toString().equals("")) {
					if (volumeEdit.getText().toString() != null && !volumeEdit.getText().toString().equals("")) {
						int volume = NumberUtils.toInt(volumeEdit.getText().toString());
						if (stockCode.substring(0, 2).equals("83")) {
							volumeEdit.setText("" + (volume + 1000));
						} else {
							volumeEdit.setText("" + (volume + 100));
						}
					} else {
						if (stockCode.substring(0, 2).equals("83")) {
							volumeEdit.setText("1000");
						} else {
							volumeEdit.setText("100");
						}
					}
				}
			}
		});
		// The decrement applies only to a positive price; for example, with precision 3, 10.250
		// becomes 10.249.
		priceReduceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if (stockCode.length() == 6 && stockNameView.getText().toString() != null
						&& !stockNameView.getText().toString().equals("")) {
					if (priceEdit.getText().toString() != null && !priceEdit.getText().toString().equals("")) {
						double price = NumberUtils.toDouble(priceEdit.getText().toString());
						if (price > 0) {
							switch (pricePrecision) {
								case 2:
									priceEdit.setText(NumberUtils.format(price - 0.01, "0.00"));
									break;
								case 3:
									priceEdit.setText(NumberUtils.format(price - 0.001, "0.000"));
									break;
								default:
									priceEdit.setText(NumberUtils.format(price - 0.01, "0.00"));
									break;
							}
						}
					}
				}
			}
		});
		// An empty price field starts at 0.01 whatever the precision.
		priceAddButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				if (stockCode.length() == 6 && stockNameView.getText().toString() != null
						&& !stockNameView.getText().toString().equals("")) {
					if (priceEdit.getText().toString() != null && !priceEdit.getText().toString().equals("")) {
						double price = NumberUtils.toDouble(priceEdit.getText().toString());
						switch (pricePrecision) {
							case 2:
								priceEdit.setText(NumberUtils.format(price + 0.01, "0.00"));
								break;
							case 3:
								priceEdit.setText(NumberUtils.format(price + 0.001, "0.000"));
								break;
							default:
								priceEdit.setText(NumberUtils.format(price + 0.01, "0.00"));
								break;
						}
					} else {
						priceEdit.setText("0.01");
					}
				}
			}
		});
		stockCodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		// Clearing and pre-filling happen before the TextWatcher is attached, so these setText
		// calls do not fire it; the query for the pre-filled code is therefore started explicitly.
		clearInputs();
		if (initialStockCode != null) {
			stockCodeEdit.setText(initialStockCode);
			stockCode = initialStockCode;
			requestStockInfo();
		}
		stockCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reaching six characters starts the 11102 query. Any other length, including a
				// deletion from six, wipes the name, price, volume and quote state through
				// resetInputs but keeps the contract, seat and counterparty fields.
				if (s.length() == 6) {
					stockCode = s.toString();
					requestStockInfo();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(),
							0);
				} else {
					resetInputs();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The confirmation text lists account, name, code, volume and price. Only the positive button
	 * leads to submitEntrust; cancel does nothing.
	 */
	private void showConfirmDialog() {
		String accountStr = "股东账号:" + accountSpinner.getCurrentItem().toString() + "\n";
		String nameStr = accountStr + "股票名称:" + stockNameView.getText().toString() + "\n";
		String codeStr = nameStr + "股票代码:" + stockCodeEdit.getText().toString() + "\n";
		String numStr = codeStr + "委托数量:" + volumeEdit.getText().toString() + "\n";
		String priceStr = numStr + "委托价格:" + priceEdit.getText().toString() + "\n";
		
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle(operateName + "确认");
		dialog.setMessage(priceStr);
		dialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog.DialogCallback() {
			@Override
			public void onClick() {
				submitEntrust();
			}
		});
		dialog.setNegativeButton(getString(R.string.cancel), new ConfirmDialog.DialogCallback() {
			@Override
			public void onClick() {}
		});
		dialog.show(OrderWithEachOtherEntrust.this);
	}

	/**
	 * Once the TextWatcher is attached, clearing the code field here also triggers resetInputs
	 * through it.
	 */
	private void clearInputs() {
		stockCodeEdit.setText("");
		stockNameView.setText("");
		priceEdit.setText("");
		volumeEdit.setText("");
		contractNoEdit.setText("");
		stockCode = "";
		otherAccountEdit.setText("");
		otherSeatEdit.setText("");
	}

	/**
	 * Unlike clearInputs, this leaves the code text and the contract, seat and counterparty fields
	 * in place, and it also drops the cached quote values.
	 */
	private void resetInputs() {
		stockCode = "";
		stockNameView.setText("");
		priceEdit.setText("");
		volumeEdit.setText("");
		priceLoaded = false;
		latestPrice = null;
		priceDecimals = 0;
		previousClose = 0;
	}

	/**
	 * With no accounts (none, or none since a logout), returns three empty strings so that
	 * submitEntrust still has values to put in the request.
	 */
	private String[] getSelectedAccount() {
		int selectedIndex = accountSpinner.getSelectedItemPosition();
		if (RequestBuilder.accounts == null || RequestBuilder.accounts.length == 0) {
			return new String[] { "", "", "" };
		}
		return RequestBuilder.accounts[selectedIndex];
	}

	/**
	 * Marks 11102 as pending so that a network failure shows the connection message.
	 * handleResponse matches the reply by comparing against queryRequest, so only the latest query
	 * is recognised.
	 */
	public void requestStockInfo() {
		if (stockCode != null) {
			currentRequestId = 11102;
			QueryResult queryResult = RequestBuilder
					.create("11102").put("1003", "0").put("1036", stockCode);
			RequestPacket[] packets = { new RequestPacket(queryResult.build()) };
			queryRequest = new NetRequest2(packets);
			registRequestListener(queryRequest);
			sendRequest(queryRequest, false);
		}
	}

	/**
	 * Does nothing unless the user is logged in and a stock name is shown. Market types 9 and 10
	 * get an SO prefix on the code, so 123456 is sent as SO123456.
	 */
	public void queryOrderStatus(final boolean showProgress) {
		if (RequestBuilder.isLoggedIn()) {
			String code = stockCode;
			if (code != null && !stockNameView.getText().toString().equals("")) {
				if (marketType.trim().equals("9")
						|| marketType.trim().equals("10")) {
					code = "SO" + code;
				}
				Packet[] aPacket;
				// The 2939 reply supplies the decimals and previous close needed to format 2940
				// prices, so 2939 is requested alongside 2940 until one 2939 reply has arrived.
				if (!priceLoaded) {
					aPacket = new Packet[2];
					aPacket[0] = new Packet(2939);
					aPacket[0].writeString(code);
					aPacket[1] = new Packet(2940);
					aPacket[1].writeString(code);
				} else {
					aPacket = new Packet[] { new Packet(2940) };
					aPacket[0].writeString(code);
				}
				qtQuoteRequest = new PacketRequest(aPacket);
				registRequestListener(qtQuoteRequest);
				sendRequest(qtQuoteRequest, showProgress);
				// Resets the refresh thread's elapsed counter; refreshThread is created in init,
				// so this method must not run before init.
				refreshThread.elapsed = 0;
			}
		}
	}

	/**
	 * Account type and account number come from the selected spinner row, and fields 2325 and 1024
	 * are sent empty. The form is cleared right after sending, so nothing later can read these
	 * values back from the fields.
	 */
	public void submitEntrust() {
		currentRequestId = 12526;
		accountInfo = getSelectedAccount();
		String code = stockCodeEdit.getText().toString();
		String price = priceEdit.getText().toString();
		String volume = volumeEdit.getText().toString();
		String buyOrSell = screenId == 6 ? "87" : "88";
		QueryResult queryResult = RequestBuilder
				.create("12526").put("1026", buyOrSell)
				.put("1021", accountInfo[0]).put("1019", accountInfo[1]).put("1036", code)
				.put("1041", price).put("1040", volume).put("1059", otherSeatEdit.getText().toString())
				.put("1347", contractNoEdit.getText().toString())
				.put("2324", otherAccountEdit.getText().toString()).put("2325", "").put("1024", "");
		RequestPacket[] packets = { new RequestPacket(queryResult.build()) };
		submitRequest = new NetRequest2(packets);
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
		clearInputs();
	}

	@Override
	public void handleResponse(final Request request, final Response response) {
		// Cleared before anything else, so any reply, even a quote packet, lets the back key close
		// the screen again and stops netException from showing a message for this request.
		this.currentRequestId = -1;
		super.handleResponse(request, response);

		if (response != null) {
			String priceStr;
			if (response instanceof IndexCallback) {
				IndexCallback.Entry entry = ((IndexCallback) response).getEntry();
				if (entry != null) {
					// 2939: stock name and price decimals
					if (entry.id == 2939) {
						// Reads the fields in wire order: code, name, a byte into buyVolume, the
						// decimals byte, a skipped short, the previous close, then two skipped
						// ints. Every read must stay in this order.
						byte[] data = entry.data;
						if (data != null && data.length > 0) {
							PacketReader reader = new PacketReader(data);
							this.quoteCode = reader.readString();
							this.stockNameText = reader.readString();
							this.buyVolume = reader.readByte();
							this.priceDecimals = reader.readByte();
							reader.readShort();
							this.previousClose = reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.close();
							stockNameView.setText(stockNameText);
							if (specialMode) {
								pricePrecision = this.priceDecimals;
							}
							priceLoaded = true;
						}
						// Quote replies return here so they never fall through to the NetResponse
						// handling below.
						return;
					} else if (entry.id == 2940) {
						// 2940: latest price and order book levels
						byte[] data = entry.data;
						if (data != null && data.length > 0) {
							PacketReader reader = new PacketReader(data);
							// The layout is a type byte, the latest price, eight skipped ints,
							// three more skipped ints when the type is 1, a skipped short, then a
							// level count followed by that many price/volume int pairs.
							int priceType = reader.readByte();
							int latestPriceVal = reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.readInt();
							String maxPrice = "";
							String minPrice = "";
							if (priceType == 1) {
								reader.readInt();
								reader.readInt();
								reader.readInt();
							}
							reader.readShort();
							int gear = reader.readShort();
							String[] price = new String[gear];
							String[] volume = new String[gear];
							int[] color = new int[gear];
							// Each level's colour is red above previousClose, gray at it and the
							// theme green below it.
							for (int i = 0; i < gear; i++) {
								int priceIt = reader.readInt();
								int volumeIt = reader.readInt();
								price[i] = formatPrice(priceIt, priceDecimals);
								volume[i] = "" + volumeIt;
								if (priceIt > previousClose) {
									color[i] = Color.RED;
								} else if (priceIt == previousClose) {
									color[i] = Color.GRAY;
								} else {
									color[i] = getResources().getColor(R.color.dzh_green);
								}
							}
							reader.close();
							if (stockCode != null) {
								// Only the first iteration acts, taking the two middle entries:
								// with 10 levels, minPrice is price[4] and maxPrice is price[5].
								// With fewer than two levels, both stay empty strings.
								for (int i = 0; i < gear / 2; i++) {
									switch (i) {
									case 0:
										minPrice = price[gear / 2 - 1 - i];
										maxPrice = price[gear / 2 + i];
										break;
									default:
										break;
									}
								}
								latestPrice = formatPrice(latestPriceVal, priceDecimals);
								// Only specialMode writes this price into the field; otherwise
								// latestPrice is just kept.
								if (specialMode) {
									currentPrice = latestPrice;
									priceStr = RequestBuilder.getQuotePrice(operateName, maxPrice, minPrice,
											currentPrice, formatPrice(previousClose, priceDecimals));
									priceEdit.setText(priceStr);
								}
							}
						}
						return;
					}
				}
			}
			if (response instanceof NetResponse) {
				RequestPacket reqPacket = ((NetResponse) response).getPacket();
				if (RequestPacket.isValid(reqPacket, this)) {
					if (request == queryRequest) {
						String result = reqPacket.getContent();
						QueryResult queryResult = QueryResult.parse(result);
						String content = PacketWriter.extractContent(result);
						// A failed query only blanks the name. A successful one with no rows or an
						// empty field 1036 returns and leaves the screen untouched.
						if (!queryResult.isSuccess()) {
							stockNameView.setText("");
						} else {
							if (queryResult.getRowCount() == 0 || queryResult.getString(0, "1036").equals("")) {
								return;
							}
							// Chooses among accounts whose first column equals field 1021. The
							// first match whose third column is 1 wins; if none has it, the second
							// loop selects the first match. A saccount extra that matches an
							// account number then overrides both.
							boolean flag = false;
							String accountId = queryResult.getString(0, "1021");
							int i = 0;
							int accCount = RequestBuilder.accounts == null ? 0 : RequestBuilder.accounts.length;
							for (i = 0; i < accCount; i++) {
								if (RequestBuilder.accounts[i][0].equals(accountId)) {
									String major = RequestBuilder.accounts[i][2];
									if (major != null && major.equals("1")) {
										flag = true;
										accountSpinner.setData(accountSpinner.getDataList(), i, false);
										break;
									}
									accountSpinner.setData(accountSpinner.getDataList(), i, false);
								}
							}
							if (!flag) {
								int j;
								for (j = 0; j < accCount; j++) {
									if (RequestBuilder.accounts[j][0].equals(accountId)) {
										accountSpinner.setData(accountSpinner.getDataList(), j, false);
										break;
									}
								}
							}
							if (initialAccount != null && !initialAccount.equals("")) {
								for (i = 0; i < accCount; i++) {
									if ((this.initialAccount).equals(RequestBuilder.accounts[i][1])) {
										accountSpinner.setData(accountSpinner.getDataList(), i, false);
										break;
									}
								}
							}
							// marketType and the name must be set before queryOrderStatus below,
							// which trims marketType and skips when no name is shown.
							marketType = queryResult.getString(0, "1021");
							stockNameView.setText(queryResult.getString(0, "1037"));
							if (!specialMode) {
								// Precision defaults to 2 and stays 2 if field 3801 is missing or
								// not an integer. getDefaultPrice fills the price field from field
								// 1181, with fields 1178, 1156 and 1167 as its other inputs, all
								// formatted to that precision.
								String pricePrecisionStr = queryResult.findValue(content, "3801");
								int precision = 2;
								if (pricePrecisionStr != null) {
									try {
										precision = Integer.parseInt(pricePrecisionStr);
									} catch (Exception e) {}
								}
								pricePrecision = precision;
								priceStr = queryResult.getString(0, "1181");
								String prevCloseStr = queryResult.getString(0, "1178");
								priceStr = RequestBuilder.formatPrice(priceStr, precision);
								prevCloseStr = RequestBuilder.formatPrice(prevCloseStr, precision);
								priceStr = RequestBuilder.normalizePrice(priceStr);
								prevCloseStr = RequestBuilder.normalizePrice(prevCloseStr);
								currentPrice = priceStr;

								String maxPriceStr = queryResult.getString(0, "1156");
								String minPriceStr = queryResult.getString(0, "1167");
								maxPriceStr = RequestBuilder.formatPrice(maxPriceStr, precision);
								minPriceStr = RequestBuilder.formatPrice(minPriceStr, precision);
								priceStr = RequestBuilder.getDefaultPrice(operateName, maxPriceStr, minPriceStr, priceStr, prevCloseStr);
								priceEdit.setText(priceStr);
							} else {
								queryOrderStatus(false);
							}
							return;
						}
					} else if (request == submitRequest) {
						// The form is cleared again here. Success shows field 1042 of the reply,
						// and failure shows the server's message.
						clearInputs();
						QueryResult queryResult = QueryResult.parse(reqPacket.getContent());
						if (!queryResult.isSuccess()) {
							showMessage(queryResult.getMessage());
						} else {
							String message = "　　委托请求提交成功。合同号为：" + queryResult.getString(0, "1042");
							showMessage(message);
						}
					}
				}
			}
		}
	}

	/**
	 * Called from RefreshThread.run. When needsRefresh is set and the code field holds six
	 * characters, it re-sends the 11102 query and clears the flag; otherwise the flag stays set
	 * for the next pass.
	 */
	public void pollRefresh() {
		if (refreshThread != null){
			if (refreshThread.needsRefresh) {
			  	 String codeText = stockCodeEdit.getText().toString();
			  	 if (codeText.length() == 6){
			  		 requestStockInfo();
			         refreshThread.elapsed = 0;
			  		 refreshThread.needsRefresh = false;
			  		 return;
			  	 }
			}
		}
	}

	@Override
	public void netException(final Request req, final Exception e) {
		super.netException(req, e);
		// The message is chosen by the request still marked pending; -1, which is set after any
		// reply, shows nothing.
		switch (currentRequestId) {
		case 11102:
		case 12124:
			showMessageOnUiThread("网络中断，请设置网络连接");
			break;
		case 12526:
			showMessageOnUiThread("请求超时，请查询当日委托，确认是否成功提交 ");
			break;
		default:
			break;
		}
		currentRequestId = -1;
	}

	/**
	 * Posts through runOnUiThread so the dialog is shown on the main thread, whichever thread
	 * reports the failure.
	 */
	private void showMessageOnUiThread(final String message) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMessage(message);
			}
		});
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The search key opens stock search.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			this.startScreen(SearchStockScreen.class);
		}
		// While a submit is outstanding, the back key shows a reminder and super is not called, so
		// the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentRequestId == 12526) {
			showMessage("委托请求已发送，请查询当日委托，确认是否成功提交", true);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	// Polls every 100 ms until stopped
	class RefreshThread extends Thread {
		/**
		 * tick counts loop passes from 0. The code-change check runs only when ready is set and
		 * tick equals exactly 20, about two seconds in, and because tick keeps rising it runs at
		 * most once. queryOrderStatus and pollRefresh reset elapsed.
		 */
		public int tick = 0;
		public boolean ready = false;
		public boolean changed = false;
		public int elapsed = 0;
		public boolean needsRefresh = false;

		@Override
		public void run() {
			while (!stopped) {
				if (ready && tick == 20) {
					if (!newestCode.equals(lastCheckedCode)) {
						changed = true;
						lastCheckedCode = newestCode;
					}
				}
				// pollRefresh runs on every pass, whatever the values of ready and tick.
				pollRefresh();
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					StringUtils.logError("OrderWithEachOtherEntrust", e.toString());
				}
				tick++;
				elapsed++;
			}
		 }
	}

	@Override
	public boolean onHeaderClick(View v) {
		// Tag 0 closes the screen, and every click returns false.
		Integer tag = (Integer)v.getTag();
	    if (tag == 0) {
	        this.finish();
	    }
	    return false;
	}

	@Override
	public void initHeader(Context context, DzhHeader.HeaderParams params) {
		// The title comes from the name extra read in init.
		params.type = 40;
	    params.title = this.screenName;
	    params.listener = this;
	}
	
	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}
	
	
	/**
	 * Inserts a decimal point precision digits from the right, padding with zeros as needed; the
	 * sign is dropped and 0 becomes --. For example, 1234 at precision 2 gives 12.34, and 5 at
	 * precision 2 pads to 005 and gives 0.05; at precision 0, 7 stays 7.
	 */
	public String formatPrice(final int priceValue, final int precision) {
        String expression;
        if (priceValue == 0) {
            expression = "--";
        } else {
            expression = String.valueOf(Math.abs(priceValue));
            while (expression.length() <= precision) {
                expression = "0".concat(expression);
            }
            if (precision != 0) {
                expression = expression.substring(0, expression.length() - precision) + "."
                        + expression.substring(expression.length() - precision);
            }
        }
        return expression;
    }
	
	@Override
    protected void onColorEvent(final ColorEvent event) {
        // Base handling runs first, then the header repaints its colours.
        super.onColorEvent(event);
        header.refreshColors();
    }
}
