/*
 * Shows the logged-in user's recent new-share subscription records and whether any won an
 * allotment, as a list plus a summary tip. Each time the page becomes visible, loadData sends one
 * query whose code and 1552 value depend on RequestBuilder.currentMode. handleResponse turns the
 * returned rows into StockRecord objects and sums an amount over rows whose 1060 value is
 * positive. It then sets the tip and the transfer button, sorts the records and hands them to
 * ZqQueryAdapter. The adapter builds each row's subscription, number-assignment and result lines,
 * picking text and colour by the record's memo value.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.ui.delegate.model.StockRecord;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ZqQueryFragment extends DelegateBaseFragment implements View.OnClickListener {
	private View rootView;
	private ListView listView;
	private TextView tipView;
	private ZqQueryAdapter adapter;

	private Button yzButton;
	private Button phButton;
	private Button zqButton;

	/**
	 * Holds the latest query so handleResponse can tell its reply from replies to other requests;
	 * each loadData call replaces it, so only the reply to the newest query is used.
	 */
	private NetRequest2 queryRequest = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_zqquery, null);
		// The order matters: initViews must fill the view fields before bindListeners and
		// initAdapter use them.
		initViews();
		bindListeners();
		initAdapter();
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isOpenVisible) {
		super.setUserVisibleHint(isOpenVisible);
		// The list is fetched again every time the fragment becomes visible, so returning to this
		// page refreshes it; becoming hidden triggers nothing.
		if (isOpenVisible) {
			loadData();
		}
	}

	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.zqList);
		tipView = (TextView) rootView.findViewById(R.id.zqTip);
		yzButton = (Button) rootView.findViewById(R.id.btn_yz);
		phButton = (Button) rootView.findViewById(R.id.btn_ph);
		zqButton = (Button) rootView.findViewById(R.id.btn_zq);
	}

	private void bindListeners() {
		yzButton.setOnClickListener(this);
		phButton.setOnClickListener(this);
		zqButton.setOnClickListener(this);
	}

	private void initAdapter() {
		adapter = new ZqQueryAdapter();
		listView.setAdapter(adapter);
	}

	public void loadData() {
		// When no one is logged in nothing is sent, and the list and tip keep whatever they showed
		// before.
		if (RequestBuilder.isLoggedIn()) {
			// Mode 1 uses query 18418; every other mode uses 18416.
			QueryResult query = RequestBuilder.create(RequestBuilder.currentMode == 1 ? "18418" : "18416");
			// Field 1552 is "0" for mode 0 and "1" for mode 1; for any other mode it is left out
			// of the request.
			if (RequestBuilder.currentMode == 0) {
				query.put("1552", "0");
			} else if (RequestBuilder.currentMode == 1) {
				query.put("1552", "1");
			}
			RequestPacket[] requests = { new RequestPacket(query.build()) };
			queryRequest = new NetRequest2(requests);
			// The listener is registered before sending so the reply reaches handleResponse.
			registRequestListener(queryRequest);
			sendRequest(queryRequest, false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The transfer button also records event 1353; the other two buttons only open their
		// screens.
		if (id == R.id.btn_yz) {
			openActivity(TransferMenuNew.class);
			StringUtils.recordEvent("", 1353);
		} else if (id == R.id.btn_ph) {
			openActivity(NewStockPhcx.class);
		} else if (id == R.id.btn_zq) {
			openActivity(NewStockZqcx.class);
		}
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		if (response != null) {
			RequestPacket packet = ((NetResponse) response).getPacket();
			QueryResult result = QueryResult.parse(packet.getData());
			if (request == queryRequest) {
				if (result.isSuccess()) {
					// Sums the 6134 value of each row whose raw 1060 value parses above zero; for
					// example, rows with 1060 values 500 and 0 and 6134 values 1200.5 and 800 give
					// 1200.5.
					float amountDue = 0.0f;
					int dataLen = result.getRowCount();
					List<StockRecord> list = new ArrayList<StockRecord>();
					for (int i = 0; i < dataLen; i++) {
						final StockRecord item = new StockRecord();
						item.setCode(StringUtils.nullToEmpty(result.getString(i, "1036")));
						item.setName(StringUtils.nullToEmpty(result.getString(i, "1037")));
						item.setDate(StringUtils.nullToEmpty(result.getString(i, "1285")));
						item.setOpen(StringUtils.nullToEmpty(result.getString(i, "1116")));
						// The adapter later prints this high value as the subscribed share count,
						// and it tests the rate set below to choose the won message.
						item.setHigh(StringUtils.formatNumber(StringUtils.nullToEmpty(result.getString(i, "1047"))) + "");
						item.setLow(StringUtils.nullToEmpty(result.getString(i, "1056")));

						item.setClose(StringUtils.nullToEmpty(result.getString(i, "1057")));
						item.setVolume(StringUtils.nullToEmpty(result.getString(i, "1058")));
						item.setAmount(StringUtils.nullToEmpty(result.getString(i, "1279")));
						item.setRate(StringUtils.formatNumber(StringUtils.nullToEmpty(result.getString(i, "1060"))) + "");
						item.setStatus(StringUtils.nullToEmpty(result.getString(i, "6134")));
						item.setMemo(StringUtils.nullToEmpty(result.getString(i, "1078")));
						item.setNote(StringUtils.nullToEmpty(result.getString(i, "6196")));
						item.setTag(StringUtils.nullToEmpty(result.getString(i, "6197")));
						list.add(item);

						if(StringUtils.parseFloat(result.getString(i, "1060")) > 0){
							amountDue+=StringUtils.parseFloat(result.getString(i, "6134"));
						}
					}
					// A non-zero total shows the payment reminder with the total and reveals the
					// transfer button; a zero total, including an empty result, hides the button.
					if (amountDue != 0) {
						tipView.setText("今天有新股中签了！请在16:00前准备可用资金" + amountDue +"元。");
						yzButton.setVisibility(View.VISIBLE);
					} else {
						tipView.setText("今日无中签新股，不需要预留可用资金");						
						yzButton.setVisibility(View.GONE);
					}
					// Sorting happens after the total is built, so it changes only the display
					// order, not amountDue.
					Collections.sort(list, dateComparator);
					// The adapter keeps this list object itself rather than a copy.
					adapter.setList(list);
				} else {
					// On failure the server message is shown, and the list and tip keep their
					// previous contents.
					showMessage(result.getMessage());
				}
			}
		}
	}

	/**
	 * Turns an eight-character value into its last four characters joined by a dash: 12345678
	 * becomes 56-78. Any other length, or null, is returned unchanged.
	 */
	private String formatDate(String date) {
		if (date != null && date.length() == 8) {
			return (date.substring(4, 6) +"-"+ date.substring(6, 8));
		}
		return date;
	}

	/**
	 * Caches one row's TextViews in the row view's tag, so recycled rows skip findViewById.
	 */
	class ItemHolder {

		public TextView nameView;
		public TextView codeView;
		public TextView priceView;

		public TextView sgView;

		public TextView phView;
		public TextView phContentView;

		public TextView zqView;
		public TextView zqContentView;
	}

	public static final Comparator<StockRecord> dateComparator = new Comparator<StockRecord>() {
		@Override
		public int compare(StockRecord object1, StockRecord object2) {
			return compareRecords(object1, object2);
		}

		// A record with no date sorts before any other, including another dateless one. When both
		// dates are present, compareNumbers gets the second record's date first, which reverses
		// the direction it would give for (first, second).
		public int compareRecords(StockRecord item1, StockRecord item2) {
			if (item1 != null && item1.getDate() != null) {
				if (item2 != null && item2.getDate() != null) {
					return StringUtils.compareNumbers(item2.getDate(), item1.getDate());
				}
				return 1;
			}
			return -1;
		}
	};

	class ZqQueryAdapter extends BaseAdapter {

		/**
		 * Starts empty, so getCount returns 0 before the first reply arrives.
		 */
		private List<StockRecord> records = new ArrayList<StockRecord>();

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		/**
		 * Replaces the list by reference and tells the ListView to redraw.
		 */
		public void setList(List<StockRecord> records2) {
			records = records2;
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id because records carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			// Only a new row view is inflated and has its children looked up; a recycled one gets
			// its holder back from the tag set below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.xgzq_item, null);
				holder = new ItemHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.stockName);
				holder.codeView = (TextView) convertView.findViewById(R.id.stockCode);
				holder.priceView = (TextView) convertView.findViewById(R.id.stockPrice);

				holder.sgView = (TextView) convertView.findViewById(R.id.tv_xgsg);

				holder.phView = (TextView) convertView.findViewById(R.id.tv_xgph);
				holder.phContentView = (TextView) convertView.findViewById(R.id.tv_xgph_content);

				holder.zqView = (TextView) convertView.findViewById(R.id.tv_xgzq);
				holder.zqContentView = (TextView) convertView.findViewById(R.id.tv_xgzq_content);

				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// Positions outside the list are returned without being filled.
			if (records != null && records.size() > position) {
				final StockRecord item = records.get(position);
				// The record's fields feed the row as follows: date goes to the subscription line,
				// high to the share count, low to the assignment date along with close and volume,
				// amount to the result date, and status to the sum to pay.
				final String sgContent = "申购 (" + formatDate(item.getDate()) + ") : " + "已成功申购" + item.getHigh() + "股";
				holder.sgView.setText(sgContent);
				holder.sgView.setTextColor(0xff4691ee);

				String phContent, phContent_h, zqContent, zqContent_h, zqContent_w, zqContent_l;
				phContent = "预计在 (" + formatDate(item.getLow()) + ") 公布配号";
				phContent_h = "配号 (" + formatDate(item.getLow()) + ") : " + "起始配号 : " + item.getClose() + "，配号数量 : "
						+ item.getVolume();
				zqContent = "预计在 (" + formatDate(item.getAmount()) + ") 可查到券商处返回中签结果";
				zqContent_h = "中签 (" + formatDate(item.getAmount()) + ") : ";
				zqContent_w = "恭喜您中签啦！" + "\n" + formatDate(item.getAmount()) + "日16:00前尽快确认好该股的应缴款: " + item.getStatus()
						+ "元。如已扣款，请忽略。";
				zqContent_l = "中签 (" + formatDate(item.getAmount()) + ") : " + "未中签！";

				holder.nameView.setText(item.getName());
				holder.codeView.setText(item.getCode());
				holder.priceView.setText(item.getOpen());

				// The memo value picks the stage. 0 shows both later stages as expected dates in
				// dark grey. 1 shows the assignment details in blue while the result is still
				// pending. 2 shows the assignment details plus the result.
				if (!TextUtils.isEmpty(item.getMemo())) {
					int status = Integer.valueOf(item.getMemo());
					if (status == 0) {
						holder.phView.setText(phContent);
						holder.phView.setTextColor(0xff333333);
						holder.zqView.setText(zqContent);
						holder.zqView.setTextColor(0xff333333);
						// Hidden explicitly because a recycled row may still be showing a won
						// message from another record.
						holder.zqContentView.setVisibility(View.GONE);
					} else if (status == 1) {
						holder.phView.setText(phContent_h);
						holder.phView.setTextColor(0xff4691ee);
						holder.zqView.setText(zqContent);
						holder.zqView.setTextColor(0xff333333);
						holder.zqContentView.setVisibility(View.GONE);
					} else if (status == 2) {
						holder.phView.setText(phContent_h);
						holder.phView.setTextColor(0xff4691ee);
						// At stage 2, a rate above zero gives the red won message with the amount
						// to pay; anything else, including an empty rate, gives the blue not-won
						// line.
						if (!TextUtils.isEmpty(item.getRate()) && StringUtils.parseFloat(item.getRate()) > 0) {
							// 中签，红色
							holder.zqView.setText(zqContent_h);
							holder.zqView.setTextColor(getResources().getColor(R.color.red));
							holder.zqContentView.setText(zqContent_w);
							holder.zqContentView.setTextColor(getResources().getColor(R.color.red));
							holder.zqContentView.setVisibility(View.VISIBLE);
						} else {
							// 未中签
							holder.zqView.setText(zqContent_l);
							holder.zqView.setTextColor(0xff4691ee);
							holder.zqContentView.setVisibility(View.GONE);
						}
					}
				}
			}

			return convertView;
		}
	}
}
