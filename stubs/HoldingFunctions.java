/*
 * Stand-in for the broker's trade server: holdings and account settings — 11104 (capital per
 * currency), 11146 (positions), 13036 (reserved information), 12476 (trading rights per account)
 * and 12478 (open or cancel a right), answered from the customer's cash, positions and rights.
 */
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HoldingFunctions
{
  public static void register(TradeServer server)
  {
    Seed seed = server.seed;
    server.functions.put("11104", (session, request, reply) -> {
      for (Map<String, String> cash : session.customer.cash)
      {
        String currency = cash.get("1028");
        double value = 0, profit = 0;
        for (Map<String, String> position : session.customer.positions)
        {
          if (currency(position).equals(currency))
          {
            double last = last(seed, position), quantity = number(position, "1060");
            value += last * quantity;
            profit += (last - number(position, "1062")) * quantity;
          }
        }
        double balance = number(cash, "BALANCE"), available = balance - number(cash, "FROZEN");
        Map<String, String> row = reply.row();
        row.put("1028", currency);
        row.put("1087", money(balance + value));
        row.put("1065", money(value));
        row.put("1064", money(profit));
        row.put("1078", money(available));
        row.put("1079", money(available));
        row.put("1415", "1");
      }
    });
    server.functions.put("11146", (session, request, reply) -> {
      List<Map<String, String>> rows = new ArrayList<>();
      for (Map<String, String> position : session.customer.positions)
      {
        if (number(position, "1060") > 0 && matches(request.get("1019"), position.get("1019"))
            && matches(request.get("1036"), position.get("1036"))) {
          rows.add(position);
        }
      }
      String start = request.get("1206"), count = request.get("1277");
      int first = start == null || start.isEmpty() ? 0 : Integer.parseInt(start);
      int end = count == null || count.isEmpty() ? rows.size() : Math.min(rows.size(), first + Integer.parseInt(count));
      reply.put("1289", rows.size());
      for (int i = first; i < end; i++)
      {
        Map<String, String> position = rows.get(i);
        double last = last(seed, position), cost = number(position, "1062"), quantity = number(position, "1060");
        Map<String, String> row = reply.row();
        for (String field : new String[] { "1019", "1021", "1036", "1037", "1060", "1062" }) {
          row.put(field, position.get(field));
        }
        row.put("1061", String.valueOf((long)(quantity - number(position, "FROZEN"))));
        row.put("1181", money(last));
        row.put("1065", money(last * quantity));
        row.put("1064", money((last - cost) * quantity));
        row.put("1320", money((last - cost) / cost * 100));
        row.put("1972", String.valueOf(i));
      }
    });
    server.functions.put("13036", (session, request, reply) -> {
      String text = request.get("9007");
      if (text == null || text.trim().isEmpty()) {
        reply.fail("-1", "预留信息不能为空");
      } else if (text.length() > 20) {
        reply.fail("-1", "预留信息不能超过20个字符");
      } else {
        session.customer.reservedInfo = text;
        reply.put("1208", "预留信息设置成功");
      }
    });
    server.functions.put("12476", (session, request, reply) -> {
      Map<String, String> right = right(seed, request.get("1925"));
      String[] markets = request.get("1021").split(",", -1), accounts = request.get("1019").split(",", -1);
      for (int i = 0; i < markets.length && right != null; i++)
      {
        if (applies(right, markets[i]) && owns(session.customer, markets[i], accounts[i]))
        {
          Map<String, String> row = reply.row();
          row.put("1019", accounts[i]);
          row.put("1021", markets[i]);
          row.put("1043", right.get("1043"));
          row.put("1208", right.get("1208"));
          row.put("1863", session.customer.rights.getOrDefault(right.get("1925") + "/" + accounts[i], "0"));
          row.put("1925", right.get("1925"));
        }
      }
    });
    server.functions.put("12478", (session, request, reply) -> {
      Map<String, String> right = right(seed, request.get("1925"));
      String market = request.get("1021"), account = request.get("1019");
      String key = request.get("1925") + "/" + account;
      boolean open = "1".equals(session.customer.rights.get(key));
      boolean cancel = "1".equals(request.get("1026"));
      if (!owns(session.customer, market, account)) {
        reply.fail("-1", "股东账号不存在");
      } else if (right == null || !applies(right, market)) {
        reply.fail("-1", "无相关可用权限");
      } else if (open != cancel) {
        reply.fail("-1", open ? "该权限已开通" : "该权限未开通");
      } else {
        session.customer.rights.put(key, cancel ? "0" : "1");
        reply.row().put("1208", cancel ? "注销成功" : "开通成功");
      }
    });
  }
  
  // Positions in the HK-connect markets count in HKD, the others in RMB.
  private static String currency(Map<String, String> position)
  {
    return position.get("1021").equals("17") || position.get("1021").equals("21") ? "2" : "0";
  }
  
  // The quote's last price when the security has one, else the position's own.
  private static double last(Seed seed, Map<String, String> position)
  {
    Seed.Security security = seed.security(position.get("1036"));
    return security != null ? security.last : number(position, "1181");
  }
  
  private static double number(Map<String, String> row, String field)
  {
    return Double.parseDouble(row.get(field));
  }
  
  private static String money(double value)
  {
    return String.format("%.2f", value);
  }
  
  private static boolean matches(String filter, String value)
  {
    return filter == null || filter.isEmpty() || filter.equals(value);
  }
  
  private static Map<String, String> right(Seed seed, String code)
  {
    return seed.rights.stream().filter(right -> right.get("1925").equals(code)).findFirst().orElse(null);
  }
  
  // A shareholder account takes the rights of its market.
  private static boolean applies(Map<String, String> right, String market)
  {
    return Arrays.asList(right.get("MARKETS").split(",")).contains(market);
  }
  
  private static boolean owns(Seed.Customer customer, String market, String account)
  {
    return customer.shareholders.stream().anyMatch(s -> s.get("1021").equals(market) && s.get("1019").equals(account));
  }
}
