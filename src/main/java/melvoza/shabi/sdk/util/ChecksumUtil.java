/*
 * Computes a file digest with a named MessageDigest algorithm, reading the file in 1024-byte
 * chunks, and formats it as lowercase hex for comparison with server checksums. Every failure
 * (unknown algorithm, missing or unreadable file) is logged and yields null instead of an
 * exception.
 */
package melvoza.shabi.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ChecksumUtil {

  public static byte[] createCheckSum(String filePath, String algorithm) {
    MessageDigest messageDigestObj;
    try {
      messageDigestObj = MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException e) {
      LogUtil.debug(e);
      return null;
    }

    FileInputStream fileInputStreamObj = null;
    try {
      fileInputStreamObj = new FileInputStream(new File(filePath));
      byte[] dataBytes = new byte[1024];

      int nread;
      while ((nread = fileInputStreamObj.read(dataBytes)) != -1) {
        messageDigestObj.update(dataBytes, 0, nread);
      }
      return messageDigestObj.digest();
    } catch (FileNotFoundException e) {
      LogUtil.debug(e);
      return null;
    } catch (IOException e) {
      LogUtil.debug(e);
      return null;
    } finally {
      if (fileInputStreamObj != null) {
        try {
          fileInputStreamObj.close();
        } catch (IOException e) {
          LogUtil.debug(e);
        }
      }
    }
  }

  public static String getChecksum(String filePath, String algorithm) {
    byte[] value = createCheckSum(filePath, algorithm);
    if (value == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    for (byte data : value) {
      // Adding 0x100 forces a three-digit hex string whose first digit is then dropped, which
      // keeps leading zeros: byte 0x0a gives "10a" then "0a", and byte -1 gives 0x1ff, "1ff", then
      // "ff".
      sb.append(Integer.toString((data & 0xff) + 0x100, 16).substring(1));
    }
    return sb.toString();
  }
}
