/*
 * Stand-in for the broker's trade server: the third-board (三板) functions — 11102 (security
 * lookup), 12124 (maximum quantity), 12526 (deal-confirmation and mutual-report orders), 12518
 * (the declarations book), 12598 and 12600 (today's third-board orders, all and still open) —
 * answered from the seed's securities, declarations, cash and positions.
 */
package stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ThreeBoardFunctions
{
  public static void register(TradeServer server)
  {
    Seed seed = server.seed;
    List<Map<String, String>> orders = new ArrayList<>();
    server.functions.put("11102", (session, request, reply) -> {
      Seed.Security security = seed.security(request.get("1036"));
      if (security == null) {
        reply.fail("-1", "证券代码不存在");
        return;
      }
      Map<String, String> row = reply.row();
      row.put("1036", security.code);
      row.put("1037", security.name);
      row.put("1021", security.market);
      row.put("3801", String.valueOf(security.decimals));
      row.put("1181", price(security, security.last));
      row.put("1178", price(security, security.prevClose));
      row.put("1172", price(security, security.limitUp));
      row.put("1173", price(security, security.limitDown));
      row.put("1156", price(security, security.bids[0][0]));
      row.put("1167", price(security, security.asks[0][0]));
    });
    server.functions.put("12124", (session, request, reply) -> {
      Seed.Security security = seed.security(request.get("1036"));
      if (!owns(session, request)) {
        reply.fail("-1", "股东账号不存在");
      } else if (security == null) {
        reply.fail("-1", "证券代码不存在");
      } else {
        double price = decimal(request.get("1041")) > 0 ? decimal(request.get("1041")) : security.last;
        int lot = security.code.startsWith("83") ? 1000 : 100;
        long max = "48".equals(request.get("1026")) ? (long)(cash(rmb(session)) / (price * lot)) * lot
            : available(position(session, request.get("1019"), security.code));
        reply.row().put("1462", String.valueOf(max));
      }
    });
    server.functions.put("12526", (session, request, reply) -> order(seed, orders, session, request, reply));
    server.functions.put("12518", (session, request, reply) -> {
      String code = request.get("1036");
      List<Map<String, String>> rows = new ArrayList<>();
      for (Map<String, String> declaration : seed.declarations) {
        if (declaration.get("1026").equals(request.get("1026")) && (blank(code) || code.equals(declaration.get("1036")))) {
          rows.add(declaration);
        }
      }
      page(rows, request, reply);
    });
    server.functions.put("12598", (session, request, reply) -> page(ofCustomer(orders, session, false), request, reply));
    server.functions.put("12600", (session, request, reply) -> page(ofCustomer(orders, session, true), request, reply));
  }
  
  // The order checks in turn, then the order: 85/86 trade at once against the
  // declaration, 87/88 freeze cash or stock and stay reported.
  private static void order(Seed seed, List<Map<String, String>> orders, TradeServer.Session session,
      TradeServer.Record request, TradeServer.Record reply)
  {
    String kind = request.get("1026");
    boolean buy = "85".equals(kind) || "87".equals(kind);
    boolean confirm = "85".equals(kind) || "86".equals(kind);
    String market = request.get("1021");
    Seed.Security security = seed.security(request.get("1036"));
    long qty = number(request.get("1040"));
    double price = decimal(request.get("1041"));
    Map<String, String> declaration = confirm ? declaration(seed, request, buy ? "90" : "89") : null;
    Map<String, String> rmb = rmb(session);
    Map<String, String> position = position(session, request.get("1019"), request.get("1036"));
    if (!owns(session, request)) {
      reply.fail("-1", "股东账号不存在");
    } else if (!"9".equals(market) && !"10".equals(market)) {
      reply.fail("-1", "股东账号不是三板账户");
    } else if (security == null || !security.market.equals(market)) {
      reply.fail("-1", "证券代码不存在");
    } else if (qty <= 0) {
      reply.fail("-1", "委托数量错误");
    } else if (price <= 0 || price < security.limitDown || price > security.limitUp) {
      reply.fail("-1", "委托价格超出涨跌停范围");
    } else if (blank(request.get("1347"))) {
      reply.fail("-1", "成交约定号不能为空");
    } else if (!confirm && (blank(request.get("1059")) || blank(request.get("2324")))) {
      reply.fail("-1", "对方席位和对方股东号不能为空");
    } else if (buy && cash(rmb) < price * qty) {
      reply.fail("-1", "可用资金不足");
    } else if (!buy && available(position) < qty) {
      reply.fail("-1", "可用股份不足");
    } else if (confirm && (declaration == null || decimal(declaration.get("1041")) != price || number(declaration.get("1040")) < qty)) {
      reply.fail("-1", "成交约定号不存在或不匹配");
    } else {
      Map<String, String> order = new LinkedHashMap<>();
      order.put("1042", String.format("S%06d", orders.size() + 1));
      order.put("1036", security.code);
      order.put("1037", security.name);
      order.put("1026", buy ? "0" : "1");
      order.put("1041", price(security, price));
      order.put("1040", String.valueOf(qty));
      order.put("FILLED_QTY", confirm ? String.valueOf(qty) : "0");
      order.put("ORDER_STATUS", confirm ? "已成" : "已报");
      order.put("ORDER_TIME", new SimpleDateFormat("HHmmss").format(new Date()));
      order.put("1019", request.get("1019"));
      order.put("1347", request.get("1347"));
      order.put("1059", request.get("1059"));
      order.put("2324", request.get("2324"));
      order.put("CUSTOMER", session.customer.id);
      orders.add(order);
      if (confirm) {
        rmb.put("BALANCE", money(decimal(rmb.get("BALANCE")) + (buy ? -price * qty : price * qty)));
      } else if (buy) {
        rmb.put("FROZEN", money(decimal(rmb.get("FROZEN")) + price * qty));
      }
      if (position == null)
      {
        position = new LinkedHashMap<>(Map.of("1019", request.get("1019"), "1021", market, "1036", security.code,
            "1037", security.name, "1060", "0", "FROZEN", "0", "1062", price(security, price)));
        session.customer.positions.add(position);
      }
      if (!buy && !confirm) {
        position.put("FROZEN", String.valueOf(number(position.get("FROZEN")) + qty));
      }
      if (confirm)
      {
        position.put("1060", String.valueOf(number(position.get("1060")) + (buy ? qty : -qty)));
        declaration.put("1040", String.valueOf(number(declaration.get("1040")) - qty));
        if (number(declaration.get("1040")) == 0) {
          seed.declarations.remove(declaration);
        }
      }
      reply.row().put("1042", order.get("1042"));
    }
  }
  
  private static Map<String, String> declaration(Seed seed, TradeServer.Record request, String side)
  {
    for (Map<String, String> declaration : seed.declarations) {
      if (declaration.get("1347").equals(request.get("1347")) && declaration.get("1026").equals(side)
          && declaration.get("1036").equals(request.get("1036"))) {
        return declaration;
      }
    }
    return null;
  }
  
  private static boolean owns(TradeServer.Session session, TradeServer.Record request)
  {
    return session.customer.shareholders.stream()
        .anyMatch(s -> s.get("1021").equals(request.get("1021")) && s.get("1019").equals(request.get("1019")));
  }
  
  // The customer's position of a code in an account, or null.
  private static Map<String, String> position(TradeServer.Session session, String account, String code)
  {
    for (Map<String, String> position : session.customer.positions) {
      if (position.get("1019").equals(account) && position.get("1036").equals(code)) {
        return position;
      }
    }
    return null;
  }
  
  private static long available(Map<String, String> position)
  {
    return position == null ? 0 : number(position.get("1060")) - number(position.get("FROZEN"));
  }
  
  // The customer's RMB cash (1028 "0"): BALANCE less FROZEN is available.
  private static double cash(Map<String, String> rmb)
  {
    return decimal(rmb.get("BALANCE")) - decimal(rmb.get("FROZEN"));
  }
  
  private static Map<String, String> rmb(TradeServer.Session session)
  {
    return session.customer.cash.stream().filter(c -> "0".equals(c.get("1028"))).findFirst().get();
  }
  
  private static List<Map<String, String>> ofCustomer(List<Map<String, String>> orders, TradeServer.Session session, boolean open)
  {
    List<Map<String, String>> rows = new ArrayList<>();
    for (Map<String, String> order : orders) {
      if (order.get("CUSTOMER").equals(session.customer.id) && (!open || "已报".equals(order.get("ORDER_STATUS")))) {
        rows.add(order);
      }
    }
    return rows;
  }
  
  // Rows from 1206 (first row), 1277 of them; 1289 the total.
  private static void page(List<Map<String, String>> rows, TradeServer.Record request, TradeServer.Record reply)
  {
    int start = (int)number(request.get("1206"));
    int count = request.get("1277") == null ? rows.size() : (int)number(request.get("1277"));
    reply.put("1289", rows.size());
    for (int i = start; i < Math.min(rows.size(), start + count); i++) {
      reply.row().putAll(rows.get(i));
    }
  }
  
  private static boolean blank(String text)
  {
    return text == null || text.isEmpty();
  }
  
  private static String price(Seed.Security security, double price)
  {
    return BigDecimal.valueOf(price).setScale(security.decimals, RoundingMode.HALF_UP).toPlainString();
  }
  
  private static String money(double amount)
  {
    return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
  }
  
  // 0 when absent or not a whole number.
  private static long number(String text)
  {
    try {
      return Long.parseLong(text);
    } catch (RuntimeException e) {
      return 0;
    }
  }
  
  private static double decimal(String text)
  {
    try {
      return Double.parseDouble(text);
    } catch (RuntimeException e) {
      return 0;
    }
  }
}
