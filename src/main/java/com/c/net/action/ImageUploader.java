/*
 * Posts the image file at realPath with fixed upload fields, after attaching a new ResultHolder
 * and the context to the handler.
 */
package com.c.net.action;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.mividor.paybox.common.data.ResultHolder;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageUploader {

  public static void uploadImage(String serviceUrl, String realPath, Context context, UploadAction action) {
    RequestParams requestParams = new RequestParams();
    try {
      requestParams.put("Filedata", new File(realPath));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    requestParams.put("comFlag", "yes");
    requestParams.put("smallWidth", "350");
    requestParams.put("smallHeight", "225");
    requestParams.put("type", "img");
    // Both setters run before post, so the holder and context are in place when any callback
    // fires; the context is needed for UploadAction's toast.
    action.setResult(new ResultHolder());
    action.setContext(context);
    PostHelper.post(serviceUrl, requestParams, action);
  }
}
