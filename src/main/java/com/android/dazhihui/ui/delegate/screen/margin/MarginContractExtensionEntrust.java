/*
 * Lists margin contracts that can be extended, lets the user tick rows, and submits an extension
 * request for them, all inside one tab fragment. onCreateView binds the views, seeds the date
 * range and table, and sends the first 12952 query. handleResponse then turns each page into table
 * rows and records totalCount and positionKey for paging. Pressing submit copies the ticked rows'
 * contract numbers into selectedContractNos and selectedCount and shows one or two confirm
 * dialogs. It then either sends 18404 directly or, with appropriateness checking enabled, starts
 * AppropriatenessFlow and waits for onTradeReady.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.ui.delegate.config.DelegateTables;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements FlowCallback so AppropriatenessFlow can hand a badge back through onTradeReady and
 * report progress through the message and loading callbacks.
 */
public class MarginContractExtensionEntrust extends TradeTabViewBaseFragment implements AppropriatenessFlow.FlowCallback{
	protected TableLayoutGroup table;
	private Button queryButton;
	private Button submitButton;
	private Button chooseAllButton;
	private Button reverseAllButton;
	private LinearLayout startDateLayout, endDateLayout;
	private TextView startDateText, endDateText;
	/**
	 * Calendar parts of the chosen range. Months are kept one-based here, so they are shifted down
	 * by one when a DatePickerDialog is opened.
	 */
	private int startYear,startMonth,startDay;
	private int endYear,endMonth,endDay;
	/**
	 * Rows per query: 20 on a first or refreshed load and 10 when loading more. pageStart is the
	 * row offset sent as field 1206.
	 */
	public int pageSize = 20;
	private int pageStart = 0;
	/**
	 * Both are refilled together on each submit click and read later by sendExtendRequest, so the
	 * request reflects the rows ticked at that click.
	 */
	private int selectedCount = 0;
	private List<String> selectedContractNos = new ArrayList<String>();
	protected int listOffset = 0;
	protected int totalCount=0 ;
	/** 数据缓存 */
	public String[][] cachedTable = null;
	public int[][] cachedColors = null;
	private String [] headerNames;
	private String [] fieldKeys;
	/**
	 * Dates are kept as eight-digit yyyyMMdd strings, so comparing them as strings follows
	 * calendar order.
	 */
	private String startDateStr = "", endDateStr = "";
	/**
	 * Caches the notice from requestNotice. Once it is non-empty, it is shown again without a new
	 * request.
	 */
	private String noticeText = "";
	/**
	 * Holds field 1972 from the first row of the latest page, which is sent back with the next
	 * query. onHidden clears it so a new query starts without it.
	 */
	private String positionKey;
	private NetRequest2 queryRequest,submitRequest,noticeRequest;
	/**
	 * Set by a row click just before showDetailDialog reads it.
	 */
	private TableLayoutGroup.RowData clickedRow;
	private int selectedRow;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_query) {
				// A reversed range is rejected locally and no query is sent.
				if (startDateStr.compareTo(endDateStr) > 0) {
					showMessage("　　起始日期不能比结束日期晚。");
				} else {
					dispatchReady();
				}
			} else if (id == R.id.btn_zq
					|| id == R.id.confirmButton) {
				// The selection is rebuilt from scratch on every click, so an earlier, cancelled
				// attempt leaves no stale contract numbers behind.
				selectedCount = 0;
				selectedContractNos.clear();
				double selectMoney=0.0;
				StringBuilder details=new StringBuilder();
				for (int i = 0; i < table.getDataModel().size(); i++) {
					if (table.isChecked(i)) {
						Hashtable<String, String> entrust=getRowData(i);
						String money = StringUtils.nullToEmpty(entrust.get("1921"));
						selectMoney+= NumberUtils.toDouble(money);
						details.append("证券名称: ").append(StringUtils.nullToEmpty(entrust.get("1037"))).append("\n");
						details.append("归还截止日期: ").append(StringUtils.nullToEmpty(entrust.get("1621"))).append("\n");
						// For broker 8628, rows with a non-empty 6188 field get an extra line for
						// it. Every other row ends its block after the contract number.
						if(AppConfig.getBrokerId()==8628&&!TextUtils.isEmpty(StringUtils.nullToEmpty(entrust.get("6188")))){
							details.append("合约编号: ").append(StringUtils.nullToEmpty(entrust.get("1911"))).append("\n");
							details.append("展期后负债到期日期: ").append(StringUtils.nullToEmpty(entrust.get("6188"))).append("\n\n");
						}else{
							details.append("合约编号: ").append(StringUtils.nullToEmpty(entrust.get("1911"))).append("\n\n");
						}
						// Field 1800 is what sendExtendRequest sends for each contract, not the
						// 1911 number shown in the dialog.
						selectedContractNos.add(StringUtils.nullToEmpty(entrust.get("1800")));
						selectedCount++;
					}
				}
				// Example: two ticked rows with 1921 values 12.5 and 7.5 give a prefix counting 2
				// contracts and 20.0 yuan. Other brokers get no prefix.
				String summary=AppConfig.getBrokerId()==8624?"共计"+selectedCount+"笔合约需要申请展期，未归还利息共计"+selectMoney+"元，请确认！\n\n":"";
				final String message =summary+details.toString();
				// With nothing ticked, only a toast appears and no dialog opens.
				if (selectedCount == 0) {
					showToast("请选择您要展期的合约");
				} else {
					Resources resources = getResources();
					String tip = "";
					if (AppConfig.getBrokerId() == 8628) {
						tip = resources.getString(R.string.margin_contract_tip1);
					} else if (AppConfig.getBrokerId() == 8624) {
						tip = resources.getString(R.string.nanjing_margin_contract_tip1);
					} else {
						tip = resources.getString(R.string.margin_contract_tip);
					}
					// Broker 8660 goes straight to the extension confirm. Other brokers first see
					// a broker-specific tip dialog, whose confirm button opens the same extension
					// confirm.
					if (AppConfig.getBrokerId()==8660) {
						showExtendConfirm(message);
					} else {

						final ConfirmDialog dialog = new ConfirmDialog();
						dialog.setTitle("温馨提示");
						dialog.setMessage(tip);
						dialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog.DialogCallback() {
							@Override
							public void onClick() {
								dialog.dismiss();
								showExtendConfirm(message);
							}
						});
						dialog.setNegativeButton(getString(R.string.cancel), null);
						dialog.show(getActivity());
					}
				}
			} else if (id == R.id.ll_start_date) {
				// The month fields are one-based, but DatePickerDialog expects a zero-based month.
				DatePickerDialog dialog1 = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, startDateListener, startYear, startMonth-1, startDay);
				dialog1.show();
			} else if (id == R.id.ll_end_date) {
				DatePickerDialog dialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, endDateListener, endYear, endMonth-1, endDay);
				dialog.show();
			} else if (id == R.id.chooseAll) {
				table.setAllChecked(true);
			} else if (id == R.id.reverseAll) {
				table.reverseChecked();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		View content;
		// Broker 8628 gets its own layout. bindViews looks up the same ids in either one.
		if(AppConfig.getBrokerId() == 8628){
			content = inflater.inflate(R.layout.margin_contract_extension_entrust_datong, null);
		}else{
			content = inflater.inflate(R.layout.margin_contract_extension_entrust, null);
		}
		bindViews(content);
		// setupTable must run after bindViews, since it writes the date texts and attaches
		// listeners to the bound views.
		setupTable();
		requestContracts(true);
		super.markReady();
		return content;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When this fragment is the flow's current callback and the flow has navigated away,
		// returning to the fragment advances the flow.
		if (AppConfig.isAppropriatenessEnabled() && AppropriatenessFlow.getInstance().isCurrentCallback(this)
				&& AppropriatenessFlow.getInstance().isNavigated()) {
			AppropriatenessFlow.getInstance().advance();
		}
	}

	/** 起始日期的选择监听 */
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			startYear = year;
			// DatePicker reports zero-based months, so one is added before storing.
			startMonth = monthOfYear + 1;
			startDay = dayOfMonth;
			startDateText.setText(new StringBuilder().append(startYear)
					.append("-").append(startMonth).append("-").append(startDay));
			// Example: month 3 and day 5 add 300 + 5 to year * 10000, which yields the zero-padded
			// yyyyMMdd form that the string comparison relies on.
			startDateStr = (startYear * 10000 + startMonth * 100 + startDay) + "";
		}
	};

	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear + 1;
			endDay = dayOfMonth;
			endDateText.setText(new StringBuilder().append(endYear)
					.append("-").append(endMonth).append("-").append(endDay));
			endDateStr = (endYear * 10000 + endMonth * 100 + endDay) + "";
		}
	};


	private void bindViews(View content) {
		table = (TableLayoutGroup) content.findViewById(R.id.tableLayout);
		startDateLayout = (LinearLayout) content.findViewById(R.id.ll_start_date);
		endDateLayout = (LinearLayout) content.findViewById(R.id.ll_end_date);
		queryButton = (Button) content.findViewById(R.id.btn_query);
		startDateText = (TextView) content.findViewById(R.id.tv_start_date);
		endDateText = (TextView) content.findViewById(R.id.tv_end_date);
		chooseAllButton = (Button) content.findViewById(R.id.chooseAll);
		reverseAllButton = (Button) content.findViewById(R.id.reverseAll);
		// Broker type 10 submits with confirmButton and hides the date row, which matches
		// requestContracts sending empty dates for that type. Other types submit with btn_zq and
		// hide confirmButton.
		if(AppConfig.getBrokerType()==10){
			submitButton = (Button) content.findViewById(R.id.confirmButton);
			LinearLayout date_layout =(LinearLayout) content.findViewById(R.id.contractExtension_DateLayout);
			date_layout.setVisibility(View.GONE);
		}else{
			submitButton = (Button) content.findViewById(R.id.btn_zq);
			Button submitButton1 = (Button) content.findViewById(R.id.confirmButton);
			submitButton1.setVisibility(View.GONE);
		}
	}

	private void setupTable() {
		// 设置开始和结束日期
		startDateStr = RequestBuilder.getOffsetDate(0);
		startYear = Integer.parseInt(startDateStr.substring(0, 4));
		startMonth = Integer.parseInt(startDateStr.substring(4, 6));
		startDay = Integer.parseInt(startDateStr.substring(6, 8));
		startDateText.setText(startYear + "-" + startMonth + "-" + startDay);
		endDateStr = RequestBuilder.getOffsetDate(10);
		endYear = Integer.parseInt(endDateStr.substring(0, 4));
		endMonth = Integer.parseInt(endDateStr.substring(4, 6));
		endDay = Integer.parseInt(endDateStr.substring(6, 8));
		endDateText.setText(endYear + "-" + endMonth + "-" + endDay);

		// Row 0 of the column table holds the header titles and row 1 the matching field keys.
		// Both are used index by index when rows and the detail dialog are filled.
		String [][] columns =DelegateTables.getColumns("12953");
		this.headerNames = columns[0];
		this.fieldKeys = columns[1];
		// A missing definition falls back to a single empty column, so the later loops still have
		// one entry to work with.
		if (this.headerNames == null || this.fieldKeys == null) {
			this.headerNames = new String[]{""};
			this.fieldKeys = new String[]{""};
		}

		table.setCanCheck(true);
		table.setHeaderColumn(headerNames);
		table.setPullDownLoading(false);
		table.setColumnClickable(null);
		table.setContinuousLoading(false);
		table.setHeaderBackgroundColor(getResources().getColor(
				R.color.white));
		table.setHeaderDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		table.setDrawHeaderSeparateLine(false);
		table.setHeaderTextColor(getResources().getColor(R.color.gray));
		table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
		table.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
		table.setLeftPadding(25);
		table.setListDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		table.setRowHighLightBackgroudDrawable(getResources().getDrawable(
				R.drawable.highlight_pressed_trade));
		table.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
		table.setFirstColumnColorDifferent(true);
		table.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableClickListener() {

			@Override
			public void onColumnClick(int column) {
			}

			@Override
			public void onRowLongClick(TableLayoutGroup.RowData row) {

			}

			@Override
			public void onRowClick(TableLayoutGroup.RowData row, int remark) {
				// remark is kept as the row index that showDetailDialog checks against the table
				// size.
				selectedRow = remark;
				clickedRow = row;
				showDetailDialog(remark);
			}
		});
		table.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {
			@Override
			public void onLoadMore(int currentMaxRow) {
				// Once the shown rows reach totalCount, the table is told loading is finished.
				// Otherwise the next 10 rows are requested from currentMaxRow.
				if (currentMaxRow >=  totalCount) {
					table.finishLoading();
				} else {
					pageSize = 10;
					pageStart = currentMaxRow;
				}
				requestContracts(false);
			}

			@Override
			public void onRefresh() {
				// A refresh restarts at row 0 with 20 rows.
				pageSize = 20;
				pageStart = 0;
				requestContracts(false);
			}
		});
		queryButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		startDateLayout.setOnClickListener(clickListener);
		endDateLayout.setOnClickListener(clickListener);
		chooseAllButton.setOnClickListener(clickListener);
		reverseAllButton.setOnClickListener(clickListener);
	}

	private void showDetailDialog(int selection) {
		if (AppConfig.getDisplayMode()!=0||selectedRow >= 0
				&& selectedRow < table.getDataModel().size()) {
			String values[] = clickedRow.values;
			if (values != null) {
				// Lists each column as its header title and cell text, one per line.
				StringBuilder sb = new StringBuilder();
				int max = fieldKeys.length;
				for (int i = 0; i < max; i++) {
					sb.append(headerNames[i]).append(":\t")
							.append(values[i]).append("\n");
				}
				final ConfirmDialog dialog = new ConfirmDialog();
				dialog.setTitle("详细信息");
				dialog.setMessage(sb.toString());
				dialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog.DialogCallback() {
					@Override
					public void onClick() {
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton(getString(R.string.cancel), null);
				dialog.show(getActivity());
			}
		}
	}

	private void showExtendConfirm( final String message ){
		final ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle("合约展期确认");
		dialog.setMessage(message);
		dialog.setPositiveButton("确认展期",new ConfirmDialog.DialogCallback() {
			@Override
			public void onClick() {
				// With appropriateness enabled, the request waits until the flow calls
				// onTradeReady with a badge. Without it, the request is sent at once with no
				// badge.
				if (AppConfig.isAppropriatenessEnabled()) {
					AppropriatenessFlow.getInstance().reset();
					AppropriatenessFlow.getInstance().start(getActivity(), MarginContractExtensionEntrust.this,
							"", null, null, "9", "7", "0");
				} else {
					sendExtendRequest(null);
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.cancel), null);
		dialog.show(getActivity());
	}

	private void sendExtendRequest(String badge) {
		QueryResult queryResult = RequestBuilder.create("18404");
		// Field 6225 carries the badge from the appropriateness flow. The direct path sends none.
		if (badge != null) {
			queryResult.put("6225", badge);
		}
		// Adds one group per selected contract, each holding its 1800 value and the fixed 1552 and
		// 2315 values. selectedCount must not exceed the list size, and the submit click fills
		// both together.
		queryResult.startGroups(this.selectedCount);
		for (int i = 0; i < this.selectedCount; i++) {
			queryResult.beginGroup(i);
			queryResult.putItem("1800", this.selectedContractNos.get(i))
					.putItem("1552", "1")
					.putItem("2315", "0");
			queryResult.endGroup(i);
		}
		queryResult.endGroups(this.selectedCount);
		RequestPacket request[] = new RequestPacket[]{new RequestPacket(queryResult.buildWithGroups())};
		submitRequest = new NetRequest2(request);
		// The request is stored in submitRequest so handleResponse can recognise its reply.
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}

	/**
	 * Clears the table and paging state, then queries again from row 0 with showNow set to true.
	 */
	public void dispatchReady() {
		onHidden();
		requestContracts(true);
	}

	public void onHidden() {
		table.clearData();
		this.pageStart = 0;
		this.pageSize = 20;
		this.positionKey = null;
		table.resetPosition();
	}

	public void requestContracts(boolean showNow) {
		if (RequestBuilder.isLoggedIn()) {
			// Broker type 10 hides the date row, so its query always goes out without dates, and
			// this also blanks the stored range.
			if (AppConfig.getBrokerType()==10) {
				startDateStr = "";
				endDateStr = "";
			}
			QueryResult queryResult = RequestBuilder.create("12952").put("1022", startDateStr)
					.put("1023", endDateStr).put("1206", pageStart)
					.put("1277", pageSize);
			// Sends the key saved from the previous page, or an empty value after onHidden.
			queryResult.put("1972", positionKey == null ? "" : positionKey);
			if (AppConfig.getBrokerId() == 8628) {
				queryResult.put("1010", 1);
			}

			RequestPacket request[] = new RequestPacket[]{new RequestPacket(queryResult.build())};
			queryRequest = new NetRequest2(request);
			registRequestListener(queryRequest);
			sendRequest(queryRequest, showNow);
		}
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		if (response != null){
			// Replies are matched by reference. A reply to a query request that a newer one has
			// replaced matches none of the branches and is ignored.
			if (request == queryRequest) {
				NetResponse response2 = (NetResponse) response;
				RequestPacket packet = response2.getPacket();
				if (RequestPacket.isValid(packet, getActivity())) {
					String content = packet.getContent();
					QueryResult queryResult = QueryResult.parse(content);
					if (queryResult.isSuccess()) {
						queryResult.getRowCount();
						// onLoadMore compares against totalCount, taken from field 1289.
						totalCount = queryResult.getInt("1289");
						// Rows are rendered only when the display mode is 0.
						if(AppConfig.getDisplayMode()==0){
							int paramsLength = queryResult.getRowCount();
							// The no-record background appears only when this page is empty and
							// the table shows nothing yet. An empty later page keeps the earlier
							// rows.
							if (paramsLength == 0 && table.getDataModel().size() == 0) {
								table.setBackgroundResource(R.drawable.norecord);
							} else {
								table.setBackgroundColor(getResources()
										.getColor(R.color.white));
								if (paramsLength > 0) {
									this.positionKey = queryResult.getString(0,"1972");//positionKey
									List<TableLayoutGroup.RowData> list = new ArrayList<TableLayoutGroup.RowData>();
									for (int index = 0; index < paramsLength; index++) {
										TableLayoutGroup.RowData row = new TableLayoutGroup.RowData();
										String[] values = new String[headerNames.length];
										int[] color = new int[headerNames.length];
										for (int i = 0; i < headerNames.length; i++) {
											try {
												// A null cell throws on trim and is turned into --
												// by the catch.
												values[i] = queryResult.getString(index,
														fieldKeys[i]).trim();
												if (values[i] == null) {
													values[i] = "--";
												}
											} catch (Exception e) {
												values[i] = "--";
											}
											// The color comes from the row's 1026 field, so every
											// cell in a row shares it: null gives black, 0 gives
											// red, and anything else gives bule_color.
											String data = queryResult.getString(index,
													"1026");
											int textColor = data == null ? Color.BLACK
													: data.equals("0") ? Color.RED
													: getResources().getColor(
													R.color.bule_color);
											// Each cell, including a -- placeholder, is then
											// formatted according to its field key.
											values[i] = RequestBuilder.formatValue(
													fieldKeys[i], values[i]);
											color[i] = textColor;
										}
										row.values = values;
										row.colors = color;
										list.add(row);
									}
									// The cache and the table both receive pageStart as the row
									// offset of this page.
									saveResult(queryResult, pageStart);
									table.setData(list, pageStart);
								}
							}
						}
					}else{
						showMessage(queryResult.getMessage());
					}
				}
			}else if(request == submitRequest){
				NetResponse response1 = (NetResponse) response;
				RequestPacket pack = response1.getPacket();
				QueryResult res= QueryResult.parse(pack.getContent());
				if (!res.isSuccess()) {
					Toast toast=Toast.makeText(getActivity(), res.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// The result text starts with field 1273 of row 0 and adds field 6147 for each
					// row whose 6146 flag is 0.
					String message = res.getString(0, "1273") + "\n";
					for (int index = 0; index < res.getRowCount(); index++) {
						int flag = res.getInt(index, "6146");
						if (flag == 0) {
							message+= res.getString(index, "6147")+"\n";
						}
					}
					showMessage(message);
				// Afterwards the list reloads from the first page and the selection is emptied.
				dispatchReady();
				selectedContractNos.clear();
				}
			}else if (request == noticeRequest) {
				NetResponse response1 = (NetResponse) response;
				RequestPacket pack = response1.getPacket();
				QueryResult res= QueryResult.parse(pack.getContent());
				if (!res.isSuccess()) {
					Toast toast=Toast.makeText(getActivity(), res.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					noticeText=res.getString(0, "1208");
					showMessage(noticeText);
				}
			}
		}
	}

	@Override
	public void handleTimeout(Request request){
		super.handleTimeout(request);
		showToast("网络请求超时");
	}

	public void requestNotice(){
		if(RequestBuilder.isLoggedIn()){
			if(!TextUtils.isEmpty(noticeText)){
				showMessage(noticeText);
			}else{
			QueryResult queryResult = RequestBuilder.create("12992")
					.put("1026", "1").put("1206", "")
					.put("1277", "").put("2315", "0");

			RequestPacket request[] = new RequestPacket[]{new RequestPacket(queryResult.build())};
			noticeRequest = new NetRequest2(request);
			registRequestListener(noticeRequest);
			sendRequest(noticeRequest, false);
			}
		}
	}

	@Override
	public void onMessage(String msg) {
		// Null messages from the flow are ignored.
		if (msg != null) {
			showMessage(msg);
		}
	}

	@Override
	public void onNetworkError() {
		// A network failure during the check resets the flow, and this path sends no extension
		// request.
		showMessage("网络或接口异常，适当性检查中断");
		AppropriatenessFlow.getInstance().reset();
	}

	@Override
	public void onTradeReady(String tradeBadge) {
		// The flow delivers the badge here, and it goes into field 6225 of the extension request.
		sendExtendRequest(tradeBadge);
	}

	@Override
	public void hideLoading() {
		// The flow's loading callbacks drive this fragment's own loading dialog.
		getLoadingDialog().dismiss();
	}

	@Override
	public void showLoading() {
		getLoadingDialog().show();
	}
}
