/*
 * Stand-in for the broker's trade server: the risk questionnaire and the appropriateness check —
 * 12184 (questions), 12186 (scoring the answers into a risk level), 22012 (the customer's level
 * against a business's risk), 22010 (login-notice answers and the steps that issue a token),
 * 22014 (an SMS code), 2 (the level for the risk-level screen) — and the risk part of LOGIN
 * (RISK_TEST_NEEDED while the customer has no valid assessment).
 */
package stubs;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AppropriatenessFunctions
{
  // the code of the last SMS "sent" (the stand-in's phone)
  public static volatile String lastSmsCode;
  
  public static void register(TradeServer server)
  {
    Seed seed = server.seed;
    Random random = new Random();
    int[] serials = {1000};
    // evaluation serial -> the customer it found fit to trade
    Map<String, Seed.Customer> evaluations = new HashMap<>();
    // session -> {SMS code, expiry millis}
    Map<TradeServer.Session, String[]> codes = new HashMap<>();
    TradeServer.Function login = server.functions.get("LOGIN");
    server.functions.put("LOGIN", (session, request, reply) -> {
      login.answer(session, request, reply);
      if ("0".equals(reply.get("ERR"))) {
        reply.put("RISK_TEST_NEEDED", assessed(session.customer) ? "0" : "1");
      }
    });
    server.functions.put("12184", (session, request, reply) -> {
      Seed.Paper paper = seed.papers.get(request.get("1671"));
      if (paper == null) {
        reply.fail("-1", "没有可做的风险测评");
        return;
      }
      int start = Integer.parseInt(request.get("1352"));
      int end = Math.min(paper.questions.size(), start + Integer.parseInt(request.get("1353")));
      for (int i = start; i < end; i++)
      {
        Map<String, String> row = reply.row();
        row.putAll(paper.questions.get(i));
        row.put("1673", String.valueOf(i + 1));
        row.put("1333", session.customer.knownAnswers.getOrDefault(String.valueOf(i + 1), ""));
      }
    });
    server.functions.put("12186", (session, request, reply) -> {
      Seed.Paper paper = seed.papers.get(request.get("1671"));
      int score = paper == null ? -2 : paper.score(request.get("1333"));
      if (score < 0) {
        reply.fail("-1", score == -2 ? "答题数量与题目不符" : "答案无效");
        return;
      }
      int level = paper.level(score);
      Seed.Customer customer = session.customer;
      customer.riskLevel = level;
      customer.riskValidUntil = LocalDate.now().plusYears(2).format(DateTimeFormatter.BASIC_ISO_DATE);
      customer.needsRetest = false;
      Map<String, String> row = reply.row();
      row.put("1336", Seed.Paper.LEVELS[level - 1]);
      row.put("1322", String.valueOf(level));
      row.put("1208", "您的风险承受能力等级为：" + Seed.Paper.LEVELS[level - 1]);
      row.put("6191", "1");
      row.put("1393", String.valueOf(score));
    });
    server.functions.put("2", (session, request, reply) -> {
      Seed.Customer customer = session.customer;
      reply.put("1289", assessed(customer) ? 1 : 0);
      if (assessed(customer)) {
        reply.row().putAll(Map.of("1336", Seed.Paper.LEVELS[customer.riskLevel - 1], "1322", String.valueOf(customer.riskLevel),
            "VALID_UNTIL", customer.riskValidUntil));
      }
    });
    server.functions.put("22012", (session, request, reply) -> {
      Map<String, String> product = null;
      for (Map<String, String> candidate : seed.products) {
        if (candidate.get("1738").equals(request.get("1738")) && candidate.get("1021").equals(request.get("1021"))) {
          product = candidate;
        }
      }
      if (product == null) {
        reply.fail("-1", "该产品暂不支持适当性评估");
        return;
      }
      Seed.Customer customer = session.customer;
      String serial = String.valueOf(++serials[0]);
      Map<String, String> row = reply.row();
      row.put("1396", serial);
      row.put("1800", serial);
      if (!assessed(customer))
      {
        row.putAll(Map.of("6040", "0", "1796", "1", "6226", "0", "6227", "",
            "1208", "您尚未完成风险测评或测评已过期，请先完成测评。"));
        return;
      }
      String level = Seed.Paper.LEVELS[customer.riskLevel - 1];
      row.putAll(product);
      row.putAll(Map.of("1018", customer.name, "1017", customer.fundAccount, "1336", level, "6224", "0", "6232", "5"));
      if (customer.riskLevel >= Integer.parseInt(product.get("LEVEL")))
      {
        row.putAll(Map.of("6040", "1", "1796", "2", "6221", "1", "6226", "1", "6219", "适当性匹配意见书",
            "6220", "您的风险承受能力等级（" + level + "）与该业务的风险等级（" + product.get("6213") + "）相匹配。"));
        evaluations.put(serial, customer);
        return;
      }
      // the risk warning's rows: the level does not fit, variety and term do
      row.putAll(Map.of("6212", "0", "6214", "1", "6080", product.get("6229"), "6215", "1", "6079", product.get("6230")));
      if (customer.riskLevel == 1)
      {
        row.putAll(Map.of("6040", "3", "1796", "0", "6226", "0", "1208", "您的风险承受能力为最低类别，不能办理该业务。"));
        return;
      }
      row.putAll(Map.of("6040", "2", "1796", "2", "6221", "2", "6226", "1", "6219", "产品风险警示书",
          "1208", "您的风险承受能力等级（" + level + "）低于该业务的风险等级（" + product.get("6213") + "），请审慎决定。",
          "6220", "该业务的风险等级高于您的风险承受能力，可能带来超出您承受能力的损失。"));
      evaluations.put(serial, customer);
    });
    server.functions.put("22010", (session, request, reply) -> {
      String step = request.get("1026");
      if ("1".equals(step) || "2".equals(step)) {
        // the kind "1" login notice, answered: "2" refuses the level (or goes to retest), so a
        // test is due again
        session.customer.notices.removeIf(notice -> "1".equals(notice.get("KIND")));
        session.customer.needsRetest |= "2".equals(step);
      } else if (evaluations.get(request.get("1800")) != session.customer) {
        reply.fail("-1", "适当性评估已失效，请重新办理");
      } else {
        String token = "T" + request.get("1800");
        session.customer.tokens.add(token);
        reply.row().put("6225", token);
      }
    });
    server.functions.put("22014", (session, request, reply) -> {
      String[] sent = codes.get(session);
      if ("1".equals(request.get("1026")))
      {
        lastSmsCode = String.format("%06d", random.nextInt(1000000));
        codes.put(session, new String[] {lastSmsCode, String.valueOf(System.currentTimeMillis() + 300000)});
        String phone = session.customer.phone;
        reply.row().put("1208", "验证码已发送至尾号" + phone.substring(phone.length() - 4) + "的手机");
      } else if (sent == null || !sent[0].equals(request.get("6225"))) {
        reply.fail("-1", "验证码错误");
      } else if (Long.parseLong(sent[1]) < System.currentTimeMillis()) {
        reply.fail("-1", "验证码已过期");
      } else {
        codes.remove(session);
        reply.row().put("1208", "验证成功");
      }
    });
  }
  
  // A level from a test that is still valid and not refused since.
  private static boolean assessed(Seed.Customer customer)
  {
    return customer.riskLevel > 0 && !customer.needsRetest
        && customer.riskValidUntil.compareTo(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)) >= 0;
  }
}
