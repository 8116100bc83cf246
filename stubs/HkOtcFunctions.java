/*
 * Stand-in for the broker's trade server: HK connect, OTC and the fund risk test — 12876 (the
 * HK-connect account state), HK_OPEN (opening a channel, after its knowledge test), 12898 (the OTC
 * registration institutions, unopened or opened), 12900 (opening one), 12692 (OTC products by
 * FILTER), 12376 (the e-signature agreement), the questionnaires 12184/12186 of the fund (no 2315),
 * HK-connect knowledge (2315 "3") and OTC (2315 "2") tests, and the tip text (RISK_TIP) of LOGIN.
 */
package stubs;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HkOtcFunctions
{
  
  // A questionnaire: rows in the 12184 fields (1360, 1672, 1381, 1361…), ANSWER on knowledge
  // questions; levels = the scores where levels 2..5 start, pass = the right answers needed.
  public static void register(TradeServer server)
  {
    Seed seed = server.seed;
    TradeServer.Function login = server.functions.get("LOGIN");
    server.functions.put("LOGIN", (session, request, reply) -> {
      login.answer(session, request, reply);
      if ("0".equals(reply.get("ERR"))) {
        reply.put("RISK_TIP", seed.riskTip);
      }
    });
    server.functions.put("12876", (session, request, reply) -> {
      Seed.Customer customer = session.customer;
      boolean opened = hasAccount(customer, market(request));
      Map<String, String> row = reply.row();
      row.put("6069", opened ? "1" : "0");
      row.put("6202", customer.fundAccount);
      row.put("6072", "1");
      row.put("6192", "0");
      row.put("6117", opened ? "2" : "0");
      row.put("6118", customer.esigned ? "1" : "2");
      row.put("6189", "1".equals(customer.testResults.get(knowledgePaper(request))) ? "0" : "1");
    });
    server.functions.put("HK_OPEN", (session, request, reply) -> {
      Seed.Customer customer = session.customer;
      String market = market(request);
      String home = "17".equals(market) ? "3" : "2";
      String channel = "17".equals(market) ? "沪港通" : "深港通";
      Map<String, String> homeAccount = null;
      for (Map<String, String> account : customer.shareholders) {
        homeAccount = home.equals(account.get("1021")) ? account : homeAccount;
      }
      boolean passed = "1".equals(customer.testResults.get(knowledgePaper(request)));
      if (!customer.fundAccount.equals(request.get("6202"))) {
        reply.fail("-1", "资金账号不存在");
      } else if (hasAccount(customer, market)) {
        reply.fail("-1", channel + "账户已开通");
      } else if (homeAccount == null) {
        reply.fail("-1", "没有对应的A股股东账号");
      } else if (!passed && !"0".equals(request.get("STEP"))) {
        reply.fail("-1", "港股通知识评测未通过");
      } else if (!passed) {
        reply.row().putAll(Map.of("6189", "1", "1208", "开通" + channel + "须先完成知识评测"));
      } else {
        customer.shareholders.add(Map.of("1021", market, "1019", homeAccount.get("1019"), "PRIMARY", "0"));
        reply.row().putAll(Map.of("6189", "0", "1208", channel + "开通成功"));
      }
    });
    server.functions.put("12898", (session, request, reply) -> {
      String kind = request.get("1011");
      List<Map<String, String>> rows = new ArrayList<>();
      for (Map<String, String> institution : seed.institutions)
      {
        String opened = session.customer.otcAccounts.get(institution.get("6110"));
        if (kind == null || ("2".equals(kind) == (opened == null))) {
          rows.add(Map.of("6110", institution.get("6110"), "1115", institution.get("6110"),
              "3195", institution.get("3195"), "1089", institution.get("3195"),
              "OPEN_STATUS", opened == null ? "未开户" : "已开户", "OPEN_DATE", opened == null ? "" : opened));
        }
      }
      page(request, reply, rows);
    });
    server.functions.put("12900", (session, request, reply) -> {
      String code = request.get("6110");
      Map<String, String> institution = institution(seed, code);
      Seed.Customer customer = session.customer;
      if (institution == null) {
        reply.fail("-1", "登记机构不存在");
      } else if (customer.otcAccounts.containsKey(code)) {
        reply.fail("-1", "该登记机构已开户");
      } else {
        customer.otcAccounts.put(code, today(0));
        boolean assessed = assessments(customer).stream().anyMatch(row -> code.equals(row.get("6110")));
        reply.row().putAll(Map.of("1580", assessed ? "1" : "0", "6110", code,
            "1208", assessed ? "开户成功" : "开户成功，请完成该机构的风险测评"));
      }
    });
    server.functions.put("12692", (session, request, reply) -> {
      List<Map<String, String>> rows = new ArrayList<>();
      for (Map<String, String> product : seed.otcProducts) {
        if (request.get("FILTER") == null || request.get("FILTER").equals(product.get("FILTER"))) {
          rows.add(product);
        }
      }
      page(request, reply, rows);
    });
    server.functions.put("12376", (session, request, reply) -> {
      reply.put("1289", 1);
      reply.row().putAll(Map.of("AGREEMENT", "电子签名约定书", "1863", session.customer.esigned ? "1" : "0"));
    });
    TradeServer.Function questions = server.functions.get("12184");
    server.functions.put("12184", (session, request, reply) -> {
      Seed.Paper paper = seed.riskPapers.get(request.get("1671"));
      if ("0".equals(request.get("2315"))) {
        questions.answer(session, request, reply);
      } else if (paper == null) {
        reply.fail("-1", "没有可做的风险测评");
      } else if ("2".equals(request.get("2315")) && institution(seed, request.get("6110")) == null) {
        reply.fail("-1", "登记机构不存在");
      } else {
        int start = Integer.parseInt(request.get("1352"));
        int end = Math.min(paper.questions.size(), start + Integer.parseInt(request.get("1353")));
        for (int i = start; i < end; i++)
        {
          Map<String, String> row = reply.row();
          row.putAll(paper.questions.get(i));
          row.remove("ANSWER");
          row.put("1673", String.valueOf(i + 1));
          row.put("1333", "");
        }
      }
    });
    TradeServer.Function answers = server.functions.get("12186");
    server.functions.put("12186", (session, request, reply) -> {
      if ("0".equals(request.get("2315"))) {
        answers.answer(session, request, reply);
      } else {
        score(seed, session.customer, request, reply);
      }
    });
  }
  
  // Checks the answers ("2,;1,3,;": each question's options, then ";") and stores the result: the
  // knowledge tests pass or fail, the OTC test is kept per institution (listed by 12996), the fund
  // test sets the customer's level.
  private static void score(Seed seed, Seed.Customer customer, TradeServer.Record request, TradeServer.Record reply)
  {
    String type = request.get("1671");
    Seed.Paper paper = seed.riskPapers.get(type);
    int score = paper == null ? -2 : paper.score(request.get("1333"));
    if (score < 0) {
      reply.fail("-1", score == -2 ? "答题数量与题目不符" : "答案无效");
      return;
    }
    Map<String, String> row = reply.row();
    row.put("1393", String.valueOf(score));
    if (paper.levels == null)
    {
      boolean passed = score >= paper.pass;
      customer.testResults.put(type, passed ? "1" : "0");
      row.put("6191", passed ? "1" : "0");
      row.put("1208", passed ? "知识评测通过，可以继续开通" : "知识评测未通过，是否重新测评？");
      return;
    }
    int level = paper.level(score);
    String name = Seed.Paper.LEVELS[level - 1];
    if ("7".equals(type))
    {
      String code = request.get("6110");
      List<Map<String, String>> rows = assessments(customer);
      rows.removeIf(assessment -> code.equals(assessment.get("6110")));
      rows.add(Map.of("6110", code, "3195", institution(seed, code).get("3195"), "1336", name,
          "DATE", today(0), "VALID_UNTIL", today(2)));
    } else {
      customer.testResults.put(type, name);
    }
    row.put("1336", name);
    row.put("1322", String.valueOf(level));
    row.put("1208", "您的风险承受能力等级为：" + name);
    row.put("6191", "1");
  }
  
  // The rows 1206..1206+1277 (all when absent), with the total in 1289.
  private static void page(TradeServer.Record request, TradeServer.Record reply, List<Map<String, String>> rows)
  {
    String start = request.get("1206");
    int first = start == null || start.isEmpty() ? 0 : Integer.parseInt(start);
    int count = start == null || start.isEmpty() ? rows.size() : Integer.parseInt(request.get("1277"));
    reply.put("1289", rows.size());
    for (int i = first; i < Math.min(rows.size(), first + count); i++) {
      reply.row().putAll(rows.get(i));
    }
  }
  
  // The OTC risk-test results of the customer (the rows of 12996).
  private static List<Map<String, String>> assessments(Seed.Customer customer)
  {
    return customer.tables.computeIfAbsent("12996", key -> new ArrayList<>());
  }
  
  private static Map<String, String> institution(Seed seed, String code)
  {
    return seed.institutions.stream().filter(row -> row.get("6110").equals(code)).findFirst().orElse(null);
  }
  
  private static boolean hasAccount(Seed.Customer customer, String market)
  {
    return customer.shareholders.stream().anyMatch(account -> market.equals(account.get("1021")));
  }
  
  // 6738: 0 SH-HK (market 17), 1 SZ-HK (21); its knowledge test is 1671 3 or 4.
  private static String market(TradeServer.Record request)
  {
    return "1".equals(request.get("6738")) ? "21" : "17";
  }
  
  private static String knowledgePaper(TradeServer.Record request)
  {
    return "1".equals(request.get("6738")) ? "4" : "3";
  }
  
  private static String today(int years)
  {
    return LocalDate.now().plusYears(years).format(DateTimeFormatter.BASIC_ISO_DATE);
  }
}
