/*
 * Shows a generic trade query table whose header views, request fields and row handling all depend
 * on queryParams.queryType, which subclasses set through createParams. onInit builds the matching
 * header (date range, code search, plain, or contract choice), and onTableReady and onShow start
 * loading through requestData and refresh. prepareQuery then adds the date, code and currency
 * fields read from that header before the buildRequest hook runs. Dates are held twice: as year,
 * month and day ints for the pickers, and as yyyyMMdd strings for the query, and both date
 * listeners keep the two in step. For type 7, onBeforeFill collects contract values and a column
 * index, and the confirm button passes the checked rows back to the calling activity.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.RequestBuilder;
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.delegate.screen.margin.MarginDirectEntrust;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用交易查询界面
 */
public class TradeNormalQueryFragment extends TradeTableBaseFragment {
    /**
     * Set once in onInit from createParams; every switch and type check below reads queryType from
     * it.
     */
    private QueryParams queryParams = null;
    /**
     * Created only for type 5 in initHistoryQuery and null for every other type.
     */
    private DropDownEditTextView currencySpinner;
    private TextView startDateText, endDateText;
    private Button queryButton;
    private LinearLayout startDateLayout;
    private LinearLayout endDateLayout;
    private LinearLayout currencyLayout;
    // 起止日期的年、月、日
    private int startYear, startMonth, startDay;
    private int endYear, endMonth, endDay;
    // 开始日期和结束日期
    private String startDate = "", endDate = "";
    /**
     * Sent as the code field for types 4 and 6. It is filled only by the code search button and
     * cleared by onBeforeRefresh, so it is empty on the first load.
     */
    private String stockCode = "";
    private EditText codeInput;
    private Button codeSearchButton;
    // 用于保存合约编号的集合
    private List<String> selectedContracts;
    // 表格头标题集
    private String[] contractTitles;
    // 付息序号在查询结果中列的索引
    private int payIndexColumn;

    // 按钮点击事件
    private View.OnClickListener queryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_query) {
                // A plain string comparison is enough because both dates are fixed-width yyyyMMdd.
                // A start later than the end only shows a message and sends nothing.
                if (startDate.compareTo(endDate) > 0) {
                    showMessage("　　起始日期不能比结束日期晚。");
                } else if (AppConfig.getBrokerId() == 8625 && startDate.compareTo("20070101") < 0) {
                    showConfirmDialog("提示", "查询起始时间过早，记录不存在可能导致查询不成功！", getString(R.string.confirm), getString(R.string.cancel), new ConfirmDialog.DialogCallback() {
                        @Override
                        public void onClick() {
                            refresh();
                        }
                    }, null, null);
                } else if (AppConfig.getBrokerId() == 8625 && (StringUtils.daysBetween(startDate, endDate) > 100)) {
                    showConfirmDialog("提示", "查询的日期间隔超过100天，结果可能显示不全！", getString(R.string.confirm), getString(R.string.cancel), new ConfirmDialog.DialogCallback() {
                        @Override
                        public void onClick() {
                            refresh();
                        }
                    }, null, null);
                } else {
                    refresh();
                }

            } else if (id == R.id.ll_start_date) {
                // DatePickerDialog months are 0-based while startMonth is 1-based, hence the minus
                // one. The chosen date comes back through startDateSetListener.
                new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, startDateSetListener, startYear, startMonth - 1, startDay).show();

            } else if (id == R.id.ll_end_date) {
                new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, endDateSetListener, endYear, endMonth - 1, endDay).show();

            } else if (id == R.id.btn_codesearch) {
                // Type 6 codes are 5 characters, and initCodeQuery caps the input at 5. Other types
                // need at least 6. Shorter input only shows a hint and sends no request.
                if (queryParams.queryType == 6) {
                    if (codeInput.getText().toString().length() < 5) {
                        showCodeLengthHint(1);
                        return;
                    }
                } else {
                    if (codeInput.getText().toString().length() < 6) {
                        showCodeLengthHint(0);
                        return;
                    }
                }
                resetState();
                // stockCode must be set before requestData, because prepareQuery reads it while
                // building the request.
                stockCode = codeInput.getText().toString();
                pageSize = 1;
                requestData(true);
            }
        }
    };

    @Override
    public void onInit() {
        // createParams is the subclass hook that fills queryType and the date offsets. The base
        // version returns the defaults, queryType 0, which matches no case and adds no header
        // view.
        queryParams = createParams(new QueryParams());
        // 在此根据参数进行布局初始化
        switch (queryParams.queryType) {
            case 1:
            case 5:
            case 8:
                initHistoryQuery();
                break;
            case 2:
            case 3:
                initDirectQuery();
                break;
            case 4:
            case 6:
                initCodeQuery();
                break;
            case 7:
                initContractChoice();
                break;
            default:
                break;
        }
    }

    @Override
    public void customizeTable(TableLayoutGroup table) {
        switch (queryParams.queryType) {
            case 7:
                // Only type 7 rows are checkable, to match the choose-all, reverse and confirm bar
                // added in initContractChoice.
                tableLayout.setCanCheck(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTableReady() {
        // Every branch, default included, makes the same requestData(true) call, so every type
        // loads as soon as the table is ready.
        switch (queryParams.queryType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                requestData(true);
                break;
            default:
                requestData(true);
                break;
        }
    }

    /** The tab host calls this when the page is selected: it loads then. */
    @Override
    public void onShow() {
        refresh();
    }

    /**
     * 找到控件并添加事件
     */
    private void initCodeQuery() {
        RelativeLayout view = (RelativeLayout) layoutInflater.inflate(R.layout.trade_base_subject_query_layout, null);
        addContentView(view);
        codeInput = ((EditText) view.findViewById(R.id.et_code));
        codeSearchButton = ((Button) view.findViewById(R.id.btn_codesearch));
        codeSearchButton.setOnClickListener(queryClickListener);
        // Type 6 input is capped at 5 characters, matching the 5-character minimum checked on
        // search. Type 4 switches to plain text input, and other types keep the layout's input
        // type.
        if (queryParams.queryType == 6) {
            InputFilter[] filters = {new InputFilter.LengthFilter(5)};
            codeInput.setFilters(filters);

        } else if (queryParams.queryType == 4) {
            codeInput.setInputType(InputType.TYPE_CLASS_TEXT);

        }
    }

    private void initDirectQuery() {
        RelativeLayout view = (RelativeLayout) layoutInflater.inflate(R.layout.trade_base_direct_query_layout, null);
        addContentView(view);
    }

    private void initContractChoice() {
        initDirectQuery();
        // Adds the plain direct-query header first, then attaches the choose-all, reverse and
        // confirm bar below the parent view.
        LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.margin_contract_choice, null);
        addParentBottomView(view);
        selectedContracts = new ArrayList<String>();
        View chooseAllButton = view.findViewById(R.id.chooseAll);
        View reverseAll = view.findViewById(R.id.reverseAll);
        View confirmButton = view.findViewById(R.id.confirmButton);

        chooseAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tableLayout.setAllChecked(true);
            }
        });

        reverseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks every row; it does not invert the individual checks.
                tableLayout.setAllChecked(false);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedContracts holds one key-1221 value per filled row, collected in
                // onBeforeFill, and it is passed to getCheckedRows.
                List selectedList = selectedContracts;
                List<TableLayoutGroup.RowData> selectedRowList = tableLayout.getCheckedRows(selectedList);
                if (selectedRowList != null && selectedRowList.size() != 0) {
                    // Checked rows go over through the static MarginDirectEntrust.selectedRows
                    // field rather than the intent. The bundle carries only the -1 amount strings
                    // and the position of the 1611 entry, which is -1 when that entry is absent.
                    MarginDirectEntrust.selectedRows = selectedRowList;
                    Bundle bundle = new Bundle();
                    bundle.putString("total_repayment", "-1");
                    bundle.putString("principal_repayment", "-1");
                    bundle.putString("interest_repayment", "-1");
                    bundle.putInt("field_payindex", payIndexColumn);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // Ends the activity with result code 1 and this intent. With nothing checked
                    // the activity stays open and only shows a message.
                    getActivity().setResult(1, intent);
                    getActivity().finish();
                } else {
                    showMessage("请选择合约");
                }
            }
        });
    }

    @Override
    public QueryResult prepareQuery(QueryResult queryResult) {
        if (queryParams.queryType == 1 || queryParams.queryType == 5
                || queryParams.queryType == 8) {
            // Types 1, 5 and 8 use the history header, so only they have dates to send under keys
            // 1022 and 1023.
            queryResult.put("1022", startDate).put("1023", endDate);
        }

        if (queryParams.queryType == 4 || queryParams.queryType == 6) {
            // For types 4 and 6 the code goes under key 1090 when the request's function id is
            // 11916, and under 1036 otherwise. stockCode may be empty here, as on the load started
            // by onTableReady.
            if (queryResult.getFunctionId().equals(String.valueOf(11916))) {
                queryResult.put("1090", stockCode);
            } else {
                queryResult.put("1036", stockCode);
            }
        }

        if (queryParams.queryType == 5) {
            // currencySpinner is created only for type 5 in initHistoryQuery, so this must stay
            // under the type check.
            queryResult.put("1028", RequestBuilder.getCurrencyCode(currencySpinner.getCurrentItem()));
        }
        // Subclasses add their own fields in buildRequest, after the type-based fields above.
        return buildRequest(queryResult);
    }

    /**
     * 各界面自行添加参数
     */
    public QueryResult buildRequest(QueryResult queryResult) {
        return queryResult;
    }

    private void initHistoryQuery() {
        RelativeLayout view = (RelativeLayout) layoutInflater.inflate(R.layout.trade_base_history_query_layout, null);
        addContentView(view);

        // The currency row exists in the shared layout for every history type but is shown only
        // for type 5.
        currencyLayout = ((LinearLayout) view.findViewById(R.id.ll_bz));
        if (queryParams.queryType == 5) {
            currencySpinner = ((DropDownEditTextView) view.findViewById(R.id.sp_bz));
            currencyLayout.setVisibility(View.VISIBLE);
            currencySpinner.setEditable(false);
            ArrayList<String> list = new ArrayList<String>();
            list.add("人民币");
            list.add("美元");
            list.add("港币");
            // Index 0 makes the first item the default. prepareQuery passes the selected index to
            // RequestBuilder.getCurrencyCode, so changing this order changes the index sent for
            // each label.
            currencySpinner.setData(list, 0, false);
        } else {
            currencyLayout.setVisibility(View.GONE);
        }
        startDateLayout = ((LinearLayout) view.findViewById(R.id.ll_start_date));
        endDateLayout = ((LinearLayout) view.findViewById(R.id.ll_end_date));
        queryButton = ((Button) view.findViewById(R.id.btn_query));
        startDateText = ((TextView) view.findViewById(R.id.tv_start_date));
        endDateText = ((TextView) view.findViewById(R.id.tv_end_date));
        // getOffsetDate must return at least 8 characters in yyyyMMdd form, because the substrings
        // below cut it at 4, 6 and 8. parseInt drops leading zeros, so month 03 is displayed as 3.
        startDate = RequestBuilder.getOffsetDate(queryParams.startDateType);
        startYear = Integer.parseInt(startDate.substring(0, 4));
        startMonth = Integer.parseInt(startDate.substring(4, 6));
        startDay = Integer.parseInt(startDate.substring(6, 8));
        startDateText.setText(startYear + "-" + startMonth + "-" + startDay);
        endDate = RequestBuilder.getOffsetDate(queryParams.endDateType);
        endYear = Integer.parseInt(endDate.substring(0, 4));
        endMonth = Integer.parseInt(endDate.substring(4, 6));
        endDay = Integer.parseInt(endDate.substring(6, 8));
        endDateText.setText(endYear + "-" + endMonth + "-" + endDay);
        queryButton.setOnClickListener(queryClickListener);
        startDateLayout.setOnClickListener(queryClickListener);
        endDateLayout.setOnClickListener(queryClickListener);
    }

    /**
     * 重置查询条件
     */
    @Override
    public void onBeforeRefresh() {
        // codeInput exists only for types 4 and 6, so the clear must stay under this check.
        // Clearing stockCode makes the next request go out with an empty code.
        if (queryParams.queryType == 4 || queryParams.queryType == 6) {
            codeInput.setText("");
            stockCode = "";
        }
    }

    /**
     * 代码位数提示
     */
    public void showCodeLengthHint(int hint) {
        // Values other than 0 and 1 create the toast but never show it.
        Toast toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        switch (hint) {
            case 0:
                toast.setText("请输入完整的6位代码！");
                toast.show();
                break;
            case 1:
                toast.setText("请输入完整的5位代码！");
                toast.show();
                break;
        }
    }

    @Override
    public void onRowClick(TableLayoutGroup.RowData row, int rowNo, String[] titles, String[] codes) {
        // Type 7 rows do nothing on click. Types 3 and 8 go to the onCustomRowClick hook, and
        // every other type, unknown ones included, opens the detail text.
        switch (queryParams.queryType) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
                showRowDetail(row, rowNo, titles, codes);
                break;
            case 3:
            case 8:
                onCustomRowClick(row, rowNo, titles, codes);
                break;
            case 7:
                break;
            default:
                showRowDetail(row, rowNo, titles, codes);
                break;
        }

    }

    /**
     * 行点击事件
     *
     * @param row
     *            行数据
     * @param rowNo
     *            行索引
     * @param titles
     *            所有列标题
     */
    public void onCustomRowClick(TableLayoutGroup.RowData row, int rowNo, String[] titles, String[] codes) {

    }

    @Override
    public void onBeforeFill(QueryResult result, String[] titles, int rows) {
        switch (queryParams.queryType) {
            case 7:
                // For type 7, each fill appends the key-1221 value of every row to
                // selectedContracts in row order, and records where the 1611 entry sits in titles.
                contractTitles = titles;
                for (int i = 0; i < rows; i++) {
                    selectedContracts.add(result.getString(i, "1221"));
                }
                // Stays -1 when no entry equals 1611; that value is then sent as field_payindex.
                int index = -1;
                for (int i = 0; i < titles.length; i++) {
                    if (titles[i].equals("1611")) {
                        index = i;
                        break;
                    }
                }
                payIndexColumn = index;
                break;
        }
    }

    public void showRowDetail(TableLayoutGroup.RowData row, int rowNo, String[] titles, String[] codes) {
        // Builds one line per value in the form title, colon, value, each line preceded by a
        // newline, and shows null values as a dash. titles must have at least as many entries as
        // the row has values. Example: values A and null under titles X and Y give the lines X: A
        // and Y: -.
        String[] rows = row.values;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rows.length; i++) {
            String value = rows[i];
            if (rows[i] == null) {
                value = "-";
            }
            sb.append("\n" + titles[i] + ": " + value);
        }
        Bundle bundle = new Bundle();
        bundle.putString("str", sb.toString());
        openActivity(TradeText.class, bundle);
    }

    /**
     * Subclass hook: override it to set queryType and the date offsets on the passed instance.
     * onInit calls it once, before any layout is built.
     */
    public QueryParams createParams(QueryParams params) {
        return params;
    }

    /**
     * A POJO class that contains params of select.
     *
     */
    public static class QueryParams {
        // The querying menu type.
        public int queryType;
        // The start date type of querying.
        public int startDateType = 0;
        // The end date type of querying.
        public int endDateType = 0;
    }

    // 起始日期监听器
    private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            startYear = year;
            // The picker reports 0-based months. Example: month index 2, day 5 gives startMonth 3
            // and startDate year*10000 + 300 + 5. For any 4-digit year that is an 8-digit string,
            // so it still compares correctly with endDate.
            startMonth = monthOfYear + 1;
            startDay = dayOfMonth;
            startDateText.setText(new StringBuilder().append(startYear).append("-").append(startMonth).append("-").append(startDay));
            startDate = startYear * 10000 + startMonth * 100 + startDay + "";
        }
    };
    // 结束日期监听器
    private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Same conversion as the start listener. Neither listener checks the date order, which
            // is checked only when the query button is pressed.
            endYear = year;
            endMonth = monthOfYear + 1;
            endDay = dayOfMonth;
            endDateText.setText(new StringBuilder().append(endYear).append("-").append(endMonth).append("-").append(endDay));
            endDate = endYear * 10000 + endMonth * 100 + endDay + "";
        }
    };
}
