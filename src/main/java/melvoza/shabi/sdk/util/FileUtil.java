/*
 * Offers path and URL helpers plus an HTTP download that writes a URL's body to a local file and
 * checks its MD5 against an expected lowercase hex checksum. downloadFile reports each failure,
 * including a non-200 status or a checksum mismatch, as an IOException and leaves any partial file
 * for the caller to remove.
 */
package melvoza.shabi.sdk.util;

import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {

  private static final int    CONNECTION_TIMEOUT = 3000;
  private static final String CHARSET            = "utf-8";

  public static boolean deleteFile(String filePath) {
    if (StringUtil.isEmpty(filePath)) {
      return false;
    }
    File file = new File(filePath);
    return file.delete();
  }

  public static boolean deleteDirectory(String directory) {
    boolean success = false;
    if (!StringUtil.isEmpty(directory)) {
      File dir = new File(directory);
      // Only an existing directory with no entries is removed; a non-empty one is left in place
      // and false is returned.
      if (dir.isDirectory() && dir.list().length<1) {
        success = dir.delete();
      }
    }
    return success;
  }

  public static String getFileNameFromUrl(String url) {
    int slashPos = url.lastIndexOf("/");
    int qPos = url.lastIndexOf("?");
    String fileName;
    if (qPos > slashPos) {
      fileName = url.substring(slashPos + 1, qPos);
    } else {
      fileName = url.substring(slashPos + 1);
    }
    return fileName;
  }

  public static String getExtensionFileFromUrl(String url) {
    int slashPos = url.lastIndexOf("/");
    int qPos = url.lastIndexOf("?");
    String fileName;
    if (qPos > slashPos) {
      fileName = url.substring(slashPos + 1, qPos);
    } else {
      fileName = url.substring(slashPos + 1);
    }

    // With no dot, lastIndexOf returns -1 and the whole file name is returned, so "img" yields
    // "img".
    int dotPos = fileName.lastIndexOf(".");
    String extension = fileName.substring(dotPos + 1);
    return extension;
  }

  public static void downloadFile(String url, String filePath, String fileChecksum) throws IOException {
    InputStream is = null;
    OutputStream os = null;

    URL targetUrl = new URL(url);
    OkHttpClient client = new OkHttpClient();
    HttpURLConnection connection = client.open(targetUrl);
    connection.setDoInput(true);
    // The connect and read timeouts are each CONNECTION_TIMEOUT milliseconds.
    connection.setConnectTimeout(CONNECTION_TIMEOUT);
    connection.setReadTimeout(CONNECTION_TIMEOUT);

    // Starts the query
    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
      throw new IOException("Failed to download the file. Response code: " + connection.getResponseCode() + " message: " + connection
          .getResponseMessage());
    }
    try {
      is = connection.getInputStream();
      os = new FileOutputStream(filePath);
      byte[] buffer = new byte[1024];
      int read;

      while ((read = is.read(buffer)) != -1) {
        os.write(buffer, 0, read);
      }
      // Flushing before hashing lets the checksum, which reopens the file by its path, see every
      // written byte.
      os.flush();

      String checksum = ChecksumUtil.getChecksum(filePath, "MD5");
      // getChecksum returns lowercase hex or null, so an uppercase expected value or a failed read
      // counts as a mismatch.
      if (!fileChecksum.equals(checksum)) {
        throw new IOException("downloadFile() MD5Checksum is different: " + fileChecksum + " != " + checksum + " url: " + url);
      }
    } finally {
      if (is != null) {
        is.close();
      }
      if (os != null) {
        os.close();
      }
    }
    connection.disconnect();
  }
}
