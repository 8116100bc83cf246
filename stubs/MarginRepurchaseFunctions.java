/*
 * Stand-in for the broker's trade server: margin contract extension, quote repurchase and new
 * shares — 12952 (extendable contracts), 18404 (extension, one group per contract), 12958 (the
 * extensions made), 12992 (the extension notice), 12200 (early repurchase of a 12198 row; 12198
 * and 18006 are the customer's generic tables), 18416 / 18418 (today's subscriptions, ordinary or
 * margin), answered from the customer's contracts, repurchase rows and subscriptions.
 */
package stubs;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarginRepurchaseFunctions
{
  private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
  
  public static void register(TradeServer server)
  {
    Seed seed = server.seed;
    int[] entrusts = { 0 };
    server.functions.put("12952", (session, request, reply) -> {
      List<Map<String, String>> rows = new ArrayList<>();
      for (Map<String, String> contract : contracts(session.customer))
      {
        String due = contract.get("1621"), from = request.get("1022"), to = request.get("1023");
        if (contract.get("APPLY_DATE") == null && (from == null || from.isEmpty() || due.compareTo(from) >= 0)
            && (to == null || to.isEmpty() || due.compareTo(to) <= 0)) {
          rows.add(contract);
        }
      }
      page(rows, request, reply);
    });
    server.functions.put("12958", (session, request, reply) -> {
      List<Map<String, String>> rows = new ArrayList<>();
      for (Map<String, String> contract : contracts(session.customer))
      {
        if (contract.get("APPLY_DATE") != null) {
          rows.add(contract);
        }
      }
      page(rows, request, reply);
    });
    // 6225 (the appropriateness answer) is taken as sent: its check belongs to the flow's functions.
    server.functions.put("18404", (session, request, reply) -> {
      // a token of the appropriateness check (6225) is good for one extension
      String token = request.get("6225");
      if (token != null && !token.isEmpty() && !session.customer.tokens.remove(token)) {
        reply.fail("-1", "适当性确认已失效，请重新确认");
        return;
      }
      int done = 0;
      for (Map<String, String> group : request.rows)
      {
        Map<String, String> contract = contracts(session.customer).stream()
            .filter(c -> c.get("1800").equals(group.get("1800")) && c.get("APPLY_DATE") == null).findFirst().orElse(null);
        Map<String, String> row = reply.row();
        row.put("1800", group.get("1800"));
        if (contract == null)
        {
          row.put("6146", "0");
          row.put("6147", "合约" + group.get("1800") + "不可展期");
        }
        else
        {
          contract.put("APPLY_DATE", LocalDate.now().format(DAY));
          contract.put("STATUS", "已展期");
          row.put("6146", "1");
          row.put("6147", "合约" + contract.get("1911") + "展期成功");
          done++;
        }
      }
      if (reply.rows.isEmpty()) {
        reply.fail("-1", "请选择您要展期的合约");
      } else {
        reply.rows.get(0).put("1273", "展期申请已提交：成功" + done + "笔，失败" + (reply.rows.size() - done) + "笔");
      }
    });
    server.functions.put("12992", (session, request, reply) -> reply.row().put("1208", seed.config.get("extensionNotice")));
    server.functions.put("12200", (session, request, reply) -> {
      List<Map<String, String>> holdings = session.customer.tables.get("12198");
      Map<String, String> holding = holdings.stream().filter(h -> h.get("1221").equals(request.get("1221"))
          && h.get("1036").equals(request.get("1036")) && h.get("1019").equals(request.get("1019"))).findFirst().orElse(null);
      long amount;
      try
      {
        amount = Long.parseLong(request.get("1040"));
      }
      catch (NumberFormatException e)
      {
        reply.fail("-1", "提前购回金额必须为整数");
        return;
      }
      if (holding == null) {
        reply.fail("-1", "购回合约不存在");
      } else if (amount != 0 && !holding.get("1021").equals("2")) {
        reply.fail("-1", "仅深圳品种支持部分提前购回");
      } else if (amount > Long.parseLong(holding.get("1044"))) {
        reply.fail("-1", "提前购回金额超过可购回金额");
      } else {
        // "0" buys back the whole; the money goes to the RMB cash
        long left = amount == 0 ? 0 : Long.parseLong(holding.get("1044")) - amount;
        long paid = Long.parseLong(holding.get("1044")) - left;
        if (left == 0) {
          holdings.remove(holding);
        } else {
          holding.put("1044", String.valueOf(left));
        }
        Map<String, String> cash = session.customer.cash.get(0);
        cash.put("BALANCE", String.format("%.2f", Double.parseDouble(cash.get("BALANCE")) + paid));
        reply.row().put("1042", String.format("TQ%04d", ++entrusts[0]));
      }
    });
    TradeServer.Function subscriptions = (session, request, reply) -> {
      String margin = request.get("FUNC").equals("18418") ? "1" : "0";
      LocalDate today = LocalDate.now();
      for (Map<String, String> share : session.customer.newShares)
      {
        if (share.get("1552").equals(margin))
        {
          LocalDate subscribed = today.plusDays(Integer.parseInt(share.get("DAY")));
          LocalDate allotted = subscribed.plusDays(1), drawn = subscribed.plusDays(2);
          Map<String, String> row = reply.row();
          row.putAll(share);
          row.put("1285", subscribed.format(DAY));
          row.put("1056", allotted.format(DAY));
          row.put("1279", drawn.format(DAY));
          row.put("1078", today.isBefore(allotted) ? "0" : today.isBefore(drawn) ? "1" : "2");
        }
      }
    };
    server.functions.put("18416", subscriptions);
    server.functions.put("18418", subscriptions);
  }
  
  // The customer's contracts, with the due date 1621 (DUE_IN days from today) and the due date
  // after an extension 6188 (six months later).
  private static List<Map<String, String>> contracts(Seed.Customer customer)
  {
    for (Map<String, String> contract : customer.marginContracts)
    {
      LocalDate due = LocalDate.now().plusDays(Integer.parseInt(contract.get("DUE_IN")));
      contract.put("1621", due.format(DAY));
      contract.put("6188", due.plusMonths(6).format(DAY));
    }
    return customer.marginContracts;
  }
  
  // Rows 1206.. (1277 of them; all when absent or empty), 1289 the total.
  private static void page(List<Map<String, String>> rows, TradeServer.Record request, TradeServer.Record reply)
  {
    String start = request.get("1206"), count = request.get("1277");
    int first = start == null || start.isEmpty() ? 0 : Integer.parseInt(start);
    int end = count == null || count.isEmpty() ? rows.size() : Math.min(rows.size(), first + Integer.parseInt(count));
    reply.put("1289", rows.size());
    for (int i = first; i < end; i++)
    {
      Map<String, String> row = reply.row();
      row.putAll(rows.get(i));
      row.put("1972", String.valueOf(i));
    }
  }
}
