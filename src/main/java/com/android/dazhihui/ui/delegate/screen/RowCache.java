/*
 * Stores the fields of each reply row as a new Hashtable at its absolute table position, filling
 * any gap with null, so replies that arrive page by page build up one list.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.delegate.model.QueryResult;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The rows of a screen's table with every field of each reply row, at their table positions.
 */
class RowCache extends ArrayList<Hashtable<String, String>> {

    /** 保存结果集每一行的全部字段，位置为pageStart+i；从0开始时清空 */
    void save(QueryResult result, int pageStart) {
        if (pageStart == 0) {
            clear();
        }
        for (int i = 0; i < result.getRowCount(); i++) {
            // Example: pageStart 20 on an empty cache first adds nulls at positions 0 to 19, then
            // places row 0 at 20.
            while (size() <= pageStart + i) {
                add(null);
            }
            set(pageStart + i, new Hashtable<String, String>(result.getRow(i)));
        }
    }

    Hashtable<String, String> row(int index) {
        // A position out of range and a gap that was never filled both give null.
        return index >= 0 && index < size() ? get(index) : null;
    }
}
