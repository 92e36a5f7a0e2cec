// Stands in for the app's backend server (the c_* client pages, the .do services, the upload
// servlet, agreement pages and images). State is kept in memory; every answer is computed from it.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer implements HttpHandler {

  private static final int PAGE_SIZE = 10;
  private static final BigDecimal RATE = new BigDecimal("0.0078");
  private static final BigDecimal MAX_LIMIT = new BigDecimal("50000.00");
  private static final BigDecimal CARD_START_BALANCE = new BigDecimal("10000.00");
  private static final String SESSION_COOKIE = "JSESSIONID";
  private static final String NO_SESSION = "eChk0001";
  private static final String REFUSED = "eBiz0001";

  /** bank_no, bank_name, bank_code */
  private static final String[][] BANKS = {
      {"0102", "中国工商银行", "ICBC"}, {"0103", "中国农业银行", "ABC"}, {"0104", "中国银行", "BOC"},
      {"0105", "中国建设银行", "CCB"}, {"0301", "交通银行", "COMM"}, {"0308", "招商银行", "CMB"}};
  /** maker, full name, discount, prefixes */
  private static final String[][] CARRIERS = {
      {"移动", "中国移动", "0.995", "134,135,136,137,138,139,147,150,151,152,157,158,159,182,183,184,187,188"},
      {"联通", "中国联通", "0.99", "130,131,132,145,155,156,185,186"},
      {"电信", "中国电信", "0.985", "133,153,180,181,189"}};
  private static final String[] FACE_VALUES = {"10", "20", "30", "50", "100", "300"};
  private static final String[] FUNCTIONS = {"query_balance", "instant_transfer", "credit_card_repay",
      "mobile_recharge", "buy_terminal", "yipaifu"};
  private static final String[] ADS = {"ad1", "ad2", "ad3"};
  /** IC-card parameters for every box (tag, value in hex): UnionPay AID, country, currency, capabilities, terminal type. */
  private static final String[][] IC_PARAMS = {{"9F06", "A000000333010101"}, {"9F1A", "0156"},
      {"5F2A", "0156"}, {"9F33", "E0F8C8"}, {"9F35", "22"}};
  /** The working keys that c_signIn hands out, in this order. */
  private static final String[] KEY_NAMES = {"pin", "mac", "data"};
  /** The master key that a stand-in box holds from the factory: its blank key slot, all zeros. */
  private static final byte[] MASTER_KEY = new byte[16];
  private static final Map<String, String> DO_PATHS = new HashMap<String, String>();
  private static final Map<String, String> AGREEMENTS = new HashMap<String, String>();
  private static final List<String> PUBLIC_OPS = Arrays.asList("c_pubData", "c_login", "c_reg",
      "c_isUserExist", "c_regSmsCheck", "c_regSendSms", "c_findPwd", "c_resetLoginPwd");

  static {
    DO_PATHS.put("trans/cardTranfer.do", "cardTranfer");
    DO_PATHS.put("trans/creditLoan.do", "creditLoan");
    DO_PATHS.put("user/logoutMbsUser.do", "sendUserLogout");
    DO_PATHS.put("services/weiboShare.do", "weiboShare");
    AGREEMENTS.put("client/agree/userAccount.html", "用户账户协议");
    AGREEMENTS.put("client/agree/equipmentUse.html", "设备使用协议");
    AGREEMENTS.put("client/agree/payBusiness.html", "支付业务协议");
    AGREEMENTS.put("client/agree/returnAndChange.html", "退换货协议");
    AGREEMENTS.put("server/agreement/serviceAgreement.do", "快捷支付服务协议");
  }

  static class User {
    String mobile, loginPwd, payPwd, realName, idCard, userId, merchantNo, terminalNo;
    String nameAuthStatus = "", boundPhone = "";
    boolean quickPayOpen;
    List<String> devices = new ArrayList<String>();
    List<Card> cards = new ArrayList<Card>();
  }

  static class Card {
    String id, bankCode, cardType, cardNo, tel, holder;
    boolean isDefault;
  }

  static class Trade {
    String id, serialNo, type, status, accountNo, cardType, sn, signImg, origId;
    User user;
    BigDecimal amount, fee;
    Date time;
  }

  static class Payout {
    String orderId, tranType, status, phone, supplier, cardNo, bankId, bankCardNo, userName;
    User user;
    BigDecimal amount, price, fee;
    Date time;
  }

  static class Refusal extends RuntimeException {
    final String code;

    Refusal(String code, String message) {
      super(message);
      this.code = code;
    }
  }

  private final HttpServer server;
  /** The RSA public key (Base64 X.509) handed out as pub_key, which the app encrypts typed PINs with. */
  private final String pinKey;
  private final Random random = new Random();
  private final Map<String, User> users = new LinkedHashMap<String, User>();
  private final Map<String, String> sessions = new HashMap<String, String>();
  private final Map<String, String> smsCodes = new HashMap<String, String>();
  private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
  private final Map<String, BigDecimal> cardBalances = new HashMap<String, BigDecimal>();
  private final List<Trade> trades = new ArrayList<Trade>();
  /** Each reader's PIN, MAC and data keys (3DES), made at its first sign-in and kept. */
  private final Map<String, byte[][]> workingKeys = new HashMap<String, byte[][]>();
  private final List<Payout> payouts = new ArrayList<Payout>();
  private int counter;
  private String newCookie;
  private boolean refuseUploads;

  public BackendServer(int port) {
    try {
      server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    server.createContext("/", this);
    try {
      pinKey = java.util.Base64.getEncoder().encodeToString(
          KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public String getBaseUrl() {
    return "http://127.0.0.1:" + getPort() + "/";
  }

  /** The last SMS code sent to this phone for this sms_code_type, or null (stands in for the SMS gateway). */
  public synchronized String lastSmsCode(String mobile, String type) {
    return smsCodes.get(mobile + "|" + type);
  }

  /** Registers a user directly, as c_regSendSms + c_reg would. */
  public synchronized void registerUser(String mobile, String loginPwd) {
    createUser(mobile, loginPwd);
  }

  /** Binds a card reader serial to a registered user, as c_cardReaderBindMobile would. */
  public synchronized void bindReader(String mobile, String sn) {
    users.get(mobile).devices.add(sn);
  }

  /**
   * Answers a client page or .do service (path as "client/biz/receipt.html", params as name, value
   * pairs) as it answers this registered user's logged-in app: how tests make earlier trades.
   */
  public synchronized String callAs(String mobile, String path, String... params) {
    Map<String, String> p = new HashMap<String, String>();
    for (int i = 0; i < params.length; i += 2) {
      p.put(params[i], params[i + 1]);
    }
    sessions.put("as:" + mobile, mobile);
    return dispatch(path, p, "as:" + mobile);
  }

  /** Stores a signature image as servlet/upload does, and answers the name a slip's sign_img takes. */
  public synchronized String uploadSignature() throws IOException {
    return store(png("img/sign.png"), ".png");
  }

  /** From now on servlet/upload refuses each file with error "1", as a full store would. */
  public synchronized void refuseUploads() {
    refuseUploads = true;
  }

  /** The check values (hex) of this reader's PIN, MAC and data keys, or null before its first sign-in. */
  public synchronized String[] checkValues(String sn) {
    byte[][] keys = workingKeys.get(sn);
    if (keys == null) {
      return null;
    }
    String[] values = new String[keys.length];
    for (int i = 0; i < keys.length; i++) {
      values[i] = hex(checkValue(keys[i]));
    }
    return values;
  }

  public static void main(String[] args) throws Exception {
    BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    backend.start();
    System.out.println("[backend] listening on " + backend.getBaseUrl());
  }

  // ---- HTTP ----

  @Override
  public void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
      byte[] body = readAll(ex.getRequestBody());
      if (path.startsWith("img/") && path.endsWith(".png")) {
        send(ex, 200, "image/png", png(path));
      } else if (path.startsWith("upload/")) {
        byte[] file;
        synchronized (this) {
          file = uploads.get(path.substring("upload/".length()));
        }
        send(ex, file == null ? 404 : 200, "image/png", file == null ? new byte[0] : file);
      } else if (path.equals("servlet/upload")) {
        String json;
        synchronized (this) {
          json = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
        }
        send(ex, 200, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
      } else if (AGREEMENTS.containsKey(path)) {
        String title = AGREEMENTS.get(path);
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>"
            + title + "</h3><p>本协议由您与本平台共同订立。使用本服务即表示您已阅读并同意本协议的全部条款。</p></body></html>";
        send(ex, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
      } else if (path.startsWith("client/") || DO_PATHS.containsKey(path)) {
        Map<String, String> params = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(new String(body, "UTF-8"), params);
        String xml;
        synchronized (this) {
          newCookie = null;
          xml = dispatch(path, params, sessionCookie(ex.getRequestHeaders().getFirst("Cookie")));
          if (newCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + newCookie + "; Path=/");
          }
        }
        send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes("UTF-8"));
      } else {
        send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes("UTF-8"));
      }
    } catch (Exception e) {
      e.printStackTrace();
      send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
    }
  }

  private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
    OutputStream out = ex.getResponseBody();
    out.write(data);
    out.close();
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  private static void parseForm(String text, Map<String, String> params) throws IOException {
    if (text == null || text.isEmpty()) {
      return;
    }
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
  }

  private static String sessionCookie(String header) {
    if (header != null) {
      for (String part : header.split(";")) {
        String[] kv = part.trim().split("=", 2);
        if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) {
          return kv[1];
        }
      }
    }
    return null;
  }

  // ---- dispatch ----

  private String dispatch(String path, Map<String, String> p, String cookie) {
    String op = p.get("tradeId");
    if (op == null || op.isEmpty()) {
      op = DO_PATHS.containsKey(path) ? DO_PATHS.get(path)
          : "c_" + path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
    }
    User user = cookie == null || !sessions.containsKey(cookie) ? null : users.get(sessions.get(cookie));
    if (DO_PATHS.containsValue(op)) {
      return doService(op, p, user, cookie);
    }
    StringBuilder b = new StringBuilder();
    try {
      if (user == null && !PUBLIC_OPS.contains(op)) {
        throw new Refusal(NO_SESSION, "登录超时，请重新登录");
      }
      clientPage(op, p, user, cookie, b);
      return envelope(op, true, "", "", b);
    } catch (Refusal r) {
      return envelope(op, false, r.code, r.getMessage(), new StringBuilder());
    }
  }

  private void clientPage(String op, Map<String, String> p, User user, String cookie, StringBuilder b) {
    String mobile = val(p, "mobile");
    if (op.equals("c_pubData")) {
      pubData(b);
    } else if (op.equals("c_regSendSms")) {
      String type = val(p, "sms_code_type");
      require(mobile.matches("^1\\d{10}$"), "请输入正确的手机号码");
      require(!type.isEmpty(), "短信类型不能为空");
      require(!type.equals("register") || !users.containsKey(mobile), "该手机号已注册");
      String code = String.format("%06d", random.nextInt(1000000));
      smsCodes.put(mobile + "|" + type, code);
      if (user != null) {
        smsCodes.put("user:" + user.mobile + "|" + type, code);
      }
      System.out.println("[backend] SMS code " + code + " to " + mobile + " (" + type + ")");
    } else if (op.equals("c_isUserExist")) {
      leaf(b, "is_exist", users.containsKey(mobile));
    } else if (op.equals("c_regSmsCheck")) {
      checkSms(mobile, "register", val(p, "check_code"), null);
    } else if (op.equals("c_reg")) {
      require(mobile.matches("^1\\d{10}$"), "请输入正确的手机号码");
      require(!users.containsKey(mobile), "该手机号已注册");
      checkSms(mobile, "register", val(p, "check_code"), null);
      checkLoginPwd(val(p, "login_pwd"));
      smsCodes.remove(mobile + "|register");
      userBody(b, createUser(mobile, val(p, "login_pwd")), false);
    } else if (op.equals("c_login")) {
      User u = users.get(val(p, "user_name"));
      require(u != null && u.loginPwd.equals(val(p, "login_pwd")), "用户名或密码错误");
      newCookie = UUID.randomUUID().toString().replace("-", "");
      sessions.put(newCookie, u.mobile);
      userBody(b, u, true);
    } else if (op.equals("c_userInfo")) {
      userBody(b, user, true);
    } else if (op.equals("c_logout")) {
      sessions.remove(cookie);
    } else if (op.equals("c_findPwd")) {
      require(users.containsKey(mobile), "该手机号未注册");
      checkSms(mobile, null, val(p, "check_code"), null);
    } else if (op.equals("c_resetLoginPwd")) {
      User u = users.get(mobile);
      require(u != null, "该手机号未注册");
      checkSms(mobile, null, val(p, "check_code"), null);
      checkLoginPwd(val(p, "new_pwd"));
      u.loginPwd = val(p, "new_pwd");
    } else if (op.equals("c_cardReaderBindMobile")) {
      String sn = val(p, "sn");
      checkSms(mobile, "reader_bind_mobile", val(p, "check_code"), user);
      require(!sn.isEmpty(), "未获得设备的sn号");
      for (User other : users.values()) {
        require(other == user || !other.devices.contains(sn), "该设备已被其他用户绑定");
      }
      if ("0".equals(p.get("bind_flag"))) {
        user.devices.remove(sn);
      } else if (!user.devices.contains(sn)) {
        user.devices.add(sn);
      }
    } else if (op.equals("c_clientBindMobile")) {
      require(mobile.matches("^1\\d{10}$"), "请输入正确的手机号码");
      checkSms(mobile, "bind_mobile", val(p, "check_code"), user);
      user.boundPhone = mobile;
    } else if (op.equals("c_addQuickBankCardNo") || op.equals("c_openQuickPay")) {
      addCard(user, p);
      if (op.equals("c_openQuickPay")) {
        user.quickPayOpen = true;
      }
    } else if (op.equals("c_quickPaySms")) {
      checkSms(mobile, "quick_pay", val(p, "check_code"), null);
    } else if (op.equals("c_toModifyPayPwd") || op.equals("c_findPayPwd")) {
      checkSms(user.mobile, op.equals("c_findPayPwd") ? null : "update_trade_password", val(p, "check_code"), user);
      leaf(b, "pay_pwd_flag", user.payPwd == null ? "0" : "1");
    } else if (op.equals("c_modifyLoginPwd")) {
      require(user.loginPwd.equals(val(p, "old_pwd")), "原登录密码错误");
      checkLoginPwd(val(p, "new_pwd"));
      user.loginPwd = val(p, "new_pwd");
    } else if (op.equals("c_modifyPayPwd")) {
      require(user.payPwd == null || user.payPwd.equals(val(p, "old_pwd")), "原支付密码错误");
      require(!val(p, "new_pwd").isEmpty(), "请输入新支付密码");
      user.payPwd = val(p, "new_pwd");
    } else if (op.equals("c_setPayPwd") || op.equals("c_resetPayPwd")) {
      String pwd = val(p, "pay_pwd").isEmpty() ? val(p, "new_pwd") : val(p, "pay_pwd");
      require(!pwd.isEmpty(), "请输入支付密码");
      if (op.equals("c_resetPayPwd")) {
        checkSms(user.mobile, null, val(p, "check_code"), user);
      } else if (!val(p, "deposit_card_no").isEmpty()) {
        addCard(user, p);
        user.quickPayOpen = true;
      }
      user.payPwd = pwd;
    } else if (op.equals("c_verifyIdentity")) {
      require(!"2".equals(user.nameAuthStatus), "您已通过实名认证");
      require(val(p, "user_real_name").matches("^[\\u4e00-\\u9fa5·]{2,15}$"), "请输入正确的中文姓名");
      require(val(p, "user_id_card").matches("^(\\d{15}|\\d{17}[0-9Xx])$"), "身份证号码格式不正确");
      user.realName = val(p, "user_real_name");
      user.idCard = val(p, "user_id_card");
      user.nameAuthStatus = "2";
    } else if (op.equals("c_quickPayBankManager")) {
      for (Card c : page(user.cards, p, b, "bankCard")) {
        item(b, "id", c.id, "card_name", bankName(c.bankCode), "card_type", "2".equals(c.cardType) ? "信用卡" : "储蓄卡",
            "card_df", c.isDefault ? "默认" : "", "card_num", mask(c.cardNo));
      }
      b.append("</items>");
    } else if (op.equals("c_quickPayBankDetail")) {
      boolean credit = "2".equals(card(user, p).cardType);
      leaf(b, "day_max_count", credit ? "5" : "10");
      leaf(b, "day_max_amt", credit ? "20000.00" : "50000.00");
      leaf(b, "mon_max_count", credit ? "50" : "100");
      leaf(b, "mon_max_amt", credit ? "100000.00" : "200000.00");
    } else if (op.equals("c_quickPayBankEdit")) {
      Card chosen = card(user, p);
      for (Card c : user.cards) {
        c.isDefault = c == chosen;
      }
    } else if (op.equals("c_quickPayBankUnbound")) {
      Card c = card(user, p);
      user.cards.remove(c);
      if (c.isDefault && !user.cards.isEmpty()) {
        user.cards.get(0).isDefault = true;
      }
    } else if (op.equals("c_signIn")) {
      String sn = val(p, "sn");
      checkDevice(user, sn);
      leaf(b, "merchant_no", user.merchantNo);
      leaf(b, "terminal_no", user.terminalNo);
      leaf(b, "sign_time", format("yyyyMMddHHmmss", new Date()));
      byte[][] keys = workingKeys(sn);
      for (int i = 0; i < KEY_NAMES.length; i++) {
        leaf(b, KEY_NAMES[i] + "_key", hex(des(Cipher.ENCRYPT_MODE, MASTER_KEY, keys[i])));
        leaf(b, KEY_NAMES[i] + "_kcv", hex(checkValue(keys[i])));
      }
    } else if (op.equals("c_ic")) {
      checkDevice(user, val(p, "sn"));
      b.append("<items id=\"ic\">");
      for (String[] param : IC_PARAMS) {
        item(b, "tag", param[0], "value", param[1]);
      }
      item(b, "tag", "9F16", "value", hex(user.merchantNo.getBytes()));
      item(b, "tag", "9F1C", "value", hex(user.terminalNo.getBytes()));
      b.append("</items>");
    } else if (op.equals("c_queryBalance")) {
      checkDevice(user, val(p, "sn"));
      String cardNo = cardNumber(val(p, "card_no"));
      leaf(b, "card_no", mask(cardNo));
      leaf(b, "in_time", format("yyyy-MM-dd HH:mm:ss", new Date()));
      leaf(b, "bank_name", cardBankName(user, cardNo));
      leaf(b, "balance", balance(cardNo));
      leaf(b, "err_code", "00");
      leaf(b, "err_desc", "查询成功");
    } else if (op.equals("c_mobileRecharge")) {
      mobileRecharge(user, p, b);
    } else if (op.equals("c_receipt")) {
      receipt(user, p, b);
    } else if (op.equals("c_revokeTrade")) {
      revoke(user, p, b);
    } else if (op.equals("c_revenueDetail")) {
      Trade t = trade(user, val(p, "trans_id"));
      tradeBody(b, t);
      leaf(b, "amount", t.amount);
      leaf(b, "status", t.status);
    } else if (op.equals("c_sendVoucher")) {
      Trade t = trade(user, val(p, "trans_id"));
      String email = val(p, "email");
      require(!mobile.isEmpty() || !email.isEmpty(), "请输入手机号码或邮箱");
      require(mobile.isEmpty() || mobile.matches("^1\\d{10}$"), "请输入正确的手机号码");
      require(email.isEmpty() || email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$"), "请输入正确的邮箱地址");
      System.out.println("[backend] voucher " + t.id + " sent to " + mobile + " " + email);
    } else if (op.equals("c_revenue")) {
      revenue(user, p, b);
    } else if (op.equals("c_payout")) {
      List<Payout> list = new ArrayList<Payout>();
      String type = val(p, "tran_type");
      for (Payout o : payouts) {
        if (o.user == user && (type.isEmpty() || type.equals(o.tranType)) && inDates(o.time, p)) {
          list.add(0, o);
        }
      }
      for (Payout o : page(list, p, b, "payout")) {
        item(b, "order_id", o.orderId, "tran_type", o.tranType, "tran_type_name", tranTypeName(o.tranType),
            "amount", o.amount, "status", o.status, "status_name", "1".equals(o.status) ? "成功" : "失败",
            "pay_time", format("yyyy-MM-dd HH:mm:ss", o.time));
      }
      b.append("</items>");
    } else if (op.equals("c_payoutDetail")) {
      payoutDetail(user, p, b);
    } else if (op.equals("c_settlement")) {
      settlement(user, p, b);
    } else {
      throw new Refusal("eSys0001", "未知的交易类型");
    }
  }

  // ---- users, cards, SMS ----

  private User createUser(String mobile, String loginPwd) {
    User u = new User();
    int n = users.size() + 1;
    u.mobile = mobile;
    u.loginPwd = loginPwd;
    u.userId = String.valueOf(100000 + n);
    u.merchantNo = String.format("898%012d", n);
    u.terminalNo = String.format("%08d", 10000000 + n);
    users.put(mobile, u);
    return u;
  }

  private void userBody(StringBuilder b, User u, boolean loggedIn) {
    Card card = null;
    for (Card c : u.cards) {
      if (c.isDefault) {
        card = c;
      }
    }
    StringBuilder sns = new StringBuilder();
    for (String sn : u.devices) {
      sns.append(sns.length() > 0 ? "," : "").append(sn);
    }
    leaf(b, "user_id", u.userId);
    leaf(b, "user_name", u.realName == null ? u.mobile : u.realName);
    leaf(b, "user_mobile", u.mobile);
    leaf(b, "bound_phone", u.boundPhone);
    leaf(b, "user_type", "1");
    leaf(b, "account_type", "1");
    leaf(b, "merchant_no", u.merchantNo);
    leaf(b, "status_flag", u.quickPayOpen ? "1" : "0");
    leaf(b, "pay_pwd_flag", u.payPwd == null ? "0" : "1");
    leaf(b, "pay_pwd_status", u.payPwd == null ? "0" : "1");
    leaf(b, "name_auth_status", u.nameAuthStatus);
    leaf(b, "id_card", u.idCard);
    leaf(b, "avail_money", availMoney(u));
    leaf(b, "limit", MAX_LIMIT);
    leaf(b, "rate", "0.78%");
    leaf(b, "card_no", card == null ? "" : card.cardNo);
    leaf(b, "bank_name", card == null ? "" : bankName(card.bankCode));
    leaf(b, "settle_cycle", "T+1");
    leaf(b, "bind_flag", u.devices.isEmpty() ? "0" : "1");
    leaf(b, "user_is_login", loggedIn);
    leaf(b, "device_sns", sns);
  }

  private BigDecimal availMoney(User u) {
    BigDecimal sum = BigDecimal.ZERO.setScale(2);
    for (Trade t : trades) {
      if (t.user == u && t.type.equals("1") && t.status.equals("1")) {
        sum = sum.add(t.amount).subtract(t.fee);
      }
    }
    return sum;
  }

  private void addCard(User user, Map<String, String> p) {
    String cardNo = val(p, "deposit_card_no");
    String type = val(p, "card_type");
    require(bankName(val(p, "deposit_bank_code")) != null, "不支持该银行");
    require(cardNo.matches("^\\d{12,20}$"), "银行卡号格式不正确");
    require(type.equals("1") || type.equals("2"), "请选择卡类型");
    require(user.realName == null || user.realName.equals(val(p, "deposit_name")), "持卡人姓名与实名认证信息不符");
    require(val(p, "deposit_bank_tel").matches("^1\\d{10}$"), "请输入正确的银行预留手机号");
    require(type.equals("1") || (val(p, "cvvno").matches("^\\d{3}$") && !val(p, "validity_year").isEmpty()),
        "请输入正确的有效期和CVN2");
    for (Card c : user.cards) {
      require(!c.cardNo.equals(cardNo), "该银行卡已绑定");
    }
    Card c = new Card();
    c.id = String.valueOf(++counter);
    c.bankCode = val(p, "deposit_bank_code");
    c.cardType = type;
    c.cardNo = cardNo;
    c.tel = val(p, "deposit_bank_tel");
    c.holder = val(p, "deposit_name");
    c.isDefault = user.cards.isEmpty();
    user.cards.add(c);
  }

  private Card card(User user, Map<String, String> p) {
    for (Card c : user.cards) {
      if (c.id.equals(val(p, "quick_bankinfo_id"))) {
        return c;
      }
    }
    throw new Refusal(REFUSED, "银行卡不存在");
  }

  /** type null accepts a code sent for any purpose. */
  private void checkSms(String mobile, String type, String code, User user) {
    require(!code.isEmpty(), "请输入短信验证码");
    for (Map.Entry<String, String> e : smsCodes.entrySet()) {
      String key = e.getKey();
      boolean forPhone = key.startsWith(mobile + "|") || (user != null && key.startsWith("user:" + user.mobile + "|"));
      if (forPhone && (type == null || key.endsWith("|" + type)) && e.getValue().equals(code)) {
        return;
      }
    }
    throw new Refusal(REFUSED, "短信验证码错误");
  }

  private static void checkLoginPwd(String pwd) {
    require(pwd.matches("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,16}$"), "密码须为6-16位字母和数字组合");
  }

  private byte[][] workingKeys(String sn) {
    byte[][] keys = workingKeys.get(sn);
    if (keys == null) {
      keys = new byte[KEY_NAMES.length][16];
      for (byte[] key : keys) {
        random.nextBytes(key);
      }
      workingKeys.put(sn, keys);
    }
    return keys;
  }

  /** The first 4 bytes of a zero block encrypted with the key, as the box checks a loaded key. */
  private static byte[] checkValue(byte[] key) {
    return Arrays.copyOf(des(Cipher.ENCRYPT_MODE, key, new byte[8]), 4);
  }

  /** 3DES (ECB, no padding) with a double-length key K1 K2, used as K1 K2 K1. */
  private static byte[] des(int mode, byte[] key16, byte[] data) {
    byte[] k = Arrays.copyOf(key16, 24);
    System.arraycopy(key16, 0, k, 16, 8);
    try {
      Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
      c.init(mode, new SecretKeySpec(k, "DESede"));
      return c.doFinal(data);
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }

  private static String hex(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (byte x : data) {
      sb.append(String.format("%02X", x));
    }
    return sb.toString();
  }

  private static void checkDevice(User user, String sn) {
    require(!sn.isEmpty(), "未获得设备的sn号,请重新连接设备");
    require(user.devices.contains(sn), "该设备未绑定到当前用户");
  }

  // ---- money ----

  private static BigDecimal amount(String text) {
    try {
      BigDecimal a = new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
      require(a.signum() > 0, "金额必须大于0");
      return a;
    } catch (NumberFormatException e) {
      throw new Refusal(REFUSED, "金额格式不正确");
    }
  }

  private static String cardNumber(String cardNo) {
    require(cardNo.matches("^\\d{12,20}$"), "卡号无效，请重新刷卡");
    return cardNo;
  }

  private BigDecimal balance(String cardNo) {
    BigDecimal b = cardBalances.get(cardNo);
    return b == null ? CARD_START_BALANCE : b;
  }

  private void debit(String cardNo, BigDecimal a) {
    require(balance(cardNo).compareTo(a) >= 0, "卡内余额不足");
    cardBalances.put(cardNo, balance(cardNo).subtract(a));
  }

  private String cardBankName(User user, String cardNo) {
    for (Card c : user.cards) {
      if (c.cardNo.equals(cardNo)) {
        return bankName(c.bankCode);
      }
    }
    return "银联卡";
  }

  // ---- trades ----

  private void receipt(User user, Map<String, String> p, StringBuilder b) {
    checkDevice(user, val(p, "sn"));
    BigDecimal a = amount(val(p, "trans_amount"));
    require(a.compareTo(MAX_LIMIT) <= 0, "单笔交易金额不能超过" + MAX_LIMIT + "元");
    String cardNo = cardNumber(val(p, "account_no"));
    require(!val(p, "trans_pwd").isEmpty(), "请输入银行卡密码");
    require(uploads.containsKey(val(p, "sign_img")), "签名图片不存在，请重新签名");
    debit(cardNo, a);
    Trade t = newTrade(user, p, "1", a);
    t.fee = a.multiply(RATE).setScale(2, RoundingMode.HALF_UP);
    tradeBody(b, t);
  }

  private void revoke(User user, Map<String, String> p, StringBuilder b) {
    Trade orig = trade(user, val(p, "trans_id"));
    require(orig.type.equals("1"), "该交易不能撤销");
    require(!orig.status.equals("2"), "该交易已撤销，不能重复撤销");
    checkDevice(user, val(p, "sn"));
    require(val(p, "account_no").isEmpty() || val(p, "account_no").equals(orig.accountNo), "卡号与原交易不符");
    require(uploads.containsKey(val(p, "sign_img")), "签名图片不存在，请重新签名");
    orig.status = "2";
    cardBalances.put(orig.accountNo, balance(orig.accountNo).add(orig.amount));
    Trade t = newTrade(user, p, "2", orig.amount);
    t.accountNo = orig.accountNo;
    t.fee = BigDecimal.ZERO.setScale(2);
    t.origId = orig.id;
    tradeBody(b, t);
  }

  private Trade newTrade(User user, Map<String, String> p, String type, BigDecimal a) {
    Trade t = new Trade();
    t.time = new Date();
    t.id = format("yyyyMMddHHmmss", t.time) + String.format("%04d", ++counter % 10000);
    t.serialNo = String.format("%06d", counter % 1000000);
    t.user = user;
    t.type = type;
    t.status = "1";
    t.amount = a;
    t.accountNo = val(p, "account_no");
    t.cardType = val(p, "cardType");
    t.sn = val(p, "sn");
    t.signImg = val(p, "sign_img");
    trades.add(t);
    return t;
  }

  private Trade trade(User user, String id) {
    for (Trade t : trades) {
      if (t.id.equals(id) && t.user == user) {
        return t;
      }
    }
    throw new Refusal(REFUSED, "交易不存在");
  }

  private void tradeBody(StringBuilder b, Trade t) {
    String settleDate = format("yyyy-MM-dd", new Date(t.time.getTime() + 24L * 3600 * 1000));
    leaf(b, "merchant_name", t.user.realName == null ? "个人商户" + t.user.mobile.substring(7) : t.user.realName);
    leaf(b, "merchant_no", t.user.merchantNo);
    leaf(b, "terminal_no", t.user.terminalNo);
    leaf(b, "serial_no", t.serialNo);
    leaf(b, "account_no", mask(t.accountNo));
    leaf(b, "card_type", t.cardType);
    leaf(b, "card_type_name", "银行卡");
    leaf(b, "currency_type", "156");
    leaf(b, "trans_amount", t.amount);
    leaf(b, "trans_type", t.type);
    leaf(b, "trans_type_name", t.type.equals("1") ? "消费" : "撤销");
    leaf(b, "trans_status", t.status);
    leaf(b, "merchant_fee", t.fee);
    leaf(b, "merchant_rate", "0.78%");
    leaf(b, "acq_merchant_fee", t.fee);
    leaf(b, "acq_merchant_rate", "0.78%");
    leaf(b, "acq_settle_date", settleDate);
    leaf(b, "merchant_settle_date", settleDate);
    leaf(b, "create_time", format("yyyy-MM-dd HH:mm:ss", t.time));
    leaf(b, "settle_status", "0");
    leaf(b, "settle_status_name", "未结算");
    leaf(b, "settle_time", "");
    leaf(b, "sign_img", t.signImg);
    leaf(b, "trans_id", t.id);
  }

  private void revenue(User user, Map<String, String> p, StringBuilder b) {
    String type = val(p, "trade_type");
    String today = format("yyyyMMdd", new Date());
    BigDecimal money = BigDecimal.ZERO.setScale(2);
    int total = 0, success = 0, revoked = 0;
    List<Trade> list = new ArrayList<Trade>();
    for (Trade t : trades) {
      if (t.user != user) {
        continue;
      }
      if (format("yyyyMMdd", t.time).equals(today)) {
        total++;
        if (t.type.equals("1") && t.status.equals("1")) {
          success++;
          money = money.add(t.amount);
        } else if (t.type.equals("2")) {
          revoked++;
        }
      }
      if ((type.isEmpty() || type.equals("0") || type.equals(t.type)) && inDates(t.time, p)) {
        list.add(0, t);
      }
    }
    leaf(b, "today_trade_money", money);
    leaf(b, "trade_total_number", total);
    leaf(b, "trade_success_number", success);
    leaf(b, "trade_revoke_number", revoked);
    leaf(b, "trade_reverse_number", 0);
    leaf(b, "trade_fail_number", 0);
    for (Trade t : page(list, p, b, "revenue")) {
      item(b, "trans_id", t.id, "trans_amount", t.amount, "trans_status", t.status,
          "trans_status_name", t.status.equals("2") ? "已撤销" : "成功", "trans_type", t.type,
          "trans_type_name", t.type.equals("1") ? "消费" : "撤销", "account_no", mask(t.accountNo),
          "create_time", format("yyyy-MM-dd HH:mm:ss", t.time));
    }
    b.append("</items>");
  }

  private void settlement(User user, Map<String, String> p, StringBuilder b) {
    Map<String, BigDecimal> days = new LinkedHashMap<String, BigDecimal>();
    for (Trade t : trades) {
      if (t.user == user && t.type.equals("1") && t.status.equals("1")) {
        String day = format("yyyy-MM-dd", t.time);
        BigDecimal sum = days.containsKey(day) ? days.get(day) : BigDecimal.ZERO.setScale(2);
        days.put(day, sum.add(t.amount).subtract(t.fee));
      }
    }
    List<String> list = new ArrayList<String>(days.keySet());
    Collections.reverse(list);
    String today = format("yyyy-MM-dd", new Date());
    for (String day : page(list, p, b, "settlement")) {
      item(b, "id", day.replace("-", ""), "amount", days.get(day), "status_name", day.equals(today) ? "待结算" : "已结算",
          "settle_date", day);
    }
    b.append("</items>");
  }

  // ---- payouts ----

  private void mobileRecharge(User user, Map<String, String> p, StringBuilder b) {
    String mobile = val(p, "mobile");
    if (mobile.isEmpty() && val(p, "price").isEmpty()) {
      // One-capture pay (a scanned code): the typed amount is paid by card, payout type 22.
      checkDevice(user, val(p, "sn"));
      String cardNo = payingCard(user, p);
      BigDecimal a = amount(val(p, "amount"));
      debit(cardNo, a);
      Payout o = newPayout(user, "22", a, "");
      o.cardNo = cardNo;
      leaf(b, "order_id", o.orderId);
      leaf(b, "amount", a);
      return;
    }
    require(mobile.matches("^1\\d{10}$"), "请输入正确的手机号码");
    String[] carrier = null;
    for (String[] c : CARRIERS) {
      if (Arrays.asList(c[3].split(",")).contains(mobile.substring(0, 3))) {
        carrier = c;
      }
    }
    require(carrier != null, "暂不支持该号段充值");
    require(Arrays.asList(FACE_VALUES).contains(val(p, "price")), "不支持该充值面值");
    BigDecimal a = rechargeAmount(val(p, "price"), carrier);
    require(carrier[0].equals(val(p, "maker")), "运营商与手机号不符");
    require(amount(val(p, "amount")).compareTo(a) == 0, "充值金额有误");
    checkDevice(user, val(p, "sn"));
    String cardNo = payingCard(user, p);
    debit(cardNo, a);
    Payout o = newPayout(user, "21", a, "");
    o.phone = mobile;
    o.price = new BigDecimal(val(p, "price")).setScale(2);
    o.supplier = carrier[1];
    o.cardNo = cardNo;
    leaf(b, "order_id", o.orderId);
    leaf(b, "mobile", mobile);
    leaf(b, "amount", a);
  }

  private static BigDecimal rechargeAmount(String price, String[] carrier) {
    return new BigDecimal(price).multiply(new BigDecimal(carrier[2])).setScale(2, RoundingMode.HALF_UP);
  }

  /** The card a top-up pays with: the swiped one, or with trade_type 1 the default quick-pay card, for the pay password. */
  private static String payingCard(User user, Map<String, String> p) {
    if ("1".equals(val(p, "trade_type"))) {
      require(user.quickPayOpen, "未开通快捷支付");
      require(val(p, "quick_pay_pwd").equals(user.payPwd), "支付密码错误");
      for (Card c : user.cards) {
        if (c.isDefault) {
          return c.cardNo;
        }
      }
    }
    String cardNo = cardNumber(val(p, "card_no"));
    require(!val(p, "card_pwd").isEmpty(), "请输入银行卡密码");
    return cardNo;
  }

  private Payout newPayout(User user, String tranType, BigDecimal a, String orderId) {
    Payout o = new Payout();
    o.time = new Date();
    o.orderId = orderId.isEmpty() ? format("yyyyMMddHHmmss", o.time) + String.format("%04d", ++counter % 10000) : orderId;
    o.user = user;
    o.tranType = tranType;
    o.amount = a;
    o.status = "1";
    o.fee = BigDecimal.ZERO.setScale(2);
    payouts.add(o);
    return o;
  }

  private void payoutDetail(User user, Map<String, String> p, StringBuilder b) {
    Payout o = null;
    for (Payout x : payouts) {
      if (x.user == user && x.orderId.equals(val(p, "order_id"))) {
        o = x;
      }
    }
    require(o != null, "订单不存在");
    String time = format("yyyy-MM-dd HH:mm:ss", o.time);
    String statusName = "1".equals(o.status) ? "成功" : "失败";
    leaf(b, "order_id", o.orderId);
    leaf(b, "tran_type", o.tranType);
    leaf(b, "pay_time", time);
    leaf(b, "amount", o.amount);
    leaf(b, "status", o.status);
    leaf(b, "phone", o.phone);
    if (o.tranType.equals("21")) {
      leaf(b, "pay_money", o.amount);
      leaf(b, "pay_status", statusName);
      leaf(b, "phone_num", o.phone);
      leaf(b, "recharge_money", o.price);
      leaf(b, "recharge_status", statusName);
      leaf(b, "recharge_time", time);
      leaf(b, "supplier", o.supplier);
    }
  }

  /** The older .do services: result fields under <result>, respCode/code ePos0001 when not logged in. */
  private String doService(String op, Map<String, String> p, User user, String cookie) {
    StringBuilder b = new StringBuilder("<result>");
    boolean transfer = op.equals("cardTranfer");
    String codeTag = transfer ? "respCode" : "code";
    try {
      if (user == null) {
        throw new Refusal("ePos0001", "登录超时，请重新登录");
      }
      if (op.equals("sendUserLogout")) {
        sessions.remove(cookie);
        leaf(b, "code", "0000");
        leaf(b, "status", true);
      } else if (op.equals("weiboShare")) {
        require(!val(p, "sinaId").isEmpty(), "缺少微博账号");
        leaf(b, "code", "0000");
        leaf(b, "status", true);
        leaf(b, "token", cookie);
      } else if (transfer) {
        BigDecimal a = amount(val(p, "amount"));
        String cardNo = cardNumber(val(p, "cardNo"));
        require(bankName(val(p, "bankId")) != null || bankNameByNo(val(p, "bankId")) != null, "不支持该银行");
        require(val(p, "bankCardNo").matches("^\\d{12,20}$"), "收款卡号格式不正确");
        require(!val(p, "userName").isEmpty(), "请输入收款人姓名");
        BigDecimal fee = val(p, "fee").isEmpty() ? BigDecimal.ZERO.setScale(2) : amountOrZero(val(p, "fee"));
        debit(cardNo, a.add(fee));
        cardBalances.put(val(p, "bankCardNo"), balance(val(p, "bankCardNo")).add(a));
        Payout o = newPayout(user, "11", a, val(p, "orderId"));
        o.fee = fee;
        o.cardNo = cardNo;
        o.bankId = val(p, "bankId");
        o.bankCardNo = val(p, "bankCardNo");
        o.userName = val(p, "userName");
        leaf(b, "respCode", "0000");
        leaf(b, "orderId", o.orderId);
        leaf(b, "bankId", o.bankId);
        leaf(b, "bankCardNo", mask(o.bankCardNo));
        leaf(b, "userName", o.userName);
        leaf(b, "amount", a);
        leaf(b, "fee", fee);
        leaf(b, "transDesc", "转账成功");
        leaf(b, "cardNo", mask(cardNo));
        leaf(b, "transTime", format("yyyy-MM-dd HH:mm:ss", o.time));
        leaf(b, "city", "");
      } else {
        BigDecimal a = amount(val(p, "amount"));
        String cardNo = cardNumber(val(p, "cardNo"));
        require(val(p, "creditNo").matches("^\\d{12,20}$"), "信用卡号格式不正确");
        debit(cardNo, a);
        Payout o = newPayout(user, "10", a, val(p, "orderId"));
        o.cardNo = cardNo;
        o.bankCardNo = val(p, "creditNo");
        leaf(b, "code", "0000");
        leaf(b, "orderNo", o.orderId);
        leaf(b, "account", mask(o.bankCardNo));
        leaf(b, "money", a);
        leaf(b, "bankCard", mask(cardNo));
        leaf(b, "time", format("yyyy-MM-dd HH:mm:ss", o.time));
      }
      return envelope(op, true, "", "", b.append("</result>"));
    } catch (Refusal r) {
      b = new StringBuilder("<result>");
      // The transfer and repayment screens know one failure code, ePos0001.
      boolean payout = transfer || op.equals("creditLoan");
      leaf(b, codeTag, payout || r.code.equals("ePos0001") ? "ePos0001" : "ePos0002");
      leaf(b, "status", false);
      leaf(b, transfer ? "transDesc" : "msg", r.getMessage());
      return envelope(op, false, r.code, r.getMessage(), b.append("</result>"));
    }
  }

  private static BigDecimal amountOrZero(String text) {
    try {
      return new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP).max(BigDecimal.ZERO);
    } catch (NumberFormatException e) {
      return BigDecimal.ZERO.setScale(2);
    }
  }

  private static String tranTypeName(String type) {
    return type.equals("10") ? "信用卡还款" : type.equals("11") ? "银行卡转账" : type.equals("21") ? "手机充值" : "一拍付";
  }

  // ---- public data ----

  private void pubData(StringBuilder b) {
    String base = getBaseUrl();
    leaf(b, "version", "1.2.1");
    leaf(b, "download_url", base + "download/app.apk");
    leaf(b, "upload_html_path", base + "upload/");
    leaf(b, "rate", "0.78%");
    leaf(b, "max_limit", MAX_LIMIT);
    leaf(b, "welcome_url", base + "img/welcome.png");
    leaf(b, "background_url", base + "img/background.png");
    leaf(b, "down_flag", "0");
    leaf(b, "ver_desc", "当前已是最新版本");
    leaf(b, "pub_key", pinKey);
    for (String f : FUNCTIONS) {
      leaf(b, f, "1");
    }
    for (String[] c : CARRIERS) {
      leaf(b, c == CARRIERS[0] ? "china_mobile" : c == CARRIERS[1] ? "china_unicom" : "china_telecom", c[3]);
    }
    b.append("<items id=\"bank\">");
    for (String[] bank : BANKS) {
      item(b, "bank_no", bank[0], "bank_name", bank[1], "logo_src", base + "img/bank_" + bank[2] + ".png",
          "credit_type", "1", "verify_length", "3", "verify_code", "1", "bank_code", bank[2]);
    }
    b.append("</items><items id=\"mob\">");
    for (String[] c : CARRIERS) {
      for (String price : FACE_VALUES) {
        item(b, "price", price, "amount", rechargeAmount(price, c), "maker", c[0], "mob_flag", "1");
      }
    }
    b.append("</items><items id=\"ad\">");
    for (String ad : ADS) {
      item(b, "logo_src", base + "img/" + ad + ".png");
    }
    b.append("</items><items id=\"avaiableFunction\">");
    for (String f : FUNCTIONS) {
      item(b, "avaiableFunction", f);
    }
    b.append("</items>");
  }

  private static String bankName(String code) {
    for (String[] bank : BANKS) {
      if (bank[2].equals(code)) {
        return bank[1];
      }
    }
    return null;
  }

  private static String bankNameByNo(String no) {
    for (String[] bank : BANKS) {
      if (bank[0].equals(no)) {
        return bank[1];
      }
    }
    return null;
  }

  // ---- upload and images ----

  private String upload(String contentType, byte[] body) throws IOException {
    if (refuseUploads) {
      return "{\"error\":\"1\",\"datas\":\"\",\"message\":\"存储空间不足\"}";
    }
    Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
    if (m.find()) {
      byte[] delim = ("--" + m.group(1)).getBytes("ISO-8859-1");
      int at = indexOf(body, delim, 0);
      while (at >= 0) {
        int next = indexOf(body, delim, at + delim.length);
        int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), at);
        if (next < 0 || headEnd < 0 || headEnd > next) {
          break;
        }
        String head = new String(body, at, headEnd - at, "UTF-8");
        Matcher file = Pattern.compile("name=\"Filedata\"[^\r\n]*?filename=\"([^\"]*)\"").matcher(head);
        if (file.find()) {
          String ext = file.group(1).contains(".") ? file.group(1).substring(file.group(1).lastIndexOf('.')) : ".png";
          return "{\"error\":\"0\",\"datas\":\"" + store(Arrays.copyOfRange(body, headEnd + 4, next - 2), ext) + "\"}";
        }
        at = next;
      }
    }
    return "{\"error\":\"1\",\"datas\":\"\",\"message\":\"未收到上传的文件\"}";
  }

  private String store(byte[] file, String ext) {
    String name = "sign" + format("yyyyMMddHHmmss", new Date()) + (++counter) + ext;
    uploads.put(name, file);
    return name;
  }

  private static int indexOf(byte[] data, byte[] target, int from) {
    outer:
    for (int i = Math.max(0, from); i <= data.length - target.length; i++) {
      for (int j = 0; j < target.length; j++) {
        if (data[i + j] != target[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }

  /** A 64x64 PNG in one colour picked from the path, written by hand. */
  static byte[] png(String path) throws IOException {
    int size = 64;
    int rgb = path.hashCode() & 0xffffff;
    byte[] raw = new byte[size * (1 + size * 3)];
    for (int y = 0; y < size; y++) {
      for (int x = 0; x < size; x++) {
        int at = y * (1 + size * 3) + 1 + x * 3;
        raw[at] = (byte) (rgb >> 16);
        raw[at + 1] = (byte) (rgb >> 8);
        raw[at + 2] = (byte) rgb;
      }
    }
    Deflater deflater = new Deflater();
    deflater.setInput(raw);
    deflater.finish();
    ByteArrayOutputStream idat = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    while (!deflater.finished()) {
      idat.write(buf, 0, deflater.deflate(buf));
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
    byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
    chunk(out, "IHDR", header);
    chunk(out, "IDAT", idat.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
    byte[] typeBytes = type.getBytes("ISO-8859-1");
    writeInt(out, data.length);
    out.write(typeBytes);
    out.write(data);
    CRC32 crc = new CRC32();
    crc.update(typeBytes);
    crc.update(data);
    writeInt(out, (int) crc.getValue());
  }

  private static void writeInt(ByteArrayOutputStream out, int v) {
    out.write(v >>> 24);
    out.write(v >>> 16);
    out.write(v >>> 8);
    out.write(v);
  }

  // ---- XML and small helpers ----

  private String envelope(String tradeId, boolean ok, String code, String msg, StringBuilder body) {
    StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><header>");
    leaf(b, "tradeId", tradeId);
    leaf(b, "timeStamp", format("yyyyMMddHHmmss", new Date()));
    leaf(b, "mbsSeqNo", ++counter);
    leaf(b, "succeed", ok);
    leaf(b, "errCode", code);
    leaf(b, "errMsg", msg);
    return b.append("</header><body>").append(body).append("</body></response>").toString();
  }

  private static void leaf(StringBuilder b, String tag, Object value) {
    b.append('<').append(tag).append('>').append(escape(value)).append("</").append(tag).append('>');
  }

  private static void item(StringBuilder b, Object... attrs) {
    b.append("<item");
    for (int i = 0; i < attrs.length; i += 2) {
      b.append(' ').append(attrs[i]).append("=\"").append(escape(attrs[i + 1])).append('"');
    }
    b.append("/>");
  }

  private static String escape(Object value) {
    return value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;")
        .replace(">", "&gt;").replace("\"", "&quot;");
  }

  /** Writes totalPage, currPage and the opening <items> tag, and returns the requested page. */
  private static <T> List<T> page(List<T> all, Map<String, String> p, StringBuilder b, String id) {
    int current;
    try {
      current = Math.max(1, Integer.parseInt(val(p, "currPage")));
    } catch (NumberFormatException e) {
      current = 1;
    }
    leaf(b, "totalPage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    leaf(b, "currPage", current);
    b.append("<items id=\"").append(id).append("\">");
    int from = Math.min(all.size(), (current - 1) * PAGE_SIZE);
    return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
  }

  /** begin_date / end_date in any form with year, month and day in that order (2026-12-15, 2026年12月15日, 20261215). */
  private static boolean inDates(Date time, Map<String, String> p) {
    String day = format("yyyyMMdd", time);
    String begin = dateDigits(val(p, "begin_date"));
    String end = dateDigits(val(p, "end_date"));
    return (begin == null || day.compareTo(begin) >= 0) && (end == null || day.compareTo(end) <= 0);
  }

  private static String dateDigits(String text) {
    Matcher m = Pattern.compile("(\\d{4})\\D*(\\d{1,2})\\D*(\\d{1,2})").matcher(text);
    return m.find() ? String.format("%s%02d%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
  }

  private static String mask(String cardNo) {
    return cardNo == null || cardNo.length() <= 10 ? cardNo
        : cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4);
  }

  private static String format(String pattern, Date date) {
    return new SimpleDateFormat(pattern).format(date);
  }

  private static String val(Map<String, String> p, String key) {
    String v = p.get(key);
    return v == null ? "" : v.trim();
  }

  private static void require(boolean rule, String message) {
    if (!rule) {
      throw new Refusal(REFUSED, message);
    }
  }
}
