package com.d.a.a.a.a;

import android.graphics.Bitmap;

import com.d.a.a.a.b.a;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class b extends a_2 {

  // maximum age of a cached file in milliseconds
  private final long j;

  // last-use time per cached file
  private final Map<File, Long> k = Collections.synchronizedMap(new HashMap<File, Long>());

  public b(File dir, long maxAge) {
    this(dir, null, com.d.a.b.a_2.b(), maxAge);
  }

  public b(File dir, File reserveDir, long maxAge) {
    this(dir, reserveDir, com.d.a.b.a_2.b(), maxAge);
  }

  public b(File dir, File reserveDir, a fileNameGenerator,
      long maxAge) {
    super(dir, reserveDir, fileNameGenerator);
    // maxAge is in seconds and kept in milliseconds, e.g. 86400 becomes 86,400,000.
    this.j = maxAge * 1000;
  }

  // stamps the file with the current time
  private void d(String imageUri) {
    File f = c(imageUri);
    long currentTime = System.currentTimeMillis();
    f.setLastModified(currentTime);
    k.put(f, currentTime);
  }

  @Override
  public File a(String imageUri) {
    File file = super.a(imageUri);
    if (file != null && file.exists()) {
      boolean cached;
      Long loadingDate = k.get(file);
      // Files with no map entry fall back to their lastModified time, which is then remembered.
      if (loadingDate == null) {
        cached = false;
        loadingDate = file.lastModified();
      } else {
        cached = true;
      }

      if (System.currentTimeMillis() - loadingDate > j) {
        file.delete();
        k.remove(file);
      } else if (!cached) {
        k.put(file, loadingDate);
      }
    }
    return file;
  }

  @Override
  public boolean a(String imageUri, Bitmap bitmap) throws IOException {
    boolean saved = super.a(imageUri, bitmap);
    d(imageUri);
    return saved;
  }

  @Override
  public boolean a(String imageUri, InputStream imageStream, com.d.a.c.c.a options) throws IOException {
    boolean saved = super.a(imageUri, imageStream, options);
    d(imageUri);
    return saved;
  }

  @Override
  public boolean b(String imageUri) {
    File file = c(imageUri);
    // Drops the timestamp so the map stays in step with the files on disk.
    k.remove(file);
    return super.b(imageUri);
  }

  @Override
  public void c() {
    super.c();
    k.clear();
  }
}
