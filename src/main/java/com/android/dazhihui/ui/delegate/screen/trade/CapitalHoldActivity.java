/*
 * Shows a trading account's capital and its stock holdings inside a host activity that must be a
 * TradeCommonStock, since every buy and sell path casts getActivity() to it. A three-page ViewFlow
 * shows RMB, USD and HKD capital. Holdings appear in either a TableLayoutGroup (style 0) or an
 * expandable ListView (other styles), as chosen by AppConfig.getPositionStyle(). Loading is
 * chained: requestCapitalData sends "11104", and the first valid fund response triggers
 * requestPositionList ("11146"). Both replies arrive in handleResponse, and refreshData clears the
 * shown data before it restarts the chain. Row taps lead to quick buy, sell and quote actions,
 * which openBuyByMarket and openSellByMarket route by market id.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.util.PageRouter;
import com.android.dazhihui.ui.delegate.config.DelegateTables;
import com.android.dazhihui.ui.delegate.model.CapitalAccount;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtEntrust;
import com.android.dazhihui.ui.delegate.screen.threetrade.OldThreeTradeEntrust;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeFragmentActivity;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * The host activity must be a TradeCommonStock, because the buy and sell paths cast getActivity()
 * to it and write stockCode and stockAccount on it before calling showEntrust.
 */
public class CapitalHoldActivity extends DelegateBaseFragment {
	private LinearLayout ll_table;
	/**
	 * These defaults are used only by the list style, where titles and ids are matched by
	 * position. Cells 8 and 9 ("1036" and "1019") hold the code and account that RowClickListener
	 * reads, and they are never shown. The table style replaces both arrays in onCreateView.
	 */
	private String[] titles = { "名称", "市值", "盈亏", "收益率", "持仓", "可用", "成本", "现价" };
	private String[] ids = { "1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181", "1036", "1019", "1021" };
	/**
	 * Visible and filled only when the position style is 0. In the other style it is hidden and
	 * its data is never set.
	 */
	private TableLayoutGroup old_table;
	private View rootView;
	// 该成员变量，用于计算向上滑动偏移量避免产生越界
	public int scrollOffset;

	// 按市值降序排列
	public static final Comparator<String[]> valueComparator = new Comparator<String[]>() {
		@Override
		public int compare(String[] o1, String[] o2) {
			// A null row, or one with fewer than two cells, is placed ahead of the row it is
			// compared with, so no index 1 lookup is made on it.
			if (o1 == null || o1.length < 2)
				return -1;
			if (o2 == null || o2.length < 2)
				return 1;
			// Index 1 is the "1065" column, and larger values sort first. A missing or non-numeric
			// value counts as 0.
			return Double.compare(NumberUtils.toDouble(o2[1]), NumberUtils.toDouble(o1[1]));
		}
	};
	/**
	 * Pages 0, 1 and 2 of the ViewFlow show rmbCapital, usCapital and hkCapital, in that order.
	 * Each is null until a fund response with at least one row arrives, and CapitalAdapter shows
	 * "--" while it is null.
	 */
	private CapitalAccount rmbCapital, usCapital, hkCapital;

	private ViewFlow viewFlow;
	private CapitalAdapter capitalAdapter;
	private ListView listView;
	private PositionAdapter positionAdapter;
	private CircleFlowIndicator flowIndicator;
	private ImageView moneyIcon;
	private TextView moneyLabel;
	private RelativeLayout rootLayout;
	private NetRequest2 fundRequest;
	private NetRequest2 positionRequest = null;
	/**
	 * A parallel vector to rowColors: the color at index i belongs to the row at index i. Both are
	 * created only in the list style, filled by appending in handleResponse, and emptied by
	 * refreshData.
	 */
	private Vector<String[]> positionRows;
	private Vector<Integer> rowColors;
	/**
	 * Holds a position in positionRows. RowClickListener toggles it, and PositionAdapter shows the
	 * action menu only on that row.
	 */
	private int expandedRow = -1;// 记录当前展开项
	private int fundRowCount;// 资金账户行数
	private int positionRowCount;// 持仓列表行数
	/**
	 * While true, the next valid fund response also requests the position list. refreshData sets
	 * it back to true, so each refresh loads both lists.
	 */
	private boolean firstLoad = true;// 首次加载标志
	/**
	 * Set when the transfer button opens the transfer screen. onResume then refreshes once and
	 * clears the flag.
	 */
	private boolean pendingReload = false;// 从转账界面返回后的pending标志
	private int pendingIndex = 0;
	private String selectedCode, selectedAccount, selectedName;
	/**
	 * Set by the quick menu before it routes a click. showPriceTypeMenu reads it to choose both
	 * the menu labels and the screenId values.
	 */
	private boolean isBuyAction;
	/**
	 * Built lazily on the first table-row tap and reused afterwards. Only its click handlers are
	 * replaced on each call.
	 */
	private PopupWindow quickMenu;
	/**
	 * The index of the "1065" column in the table style, found again for every response. It stays
	 * -1 when that column is absent, and then no sort is done.
	 */
	private int sortColumn;
	private int positionTotal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.xc_layout_chicang, container, false);
		viewFlow = (ViewFlow) rootView.findViewById(R.id.xc_viewpage);
		flowIndicator = (CircleFlowIndicator) rootView.findViewById(R.id.xc_indic_viewpage);
		listView = (ListView) rootView.findViewById(R.id.xc_listView);
		moneyIcon = (ImageView) rootView.findViewById(R.id.moneyPicture);
		moneyLabel = (TextView) rootView.findViewById(R.id.moneyText);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
		moneyIcon.setBackgroundResource(R.drawable.c_china);
		moneyLabel.setText("人民币账户");
		ll_table = (LinearLayout) rootView.findViewById(R.id.ll_table);
		old_table = (TableLayoutGroup) rootView.findViewById(R.id.ll_old_table);
		if (AppConfig.getPositionStyle() == 0) {
			ll_table.setVisibility(View.GONE);
			old_table.setVisibility(View.VISIBLE);
			// Returns a two-element array: the header titles come first, then the matching field
			// ids, which are used to read each cell from the query result.
			String[][] queryHeader = DelegateTables.getColumns("11147");
			titles = queryHeader[0];
			ids = queryHeader[1];
			// When no header is configured, the table falls back to a single empty column, so the
			// header and rows still have a valid length.
			if (titles == null || ids == null) {
				titles = new String[] { "" };
				ids = new String[] { "" };
			} else {
				reorderHeaders();
			}
			old_table.setHeaderColumn(titles);
			old_table.setPullDownLoading(false);
			old_table.setLoadingDown(false);
			old_table.setColumnClickable(null);
			old_table.setContinuousLoading(true);
			old_table.setHeaderBackgroundColor(getResources().getColor(R.color.white));
			old_table.setDrawHeaderSeparateLine(false);
			old_table.setHeaderTextColor(getResources().getColor(R.color.gray));
			old_table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
			old_table.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
			old_table.setLeftPadding(25);
			old_table.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
			old_table.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
			old_table.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
			old_table.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
			old_table.setFirstColumnColorDifferent(true);
			old_table.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableClickListener() {
				@Override
				public void onRowLongClick(TableLayoutGroup.RowData mRowData) {
				}

				@Override
				public void onRowClick(TableLayoutGroup.RowData mRowData, int mItemPosition) {
					// Guards against a click position outside the current data model, which can
					// happen after the table has been cleared.
					if (mItemPosition >= 0 && mItemPosition < old_table.getDataModel().size()) {
						String[] str1 = mRowData.values;
						String code = mRowData.code;
						String account = mRowData.account;
						String name = mRowData.name;
						String marketId = mRowData.marketId;
						showQuickMenu(code, name, account, mItemPosition, marketId);
					}
				}

				@Override
				public void onColumnClick(int columnIndex) {
				}
			});
		} else {
			// The vectors and adapter exist only in this branch. Code that runs in both styles
			// must therefore not use them without a style check.
			ll_table.setVisibility(View.VISIBLE);
			old_table.setVisibility(View.GONE);
			rowColors = new Vector<Integer>();
			positionRows = new Vector<String[]>();
			positionAdapter = new PositionAdapter(getActivity());
			listView.setAdapter(positionAdapter);
		}
		// 初始化ViewFlow
		capitalAdapter = new CapitalAdapter(getActivity());
		viewFlow.setAdapter(capitalAdapter);
		viewFlow.setFlowIndicator(flowIndicator);
		// The page-to-label mapping here must stay in step with the position-to-account mapping in
		// CapitalAdapter.getView.
		viewFlow.setOnViewSwitchListener(new ViewFlow.OnViewSwitchListener() {
			@Override
			public void onViewSwitched(View view, int position) {
				if (position == 0) {
					moneyIcon.setBackgroundResource(R.drawable.c_china);
					moneyLabel.setText("人民币账户");
				} else if (position == 1) {
					moneyIcon.setBackgroundResource(R.drawable.us);
					moneyLabel.setText("美元账户");
				} else if (position == 2) {
					moneyIcon.setBackgroundResource(R.drawable.c_hk);
					moneyLabel.setText("港币账户");
				}
			}
		});
		afterCreateView();
		// Starts the fund request. Because firstLoad is still true, its reply will also trigger
		// the position request.
		requestCapitalData(true);
		return rootView;
	}

	// 去掉代码列和名称列，并把名称列放到第一列
	private void reorderHeaders() {
		// Merges the code column ("1036") and the name column ("1037") into one leading name
		// column headed "名称". Example: ids {"1036","1037","1065"} give codeIndex 0 and nameIndex
		// 1. Index 1 is removed first, then index 0, which leaves {"1065"}. After "1037" is
		// inserted at 0, the result is {"1037","1065"} with titles {"名称", …}. If either id is
		// missing, both arrays are left unchanged. If an id repeats, its last index is the one
		// used.
		if (titles == null || ids == null) {
			return;
		}
		int codeIndex = -1;
		int nameIndex = -1;
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].equals("1036")) {
				codeIndex = i;
			}
			if (ids[i].equals("1037")) {
				nameIndex = i;
			}
		}
		if (nameIndex == -1 || codeIndex == -1) {
			return;
		}
		List<String> newTitles = new ArrayList<String>();
		for (String t : titles) {
			newTitles.add(t);
		}
		List<String> newIds = new ArrayList<String>();
		for (String id : ids) {
			newIds.add(id);
		}
		// The higher index is removed first, so the lower index still points at the same element
		// when its own removal follows.
		if (nameIndex > codeIndex) {
			newTitles.remove(nameIndex);
			newIds.remove(nameIndex);
			newTitles.remove(codeIndex);
			newIds.remove(codeIndex);
		} else {
			newTitles.remove(codeIndex);
			newIds.remove(codeIndex);
			newTitles.remove(nameIndex);
			newIds.remove(nameIndex);
		}
		newTitles.add(0, "名称");
		newIds.add(0, "1037");
		titles = newTitles.toArray(new String[newTitles.size()]);
		ids = newIds.toArray(new String[newIds.size()]);
	}

	/**
	 * One instance is created per recycled row view and stored in that view's keyed tag. getView
	 * rebinds its position each time the view is reused.
	 */
	class RowClickListener implements View.OnClickListener {
		int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			final int id = view.getId();

			// Tapping the row body expands that row, or collapses it if it is already the expanded
			// row.
			if (id == R.id.xc_list_content) {
				if (expandedRow != position) {
					expandedRow = position;
				} else {
					expandedRow = -1;
				}
			} else if (id == R.id.tv_festbuy) {
				// After the sort, cells 8 and 9 of the row still hold the "1036" and "1019"
				// values, because rows are sorted whole.
				selectedCode = positionRows.get(position)[8];
				selectedAccount = positionRows.get(position)[9];
				((TradeCommonStock) getActivity()).stockCode = selectedCode;
				((TradeCommonStock) getActivity()).stockAccount = selectedAccount;
				((TradeCommonStock) getActivity()).showEntrust(0);
			} else if (id == R.id.tv_festsell) {
				selectedCode = positionRows.get(position)[8];
				selectedAccount = positionRows.get(position)[9];
				((TradeCommonStock) getActivity()).stockCode = selectedCode;
				((TradeCommonStock) getActivity()).stockAccount = selectedAccount;
				((TradeCommonStock) getActivity()).showEntrust(1);
			} else if (id == R.id.tv_hq) {
				Bundle bundle = new Bundle();
				String stockcode = positionRows.get(position)[8];
				// Codes starting with 0 to 4 get the "SZ" prefix and all others get "SH". For
				// example, "000001" becomes "SZ000001" and "600000" becomes "SH600000".
				if (!stockcode.startsWith("0") && !stockcode.startsWith("1") && !stockcode.startsWith("2") && !stockcode.startsWith("3") && !stockcode.startsWith("4")) {
					stockcode = "SH" + stockcode;
				} else {
					stockcode = "SZ" + stockcode;
				}
				selectedName = positionRows.get(position)[0];
				StockVo stockVo = new StockVo(selectedName, stockcode, 1, false);
				bundle.putParcelable("stock_vo", stockVo);
				PageRouter.openStock(getActivity(), stockVo, bundle);
				getActivity().finish();
			}
			// Redraws the list so that the menu's visibility follows the new expandedRow.
			positionAdapter.notifyDataSetChanged();
			// When the last row is expanded, selecting it scrolls the list so that its action menu
			// is not cut off at the bottom.
			if (expandedRow != -1 && expandedRow == positionRows.size() - 1) {
				listView.setSelection(expandedRow);
			}
			// When the last row collapses, a repaint of rootLayout is posted 100 ms later through
			// refreshHandler.
			if (expandedRow == -1 && position == positionRows.size() - 1) {
				refreshHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	}

	// 资金ViewFlow适配器
	class CapitalAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CapitalAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Always three pages, one per currency account, whether or not the data has arrived.
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CapitalHolder holder = null;
			if (convertView == null) {
				holder = new CapitalHolder();
				convertView = inflater.inflate(R.layout.xc_layout_capital, null);
				holder.capitalText = (TextView) convertView.findViewById(R.id.capital_text);
				holder.transferButton = (Button) convertView.findViewById(R.id.transfer_button);
				holder.marketValueText = (TextView) convertView.findViewById(R.id.value_text);
				holder.profitText = (TextView) convertView.findViewById(R.id.profit_text);
				holder.availableText = (TextView) convertView.findViewById(R.id.avaliable_text);
				holder.takeText = (TextView) convertView.findViewById(R.id.take_text);
				convertView.setTag(holder);
			} else {
				holder = (CapitalHolder) convertView.getTag();
			}

			CapitalAccount capitalAccount = null;
			if (position == 0) {
				capitalAccount = rmbCapital;
			} else if (position == 1) {
				capitalAccount = usCapital;
			} else if (position == 2) {
				capitalAccount = hkCapital;
			}
			holder.transferButton.setText("银证转账");
			if (capitalAccount != null) {
				holder.capitalText.setText(StringUtils.formatNumber(capitalAccount.getTotalBalance()));
				holder.marketValueText.setText(StringUtils.formatNumber(capitalAccount.getMarketValue()));
				holder.profitText.setText(StringUtils.formatNumber(capitalAccount.getProfit()));
				holder.availableText.setText(StringUtils.formatNumber(capitalAccount.getAvailableBalance()));
				holder.takeText.setText(StringUtils.formatNumber(capitalAccount.getFetchBalance()));
			} else {
				holder.capitalText.setText("--");
				holder.marketValueText.setText("--");
				holder.profitText.setText("--");
				holder.availableText.setText("--");
				holder.takeText.setText("--");
			}

			// The listener is set again on every bind. It needs no position because every page
			// opens the same transfer screen.
			holder.transferButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The flag is set before the activity switch, so the onResume that follows the
					// return reloads the balances.
					pendingReload = true;
					openActivity(TransferMenuNew.class);
					StringUtils.recordEvent("", 1353);
				}
			});

			return convertView;
		}

		class CapitalHolder {
			TextView capitalText;
			Button transferButton;
			TextView marketValueText;
			TextView profitText;
			TextView availableText;
			TextView takeText;
		}
	}

	// 持仓列表适配器
	class PositionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int total;

		public PositionAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setTotal(int total) {
			this.total = total;
		}

		@Override
		public int getCount() {
			// The row count follows positionRows directly, so clearing that vector and notifying
			// empties the list.
			return positionRows.size();
		}

		@Override
		public Object getItem(int position) {
			return positionRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PositionHolder holder = null;
			RowClickListener menuClick = null;

			// A new view gets its holder and a single listener that is shared by the row body and
			// the three menu buttons.
			if (convertView == null) {
				holder = new PositionHolder();
				convertView = inflater.inflate(R.layout.xc_layout_listview_item, null);
				holder.rowContent = (LinearLayout) convertView.findViewById(R.id.xc_list_content);
				holder.nameText = (TextView) convertView.findViewById(R.id.xcData0name);
				holder.valueText = (TextView) convertView.findViewById(R.id.xcData0value);
				holder.row1Left = (TextView) convertView.findViewById(R.id.xcData1value1);
				holder.row1Right = (TextView) convertView.findViewById(R.id.xcData1value2);
				holder.row2Left = (TextView) convertView.findViewById(R.id.xcData2value1);
				holder.row2Right = (TextView) convertView.findViewById(R.id.xcData2value2);
				holder.row3Left = (TextView) convertView.findViewById(R.id.xcData3value1);
				holder.row3Right = (TextView) convertView.findViewById(R.id.xcData3value2);
				holder.menuLayout = (LinearLayout) convertView.findViewById(R.id.ll_festmenu);
				holder.buyButton = (LinearLayout) convertView.findViewById(R.id.tv_festbuy);
				holder.sellButton = (LinearLayout) convertView.findViewById(R.id.tv_festsell);
				holder.quoteButton = (LinearLayout) convertView.findViewById(R.id.tv_hq);
				menuClick = new RowClickListener();
				holder.rowContent.setOnClickListener(menuClick);
				holder.buyButton.setOnClickListener(menuClick);
				holder.sellButton.setOnClickListener(menuClick);
				holder.quoteButton.setOnClickListener(menuClick);
				convertView.setTag(holder);
				// The plain tag already holds the holder, so the listener is stored under a keyed
				// tag whose key is the menu layout's id. The same key is used to read it back
				// below.
				convertView.setTag(holder.menuLayout.getId(), menuClick);
			} else {
				holder = (PositionHolder) convertView.getTag();
				menuClick = (RowClickListener) convertView.getTag(holder.menuLayout.getId());
			}

			menuClick.setPosition(position);
			// Cells 0 to 7 go to the eight text views in the order of the default titles array.
			holder.nameText.setText(positionRows.get(position)[0]);
			holder.valueText.setText(positionRows.get(position)[1]);
			holder.row1Left.setText(positionRows.get(position)[2]);
			holder.row1Right.setText(positionRows.get(position)[3]);
			holder.row2Left.setText(positionRows.get(position)[4]);
			holder.row2Right.setText(positionRows.get(position)[5]);
			holder.row3Left.setText(positionRows.get(position)[6]);
			holder.row3Right.setText(positionRows.get(position)[7]);
			// All eight text views of a row share one color, taken from rowColors at the same
			// index.
			holder.nameText.setTextColor(rowColors.get(position));
			holder.valueText.setTextColor(rowColors.get(position));
			holder.row1Left.setTextColor(rowColors.get(position));
			holder.row1Right.setTextColor(rowColors.get(position));
			holder.row2Left.setTextColor(rowColors.get(position));
			holder.row2Right.setTextColor(rowColors.get(position));
			holder.row3Left.setTextColor(rowColors.get(position));
			holder.row3Right.setTextColor(rowColors.get(position));

			if (expandedRow != -1 && position == expandedRow) {
				holder.menuLayout.setVisibility(View.VISIBLE);
			} else {
				holder.menuLayout.setVisibility(View.GONE);
			}
			return convertView;
		}

		class PositionHolder {
			LinearLayout rowContent;
			TextView nameText;
			TextView valueText;
			TextView row1Left;
			TextView row1Right;
			TextView row2Left;
			TextView row2Right;
			TextView row3Left;
			TextView row3Right;
			LinearLayout menuLayout;
			LinearLayout buyButton;
			LinearLayout sellButton;
			LinearLayout quoteButton;
		}
	}

	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ignores the message contents. Any message just repaints the root layout.
			rootLayout.invalidate();
		}
	};

	// 快速操作弹出菜单
	public void showQuickMenu(final String code, final String name, final String account, final int mItemPosition, final String marketId) {
		LinearLayout menuContainer;
		if (quickMenu == null) {
			quickMenu = new PopupWindow(getActivity());
			menuContainer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.trade_quick_entrust_layout, null);
			quickMenu.setContentView(menuContainer);
			quickMenu.setBackgroundDrawable(new BitmapDrawable());
			quickMenu.setWidth(old_table.getWidth());
			quickMenu.setHeight(old_table.getContentHeight() + 30);
			quickMenu.setOutsideTouchable(true);
			quickMenu.setFocusable(true);
			quickMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// 弹出框消失时，将表格内容还原
					if (scrollOffset != 0) {
						old_table.scrollTable(0, -scrollOffset);
						scrollOffset = 0;
					}
					old_table.invalidate();
				}
			});
		} else {
			menuContainer = (LinearLayout) quickMenu.getContentView();
		}
		final LinearLayout buyBtn = (LinearLayout) menuContainer.findViewById(R.id.tv_festbuy);
		final LinearLayout sellBtn = (LinearLayout) menuContainer.findViewById(R.id.tv_festsell);
		final LinearLayout quoteBtn = (LinearLayout) menuContainer.findViewById(R.id.tv_hq);
		View.OnClickListener clickHandler = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int id = view.getId();
				// The popup is dismissed before routing, which also runs onDismiss and restores
				// any table shift.
				if (quickMenu != null) {
					quickMenu.dismiss();
				}
				Bundle bundle = new Bundle();
				Resources resources = getResources();
				// isBuyAction must be set before the routing call, because showPriceTypeMenu reads
				// it afterwards.
				if (id == R.id.tv_festbuy) {
					isBuyAction = true;
					openBuyByMarket(bundle, resources, marketId, code, account);
				} else if (id == R.id.tv_festsell) {
					isBuyAction = false;
					openSellByMarket(bundle, resources, marketId, code, account);
				} else if (id == R.id.tv_hq) {
					Bundle bundle2 = new Bundle();
					String stockCode = StringUtils.getMarketCode(code, marketId);
					StockVo stockVo = new StockVo(name, stockCode, 1, false);
					bundle2.putParcelable("stock_vo", stockVo);
					PageRouter.openStock(getActivity(), stockVo, bundle2);
					getActivity().finish();
				}
			}
		};
		buyBtn.setOnClickListener(clickHandler);
		sellBtn.setOnClickListener(clickHandler);
		quoteBtn.setOnClickListener(clickHandler);
		// offset is the table's body height, yPos is the bottom of the tapped row (row height ×
		// (index + 1) plus getScrllY()), and gap is the space left below that row. Example: height
		// 600 and header 60 give offset 540. With row height 80, index 5 and scroll 0, yPos is
		// 480, so gap is 60.
		int offset = old_table.getHeight() - old_table.getHeaderHeight();
		int yPos = (old_table.getContentHeight()) * (mItemPosition + 1) + old_table.getScrllY();
		int gap = offset - yPos;
		// With less than one row height left below the row (60 < 80 in the example), the table
		// scrolls by gap - rowHeight (-20), and gap becomes one row height, so the popup has room.
		if (gap < old_table.getContentHeight()) {
			if (mItemPosition == old_table.getDataModel().size() - 1) {
				scrollOffset = gap - old_table.getContentHeight();
			}
			// 上移表格(注意：按表头的内容移动到合适的位置，这样才能保证按钮不被遮盖住)
			old_table.scrollTable(0, gap - old_table.getContentHeight());
			old_table.invalidate();
			gap = old_table.getContentHeight();
		}
		// showAsDropDown anchors at the table's bottom edge. A y offset of -(gap + 30) moves the
		// popup up onto the tapped row's area.
		quickMenu.showAsDropDown(old_table, 0, -gap - 30);
	}

	// 点击列表展示时，点击交易类型，弹出买入/卖出的选择框
	private void showPriceTypeMenu(Bundle bundle, Resources resources, String stockCode, String stockAccount) {
		// menuButton的内容取决于买入或者卖出
		String[] menuButton;
		if (isBuyAction) {
			menuButton = new String[] { "限价买入", "定价买入" };
		} else {
			menuButton = new String[] { "限价卖出", "定价卖出" };
		}

		// A new popup is built on every call, and the bundle passed in is filled only when an item
		// is clicked.
		final ListPopupWindow menuListPopupWindow = new ListPopupWindow(getActivity());
		menuListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 买入
				if (isBuyAction) {
					if (position == 0) {// 限价买入
						if (!(getResources().getBoolean(R.bool.SUPPORT_NEW_THREE))) {
							bundle.putString("name", resources.getString(R.string.ThreeTradeMenu_XJMR));
							bundle.putInt("screenId", 0);
							bundle.putString("scode", stockCode);
							bundle.putString("saccount", stockAccount);
							openActivity(OldThreeTradeEntrust.class, bundle);
						} else {
							bundle.putInt("screenId", 0);
							bundle.putInt("id_Mark", 11146);
							bundle.putInt("mark_type", 2);
							bundle.putString("name_Mark", resources.getString(R.string.ThreeTradeMenu_XJMR));
							bundle.putString("scode", stockCode);
							bundle.putString("saccount", stockAccount);
							openActivity(ThreeTradeFragmentActivity.class, bundle);
						}

					} else {
						// 定价买入
						if (!(getResources().getBoolean(R.bool.SUPPORT_NEW_THREE))) {
							bundle.putString("name", resources.getString(R.string.ThreeTradeMenu_DJMR));
							bundle.putInt("screenId", 2);
							bundle.putString("scode", stockCode);
							bundle.putString("saccount", stockAccount);
							openActivity(OldThreeTradeEntrust.class, bundle);
						} else {
							bundle.putInt("screenId", 2);
							bundle.putInt("id_Mark", 11146);
							bundle.putInt("mark_type", 2);
							bundle.putString("name_Mark", resources.getString(R.string.ThreeTradeMenu_DJMR));
							bundle.putString("scode", stockCode);
							bundle.putString("saccount", stockAccount);
							openActivity(ThreeTradeFragmentActivity.class, bundle);
						}
					}
				}
				// 卖出
				else {
					if (position == 0)// 限价卖出
					{
						if (!(getResources().getBoolean(R.bool.SUPPORT_NEW_THREE))) {
							bundle.putString("name", resources.getString(R.string.ThreeTradeMenu_XJMC));
							bundle.putString("scode", stockCode);
							bundle.putString("saccount", stockAccount);
							bundle.putInt("screenId", 1);
							openActivity(OldThreeTradeEntrust.class, bundle);
						} else {
							bundle.putInt("screenId", 1);
							bundle.putInt("id_Mark", 11146);
							bundle.putInt("mark_type", 2);
							bundle.putString("scode", stockCode);
							bundle.putString("saccount", stockAccount);
							bundle.putString("name_Mark", resources.getString(R.string.ThreeTradeMenu_XJMC));
							openActivity(ThreeTradeFragmentActivity.class, bundle);
						}

					} else {
						// 定价卖出
						if (!(getResources().getBoolean(R.bool.SUPPORT_NEW_THREE))) {
							bundle.putString("name", resources.getString(R.string.ThreeTradeMenu_DJMC));
							bundle.putString("scode", stockCode);
							bundle.putString("saccount", stockAccount);
							bundle.putInt("screenId", 3);
							openActivity(OldThreeTradeEntrust.class, bundle);
						} else {
							bundle.putInt("screenId", 3);
							bundle.putInt("id_Mark", 11146);
							bundle.putInt("mark_type", 2);
							bundle.putString("scode", stockCode);
							bundle.putString("saccount", stockAccount);
							bundle.putString("name_Mark", resources.getString(R.string.ThreeTradeMenu_DJMC));
							openActivity(ThreeTradeFragmentActivity.class, bundle);
						}
					}
				}
				menuListPopupWindow.dismiss();
			}
		});
		menuListPopupWindow.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.three_trade_listpopwin, menuButton));
		if (viewFlow != null) {
			menuListPopupWindow.setAnchorView(viewFlow);
		}
		ColorDrawable cd = new ColorDrawable(getActivity().getResources().getColor(R.color.theme_white_bottom_bg));
		menuListPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		menuListPopupWindow.setWidth(dipToPx(getActivity(), 120));
		// Centers the popup under the ViewFlow. Example: a width of 1080 px and 120 dp at density
		// 3 (360 px) give an offset of 540 - 180 = 360.
		int offset = (viewFlow.getWidth() / 2) - menuListPopupWindow.getWidth() / 2;
		menuListPopupWindow.setHorizontalOffset(offset);
		menuListPopupWindow.setBackgroundDrawable(cd);
		menuListPopupWindow.show();
	}

	// 买入
	private void openBuyByMarket(Bundle bundle, Resources resources, String marketId, final String stockCode, final String stockAccount) {
		// marketId is read as an int (0 when missing). Markets 2 to 5 and any unlisted value go to the common
		// entrust screen, where buy passes only the code. 9 and 10 open the 新三板 price-type menu.
		// 17 and 21 open GgtEntrust with sh_sz_type 0 and 1.
		int marketType = NumberUtils.toInt(marketId);
		switch (marketType) {
		case 2:
		case 3:
		case 4:
		case 5:
			((TradeCommonStock) getActivity()).stockCode = stockCode;
			((TradeCommonStock) getActivity()).showEntrust(0);
			break;
		case 9:
		case 10:
			if (AppConfig.isNewThreeSupported()) {
				showPriceTypeMenu(bundle, resources, stockCode, stockAccount);
			} else {
				showMessage("现有交易功能暂不支持新三板交易");
			}
			break;
		// A type of 0 marks a buy on GgtEntrust, and openSellByMarket sends 1. sh_sz_type tells
		// market 17 (0) apart from market 21 (1).
		case 17:
			if (AppConfig.isHgtSupported()) {
				bundle.putString("codes", stockCode);
				bundle.putString("saccount", stockAccount);
				bundle.putInt("type", 0);
				bundle.putInt("sh_sz_type", 0);
				openActivity(GgtEntrust.class, bundle);
			} else {
				showMessage("现有交易功能暂不支持沪港通交易");
			}
			break;
		case 21:
			if (AppConfig.isSgtSupported()) {
				bundle.putString("codes", stockCode);
				bundle.putString("saccount", stockAccount);
				bundle.putInt("type", 0);
				bundle.putInt("sh_sz_type", 1);
				openActivity(GgtEntrust.class, bundle);
			} else {
				showMessage("现有交易功能暂不支持深港通交易");
			}
			break;
		default:
			((TradeCommonStock) getActivity()).stockCode = stockCode;
			((TradeCommonStock) getActivity()).showEntrust(0);
		}
	}

	// 卖出
	private void openSellByMarket(Bundle bundle, Resources resources, String marketId, final String stockCode, final String stockAccount) {
		int marketType = NumberUtils.toInt(marketId);
		switch (marketType) {
		case 2:
		case 3:
		case 4:
		case 5:
			((TradeCommonStock) getActivity()).stockCode = stockCode;
			((TradeCommonStock) getActivity()).stockAccount = stockAccount;
			((TradeCommonStock) getActivity()).showEntrust(1);
			break;
		case 9:
		case 10:
			if (AppConfig.isNewThreeSupported()) {
				showPriceTypeMenu(bundle, resources, stockCode, stockAccount);
			} else {
				showMessage("现有交易功能暂不支持新三板交易");
			}
			break;
		case 17:
			if (AppConfig.isHgtSupported()) {
				bundle.putString("codes", stockCode);
				bundle.putString("saccount", stockAccount);
				bundle.putInt("type", 1);
				bundle.putInt("sh_sz_type", 0);
				openActivity(GgtEntrust.class, bundle);
			} else {
				showMessage("现有交易功能暂不支持沪港通交易");
			}
			break;
		case 21:
			if (AppConfig.isSgtSupported()) {
				bundle.putString("codes", stockCode);
				bundle.putString("saccount", stockAccount);
				bundle.putInt("type", 1);
				bundle.putInt("sh_sz_type", 1);
				openActivity(GgtEntrust.class, bundle);
			} else {
				showMessage("现有交易功能暂不支持深港通交易");
			}
			break;
		default:
			((TradeCommonStock) getActivity()).stockCode = stockCode;
			((TradeCommonStock) getActivity()).stockAccount = stockAccount;
			((TradeCommonStock) getActivity()).showEntrust(1);
		}
	}

	// 请求资金账户信息
	public void requestCapitalData(boolean showDialog) {
		// When not logged in, nothing is sent and no loading indicator is shown.
		if (RequestBuilder.isLoggedIn()) {
			QueryResult queryRequest = RequestBuilder.create("11104").put("1028", "").put("1234", "1");
			RequestPacket requestPacket = new RequestPacket(queryRequest.build());
			fundRequest = new NetRequest2(new RequestPacket[] { requestPacket });
			// Registering the request makes its reply reach handleResponse, which recognizes it by
			// comparing it with the stored fundRequest.
			registRequestListener(fundRequest);
			sendRequest(fundRequest, true);
			showLoading(showDialog);
		}
	}

	/**
	 * Sorts table rows in descending order of the value in sortColumn, treating non-numeric cells
	 * as 0. handleResponse uses it only when sortColumn is not -1.
	 */
	public Comparator<TableLayoutGroup.RowData> rowComparator = new Comparator<TableLayoutGroup.RowData>() {
		@Override
		public int compare(TableLayoutGroup.RowData o1, TableLayoutGroup.RowData o2) {
			if (o1.values == null || o1.values.length < sortColumn)
				return -1;
			if (o2.values == null || o2.values.length < sortColumn)
				return 1;
			return Double.compare(NumberUtils.toDouble(o2.values[sortColumn]), NumberUtils.toDouble(o1.values[sortColumn]));
		}
	};

	// 请求持仓列表
	public void requestPositionList(boolean showDialog) {
		if (RequestBuilder.isLoggedIn()) {
			QueryResult queryRequest = RequestBuilder.create("11146").put("1019", "").put("1036", "").put("1206", "").put("1277", "");
			RequestPacket requestPacket = new RequestPacket(queryRequest.build());
			positionRequest = new NetRequest2(new RequestPacket[] { requestPacket });
			registRequestListener(positionRequest);
			// The caller's showDialog is passed to sendRequest. Unlike requestCapitalData, this
			// method shows no extra loading view of its own.
			sendRequest(positionRequest, showDialog);
		}
	}

	private int dipToPx(Context context, float dipValue) {
		// Rounds to the nearest pixel. Example: 120 dp at density 2.0 gives 240.5, which is cut to
		// 240.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	@Override
	public void handleResponse(Request request, Response baseResponse) {
		super.handleResponse(request, baseResponse);
		if (request == fundRequest) {
			NetResponse netResponse = (NetResponse) baseResponse;
			RequestPacket packet = netResponse.getPacket();
			if (RequestPacket.isValid(packet, getActivity())) {
				// The position request goes out before the fund result is parsed, so it is sent
				// even if the fund query reports failure. After that, firstLoad stays false until
				// refreshData.
				if (firstLoad) {
					requestPositionList(true);
				}
				firstLoad = false;
				QueryResult queryResult = QueryResult.parse(packet.getData());
				if (!queryResult.isSuccess()) {
					Toast toast = Toast.makeText(getActivity(), queryResult.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				fundRowCount = queryResult.getRowCount();
				// New account objects are created only when rows exist. With zero rows, the
				// earlier accounts and their display are kept.
				if (fundRowCount > 0) {
					rmbCapital = new CapitalAccount();
					usCapital = new CapitalAccount();
					hkCapital = new CapitalAccount();
					boolean foundUs = false;
					boolean foundHk = false;
					boolean foundRmb = false;
					// 逆序查找转账币种
					for (int i = fundRowCount - 1; i >= 0; i--) {
						String currencyType = queryResult.getString(i, "1028");
						String totalBalance = queryResult.getString(i, "1087");
						String marketValue = queryResult.getString(i, "1065");
						String totalProfit = queryResult.getString(i, "1064");
						String enableBalance = queryResult.getString(i, "1078");
						String fetchBalance = queryResult.getString(i, "1079");
						String bankIn = null;
						if (currencyType.equals("0") && !foundRmb) {
							bankIn = queryResult.getString(i, "1415");
							rmbCapital.setTotalBalance(totalBalance);
							rmbCapital.setMarketValue(marketValue);
							rmbCapital.setProfit(totalProfit);
							rmbCapital.setAvailableBalance(enableBalance);
							rmbCapital.setFetchBalance(fetchBalance);
							if (bankIn != null && bankIn.equals("1")) {
								foundRmb = true;
							}
						} else if (currencyType.equals("1") && !foundUs) {
							bankIn = queryResult.getString(i, "1415");
							usCapital.setTotalBalance(totalBalance);
							usCapital.setMarketValue(marketValue);
							usCapital.setProfit(totalProfit);
							usCapital.setAvailableBalance(enableBalance);
							usCapital.setFetchBalance(fetchBalance);
							if (bankIn != null && bankIn.equals("1")) {
								foundUs = true;
							}
						} else if (currencyType.equals("2") && !foundHk) {
							bankIn = queryResult.getString(i, "1415");
							hkCapital.setTotalBalance(totalBalance);
							hkCapital.setMarketValue(marketValue);
							hkCapital.setProfit(totalProfit);
							hkCapital.setAvailableBalance(enableBalance);
							hkCapital.setFetchBalance(fetchBalance);
							if (bankIn != null && bankIn.equals("1")) {
								foundHk = true;
							}
						}
					}
				}
				capitalAdapter.notifyDataSetChanged();
			}
		}
		if (request == positionRequest) {
			NetResponse netResponse = (NetResponse) baseResponse;
			RequestPacket packet = netResponse.getPacket();
			if (RequestPacket.isValid(packet, getActivity())) {
				QueryResult queryResult = QueryResult.parse(packet.getData());
				if (!queryResult.isSuccess()) {
					Toast toast = Toast.makeText(getActivity(), queryResult.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				} else {
					positionRowCount = queryResult.getRowCount();
					positionTotal = queryResult.getInt("1289");
					if (AppConfig.getPositionStyle() == 0) {
						List<TableLayoutGroup.RowData> mListData = new ArrayList<TableLayoutGroup.RowData>();
						int rowCount = queryResult.getRowCount();
						// The no-record background is shown only when the reply is empty and the
						// table already holds nothing. An empty reply for a filled table only
						// turns the background white.
						if (rowCount == 0 && old_table.getDataModel().size() == 0) {
							old_table.setBackgroundResource(R.drawable.norecord);
						} else {
							old_table.setBackgroundColor(Color.WHITE);
							if (rowCount > 0) {
								// Reset for every reply, so the sort column matches the current
								// ids array.
								sortColumn = -1;
								for (int r = 0; r < rowCount; r++) {
									TableLayoutGroup.RowData rawData = new TableLayoutGroup.RowData();
									String[] rowStr = new String[titles.length];
									int[] rowColor = new int[titles.length];
									for (int c = 0; c < titles.length; c++) {
										try {
											// A lookup that throws leaves "--" in the cell, and
											// the row's other cells are still filled.
											rowStr[c] = queryResult.getString(r, ids[c]).trim();
											if (rowStr[c] == null) {
												rowStr[c] = "--";
											}
										} catch (Exception e) {
											rowStr[c] = "--";
										}
										if (ids[c].equals("1065"))
											sortColumn = c;
										// The row color comes from that row's "1064" value: red
										// when it is positive, bule_color when it is negative and
										// the fragment is attached (0 when detached), and black
										// otherwise. Every cell of the row gets the same color.
										String profit = queryResult.getString(r, "1064");
										int color = 0;
										if (profit != null && Double.parseDouble(profit) > 0) {
											color = Color.RED;
										} else {
											if (profit != null && Double.parseDouble(profit) < 0) {
												if (isAdded()) {
													color = getResources().getColor(R.color.bule_color);
												}
											} else {
												color = Color.BLACK;
											}
										}
										// The raw string is formatted per field id only after the
										// color is chosen, so the color logic always sees the
										// unformatted value.
										rowStr[c] = RequestBuilder.formatValue(ids[c], rowStr[c]);// 此处转化
										rowColor[c] = color;
									}
									String stockCode = queryResult.getString(r, "1036");
									String marketId = queryResult.getString(r, "1021");
									String stockName = queryResult.getString(r, "1037");
									String stockAcount = queryResult.getString(r, "1019");
									rawData.values = rowStr;
									rawData.colors = rowColor;
									// Missing code, name, market or account become empty strings,
									// so showQuickMenu and the routing code get non-null text.
									rawData.code = stockCode == null ? "" : stockCode;
									rawData.name = stockName == null ? "" : stockName;
									rawData.marketId = marketId == null ? "" : marketId;
									rawData.account = stockAcount == null ? "" : stockAcount;
									mListData.add(rawData);
								}
								if (sortColumn != -1)
									Collections.sort(mListData, rowComparator);
								// The sorted rows are handed to the table starting at index 0.
								old_table.setData(mListData, 0);
							}
						}
					} else {
						positionAdapter.setTotal(positionTotal);
						if (positionRowCount == 0) {
							listView.setBackgroundResource(R.drawable.norecord);
						} else {
							listView.setBackgroundColor(Color.WHITE);
							if (positionRowCount > 0) {
								// Rows are appended to positionRows. refreshData empties it and
								// rowColors before each reload, which keeps the list free of
								// repeated rows.
								for (int i = 0; i < positionRowCount; i++) {
									String[] rowValues = new String[ids.length];
									for (int c = 0; c < ids.length; c++) {
										if (ids[c].equals("1320")) {
											// Example: the "1320" value "12.5" is shown as
											// "12.5%". A missing value becomes "" with no percent
											// sign.
											rowValues[c] = queryResult.getString(i, ids[c]) == null ? "" : queryResult.getString(i, ids[c]) + "%";
										} else {
											rowValues[c] = queryResult.getString(i, ids[c]) == null ? "" : queryResult.getString(i, ids[c]);
										}
									}
									positionRows.add(rowValues);
								}
								// Colors are computed after this sort, so index i in rowColors
								// belongs to the sorted row i.
								Collections.sort(positionRows, valueComparator);
								double profitValue;
								for (int i = 0; i < positionRows.size(); i++) {
									String profitStr = positionRows.get(i)[2];
									// Index 2 is "1064". A null, "--" or other non-numeric value
									// (an empty one too) counts as 0 and gets black.
									if (profitStr == null || profitStr.equals("--")) {
										profitStr = "0";
									}
									profitValue = NumberUtils.toDouble(profitStr);
									// The color starts as bule_color when the fragment is
									// attached, then becomes black at zero or red when positive.
									// Example: "-3.2" stays bule_color, and "5" turns red.
									int textColor = Color.BLACK;
									if (isAdded()) {
										textColor = getResources().getColor(R.color.bule_color);
									}
									if (profitValue == 0) {
										textColor = Color.BLACK;
									} else if (profitValue > 0) {
										textColor = Color.RED;
									}
									rowColors.add(new Integer(textColor));
								}
							}
							positionAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		// Refreshes only once the views for the current style exist, meaning after onCreateView
		// has run for that style.
		if ((AppConfig.getPositionStyle() == 1 && positionRows != null && rowColors != null) || (AppConfig.getPositionStyle() == 0 && old_table != null)) {
			needRefresh = true;
			refreshData(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Covers the return from the transfer screen that the transfer button opened.
		if (pendingReload) {
			needRefresh = true;
			refreshData(true);
			pendingReload = false;
		}
	}

	/**
	 * Runs only when needRefresh is set. It collapses any expanded row and sets firstLoad to true,
	 * so the fund reply requests holdings again. It also clears the current style's rows before it
	 * sends the fund request.
	 */
	public void refreshData(boolean showDialog) {
		if (needRefresh) {
			expandedRow = -1;
			firstLoad = true;
			if (AppConfig.getPositionStyle() == 0) {
				old_table.clearData();
			} else {
				rowColors.removeAllElements();
				positionRows.removeAllElements();
				positionAdapter.notifyDataSetChanged();
			}
			requestCapitalData(showDialog);
		}
	}
}
