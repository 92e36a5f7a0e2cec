package com.d.a.a.a;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Deprecated; both save overloads report success as a boolean and may throw IOException.
 */
@Deprecated
public interface a_2 {

  File a();

  File a(String imageUri);

  boolean a(String imageUri, Bitmap bitmap) throws IOException;

  boolean a(String imageUri, InputStream imageStream, IoUtils.CopyListener options) throws IOException;

  boolean b(String imageUri);

  void b();

  void c();

}
