/*
 * Base fragment for trade-query screens that show server results as a paged table. onCreateView
 * inflates the layout, turns the category into parallel header name and code arrays, runs the
 * subclass hooks, then configures the TableLayoutGroup with its loading and click listeners.
 * requestData builds a query from the category index, page start, page size and last page key, and
 * sends it. handleResponse parses the reply and builds one RowData per result row by looking up
 * each header code, then formats and colors the cells, optionally sorts them and hands the rows to
 * the table at pageStart. The table's refresh and load-more callbacks change pageStart and
 * pageSize before calling requestData, while refresh() first clears the table and paging state
 * through resetState().
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.dazhihui.net.NetRequest2;
import com.android.dazhihui.net.NetResponse;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.app.AppSession;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.ui.delegate.config.DelegateTables;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.model.RequestPacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionsHelper;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 交易表格基类
 */

public abstract class TradeTableBaseFragment extends DelegateBaseFragment {
    /**
     * Read from the "category" argument in parseArguments, with 0 when the key is absent;
     * initCategory passes it through resolveCategory to get categoryIndex when the view is
     * created.
     */
    public int category;
    /**
     * 默认每页显示
     */
    public int pageSize = 20;
    public String[][] rowValues = null;
    public int[][] rowColors = null;
    public LayoutInflater layoutInflater = null;
    protected TableLayoutGroup tableLayout;
    protected FrameLayout customTableFrame;

    public View rootView;
    protected int dataCount = 0;
    protected int totalCount = 0;
    /**
     * Set only by setCategory. The column table is looked up under categoryIndex + 1, but
     * requestData sends categoryIndex unchanged; for example, 3 gives columns from key "4" and a
     * request built with "3".
     */
    protected int categoryIndex;
    /**
     * 是否将代码列与名称列合并为名称列
     */
    protected boolean isNameColumnMode = false;
    /**
     * Like isNameColumnMode, this flag is read in setupTable, so it only affects the headers if it
     * is set in onInit or in another hook that runs earlier. When both flags are true, only the
     * name mode is applied.
     */
    protected boolean isOptionMode = false;
    /**
     * Header code of the column to sort by. An empty string means no sort; otherwise the column
     * whose code matches becomes sortColumnIndex while rows are filled.
     */
    protected String sortField = "";
    protected String filterText = "";
    /**
     * 当前位置
     */
    private int pageStart = 0;
    /**
     * These frames are looked up once in findFrames and stay null until onCreateView has run, so
     * the add*View methods depend on the view already existing.
     */
    private FrameLayout topFrame = null;
    private FrameLayout contentFrame = null;
    private FrameLayout bottomFrame = null;
    /**
     * TOP BOTTOM PARENT_BOTTOM,在程序中根据需要供子类添加内容
     */
    private FrameLayout parentBottomFrame = null;
    /**
     * The most recent list request. handleResponse, handleTimeout and netException compare against
     * it by identity, so replies to an older, replaced request skip the table handling.
     */
    private NetRequest2 listRequest;
    /**
     * The value of field "1972" from the first row of the last non-empty page. The next request
     * sends it back under the same code; null is sent as "".
     */
    private String lastPageKey;

    /**
     * -1 means no sort. It keeps its value across later pages until resetState puts it back to -1.
     */
    private int sortColumnIndex = -1;
    private TableLayoutGroup.RowData clickedItem;

    private int clickedRow;
    /**
     * headerNames and headerCodes are parallel: index i in both arrays describes the same column,
     * and each row's values and colors arrays use that same indexing.
     */
    private String[] headerNames;
    private String[] headerCodes;
    private boolean hasResponse;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // The order of the calls below matters. initCategory must fill the header arrays before
        // setupTable uses them, and the hooks run before setupTable so that mode flags set in them
        // take effect.
        rootView = inflater.inflate(R.layout.trade_base_table_layout, container,
                false);
        layoutInflater = inflater;
        initCategory();
        // The frames are found before the hooks run, so onInit and later hooks can call addTopView
        // and the other add*View methods.
        findFrames();

        onInit();
        onViewsReady();
        onDataReady();
        onListenersReady();
        setupTable();
        // onTableReady runs only after setupTable has attached the listeners and header columns,
        // and only when getUserVisibleHint() is true.
        if (getUserVisibleHint()) {
            onTableReady();
        }
        return rootView;
    }

    @Override
    public void parseArguments() {
        // When there are no arguments, category keeps its current value.
        Bundle arguments = getArguments();
        if(arguments != null)
            this.category = arguments.getInt("category", 0);
    }

    /**
     * 初始化view
     */
    private void findFrames() {
        contentFrame = (FrameLayout) rootView
                .findViewById(R.id.flContent);
        topFrame = (FrameLayout) rootView.findViewById(R.id.flTop);
        bottomFrame = (FrameLayout) rootView.findViewById(R.id.flBottom);
        parentBottomFrame = (FrameLayout) rootView
                .findViewById(R.id.flParentBottom);
    }

    /**
     * 供子类重写
     */
    public void onViewsReady() {}

    /**
     * 供子类重写
     */
    public void onDataReady() {}

    /**
     * 供子类重写
     */
    public void onListenersReady() {}

    /**
     * 将传入的view添加到content中
     * @param childView
     */
    public void addContentView(View childView) {
        // A null view is ignored. Otherwise the view is added at full width with its height
        // wrapped to its content.
        if (childView != null) {
            addContentView(childView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 将传入的view添加到content中
     * @param childView
     * @param params
     */
    public void addContentView(View childView, ViewGroup.LayoutParams params) {
        if (childView != null && params != null) {
            // Any view added before is removed, so this frame holds at most one child added
            // through these methods.
            contentFrame.removeAllViews();
            contentFrame.addView(childView, params);
        }
    }


    /**
     * 将传入的view添加到top中
     *
     * @param childView
     */
    public void addTopView(View childView) {
        if (childView != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            topFrame.removeAllViews();
            topFrame.addView(childView, params);
        }
    }

    /**
     * 将传入的view添加到parent bottom中
     *
     * @param childView
     */
    public void addParentBottomView(View childView) {
        if (childView != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            parentBottomFrame.removeAllViews();
            parentBottomFrame.addView(childView, params);
        }
    }

    /**
     * 将传入的view添加到自定义表格容器中
     * @param childView
     */
    public void addCustomTableView(View childView) {
        if (childView != null) {
            // The frame is looked up again on each call and kept in the field, so customTableFrame
            // stays null until the first call with a non-null view.
            customTableFrame = (FrameLayout)rootView.findViewById(R.id.customtableLayout);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            customTableFrame.removeAllViews();
            customTableFrame.addView(childView, params);
        }
    }

    /**
     * 设置table，全局的设置，只需调用
     */
    private void setupTable() {
        tableLayout = (TableLayoutGroup) rootView.findViewById(R.id.tableLayout);

        // The headers are merged or adjusted before setHeaderColumn below, so the table shows the
        // final column set.
        if (isNameColumnMode)
            mergeNameColumn();
        else if (isOptionMode) {
            StockOptionsHelper.adjustHeaders(headerNames, headerCodes);
        }

        // customizeTable runs before the fixed settings that follow. Any of those same setters
        // called there is called again afterwards with the values given here.
        customizeTable(tableLayout);

        tableLayout.setHeaderColumn(headerNames);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);

        tableLayout.setHeaderBackgroundColor(getResources().getColor(
                R.color.white));
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        tableLayout.setFirstColumnColorDifferent(true);

        tableLayout.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {

            @Override
            public void onRefresh() {
                // A refresh reloads from offset 0 with a 20-row page. The paging key is not
                // cleared here; resetState is the place that clears it.
                pageSize = 20;
                pageStart = 0;
                requestData(false);
            }

            @Override
            public void onLoadMore(int currentPageIndex) {
                // For example, with totalCount 35, index 20 requests 10 rows starting at 20, while
                // index 40 only ends the loading state and sends no request.
                if (currentPageIndex >= totalCount) {
                    //当前请求的分页序号大于记录总条数，所有的都加载完起，不需要在请求
                    tableLayout.finishLoading();
                } else {
                    // Later pages are requested 10 rows at a time, starting at the offset the
                    // table reports.
                    pageSize = 10;
                    pageStart = currentPageIndex;
                    requestData(false);
                }
            }
        });

        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableClickListener() {
            @Override
            public void onRowClick(TableLayoutGroup.RowData item, int index) {
                // clickedRow and clickedItem are stored before the bounds check, so they hold an
                // out-of-range click even when the subclass is not called.
                clickedRow = index;
                clickedItem = item;
                if (clickedRow < 0
                        || clickedRow > tableLayout.getDataModel().size() - 1) {
                    return;
                }

                TradeTableBaseFragment.this.onRowClick(clickedItem, index, headerNames, headerCodes);
            }

            @Override
            public void onColumnClick(int column){}

            @Override
            public void onRowLongClick(TableLayoutGroup.RowData item){}
        });
    }

    /**
     * setupTable调用，供各子类添加表格属性
     * @param tableLayout
     */
    public void customizeTable(TableLayoutGroup tableLayout) {
    }

    /**
     * onCreateView调用
     */
    private void initCategory() {
        // resolveCategory lets subclasses map the raw argument to the category index. setCategory
        // then loads the column definitions for that index.
        categoryIndex = resolveCategory(category);
        setCategory(categoryIndex);
    }

    /**
     * 返回真实category
     *
     * @param category
     */
    public int resolveCategory(int category) {
        return category;
    }

    /**
     * requestData后接受到回调调用这个函数
     *
     * @param request
     * @param baseResponse
     */
    @Override
    public void handleResponse(Request request, Response baseResponse) {
        super.handleResponse(request, baseResponse);
        // The cast relies on every response delivered here being a NetResponse.
        RequestPacket packet = ((NetResponse) baseResponse).getPacket();
        if (packet == null) {
            Toast toast = Toast.makeText(getActivity(),
                    "\u3000\u3000\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // Processing stops here, with no message from this method, when isValid returns false.
            if (!RequestPacket.isValid(packet, getActivity()))
                return;
            if (request == listRequest) {
                // 处理listRequest返回的请求，具体是数据
                QueryResult parsedResult = QueryResult.parse(packet.getData());
                // onResultParsed receives the parsed result before processResult can replace it.
                // Everything after processResult uses its return value.
                onResultParsed(parsedResult, request);
                //交给子类处理结果集
                QueryResult queryResult = processResult(parsedResult);

                if (!queryResult.isSuccess()) {
                    //请求返回的结果有问题
                    showMessage(queryResult.getMessage());
                } else {
                    // totalCount comes from field "1289" and is the bound that onLoadMore checks
                    // page offsets against.
                    hasResponse = true;
                    //获得结果集总数
                    totalCount = queryResult.getInt("1289");

                    int count = queryResult.getRowCount();
                    // The empty-record background is shown only when this page has no rows and the
                    // table already holds none. An empty later page leaves the existing rows as
                    // they are.
                    if (count == 0 && tableLayout.getDataModel().size() <= 0) {
                        //数据集为0,集合也为空
                        tableLayout.setBackgroundResource(R.drawable.norecord);
                    } else {
                        if (isAdded()) {
                            tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        }

                        List<TableLayoutGroup.RowData> items = new ArrayList<TableLayoutGroup.RowData>();
                        if (count > 0) {
                            // The paging key is taken only from row 0 of a non-empty page.
                            lastPageKey = queryResult.getString(0, "1972");

                            onBeforeFill(queryResult, headerCodes, count);

                            for (int i = 0; i < count; i++) {
                                TableLayoutGroup.RowData item = new TableLayoutGroup.RowData();
                                //各列的文字和颜色
                                String[] values = new String[headerNames.length];
                                // colors stays all zero unless isAdded() is true (see below).
                                int[] colors = new int[headerNames.length];

                                // 添加各个条目的string
                                for (int column = 0; column < headerNames.length; column++) {
                                    // 获取该条目的string
                                    try {
                                        //获取每一列头部编号对应的值并去掉两边空格
                                        values[column] = StringUtils.formatText(queryResult.getString(i,headerCodes[column])).trim();
                                    } catch (Exception ex) {
                                        // A lookup that throws, including a null value that cannot
                                        // be trimmed, becomes "-". The "-" still goes through
                                        // formatting.
                                        values[column] = "-";
                                    }
                                    //子类未处理时采用默认格式化
                                    if (formatValue(headerCodes[column], values[column]) != null) {
                                        // A subclass formatValue that returns non-null is called
                                        // twice per cell, so it should give the same result for
                                        // the same input each time.
                                        values[column] = formatValue(
                                                headerCodes[column],
                                                values[column]);
                                    } else {
                                        values[column] = RequestBuilder
                                                .formatValue(headerCodes[column], values[column]);
                                    }

                                    // colors stays all zero unless isAdded() is true. getRowColor
                                    // depends only on the row, so every column of a row gets the
                                    // same color.
                                    if (isAdded()) {
                                        //获取当前行对应的颜色
                                        colors[column] = getRowColor(
                                                queryResult, i);
                                    }

                                    // This runs for every row and column. When sortField matches a
                                    // header code, its column index is recorded for sorting.
                                    if (!sortField.equals("")
                                            && sortField.equals(headerCodes[column])) {
                                        sortColumnIndex = column;
                                    }
                                }

                                // In name mode the row code comes from field "1036". In option
                                // mode it comes from "2285", falling back to "2287" when that is
                                // empty. Otherwise item.code stays unset.
                                if (isNameColumnMode) {
                                    item.code = queryResult.getString(
                                            i, "1036");
                                } else if (isOptionMode) {
                                    String code = queryResult.getString(
                                            i, "2285");
                                    if (TextUtils.isEmpty(code)) {
                                        code = queryResult.getString(
                                                i, "2287");
                                    }
                                    item.code = code;
                                }
                                item.values = values;
                                item.colors = colors;
                                items.add(item);
                            }

                            if (sortColumnIndex != -1) {
                                // Only this page's rows are sorted, before they are appended. Rows
                                // already in the table are not reordered.
                                Collections.sort(items, rowComparator);
                            }

                            List<TableLayoutGroup.RowData> listData = processRows(items,
                                    queryResult);

                            // Both calls use the pageStart of the request that was just answered,
                            // so load-more pages are placed at their own offset.
                            saveResult(queryResult, pageStart);
                            tableLayout.setData(listData, pageStart);

                        }
                    }
                }
            }

        }
    }

    /**
     * 根据条件排列
     */
    public Comparator<TableLayoutGroup.RowData> rowComparator = new Comparator<TableLayoutGroup.RowData>() {
        // Sorts in descending order of the column text. A row with no values array sorts ahead of
        // one that has it.
        @Override
        public int compare(TableLayoutGroup.RowData lhs, TableLayoutGroup.RowData rhs) {
            if (lhs.values == null
                    || lhs.values.length < sortColumnIndex)
                return -1;

            if (rhs.values == null
                    || rhs.values.length < sortColumnIndex)
                return 1;

            // The comparison is by string, so in descending order "9" comes before "10" because
            // "9" is greater than "10" as text.
            return rhs.values[sortColumnIndex]
                    .compareTo(lhs.values[sortColumnIndex]);
        }
    };


    /**
     * handleResponse中，显示之前调用
     *
     * @param result   返回结果集
     * @param request 请求
     */
    public void onResultParsed(QueryResult result, Request request) {

    }

    /**
     * 将list数据经过某些简单的操作，形成新的list
     *
     * @param listData 数据的list
     * @param result   结果集的result
     */
    public List<TableLayoutGroup.RowData> processRows(List<TableLayoutGroup.RowData> listData,
                                            QueryResult result) {
        return listData;
    }

    /**
     * 根据列编号处理条目的值，返回null时使用默认处理
     *
     * @param code  列编号
     * @param value     值
     */
    public String formatValue(String code, String value) {
        return null;
    }

    /**
     * handleResponse中，填充表格之前调用
     *
     * @param result  返回结果集
     * @param codes  列编号
     * @param count  条目个数
     */
    public void onBeforeFill(QueryResult result, String[] codes, int count) {
    }

    /**
     * 在显示之前处理结果集
     *
     * @param result
     */
    public QueryResult processResult(QueryResult result) {
        return result;
    }

    /**
     * 获得对应行的颜色，默认为黑色，如为0则为红色
     *
     * @param result
     * @param index
     */
    public int getRowColor(QueryResult result, int index) {
        // 默认颜色为黑
        String str = result.getString(index, "1026");
        // A missing field "1026" gives black, "0" gives red, and any other value gives the
        // bule_color resource.
        if (str == null)
            return Color.BLACK;
        return str.equals("0") ? Color.RED : getResources().getColor(
                R.color.bule_color);
    }

    /**
     * 设置交易内容
     *
     * @param category
     */
    public void setCategory(int category) {
        this.categoryIndex = category;
        // The column tables are keyed one above the category index; row 0 holds the display names
        // and row 1 the field codes.
        String[][] table = DelegateTables
                .getColumns(String.valueOf(category + 1));

        headerNames = table[0];
        headerCodes = table[1];
    }

    /**
     * 移除1036与1037两列，在首列添加名称列
     */
    private void mergeNameColumn() {
        if (headerNames == null || headerCodes == null)
            return;

        // Both the "1036" and "1037" columns must be present, or the headers are left unchanged.
        int codeIndex = -1;
        int nameIndex = -1;
        for (int i = 0; i < headerCodes.length; i++) {
            if (headerCodes[i].equals("1036"))
                codeIndex = i;
            if (headerCodes[i].equals("1037"))
                nameIndex = i;
        }

        if (nameIndex == -1 || codeIndex == -1)
            return;

        List<String> newHeaderNames = new ArrayList<String>();
        for (String header : headerNames) {
            newHeaderNames.add(header);
        }

        List<String> newHeaderCodes = new ArrayList<String>();
        for (String code : headerCodes) {
            newHeaderCodes.add(code);
        }

        // The higher index is removed first so the lower index still points at the right element.
        // For example, codes [1036, 1037, X] remove index 1 and then index 0, leaving [X], which
        // then becomes [1037, X].
        if (nameIndex > codeIndex) {
            newHeaderNames.remove(nameIndex);
            newHeaderCodes.remove(nameIndex);
            newHeaderNames.remove(codeIndex);
            newHeaderCodes.remove(codeIndex);
        } else {
            newHeaderNames.remove(codeIndex);
            newHeaderCodes.remove(codeIndex);
            newHeaderNames.remove(nameIndex);
            newHeaderCodes.remove(nameIndex);
        }

        // The new first column uses code 1037, so the fill step reads that field for it. Field
        // "1036" is still read into item.code in handleResponse.
        newHeaderNames.add(0, "\u540d\u79f0");
        newHeaderCodes.add(0, "1037");

        headerNames = newHeaderNames.toArray(new String[newHeaderNames.size()]);
        headerCodes = newHeaderCodes.toArray(new String[newHeaderCodes.size()]);
    }

    /**
     * 重置状态并重新请求数据
     */
    public void refresh() {
        // The subclass hook runs before the state is cleared. Then the first page is requested
        // again with the progress indicator shown.
        onBeforeRefresh();
        resetState();
        requestData(true);
    }

    /**
     * 重置各状态位
     */
    public void resetState() {
        // The table's data, the paging offset and size, the paging key and the sort column are all
        // cleared, so the next response fills the table from offset 0.
        tableLayout.clearData();
        pageStart = 0;
        pageSize = 20;
        lastPageKey = null;
        tableLayout.resetPosition();
        sortColumnIndex = -1;
    }

    /**
     * refresh()调用
     */
    public void onBeforeRefresh() {
    }

    /**
     * 和服务器进行请求操作并显示请求需要的进度条
     */
    public void requestData(boolean showProgress) {
        // When not logged in, the method returns before any state changes and nothing is sent.
        if (!RequestBuilder.isLoggedIn())
            return;
        hasResponse = false;

        // Field "1206" carries the start offset and "1277" the page size, both taken from the
        // current paging state.
        QueryResult queryData = RequestBuilder.create(
                String.valueOf(categoryIndex)).put("1206", pageStart).put("1277", pageSize);

        queryData.put("1972", lastPageKey == null ? ""
                : lastPageKey);

        // prepareQuery may return a different object, so its return value is the one that gets
        // built and sent.
        queryData = prepareQuery(queryData);

        RequestPacket packet = new RequestPacket(queryData.build());
        // Each call replaces listRequest. handleResponse then ignores list data from any earlier
        // request.
        listRequest = new NetRequest2(new RequestPacket[]{packet});
        listRequest.setExtra(getRequestExtra());
        // The listener is registered before sending, so the response comes back through
        // handleResponse, handleTimeout or netException.
        registRequestListener(listRequest);
        sendRequest(listRequest, showProgress);
    }

    /**
     * requestData()函数调用
     */
    public Object getRequestExtra() {
        return null;
    }

    /**
     * requestData调用，发送前处理请求数据
     *
     * @param sendingQuery
     */
    public QueryResult prepareQuery(QueryResult sendingQuery) {
        return sendingQuery;
    }

    /**
     * 请求超时回调
     *
     * @param request
     */
    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
        // Only a list request stops the table's loading state. The error is shown only when getActivity() is
        // the session's current activity.
        if (request == listRequest)
            tableLayout.finishLoading();
        if (getActivity() == AppSession.getInstance().getCurrentActivity()) {
            showNetError(1);
        }
    }

    /**
     *
     * @param request   请求
     * @param e         异常
     */
    @Override
    public void netException(Request request, Exception e) {
        super.netException(request, e);
        // Same as in handleTimeout: only a list request stops the loading state, and the error
        // shows only when getActivity() is the current activity.
        if (request == listRequest)
            tableLayout.finishLoading();
        if (getActivity() == AppSession.getInstance().getCurrentActivity()) {
            showNetError(9);
        }
    }

    public abstract void onInit();
    public abstract void onTableReady();
    /**
     * Receives the header arrays after merging or adjusting, so the indexes match the values in
     * item.
     */
    public abstract void onRowClick(TableLayoutGroup.RowData item, int index,
                                    String[] headerNames, String[] headerCodes);
}
