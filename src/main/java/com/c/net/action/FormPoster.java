/*
 * Sends a form POST built from the map, after giving the handler a fresh ResultHolder whose
 * request params hold the same fields, so the response handler can see what was sent.
 */
package com.c.net.action;

import com.loopj.android.http.RequestParams;
import com.mividor.paybox.common.data.ResultHolder;

import java.util.Map;

public class FormPoster {

  public static void postForm(String url, Map<String, String> params,
                              BaseResponseAction action) {
    RequestParams paramsRequst = new RequestParams(params);
    ResultHolder resultHolder = new ResultHolder();
    resultHolder.getRequest().getParams().putAll(params);
    action.setResult(resultHolder);
    PostHelper.post(url, paramsRequst, action);
  }
}
