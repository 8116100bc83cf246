/*
 * Stand-in data: the state of the stand-in servers, read from stubs/seed.json (phone users,
 * securities, and what later functions add). Not the broker's data.
 */
package stubs;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Seed
{
  // phone number -> communication password (the key-exchange secret)
  public Map<String, String> phoneUsers;
  // centerFlag "1": the centre department (centerDepartCode) stands for every branch
  public Map<String, String> config;
  // DEPART code, DEPART_NAME
  public List<Map<String, String>> departments;
  // HK connect and OTC (HkOtcFunctions): the tip text sent at login (RISK_TIP), the OTC
  // registration institutions (6110 code, 3195 name), the OTC products (12692 rows, FILTER "1"
  // presale, "3" history) and the fund, HK-connect knowledge and OTC questionnaires by 1671
  public String riskTip;
  public List<Map<String, String>> institutions;
  public List<Map<String, String>> otcProducts;
  public Map<String, Paper> riskPapers;
  public List<Security> securities;
  // 1021 type code, 1004 name, 6004 modes ("1" at 0 ordinary, 1 margin, 2 options)
  public List<Map<String, String>> accountTypes;
  public List<Customer> customers;
  // trading rights: 1925 code, 1043 name, 1208 protocol text, MARKETS the 1021 codes it applies to
  public List<Map<String, String>> rights;
  // risk questionnaires by category (1671)
  public Map<String, Paper> papers;
  // businesses checked for appropriateness: 1738, 1021 product code, LEVEL 1-5 and the fields shown
  public List<Map<String, String>> products;
  // the third-board declarations book: 1347 agreement number, 1036, 1037, 1026 "89" buy / "90"
  // sell side, 1041 price, 1040 quantity, 1059 seat
  public List<Map<String, String>> declarations;
  
  public static Seed load()
    throws IOException
  {
    try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "seed.json"), StandardCharsets.UTF_8)) {
      return new Gson().fromJson(reader, Seed.class);
    }
  }
  
  public Security security(String code)
  {
    for (Security security : this.securities) {
      if (security.code.equals(code)) {
        return security;
      }
    }
    return null;
  }
  
  public Map<String, String> accountType(String code)
  {
    for (Map<String, String> type : this.accountTypes) {
      if (type.get("1021").equals(code)) {
        return type;
      }
    }
    return null;
  }
  
  public static class Customer
  {
    public String id, name, fundAccount, departCode, tradePassword, authPassword, phone, reservedInfo;
    // the previous login: time, ip, MAC, place and machine
    public String lastTime = "", lastIp = "", lastMac = "", lastAddress = "", lastMachine = "";
    // TEXT, KIND (see LOGIN_NOTICE), URL; a kind "1" notice (the risk level to confirm) stays
    // until 22010 answers it
    public List<Map<String, String>> notices;
    public boolean marginEnabled, optionsEnabled;
    public int failedLogins;
    // OTC institutions opened (6110 -> date), the e-signature agreement signed, the last fund
    // level and HK-connect knowledge results ("1" passed) by questionnaire (1671)
    public Map<String, String> otcAccounts = new HashMap<>();
    public boolean esigned;
    public Map<String, String> testResults = new HashMap<>();
    // 1021 market, 1019 account, PRIMARY "1"/"0"
    public List<Map<String, String>> shareholders;
    // function id -> the rows its query lists
    public Map<String, List<Map<String, String>>> tables;
    // 1028 currency ("0" RMB, "1" USD, "2" HKD), BALANCE, FROZEN (held for open buy orders)
    public List<Map<String, String>> cash;
    // 1019, 1021, 1036, 1037, 1060 holding, FROZEN, 1062 cost, 1181 last price (when no quote)
    public List<Map<String, String>> positions;
    // "right/account" (1925/1019) -> "1" opened, "0" closed
    public Map<String, String> rights;
    // risk level 1-5 (0 untested), valid until yyyyMMdd, refused at a login notice since
    public int riskLevel;
    public String riskValidUntil = "";
    public boolean needsRetest;
    // question number -> the answer the broker already knows (locked in the questionnaire)
    public Map<String, String> knownAnswers = new HashMap<>();
    // appropriateness tokens issued by 22010
    public List<String> tokens = new ArrayList<>();
    // margin contracts: 1800 serial, 1911 number, 1036, 1037, DUE_IN (days to the due date 1621),
    // OPEN_DATE, CONTRACT_AMOUNT, 1921 unpaid interest, 1026; APPLY_DATE and STATUS once extended
    public List<Map<String, String>> marginContracts;
    // new-share subscriptions: 1552 "1" margin, DAY (subscribed DAY days from today; numbers the
    // day after, the result the day after that), 1036, 1037, 1116, 1047, 1057, 1058, 1060, 6134
    public List<Map<String, String>> newShares;
  }
  
  public static class Paper
  {
    // the names of the risk levels 1-5
    public static final String[] LEVELS = {"保守型", "谨慎型", "稳健型", "积极型", "激进型"};
    // the scores at which levels 2, 3, 4, 5 start; a knowledge test has none but a pass mark
    public int[] levels;
    public int pass;
    // 1360 text, 1672 type (0 single, 1 multiple), 1381 option count, 1361... options; ANSWER the
    // right options of a knowledge question
    public List<Map<String, String>> questions;
    
    // The score of the answers ("2,;1,3,;": each question's options, then ";"): an option scores
    // its number, a knowledge question 1 when right; -2 for the wrong number of answers, -1 for an
    // answer that is not one of the options.
    public int score(String answers)
    {
      String[] groups = answers.split(";", -1);
      if (groups.length - 1 != this.questions.size()) {
        return -2;
      }
      int score = 0;
      for (int i = 0; i < this.questions.size(); i++)
      {
        Map<String, String> question = this.questions.get(i);
        String[] picks = groups[i].split(",");
        if (picks[0].isEmpty() || ("0".equals(question.get("1672")) && picks.length != 1) || Arrays.stream(picks)
            .anyMatch(pick -> Integer.parseInt(pick) < 1 || Integer.parseInt(pick) > Integer.parseInt(question.get("1381")))) {
          return -1;
        }
        score += question.containsKey("ANSWER") ? (String.join(",", picks).equals(question.get("ANSWER")) ? 1 : 0)
            : Arrays.stream(picks).mapToInt(Integer::parseInt).sum();
      }
      return score;
    }
    
    // The risk level 1-5 of a score.
    public int level(int score)
    {
      int level = 1;
      for (int threshold : this.levels) {
        level += score >= threshold ? 1 : 0;
      }
      return level;
    }
  }
  
  public static class Security
  {
    public String code, name, market;
    public int decimals;
    public double prevClose, last, open, high, low, limitUp, limitDown;
    public long volume, amount;
    // [price, volume], best first
    public double[][] asks, bids;
    
    // A price as the quote packets carry it: price x 10^decimals.
    public int scaled(double price)
    {
      return (int)Math.round(price * Math.pow(10, this.decimals));
    }
  }
}
