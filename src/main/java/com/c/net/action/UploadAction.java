package com.c.net.action;

import android.content.Context;
import android.util.Log;

import com.c.a.a.a_2;
import com.c.a.a.c;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.common.data.ResultHolder;

/**
 * setResult and setContext must both be called before a response arrives.
 */
public abstract class UploadAction extends c {

  private static a_2 client = new a_2();
  protected ResultHolder result;
  private Context context;

  private String tag = "ActionSend";

  public void setContext(Context context) {
    this.context = context;
  }

  public void setResult(ResultHolder result) {
    this.result = result;
  }

  /**
   * A null body and any exception from the subclass hooks are reported through onFailure.
   */
  @Override
  public void a(String content) {
    try {
      if (content != null) {
        Log.i(tag, "服务器返回的数据" + content);
        boolean isValidResponse = isValidResponse(content);
        if (!isValidResponse) {
          ToastUtil.show(context, "上传图片错误！");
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

  public abstract boolean isValidResponse(String content);

  public abstract void onSuccess(ResultHolder result);

  public abstract void onFailure(Exception e);

  /**
   * super.b() runs first; the static client is shared by every UploadAction, so this call always
   * acts on that one client.
   */
  @Override
  public void b() {
    super.b();
    Log.i(tag, "执行完成操作的方法");
    client.a(context, true);
  }
}
