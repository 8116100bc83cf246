/*
 * Activity for opening a registration-institution account, driven by a two-stage 12898 query. At
 * init it sends stage "2". That reply fills institutionCodes and the spinner names in parallel,
 * then switches the stage to "1" and queries again, and stage "1" replies fill the paged table.
 * The table's load-more and refresh callbacks move pageStart and pageSize and call the same query
 * method. The add button sends 12900 with the spinner's code. A reply whose field 1580 is 0 offers
 * to continue to RiskEvaluationNew with an institution code; any other value just shows the reply
 * message.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.ui.delegate.UserManager;
import com.android.dazhihui.ui.delegate.config.DelegateTables;
import com.android.dazhihui.ui.delegate.data.UserInfo;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class OtcInstitutionGuoSheng extends DelegateBaseActivity implements
		DzhHeader.HeaderClickListener, DzhHeader.HeaderCallback {
	private DzhHeader header;
	private EditText clientCodeEdit;
	private EditText accountEdit;
	private Spinner institutionSpinner;
	private Button addButton;
	private Button cancelButton;

	private TableLayoutGroup tableLayout;
	private NetRequest2 listRequest;
	private NetRequest2 submitRequest;
	/**
	 * Paging window, sent as fields 1206 and 1277 in stage "1" only. The first page and each
	 * refresh ask for 20 rows from 0; load-more asks for 10 rows starting at the count already
	 * loaded.
	 */
	private int pageSize = 20;
	private int pageStart = 0;

	/**
	 * Row count of the last successful list reply; in stage "2" it also sizes the code and name
	 * arrays.
	 */
	protected int recordCount = 0;
	protected int pageCount = 0;
	/**
	 * Total available rows from field 1289 of the last table reply; onLoadMore compares it with
	 * the loaded count to stop paging.
	 */
	protected int totalCount = 0;
	public String[][] tableRows = null;
	public int[][] tableColors = null;

	private String[] institutionCodes;
	/**
	 * Column titles and the field keys read for them, taken from DelegateTables for 12899; index k
	 * of both arrays describes the same column.
	 */
	private String[] headerNames;
	private String[] fieldKeys;
	/**
	 * Holds "2" until the first successful list reply, then "1" for the rest of the activity's
	 * life.
	 */
	private String stage = "2";
	/**
	 * Spinner position kept by the item listener and used to index institutionCodes; it starts at
	 * 0.
	 */
	private int selectedIndex = 0;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_otc_reginstitutions);
		initViews();
		initTable();
		bindListeners();
		queryInstitutions();
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setOnHeaderButtonClickListener(this);
		header.setup(this, this);

		clientCodeEdit = (EditText) findViewById(R.id.et_khdm);
		UserInfo userInfo = UserManager.getInstance().getCurrentUser();
		// The client code and the asset account fields are both filled with the current user's
		// account.
		clientCodeEdit.setText(userInfo.getAccount());

		accountEdit = (EditText) findViewById(R.id.et_zczh);
		accountEdit.setText(userInfo.getAccount());

		institutionSpinner = (Spinner) findViewById(R.id.sp_djjg);
		institutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		addButton = (Button) findViewById(R.id.btn_add);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
	}

	private void initTable() {
		tableLayout = (TableLayoutGroup) findViewById(R.id.institutionstable_tableLayout);

		String[][] data = DelegateTables.getColumns("12899");
		headerNames = data[0];
		fieldKeys = data[1];

		tableLayout.setHeaderColumn(headerNames);
		tableLayout.setPullDownLoading(false);
		tableLayout.setColumnClickable(null);
		tableLayout.setContinuousLoading(true);
		tableLayout.setHeaderBackgroundColor(getResources().getColor(
				R.color.list_backgroud_color));
		tableLayout.setDrawHeaderSeparateLine(false);
		tableLayout.setHeaderTextColor(getResources().getColor(
				R.color.list_header_text_color));
		tableLayout
				.setHeaderFontSize(getResources()
						.getDimension(R.dimen.font_smaller));
		tableLayout
				.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
		tableLayout.setLeftPadding(25);
		tableLayout.setListDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		tableLayout.setStockNameColor(getResources().getColor(
				R.color.list_header_text_color));
	}

	private void queryInstitutions() {
		// When not logged in, nothing is sent, and the spinner and table stay empty.
		if (RequestBuilder.isLoggedIn()) {
			QueryResult q = RequestBuilder.create("12898")
					.put("1011", stage).put("2315", "2");
			// The table (stage "1") is fetched a page at a time from pageStart; the spinner's list
			// comes whole.
			if (stage.equals("1")) {
				q.put("1206", pageStart).put("1277", pageSize);
			}
			RequestPacket[] p = new RequestPacket[] { new RequestPacket(
					q.build()) };
			listRequest = new NetRequest2(p);
			registRequestListener(listRequest);
			sendRequest(listRequest);
		}
	}

	private void submitOpen() {
		QueryResult q = RequestBuilder.create("12900")
				.put("6110",
						institutionCodes[selectedIndex]).put("1010", "1")
				.put("2315", "2");
		RequestPacket[] p = new RequestPacket[] { new RequestPacket(
				q.build()) };
		submitRequest = new NetRequest2(p);
		registRequestListener(submitRequest);
		sendRequest(submitRequest);
	}

	private void bindListeners() {
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Codes are null until a stage "2" reply with rows arrives, so adding before then
				// only shows a toast.
				if (institutionCodes == null
						|| institutionCodes[selectedIndex] == null) {
					showToast("登记机构参数为空！");
					return;
				}

				submitOpen();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tableLayout.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {
			@Override
			public void onLoadMore(int currentCount) {
				// For example, with totalCount 45 and 40 rows loaded, 10 rows are requested from
				// 40; once 45 rows are loaded, loading is finished instead.
				if (currentCount >= totalCount) { // 数据已经拉取完成
					tableLayout.finishLoading();
				} else {
					pageSize = 10;
					pageStart = currentCount;
					queryInstitutions();
				}
			}

			@Override
			public void onRefresh() {
				pageSize = 20;
				pageStart = 0;
				queryInstitutions();
			}
		});
		tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableClickListener() {
			@Override
			public void onRowClick(TableLayoutGroup.RowData row, int index) {

			}

			@Override
			public void onColumnClick(int type) {

			}

			@Override
			public void onRowLongClick(final TableLayoutGroup.RowData row) {

			}
		});
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		if (request == listRequest) {
			RequestPacket p = ((NetResponse) response).getPacket();
			if (RequestPacket.isValid(p, this)) {
				QueryResult result = QueryResult.parse(p.getData());
				// A failed reply returns without changing stage, so a failed stage "2" reply never
				// triggers the table query.
				if (!result.isSuccess()) {
					return;
				}
				recordCount = result.getRowCount();
				// stage "2" fills the institution spinner, then stage "1" loads the table
				if (stage.equals("2")) {
					if (recordCount > 0) {
						institutionCodes = new String[recordCount];
						String[] names = new String[recordCount];
						for (int i = 0; i < recordCount; i++) {
							institutionCodes[i] = result.getString(i, "6110");
							if (institutionCodes[i] == null)
								institutionCodes[i] = "";
							names[i] = result.getString(i, "3195");
							if (names[i] == null) {
								names[i] = "";
							}
						}
						ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
								this,
								android.R.layout.simple_spinner_item, names);
						arrayAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						institutionSpinner.setAdapter(arrayAdapter);
					}
					// The stage flips and the table is queried even when no institutions came
					// back.
					stage = "1";
					queryInstitutions();
				} else {
					totalCount = result.getInt("1289");
					// The no-record background is used only when this reply is empty and the table
					// holds no rows, so an empty later page keeps rows already loaded.
					if (recordCount == 0
							&& tableLayout.getDataModel().size() == 0) {
						tableLayout
								.setBackgroundResource(R.drawable.norecord);
					} else if (recordCount > 0) {
						List<TableLayoutGroup.RowData> list = new ArrayList<TableLayoutGroup.RowData>();
						for (int i = 0; i < recordCount; i++) {
							TableLayoutGroup.RowData row = new TableLayoutGroup.RowData();
							String[] texts = new String[headerNames.length];
							int[] colors = new int[headerNames.length];
							// Each cell reads the row's value for fieldKeys[k], falls back to "--"
							// if reading throws, and is then passed through formatValue for that
							// key; every cell uses the header text colour.
							for (int k = 0; k < headerNames.length; k++) {
								try {
									texts[k] = result.getString(i,
											fieldKeys[k]).trim();
									if (texts[k] == null) {
										texts[k] = "--";
									}
								} catch (Exception e) {
									texts[k] = "--";
								}
								texts[k] = RequestBuilder.formatValue(
										fieldKeys[k], texts[k]);
								colors[k] = getResources().getColor(
										R.color.list_header_text_color);
							}
							row.values = texts;
							row.colors = colors;
							list.add(row);
						}
						// pageStart is passed as the offset, so load-more pages go after the
						// loaded rows and a refresh starts from 0.
						tableLayout.setData(list, pageStart);
					}
				}
			}
		}
		if (request == submitRequest) {
			RequestPacket p = ((NetResponse) response).getPacket();
			if (RequestPacket.isValid(p, this)) {
				QueryResult result = QueryResult.parse(p.getData());
				if (!result.isSuccess()) {
					showToast(result.getMessage());
				} else {
					// The reply's first row supplies the message (1208), a status value (1580) and
					// an institution code (6110).
					String message = result.getString(0, "1208");
					final int value = result
							.getInt(0, "1580");
					final String returnedCode = StringUtils.nullToEmpty(result
							.getString(0, "6110"));

					if (message == null) {
						message = "";
					}
					// Status 0 opens a warning dialog whose confirm starts RiskEvaluationNew with
					// type 7 and then closes this screen. When OTC is enabled, the returned code
					// is passed; otherwise the spinner's selected code is passed. The cancel
					// button has no callback.
					if (value == 0) {
						ConfirmDialog dialog = new ConfirmDialog();
						dialog.setTitle(getResources().getString(
								R.string.warn));
						dialog.setMessage(message);
						dialog.setPositiveButton(
								getResources().getString(R.string.confirm),
								new ConfirmDialog.DialogCallback() {
									@Override
									public void onClick() {
										Bundle bundle = new Bundle();
										bundle.putInt("type", 7);
										if (AppConfig.isOtcEnabled()) {
											bundle.putString(
													"otcinstitutioncode", returnedCode);
										} else {
											bundle.putString(
													"otcinstitutioncode",
													institutionCodes[selectedIndex]);
										}
										startScreen(RiskEvaluationNew.class,
												bundle);
										OtcInstitutionGuoSheng.this.finish();
									}
								});
						dialog.setNegativeButton(
								getResources().getString(R.string.cancel),
								null);
						dialog.show(this);
					} else {
						showMessage(message, true);
					}
				}
			}
		}
	}

	@Override
	public boolean onHeaderClick(View v) {
		// Tag 0 closes the screen; other tags are ignored, and false is always returned.
		switch ((Integer) v.getTag()) {
		case 0:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void initHeader(Context context, DzhHeader.HeaderParams p) {
		p.type = 16424;
		p.title = "登记机构开户";
		p.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void onColorEvent(ColorEvent e) {
		super.onColorEvent(e);
		// The header's colours are refreshed after the base class applies the new colour scheme.
		header.refreshColors();
	}
}
