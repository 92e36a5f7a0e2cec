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
import com.mividor.paybox.common.PayoutRecord;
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
}
