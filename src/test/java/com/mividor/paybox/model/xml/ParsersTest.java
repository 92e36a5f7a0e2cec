package com.mividor.paybox.model.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.mividor.paybox.bean.TransferResult;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.common.AcquirerRevokeResult;
import com.mividor.paybox.common.BankInfo;
import com.mividor.paybox.common.PayoutRecord;
import com.mividor.paybox.common.ResultItem;
import com.mividor.paybox.common.TradeInfo;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.common.store.DataCache;

/**
 * The parsers run on the JDK's SAX parser here, as under Robolectric; none touches an Android class.
 */
public class ParsersTest {

  private DataCache cache = CacheHolder.getInstance().getDataCache();

  private static String answer(String header, String body) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><header><tradeId>c_x</tradeId>"
        + "<timeStamp>20261215120000</timeStamp><mbsSeqNo>1</mbsSeqNo>" + header + "</header><body>"
        + body + "</body></response>";
  }

  private static String ok(String body) {
    return answer("<succeed>true</succeed><errCode></errCode><errMsg></errMsg>", body);
  }

  @Before
  public void clearCache() {
    cache.clear();
  }

  @Test
  public void pubDataFillsEveryItemsList() {
    BankInfo info = PubDataParser.getInstance().parsePubData(ok("<version>2.0</version>"
        + "<welcome_url>http://h/w.png</welcome_url><china_mobile>134,135</china_mobile>"
        + "<items id=\"bank\"><item bank_no=\"102\" bank_name=\"工商银行\" bank_code=\"ICBC\"/></items>"
        + "<items id=\"mob\"><item price=\"50\" amount=\"49.5\" maker=\"移动\"/></items>"
        + "<items id=\"ad\"><item logo_src=\"http://h/ad.png\"/></items>"
        + "<items id=\"avaiableFunction\"><item avaiableFunction=\"query_balance\"/></items>"));

    assertSame(info, cache.get("pubDataInfo"));
    assertEquals("2.0", info.getVersionInfo());
    assertEquals("http://h/w.png", info.getWelcomeImageUrl());
    assertTrue(info.getChinaMobileList().contains("135"));
    BankInfo bank = ((List<BankInfo>) cache.get("pubBankListInfo")).get(0);
    assertEquals("102", bank.getBankId());
    assertEquals("工商银行", bank.getBankName());
    assertEquals("49.5", ((List<BankInfo>) cache.get("pubPhonePriceListInfo")).get(0).getAmount());
    assertEquals("http://h/ad.png", ((List<BankInfo>) cache.get("pubAdListInfo")).get(0).getImageUrl());
    assertEquals("query_balance", ((List<String>) cache.get("pubAvaiableListInfo")).get(0));
  }

  @Test
  public void loginCachesOnlyASuccessfulUser() {
    UserInfo user = LoginParser.getInstance().parse(ok("<user_mobile>13800000001</user_mobile>"
        + "<status_flag>1</status_flag><device_sns>SN1,SN2</device_sns>"));

    assertSame(user, cache.get("login"));
    assertEquals("true", user.getResult());
    assertEquals("13800000001", user.getPhone());
    assertTrue(user.getBoundDevices().contains("SN2"));
    assertTrue(user.getDeviceSn().contains("SN1"));

    UserInfo failed = LoginParser.getInstance().parseLogin(answer(
        "<succeed>false</succeed><errCode>e1</errCode><errMsg>密码错误</errMsg>", ""));
    assertEquals("false", failed.getSucceed());
    assertEquals("密码错误", failed.getErrMsg());
    assertNull(failed.getBoundDeviceSns());
    assertSame(user, cache.get("login"));
  }

  @Test
  public void listParsersReturnTotalsAndCacheEachPageAsANewList() {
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
    assertEquals(2, first.size());

    PayoutResponseParser.getInstance().parse(ok("<totalPage>0</totalPage>"));
    assertTrue(((List<PayoutRecord>) cache.get("payoutListInfo")).isEmpty());
  }

  @Test
  public void mapsHoldOnlyTheLastAnswer() {
    Map<String, String> first = TradeResultParser.getInstance().parseTradeResult(
        answer("<succeed>false</succeed><errMsg>验证码错误</errMsg>", ""));
    Map<String, String> second = TradeResultParser.getInstance().parseTradeResult(
        answer("<succeed>true</succeed>", ""));
    assertEquals("验证码错误", first.get("errMsg"));
    assertFalse(second.containsKey("errMsg"));

    UserInfoParser2.getInstance().parseUserInfo(answer("<succeed>true</succeed><user_id>7</user_id>", ""));
    assertFalse(UserInfoParser2.getInstance().parseUserInfo("<response/>").containsKey("user_id"));
    assertTrue(UserInfoParser2.getInstance().parseUserInfo("not xml").isEmpty());

    UserExistParser.getInstance().parse(ok("<is_exist>true</is_exist>"));
    assertFalse(UserExistParser.getInstance().parse(ok("")).containsKey("is_exist"));
  }

  @Test
  public void doAnswersGiveOneRecordPerResult() {
    List<TransferResult> transfers = TransferResultParser.getInstance().parse("<response>"
        + "<result><respCode>ePos0001</respCode></result>"
        + "<result><respCode>0000</respCode><orderId>O2</orderId><transDesc>ok</transDesc></result>"
        + "</response>");
    assertEquals(2, transfers.size());
    assertEquals("ePos0001", transfers.get(0).getRespCode());
    assertEquals("O2", transfers.get(1).getOrderId());

    List<ResultItem> items = XmlParser.getInstance().parseResults(
        "<response><result><code>0000</code><status>true</status></result></response>");
    assertEquals("true", items.get(0).getResult());

    assertEquals("true", XmlParser.getInstance().parse("<response><result><code>0000</code>"
        + "<status>true</status><token>tk</token></result></response>").getStatus());
    assertEquals("tk", XmlParser.getInstance().getUserInfo().getToken());
  }

  @Test
  public void revokeAnswerIsCachedForTheSuccessPage() {
    RevokeAcquirerParser.getInstance().parse(ok("<trans_id>T9</trans_id><sign_img>s.png</sign_img>"));
    AcquirerRevokeResult result = (AcquirerRevokeResult) cache.get("revokeAcquirer");
    assertEquals("T9", result.getTransId());
    assertEquals("s.png", result.getSignImageUrl());
  }
}
