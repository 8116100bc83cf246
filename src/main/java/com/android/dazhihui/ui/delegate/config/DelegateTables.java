/*
 * Maps a reply function id to a query screen's columns, built once in the static block from pairs
 * of comma-separated strings. put splits the titles and the fields into the two arrays stored
 * under the id. getColumns hands out copies, so a caller can reorder or edit columns without
 * changing the shared table. Most fields are numeric ids, with some named fields such as DATE or
 * STATUS mixed in.
 */
package com.android.dazhihui.ui.delegate.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Column tables of the query screens, keyed by the reply function id (request id + 1):
 * [0] column titles, [1] the field ids of the columns.
 */
public class DelegateTables {
    /**
     * ORDERS and ORDER_FIELDS pair by position, for example the fifth title 委托价格 with field 1041,
     * so both must keep ten entries in the same order.
     */
    private static final String ORDERS = "合同号,代码,名称,买卖,委托价格,委托数量,成交数量,状态,委托时间,股东账号";
    private static final String ORDER_FIELDS = "1042,1036,1037,1026,1041,1040,FILLED_QTY,ORDER_STATUS,ORDER_TIME,1019";
    /**
     * DEALS and DEAL_FIELDS pair by position with nine entries each; the fourth title 名称 goes with
     * field 1037.
     */
    private static final String DEALS = "成交编号,合同号,代码,名称,买卖,成交价格,成交数量,成交金额,成交时间";
    private static final String DEAL_FIELDS = "DEAL_NO,1042,1036,1037,1026,DEAL_PRICE,DEAL_QTY,DEAL_AMOUNT,DEAL_TIME";
    /**
     * Written only while the class initializes, through put; afterwards it is only read.
     */
    private static final Map<String, String[][]> TABLES = new HashMap<String, String[][]>();

    static {
        // Each call must give as many titles as fields; this one has ten of each, for example 盈亏比例
        // with 1320.
        put("11147", "名称,代码,市值,盈亏,盈亏比例,持仓,可用,成本价,现价,股东账号",
                "1037,1036,1065,1064,1320,1060,1061,1062,1181,1019");
        put("3", "风险承受能力,等级,有效期至", "1336,1322,VALID_UNTIL");
        put("11149", "代码,名称,申购日期,申购数量,起始配号,配号数量", "1036,1037,1285,1047,1057,1058");
        put("12025", "代码,名称,中签日期,中签数量,发行价,应缴金额", "1036,1037,1279,1060,1116,6134");
        put("12511", "代码,名称,申购日期,申购数量,起始配号,配号数量", "1036,1037,1285,1047,1057,1058");
        put("12523", "代码,名称,中签日期,中签数量,发行价,应缴金额", "1036,1037,1279,1060,1116,6134");
        put("12519", "代码,名称,申报价格,申报数量,成交约定号,席位号", "1036,1037,1041,1040,1347,1059");
        // Several function ids share one layout; the shared constants keep those screens identical
        // when a column changes.
        put("12599", ORDERS, ORDER_FIELDS);
        put("12601", ORDERS, ORDER_FIELDS);
        put("12657", ORDERS, ORDER_FIELDS);
        put("12659", ORDERS, ORDER_FIELDS);
        put("12661", DEALS, DEAL_FIELDS);
        // Putting "日期," before the titles and "DATE," before the fields adds a leading date column
        // while keeping the two lists aligned.
        put("12663", "日期," + ORDERS, "DATE," + ORDER_FIELDS);
        put("12665", "日期," + DEALS, "DATE," + DEAL_FIELDS);
        put("12693", "产品代码,产品名称,登记机构,风险等级,净值,状态", "6002,2363,6110,6213,NAV,STATUS");
        put("12655", "名称,代码,市值,盈亏,持仓,可用,成本价,现价,股东账号", "1037,1036,1065,1064,1060,1061,1062,1181,1019");
        put("12677", "日期,代码,名称,买卖,成交数量,成交价格,成交金额,费用,资金余额",
                "DATE,1036,1037,1026,DEAL_QTY,DEAL_PRICE,DEAL_AMOUNT,FEE,CASH_AFTER");
        put("12775", "代码,名称,会议,议案,表决,数量,状态", "1036,1037,MEETING,MOTION,VOTE,QTY,STATUS");
        put("12777", "代码,名称,业务类型,数量,状态", "1036,1037,ACTION,QTY,STATUS");
        put("12779", "代码,名称,市场,每手股数", "1036,1037,1021,LOT");
        put("12987", "代码,名称,会议,截止日期", "1036,1037,MEETING,DEADLINE");
        put("12699", ORDERS, ORDER_FIELDS);
        put("12703", ORDERS, ORDER_FIELDS);
        put("12705", DEALS, DEAL_FIELDS);
        put("12707", "日期," + ORDERS, "DATE," + ORDER_FIELDS);
        put("12709", "日期," + DEALS, "DATE," + DEAL_FIELDS);
        put("12715", ORDERS, ORDER_FIELDS);
        put("12719", ORDERS, ORDER_FIELDS);
        put("12721", "日期," + ORDERS, "DATE," + ORDER_FIELDS);
        put("12997", "机构代码,机构名称,风险等级,测评日期,有效期", "6110,3195,1336,DATE,VALID_UNTIL");
        put("12899", "机构代码,机构名称,开户状态,开户日期", "6110,3195,OPEN_STATUS,OPEN_DATE");
        put("12377", "协议名称,签署状态", "AGREEMENT,1863");
        put("12383", "产品代码,产品名称,合同,签署日期,状态", "6002,2363,CONTRACT,SIGN_DATE,STATUS");
        put("12437", "产品代码,产品名称,合同,签署日期,状态", "6002,2363,CONTRACT,SIGN_DATE,STATUS");
        put("12439", "产品代码,产品名称,合同,签署日期,状态", "6002,2363,CONTRACT,SIGN_DATE,STATUS");
        // Seven titles for seven fields; 归还截止日期 pairs with field 1621 and 未还利息 with 1921.
        put("12953", "合约编号,证券名称,证券代码,开仓日期,归还截止日期,合约金额,未还利息",
                "1911,1037,1036,OPEN_DATE,1621,CONTRACT_AMOUNT,1921");
        put("12199", "代码,名称,产品名称,金额,可购回金额,日期", "1036,1037,1045,1684,1044,1800");
        put("12959", "合约编号,名称,代码,原到期日,展期后到期日,申请日期,状态", "1911,1037,1036,1621,6188,APPLY_DATE,STATUS");
        put("18007", "代码,名称,申购日期,委托数量,状态", "1036,1037,1285,1040,STATUS");
    }

    private static void put(String key, String titles, String fields) {
        // split(",") drops trailing empty strings, so a trailing comma adds no empty column; a
        // title count that differs from the field count is not checked here.
        TABLES.put(key, new String[][]{titles.split(","), fields.split(",")});
    }

    /**
     * 应答功能号对应的表头（副本）：[0] 列标题，[1] 列字段；未知时为null
     */
    public static String[][] getColumns(String replyFunctionId) {
        String[][] table = TABLES.get(replyFunctionId);
        // Unknown ids give null, so callers must check before indexing. Each clone copies one
        // array of immutable strings, so edits to the returned arrays never reach TABLES.
        return table == null ? null : new String[][]{table[0].clone(), table[1].clone()};
    }
}
