/*
 * Shows a table made of a header row and a vertical ScrollView of row views placed into inflated
 * layouts, with the rows list mirroring the row views so a view's index matches its RowData. Data
 * comes in through setData, which trims rows back to start and appends. The custom ScrollView
 * posts endCheck after every layout and scroll; endCheck calls loadMore at the bottom, which sets
 * loading and asks OnLoadingListener.onLoadMore for more rows, and setData or finishLoading clears
 * loading again. updateFooter derives the footer (loading, click to load, or hidden) from that
 * state, and most setters rebuild the header or all rows so styling applies at once.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页表格：固定的表头行，其下可上下滚动的数据行，整体可左右滚动。
 * 滚到最后一行时通过 OnLoadingListener.onLoadMore 请求下一页（连续加载），
 * 或在底部显示“点击加载更多”（非连续加载）；可选每行一个勾选框。
 */
public class TableLayoutGroup extends LinearLayout {

    private HorizontalScrollView horizontalScroll;
    private LinearLayout headerRow;
    private View headerLine;
    private ScrollView scrollView;
    private LinearLayout rowsLayout;
    private TextView footer;

    /**
     * Starts empty so buildHeader can run before any titles are given.
     */
    private String[] headerColumns = new String[0];
    /**
     * null makes every column clickable; otherwise the array must be at least as long as
     * headerColumns.
     */
    private boolean[] columnClickable;
    /**
     * Row data in display order: child i of rowsLayout shows rows.get(i), which the click handlers
     * rely on.
     */
    private final List<RowData> rows = new ArrayList<RowData>();
    private OnLoadingListener loadingListener;
    private OnTableClickListener clickListener;

    private boolean pullDownLoading = true;
    private boolean loadingDown = true;
    private boolean continuousLoading = true;
    private boolean canCheck;
    private boolean firstColumnColorDifferent;
    private int headerHeight;
    private int rowHeight;
    private int columnWidth;
    private int checkWidth;
    private int leftPadding;
    private int headerTextColor;
    private int stockNameColor;
    private float headerFontSize;
    private float fontSize;
    private Drawable rowHighlight;
    /**
     * Index of the highlighted row view, or -1 for none; it is reset whenever the row views are
     * rebuilt or cleared.
     */
    private int selectedRow = -1;

    /** 已请求下一页，尚未收到数据或 finishLoading */
    private boolean loading;
    /** 上次请求下一页时的行数：同一行数上不再自动请求（离开底部后重新允许），也不再显示“点击加载更多” */
    private int loadedCountAtRequest = -1;
    /**
     * Y of the last ACTION_DOWN, used to measure how far the finger pulled down.
     */
    private float downY;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            // nothing to judge before the list and its new rows have been laid out (the next
            // layout checks again)
            if (!continuousLoading || scrollView.getHeight() == 0 || scrollView.isLayoutRequested()
                    || rowsLayout.isLayoutRequested()) {
                return;
            }
            // The end is reached when the visible bottom of the scroll meets the rows' bottom;
            // scrollY 400 plus height 600 against a bottom of 1000 counts as the end.
            boolean atEnd = scrollView.getScrollY() + scrollView.getHeight() >= rowsLayout.getBottom();
            if (!atEnd) {
                // Leaving the end forgets the remembered count, so scrolling back down may request
                // again even at the same row count.
                loadedCountAtRequest = -1;
            } else if (rows.size() != loadedCountAtRequest) {
                // Requests at most once per row count: when a page arrives the count grows and the
                // next arrival at the end loads again, but if no rows were added it waits until
                // the user leaves the end and returns.
                loadMore();
            }
        }
    };

    public TableLayoutGroup(Context context) {
        this(context, null);
    }

    public TableLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.table_layout_group, this);
        horizontalScroll = (HorizontalScrollView) findViewById(R.id.table_layout_group_hscroll);
        headerRow = (LinearLayout) findViewById(R.id.table_layout_group_header);
        headerLine = findViewById(R.id.table_layout_group_header_line);
        // 每次布局或滚动后检查是否已到最后一行
        scrollView = new ScrollView(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // postEndCheck is called after super so the check sees the new layout and scroll
                // values.
                super.onLayout(changed, l, t, r, b);
                postEndCheck();
            }

            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                postEndCheck();
            }
        };
        // The rows layout is inflated into the custom ScrollView, which is then added with height
        // 0 and weight 1 so it takes the space left under the header.
        inflate(context, R.layout.table_layout_group_rows, scrollView);
        ((LinearLayout) findViewById(R.id.table_layout_group_column)).addView(scrollView,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        rowsLayout = (LinearLayout) findViewById(R.id.table_layout_group_rows);
        footer = (TextView) findViewById(R.id.table_layout_group_footer);

        headerHeight = getResources().getDimensionPixelSize(R.dimen.table_layout_group_header_height);
        rowHeight = getResources().getDimensionPixelSize(R.dimen.table_layout_group_row_height);
        columnWidth = getResources().getDimensionPixelSize(R.dimen.table_layout_group_column_width);
        checkWidth = getResources().getDimensionPixelSize(R.dimen.table_layout_group_check_width);
        headerFontSize = getResources().getDimension(R.dimen.table_layout_group_header_text_size);
        fontSize = getResources().getDimension(R.dimen.table_layout_group_text_size);
        headerTextColor = ContextCompat.getColor(context, R.color.table_layout_group_header_text);
        stockNameColor = ContextCompat.getColor(context, R.color.table_layout_group_text);
        rowHighlight = ContextCompat.getDrawable(context, R.drawable.table_layout_group_highlight);

        // The footer click is the manual path used in non-continuous mode, and loadMore's guards
        // still apply to it.
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
    }

    private void postEndCheck() {
        // Removing before posting merges a burst of layout and scroll callbacks into a single
        // check on the next turn of the message loop.
        removeCallbacks(endCheck);
        post(endCheck);
    }

    private void loadMore() {
        // No request is made when loading down is off, there is no listener, a request is already
        // pending, or the table is empty.
        if (!loadingDown || loadingListener == null || loading || rows.isEmpty()) {
            return;
        }
        loading = true;
        // The count is remembered so neither endCheck nor the footer asks again for the same rows.
        loadedCountAtRequest = rows.size();
        updateFooter();
        // The listener receives the current row count; passing that count back as setData's start
        // appends the new page.
        loadingListener.onLoadMore(rows.size());
    }

    private void updateFooter() {
        // Loading takes precedence. Otherwise the load-more prompt shows only in non-continuous
        // mode, with a listener and rows, and only when the current count has not already been
        // requested.
        if (loading) {
            footer.setText(R.string.table_layout_group_loading);
            footer.setVisibility(VISIBLE);
        } else if (!continuousLoading && loadingDown && loadingListener != null && !rows.isEmpty()
                && rows.size() != loadedCountAtRequest) {
            footer.setText(R.string.table_layout_group_load_more);
            footer.setVisibility(VISIBLE);
        } else {
            footer.setVisibility(GONE);
        }
    }

    /** 在表格顶部向下拉超过一行高度时请求刷新 */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A pull is measured from the down point to the up point and triggers onRefresh only with
        // the rows scrolled to the top and a drop of more than one row height; with rowHeight 40,
        // that means more than 40 px. The event still reaches the children either way.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullDownLoading && loadingListener != null
                && scrollView.getScrollY() == 0 && ev.getY() - downY > rowHeight) {
            loadingListener.onRefresh();
        }
        return super.dispatchTouchEvent(ev);
    }

    private TextView createCell(String text, float size, int color) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setSingleLine(true);
        cell.setEllipsize(TextUtils.TruncateAt.END);
        // Sizes are in raw pixels because the stored sizes come from getDimension.
        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        cell.setTextColor(color);
        cell.setText(text);
        return cell;
    }

    private void buildHeader() {
        headerRow.removeAllViews();
        headerRow.setPadding(leftPadding, 0, 0, 0);
        headerRow.getLayoutParams().height = headerHeight;
        headerRow.requestLayout();
        if (canCheck) {
            // A blank view 1 px high reserves the checkbox column so header cells line up with row
            // cells.
            headerRow.addView(new View(getContext()), new LayoutParams(checkWidth, 1));
        }
        for (int i = 0; i < headerColumns.length; i++) {
            TextView cell = createCell(headerColumns[i], headerFontSize, headerTextColor);
            // A null columnClickable leaves every header cell clickable.
            if (columnClickable == null || columnClickable[i]) {
                final int column = i;
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onColumnClick(column);
                        }
                    }
                });
            }
            // Header cells use the same fixed columnWidth as row cells, so the columns align.
            headerRow.addView(cell, new LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private View createRowView(RowData row) {
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(leftPadding, 0, 0, 0);
        if (canCheck) {
            // The checkbox is child 0 of its row view, which checkBox(int) relies on.
            view.addView(new CheckBox(getContext()), new LayoutParams(checkWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        for (int i = 0; i < row.values.length; i++) {
            // With firstColumnColorDifferent the first cell ignores row.colors; every other cell
            // needs a color, so colors must be at least as long as values.
            int color = firstColumnColorDifferent && i == 0 ? stockNameColor : row.colors[i];
            view.addView(createCell(row.values[i], fontSize, color),
                    new LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time rather than captured, so it stays correct
                // after rows are trimmed or appended.
                int index = rowsLayout.indexOfChild(v);
                highlight(index);
                if (clickListener != null) {
                    clickListener.onRowClick(rows.get(index), index);
                }
            }
        });
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener the long click is not consumed.
                if (clickListener == null) {
                    return false;
                }
                clickListener.onRowLongClick(rows.get(rowsLayout.indexOfChild(v)));
                return true;
            }
        });
        return view;
    }

    private void addRowView(RowData row) {
        // WRAP_CONTENT width lets each row be as wide as the sum of its fixed-width cells.
        rowsLayout.addView(createRowView(row), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight));
    }

    private void rebuildRows() {
        rowsLayout.removeAllViews();
        // The new row views carry no highlight, so the index is cleared.
        selectedRow = -1;
        for (RowData row : rows) {
            addRowView(row);
        }
    }

    private void highlight(int index) {
        // The old highlight is cleared only when its index still names an existing row view.
        if (selectedRow >= 0 && selectedRow < rowsLayout.getChildCount()) {
            rowsLayout.getChildAt(selectedRow).setBackground(null);
        }
        selectedRow = index;
        rowsLayout.getChildAt(index).setBackground(rowHighlight);
    }

    private CheckBox checkBox(int row) {
        // Only valid when canCheck is true, because only then is child 0 a CheckBox; the callers
        // test canCheck first.
        return (CheckBox) ((ViewGroup) rowsLayout.getChildAt(row)).getChildAt(0);
    }

    public void setHeaderColumn(String[] titles) {
        headerColumns = titles;
        buildHeader();
    }

    /** 是否允许在顶部下拉刷新（OnLoadingListener.onRefresh） */
    public void setPullDownLoading(boolean enabled) {
        pullDownLoading = enabled;
    }

    /** 是否加载下一页（OnLoadingListener.onLoadMore） */
    public void setLoadingDown(boolean enabled) {
        loadingDown = enabled;
    }

    /** 各列表头是否可点；null 表示都可点 */
    public void setColumnClickable(boolean[] clickable) {
        columnClickable = clickable;
        buildHeader();
    }

    /** true：滚到最后一行时自动加载下一页；false：由底部的“点击加载更多”加载 */
    public void setContinuousLoading(boolean continuous) {
        continuousLoading = continuous;
    }

    public void setHeaderBackgroundColor(int color) {
        headerRow.setBackgroundColor(color);
    }

    /** 是否在表头下画分隔线 */
    public void setDrawHeaderSeparateLine(boolean draw) {
        headerLine.setVisibility(draw ? VISIBLE : GONE);
    }

    public void setHeaderTextColor(int color) {
        headerTextColor = color;
        buildHeader();
    }

    /** 表头字号，单位像素 */
    public void setHeaderFontSize(float size) {
        headerFontSize = size;
        buildHeader();
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
        buildHeader();
    }

    /** 表头和各行左侧的留白，单位像素 */
    public void setLeftPadding(int padding) {
        leftPadding = padding;
        buildHeader();
        // Rows are rebuilt because padding is applied only when a row view is created; rebuilding
        // also drops the highlight.
        rebuildRows();
    }

    /** 表头下分隔线的图形 */
    public void setHeaderDivideDrawable(Drawable drawable) {
        headerLine.setBackground(drawable);
    }

    /** 行间分隔线的图形 */
    public void setListDivideDrawable(Drawable drawable) {
        rowsLayout.setDividerDrawable(drawable);
    }

    /** 点中行的背景 */
    public void setRowHighLightBackgroudDrawable(Drawable drawable) {
        // Takes effect from the next highlight on; the row already highlighted keeps the old
        // drawable.
        rowHighlight = drawable;
    }

    /** 首列（名称列）的文字颜色，见 setFirstColumnColorDifferent */
    public void setStockNameColor(int color) {
        stockNameColor = color;
        rebuildRows();
    }

    /** true：首列用 setStockNameColor 的颜色，不用行数据的颜色 */
    public void setFirstColumnColorDifferent(boolean different) {
        firstColumnColorDifferent = different;
        rebuildRows();
    }

    /** 行高，单位像素 */
    public void setContentRowHeight(int height) {
        rowHeight = height;
        rebuildRows();
    }

    /** 每行前是否有勾选框 */
    public void setCanCheck(boolean check) {
        // The checkbox column changes both header and rows, so both are rebuilt.
        canCheck = check;
        buildHeader();
        rebuildRows();
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        loadingListener = listener;
    }

    public void setOnTableLayoutClickListener(OnTableClickListener listener) {
        clickListener = listener;
    }

    /** 把 data 放在第 start 行起（0 为全部替换，已有行数为追加一页），并结束加载状态 */
    public void setData(List<RowData> data, int start) {
        // Rows and their views are trimmed from the end down to start: 50 rows with start 40 drop
        // the last 10, then data is appended from index 40. A start at or past the size trims
        // nothing and only appends.
        while (rows.size() > start) {
            rows.remove(rows.size() - 1);
            rowsLayout.removeViewAt(rowsLayout.getChildCount() - 1);
        }
        for (RowData row : data) {
            rows.add(row);
            addRowView(row);
        }
        // Clearing loading lets endCheck or the footer ask again once the row count differs from
        // the last request.
        loading = false;
        updateFooter();
    }

    public List<RowData> getDataModel() {
        // Returns the live list; changing it does not update the row views.
        return rows;
    }

    public void clearData() {
        rows.clear();
        rowsLayout.removeAllViews();
        selectedRow = -1;
        updateFooter();
    }

    /** 回到顶部并重置加载状态（在 clearData 之后、请求第一页之前调用） */
    public void resetPosition() {
        scrollView.scrollTo(0, 0);
        horizontalScroll.scrollTo(0, 0);
        loading = false;
        // -1 forgets the last request, so the next page can be requested at any row count.
        loadedCountAtRequest = -1;
        updateFooter();
    }

    /** 结束加载状态（没有更多数据或请求失败） */
    public void finishLoading() {
        loading = false;
        updateFooter();
    }

    public void setAllChecked(boolean checked) {
        // With canCheck false the loop runs zero times.
        for (int i = 0; canCheck && i < rows.size(); i++) {
            checkBox(i).setChecked(checked);
        }
    }

    public void reverseChecked() {
        for (int i = 0; canCheck && i < rows.size(); i++) {
            checkBox(i).toggle();
        }
    }

    public boolean isChecked(int row) {
        // Without checkboxes every row counts as unchecked.
        return canCheck && checkBox(row).isChecked();
    }

    /** 勾选的行；keys 是调用方按行保存的值，表格不使用 */
    public List<RowData> getCheckedRows(List<String> keys) {
        List<RowData> checkedRows = new ArrayList<RowData>();
        for (int i = 0; i < rows.size(); i++) {
            if (isChecked(i)) {
                checkedRows.add(rows.get(i));
            }
        }
        return checkedRows;
    }

    /** 行高 */
    public int getContentHeight() {
        return rowHeight;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    /** 内容的纵向偏移：向上滚动了 n 像素时为 -n */
    public int getScrllY() {
        // The sign is flipped so that scrolling down gives a negative offset.
        return -scrollView.getScrollY();
    }

    /** 把内容移动 (x, y) 像素，y 为负时内容上移 */
    public void scrollTable(int x, int y) {
        // Both deltas are negated so that a positive x moves the content right and a positive y
        // moves it down, matching the sign of getScrllY.
        horizontalScroll.scrollBy(-x, 0);
        scrollView.scrollBy(0, -y);
    }

    /**
     * One table row: values and colors are read by column index, and the other fields are carried
     * for the caller and never shown.
     */
    public static class RowData {
        /** 各列文字 */
        public String[] values;
        /** 各列文字颜色 */
        public int[] colors;
        public String code;
        public String name;
        public String marketId;
        public String account;
    }

    public interface OnLoadingListener {
        void onRefresh();

        /**
         * loadedCount is the number of rows already in the table when the request is made.
         */
        void onLoadMore(int loadedCount);
    }

    public interface OnTableClickListener {
        void onRowClick(RowData row, int index);

        void onRowLongClick(RowData row);

        void onColumnClick(int column);
    }
}
