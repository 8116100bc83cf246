/*
 * Looks up one line of the tip configuration by its key and a field value, and returns that line's
 * info, lb and rb texts in a Row. findRow splits the text into lines and each line on '|'. field
 * scans the parts after the key for a "name=" prefix.
 */
package com.android.dazhihui.ui.delegate.model;

/**
 * The tip configuration (setting "RISK_TIP"): one row a line, "key|field=value|field=value…",
 * with the fields value, info (the message), lb (the confirm label) and rb (the other label).
 */
public class ColumnData {

    public static class Row {
        public String info;
        public String lb;
        public String rb;
    }

    public static class ColumnParser {

        /** key行中value字段等于value的一行，没有则为null */
        public static Row findRowByValue(String config, String key, String value) {
            return findRow(config, key, "value", value);
        }

        /** key行中field字段等于value的一行，没有则为null */
        public static Row findRow(String config, String key, String field, String value) {
            if (config == null) {
                return null;
            }
            for (String line : config.split("\n")) {
                String[] parts = line.split("\\|");
                // The trimmed key and the wanted field must both match, and the first matching
                // line wins. A line without that field never matches, and a null value throws.
                // Example: "A|value=1|info=x" with key A and value "1" gives info "x" with lb and
                // rb null.
                if (!parts[0].trim().equals(key) || !value.equals(field(parts, field))) {
                    continue;
                }
                Row row = new Row();
                row.info = field(parts, "info");
                row.lb = field(parts, "lb");
                row.rb = field(parts, "rb");
                return row;
            }
            return null;
        }

        private static String field(String[] parts, String name) {
            for (int i = 1; i < parts.length; i++) {
                // The prefix includes '=', so "lb" never matches a part starting "lbx="; values
                // are not trimmed and keep any trailing spaces.
                if (parts[i].startsWith(name + "=")) {
                    return parts[i].substring(name.length() + 1);
                }
            }
            return null;
        }
    }
}
