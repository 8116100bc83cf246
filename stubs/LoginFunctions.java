/*
 * Stand-in for the broker's trade server: the functions before and around the trade login —
 * 13008 (phone check, centre flag), 12010 (account types), LOGIN, LOGIN_NOTICE, LOGOUT and
 * BRANCHES — answered from the seed's phone users, customers and departments.
 */
package stubs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class LoginFunctions
{
  public static void register(TradeServer server)
  {
    Seed seed = server.seed;
    server.functions.put("13008", (session, request, reply) -> {
      String phone = request.get("2002");
      if (!phone.equals(session.phone) || !request.get("2007").equals(seed.phoneUsers.get(phone))) {
        reply.fail("-1", "手机号或密码错误");
        return;
      }
      session.phoneVerified = true;
      Map<String, String> row = reply.row();
      row.put("32003", seed.config.get("centerFlag"));
      row.put("32002", seed.config.get("centerDepartCode"));
    });
    server.functions.put("12010", (session, request, reply) -> {
      for (Map<String, String> type : seed.accountTypes) {
        reply.row().putAll(type);
      }
    });
    server.functions.put("BRANCHES", (session, request, reply) -> {
      for (Map<String, String> department : seed.departments) {
        reply.row().putAll(department);
      }
    });
    server.functions.put("LOGIN", (session, request, reply) -> login(seed, session, request, reply));
    server.functions.put("LOGIN_NOTICE", (session, request, reply) -> {
      for (Map<String, String> notice : session.customer.notices) {
        reply.row().putAll(notice);
      }
    });
    server.functions.put("LOGOUT", (session, request, reply) -> session.customer = null);
  }
  
  // The checks of a login in order: phone, account type and mode, account, branch (or the centre:
  // its code under centerFlag "1", or none from an app that skips 13008 for its own centre mode),
  // password, business, verification password.
  private static void login(Seed seed, TradeServer.Session session, TradeServer.Record request, TradeServer.Record reply)
  {
    String phone = request.get("2002");
    int mode = Integer.parseInt(request.get("MODE"));
    Map<String, String> type = seed.accountType(request.get("1021"));
    Seed.Customer customer = findCustomer(seed, request.get("1021"), request.get("ACCOUNT"));
    String depart = request.get("DEPART");
    if (!phone.equals(session.phone) || !request.get("2007").equals(seed.phoneUsers.get(phone))) {
      reply.fail("-1", "手机号或密码错误");
    } else if (type == null || mode > 2 || type.get("6004").charAt(mode) != '1') {
      reply.fail("-1", "账号类型不支持该登录方式");
    } else if (customer == null) {
      reply.fail("-1", "账号不存在");
    } else if (!customer.departCode.equals(depart) && !depart.isEmpty()
        && !("1".equals(seed.config.get("centerFlag")) && seed.config.get("centerDepartCode").equals(depart))) {
      reply.fail("-1", "营业部选择错误");
    } else if (customer.failedLogins >= 5) {
      reply.fail("-1", "密码错误次数过多，账户已锁定");
    } else if (!customer.tradePassword.equals(request.get("PASSWORD"))) {
      customer.failedLogins++;
      reply.fail("-1", customer.failedLogins >= 5 ? "密码错误次数过多，账户已锁定" : "交易密码错误");
    } else if ((mode == 1 && !customer.marginEnabled) || (mode == 2 && !customer.optionsEnabled)) {
      reply.fail("-1", "该账户未开通相应业务");
    } else if ("1".equals(request.get("VERIFY_TYPE")) && !customer.authPassword.equals(request.get("VERIFY_CODE"))) {
      reply.fail("-1", "认证口令错误");
    } else {
      customer.failedLogins = 0;
      session.customer = customer;
      session.mode = mode;
      reply.put("1018", customer.name).put("1017", customer.fundAccount).put("MODE", mode)
          .put("9007", customer.reservedInfo).put("LAST_TIME", customer.lastTime).put("LAST_IP", customer.lastIp)
          .put("LAST_MAC", customer.lastMac).put("LAST_ADDR", customer.lastAddress).put("LAST_MACHINE", customer.lastMachine);
      customer.lastTime = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date());
      customer.lastIp = session.address;
      for (Map<String, String> account : customer.shareholders) {
        reply.row().putAll(account);
      }
    }
  }
  
  private static Seed.Customer findCustomer(Seed seed, String type, String account)
  {
    for (Seed.Customer customer : seed.customers)
    {
      if ("0".equals(type) ? customer.fundAccount.equals(account)
          : customer.shareholders.stream().anyMatch(s -> s.get("1021").equals(type) && s.get("1019").equals(account))) {
        return customer;
      }
    }
    return null;
  }
}
