package com.c.net.action;

import android.content.Context;

import com.c.a.a.g;
import com.mividor.paybox.common.data.ResultHolder;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageUploader {

  public static void uploadImage(String serviceUrl, String realPath, Context context, UploadAction action) {
    g requestParams = new g();
    try {
      requestParams.a("Filedata", new File(realPath));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    requestParams.a("comFlag", "yes");
    requestParams.a("smallWidth", "350");
    requestParams.a("smallHeight", "225");
    requestParams.a("type", "img");
    // A fresh ResultHolder and the context are attached before sending, because UploadAction uses
    // both once the response comes back.
    action.setResult(new ResultHolder());
    action.setContext(context);
    PostHelper.get(serviceUrl, requestParams, action);
  }
}
