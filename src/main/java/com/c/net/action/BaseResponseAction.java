/*
 * Turns a response body into a ResponseModel stored in the ResultHolder that the sender attached,
 * copies its code and message into the holder's header, then hands the holder to the subclass's
 * onSuccess(ResultHolder). A null body, or any exception while parsing or filling the holder, goes
 * to onFailure(Exception) instead.
 */
package com.c.net.action;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mividor.paybox.common.data.ResultHolder;
import com.mividor.paybox.model.util.ResponseModel;

public abstract class BaseResponseAction extends AsyncHttpResponseHandler {

  private ResultHolder result;

  /**
   * Must be set before a response arrives; a null holder makes onSuccess(String) fail into onFailure.
   */
  public void setResult(ResultHolder result) {
    this.result = result;
  }

  @Override
  public void onSuccess(String content) {
    try {
      if (content != null) {
        ResponseModel model = new ResponseModel(content);
        result.setResponse(model);
        result.getHeader().setCode(model.getCode());
        result.getHeader().setMessage(model.getMessage());
        if (result.getHeader().isSuccess()) {
          if ("eUser0001".equals(result.getHeader().getCode())) {
            // no handling for this code
          }
        }
        // Runs whatever the header reports, so subclasses read the outcome from the header; an
        // exception thrown here also lands in onFailure.
        onSuccess(result);
      } else {
        String message = "响应内容有误!";
        onFailure(new Exception(message));
      }
    } catch (Exception e) {
      onFailure(e);
    }
  }

  public abstract void onSuccess(ResultHolder result);

  public abstract void onFailure(Exception e);
}
