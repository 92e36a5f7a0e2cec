/*
 * Handles an upload's response: it logs the body, lets the subclass's isValidResponse decide
 * whether it is acceptable, and passes the ResultHolder set beforehand to onSuccess(ResultHolder)
 * when it is. A null body, an exception from validation or the subclass, and a failed request all
 * end in onFailure(Exception). The context must be set before a response arrives, since the
 * rejection toast uses it.
 */
package com.c.net.action;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.common.data.ResultHolder;

public abstract class UploadAction extends AsyncHttpResponseHandler {

  private static AsyncHttpClient client = new AsyncHttpClient();
  protected ResultHolder result;
  private Context context;

  private String tag = "ActionSend";

  public void setContext(Context context) {
    this.context = context;
  }

  public void setResult(ResultHolder result) {
    this.result = result;
  }

  @Override
  public void onSuccess(String content) {
    try {
      if (content != null) {
        Log.i(tag, "服务器返回的数据" + content);
        // A rejected body only shows a toast; neither onSuccess(ResultHolder) nor onFailure runs.
        if (!isValidResponse(content)) {
          ToastUtil.show(context, "上传图片错误！");
        } else {
          onSuccess(result);
        }
      } else {
        String message = "响应内容有误!";
        onFailure(new Exception(message));
      }
    } catch (Exception e) {
      onFailure(e);
    }
  }

  /** A request that got no answer goes to onFailure(Exception) as well. */
  @Override
  public void onFailure(Throwable error, String content) {
    // The response content becomes the message and the library's error the cause.
    onFailure(new Exception(content, error));
  }

  public abstract boolean isValidResponse(String content);

  public abstract void onSuccess(ResultHolder result);

  public abstract void onFailure(Exception e);

  /**
   * super.onFinish() runs first; the static client is shared by every UploadAction, so this call always
   * acts on that one client.
   */
  @Override
  public void onFinish() {
    super.onFinish();
    Log.i(tag, "执行完成操作的方法");
    client.cancelRequests(context, true);
  }
}
