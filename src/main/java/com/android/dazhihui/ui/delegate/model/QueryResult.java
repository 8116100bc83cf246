package com.android.dazhihui.ui.delegate.model;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// A trade request being built, or a parsed trade reply. The text record is a run of
// "\u0001key=value" fields closed by "\u0001": FUNC the function id, ERR "0" on success,
// MSG the failure text, then header fields, then rows each opened by ROW=n.
public class QueryResult {
    private static final char SOH = '\u0001';
    private String functionId;
    private final Map<String, String> header = new LinkedHashMap<>();
    private final List<Map<String, String>> rows = new ArrayList<>();
    private final StringBuilder groups = new StringBuilder();

    public QueryResult(String functionId) {
        this.functionId = functionId;
    }

    public String getFunctionId() {
        return this.functionId;
    }

    // A later value of the same field replaces the earlier one.
    public QueryResult put(String field, String value) {
        this.header.put(field, value);
        return this;
    }

    public QueryResult put(String field, int value) {
        return put(field, String.valueOf(value));
    }

    public byte[] build() {
        return encode("");
    }

    // Repeated field groups (one per contract of 18404): GROUPS=n after the header fields, then
    // each group as a row opened by ROW=i.
    public QueryResult startGroups(int n) {
        return put("GROUPS", n);
    }

    public QueryResult beginGroup(int i) {
        append(this.groups, "ROW", String.valueOf(i));
        return this;
    }

    public QueryResult putItem(String field, String value) {
        append(this.groups, field, value);
        return this;
    }

    // A group ends where the next begins, the groups with the record.
    public QueryResult endGroup(int i) {
        return this;
    }

    public QueryResult endGroups(int n) {
        return this;
    }

    public byte[] buildWithGroups() {
        return encode(this.groups.toString());
    }

    private byte[] encode(String groups) {
        StringBuilder text = new StringBuilder();
        append(text, "FUNC", this.functionId);
        for (Map.Entry<String, String> field : this.header.entrySet()) {
            append(text, field.getKey(), field.getValue());
        }
        return text.append(groups).append(SOH).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void append(StringBuilder text, String field, String value) {
        text.append(SOH).append(field).append('=').append(value == null ? "" : value);
    }

    public static QueryResult parse(byte[] data) {
        return parse(PacketWriter.decodeString(data));
    }

    public static QueryResult parse(String text) {
        QueryResult result = new QueryResult(null);
        Map<String, String> target = result.header;
        for (String field : (text == null ? "" : text).split(String.valueOf(SOH))) {
            int split = field.indexOf('=');
            if (split <= 0) {
                continue;
            }
            String key = field.substring(0, split);
            String value = field.substring(split + 1);
            if (key.equals("FUNC")) {
                result.functionId = value;
            } else if (key.equals("ROW")) {
                target = new LinkedHashMap<>();
                result.rows.add(target);
            } else {
                target.put(key, value);
            }
        }
        return result;
    }

    public boolean isSuccess() {
        return "0".equals(this.header.get("ERR"));
    }

    public String getMessage() {
        return this.header.get("MSG");
    }

    public int getRowCount() {
        return this.rows.size();
    }

    // Every field of a row.
    public Map<String, String> getRow(int row) {
        return this.rows.get(row);
    }

    // Null when the row or the field is absent.
    public String getString(int row, String field) {
        return row >= 0 && row < this.rows.size() ? this.rows.get(row).get(field) : null;
    }

    // A header field, else the field of row 0.
    public String getString(String field) {
        return this.header.containsKey(field) ? this.header.get(field) : getString(0, field);
    }

    // -1 when the field is absent or not a whole number.
    public int getInt(int row, String field) {
        return toInt(getString(row, field));
    }

    public int getInt(String field) {
        return toInt(getString(field));
    }

    // The value of a field searched in the whole reply text; null when absent.
    public String findValue(String rawText, String field) {
        String key = SOH + field + "=";
        int start = rawText == null ? -1 : rawText.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        int end = rawText.indexOf(SOH, start);
        return rawText.substring(start, end < 0 ? rawText.length() : end);
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException exception) {
            return -1;
        }
    }
}
