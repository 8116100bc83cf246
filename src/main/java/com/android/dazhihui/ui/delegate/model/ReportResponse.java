/*
 * Mirrors the stored report JSON: the response holds a section, the section a list of items, and
 * each item one string value. Nothing is initialised, so section, items or value may be null and
 * callers must check each level.
 */
package com.android.dazhihui.ui.delegate.model;

import java.util.List;

/**
 * A stored report (setting "JJKH_JSON", a JSON list of these): a section of items with values.
 */
public class ReportResponse {
    private Section section;

    public Section getSection() {
        return section;
    }

    public static class Section {
        private List<ReportItem> items;

        public List<ReportItem> getItems() {
            return items;
        }
    }

    public static class ReportItem {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
