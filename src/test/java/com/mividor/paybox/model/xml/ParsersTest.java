/*
 * Checks the XML response parsers against response documents built in the test. answer wraps a
 * header fragment and a body in the response/header/body envelope, and ok supplies a successful
 * header. The parsers write into the process-wide DataCache from CacheHolder, so the cache is
 * cleared before each test. Tests assert on both the returned values and the cache entries under
 * "login", "revenueListInfo" and "payoutListInfo". They also cover values left over between
 * consecutive calls on the same singleton parser, truncated input, and text holding an escaped
 * character.
 */
package com.mividor.paybox.model.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.common.AcquirerRevokeResult;
import com.mividor.paybox.common.PayoutRecord;
import com.mividor.paybox.common.TradeInfo;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.common.store.DataCache;

/**
 * The parsers run on the JDK's SAX parser here, as under Robolectric; none touches an Android class.
 */
public class ParsersTest {

  /**
   * The same DataCache the parsers write to; tests read parser results back from it by key.
   */
  private DataCache cache = CacheHolder.getInstance().getDataCache();

  /**
   * The header always starts with fixed tradeId, timeStamp and mbsSeqNo elements, so callers pass
   * only the fields they vary. An empty body string gives an empty body element.
   */
  private static String answer(String header, String body) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><header><tradeId>c_x</tradeId>"
        + "<timeStamp>20261215120000</timeStamp><mbsSeqNo>1</mbsSeqNo>" + header + "</header><body>"
        + body + "</body></response>";
  }

  /**
   * A successful header whose errCode and errMsg elements are present but empty.
   */
  private static String ok(String body) {
    return answer("<succeed>true</succeed><errCode></errCode><errMsg></errMsg>", body);
  }

  @Before
  public void clearCache() {
    // The cache outlives each test, so an entry left by one test could satisfy another test's
    // assertSame or size check.
    cache.clear();
  }

  @Test
  public void loginCachesOnlyASuccessfulUser() {
    UserInfo user = LoginParser.getInstance().parse(ok("<user_mobile>13800000001</user_mobile>"
        + "<status_flag>1</status_flag><device_sns>SN1,SN2</device_sns>"));

    // parse stores the very UserInfo object it returns, not a copy, under "login".
    assertSame(user, cache.get("login"));
    assertEquals("true", user.getResult());
    assertEquals("13800000001", user.getPhone());
    // The comma-joined device_sns value is reachable through both getBoundDevices and getDeviceSn.
    assertTrue(user.getBoundDevices().contains("SN2"));
    assertTrue(user.getDeviceSn().contains("SN1"));

    UserInfo failed = LoginParser.getInstance().parseLogin(answer(
        "<succeed>false</succeed><errCode>e1</errCode><errMsg>密码错误</errMsg>", ""));
    assertEquals("false", failed.getSucceed());
    assertEquals("密码错误", failed.getErrMsg());
    assertNull(failed.getBoundDeviceSns());
    // A failed login must not replace the earlier successful user in the cache.
    assertSame(user, cache.get("login"));
  }

  @Test
  public void listParsersReturnTotalsAndCacheEachPageAsANewList() {
    // Plain body elements come back as map entries, while each item's attributes become a
    // TradeInfo in the cached list.
    Map<String, String> map = RevenueListParser.getInstance().parse(ok("<totalPage>3</totalPage>"
        + "<today_trade_money>12.00</today_trade_money><currPage>1</currPage><items id=\"revenue\">"
        + "<item trans_id=\"T1\" trans_amount=\"10.00\" create_time=\"2026-12-15 12:00:00\"/>"
        + "<item trans_id=\"T2\" trans_amount=\"2.00\"/></items>"));
    List<TradeInfo> first = (List<TradeInfo>) cache.get("revenueListInfo");

    assertEquals("3", map.get("totalPage"));
    assertEquals("12.00", map.get("today_trade_money"));
    assertEquals(2, first.size());
    assertEquals("T1", first.get(0).getId());
    assertEquals("2026-12-15 12:00:00", first.get(0).getTradeTime());

    RevenueListParser.getInstance().parse(ok("<totalPage>3</totalPage><items id=\"revenue\">"
        + "<item trans_id=\"T3\"/></items>"));
    assertEquals(1, ((List<TradeInfo>) cache.get("revenueListInfo")).size());
    // The first list still has two entries, so the second page was cached as a new list rather
    // than cleared or appended into the old one.
    assertEquals(2, first.size());

    PayoutResponseParser.getInstance().parse(ok("<totalPage>0</totalPage>"));
    // Even with no items element, an empty list is cached rather than nothing.
    assertTrue(((List<PayoutRecord>) cache.get("payoutListInfo")).isEmpty());
  }

  @Test
  public void headerParsersKeepNothingFromAnEarlierAnswer() {
    String failed = answer("<succeed>false</succeed><errCode>e1</errCode><errMsg>密码错误</errMsg>",
        "<user_name>张三</user_name>");
    TradeResultParser.getInstance().parseTradeResult(failed);
    // The first, failed answer set errCode on this singleton parser; the null here shows each
    // parse starts from an empty map.
    Map<String, String> trade = TradeResultParser.getInstance().parseTradeResult(answer("<succeed>true</succeed>", ""));
    assertEquals("true", trade.get("succeed"));
    assertNull(trade.get("errCode"));

    UserInfoParser2.getInstance().parseUserInfo(failed);
    Map<String, String> user = UserInfoParser2.getInstance().parseUserInfo(answer("<succeed>true</succeed>", ""));
    assertNull(user.get("errMsg"));
    // The body's user_name from the failed answer must not survive into the next result either.
    assertNull(user.get("user_name"));
  }

  @Test
  public void truncatedAnswersReadAsNoResult() {
    // The document stops inside an open errCode element, so the XML is not well formed.
    String cut = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><header><succeed>true</succeed><errCode>";
    // A good parse runs first, so the following checks fail if a truncated answer returns the
    // earlier result.
    TradeResultParser.getInstance().parseTradeResult(ok(""));
    assertTrue(TradeResultParser.getInstance().parseTradeResult(cut).isEmpty());
    UserInfoParser2.getInstance().parseUserInfo(ok(""));
    assertTrue(UserInfoParser2.getInstance().parseUserInfo(cut).isEmpty());
    ReceiptParser.getInstance().parseReceipt(ok("<trans_amount>12.50</trans_amount>"));
    // The map parsers give an empty map for a truncated answer, while the receipt and public-data
    // parsers give null.
    assertNull(ReceiptParser.getInstance().parseReceipt(cut));
    assertNull(PubDataParser.getInstance().parsePubData(cut));
  }

  @Test
  public void textWithAnEscapedCharacterIsReadWhole() {
    // SAX may deliver text around an entity in separate characters calls. A whole value therefore
    // shows the handler joins those pieces rather than keeping only the last one.
    AcquirerRevokeResult receipt = ReceiptParser.getInstance().parseReceipt(ok(
        "<merchant_name>A&amp;B 商店</merchant_name><trans_amount>12.50</trans_amount>"));
    assertEquals("A&B 商店", receipt.getMerchantName());
    assertEquals("12.50", receipt.getTransAmount());
    String url = PubDataParser.getInstance().parsePubData(ok(
        "<download_url>https://m.example/app?v=2&amp;c=1</download_url>")).getDownloadUrl();
    assertEquals("https://m.example/app?v=2&c=1", url);
  }
}
