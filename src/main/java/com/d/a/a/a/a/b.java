package com.d.a.a.a.a;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class b extends BaseDiskCache {

  // maximum age of a cached file in milliseconds
  private final long j;

  // last-use time per cached file
  private final Map<File, Long> k = Collections.synchronizedMap(new HashMap<File, Long>());

  public b(File dir, long maxAge) {
    this(dir, null, DefaultConfigurationFactory.createFileNameGenerator(), maxAge);
  }

  public b(File dir, File reserveDir, long maxAge) {
    this(dir, reserveDir, DefaultConfigurationFactory.createFileNameGenerator(), maxAge);
  }

  public b(File dir, File reserveDir, FileNameGenerator fileNameGenerator,
      long maxAge) {
    super(dir, reserveDir, fileNameGenerator);
    // maxAge is in seconds and kept in milliseconds, e.g. 86400 becomes 86,400,000.
    this.j = maxAge * 1000;
  }

  // stamps the file with the current time
  private void d(String imageUri) {
    File f = getFile(imageUri);
    long currentTime = System.currentTimeMillis();
    f.setLastModified(currentTime);
    k.put(f, currentTime);
  }

  @Override
  public File get(String imageUri) {
    File file = super.get(imageUri);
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
  public boolean save(String imageUri, Bitmap bitmap) throws IOException {
    boolean saved = super.save(imageUri, bitmap);
    d(imageUri);
    return saved;
  }

  @Override
  public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener options) throws IOException {
    boolean saved = super.save(imageUri, imageStream, options);
    d(imageUri);
    return saved;
  }

  @Override
  public boolean remove(String imageUri) {
    File file = getFile(imageUri);
    // Drops the timestamp so the map stays in step with the files on disk.
    k.remove(file);
    return super.remove(imageUri);
  }

  @Override
  public void clear() {
    super.clear();
    k.clear();
  }
}
