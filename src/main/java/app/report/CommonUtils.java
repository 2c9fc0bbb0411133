package app.report;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Miscellaneous utilities.
 */
public final class CommonUtils {

  /**
   * Closes the given {@code Closeable} object quietly, ignoring all thrown
   * exception.
   *
   * @param closeable
   *          The object to close.
   */
  public static void closeQuietly(final Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (final Throwable ignored) {
        // Ignore
      }
    }
  }

  /**
   * Reads the given {@code inputStream} until the end and writes all the read
   * bytes into the given {@code output}
   *
   * @param input
   *          The input stream, may not be {@code null}.
   * @param output
   *          The output stream, may not be {@code null}.
   * @return The number of bytes copied
   */
  @SneakyThrows
  public static long copy(final InputStream input, final OutputStream output) {
    // IOExceptions escape unchecked through @SneakyThrows, despite no throws clause.
    long count = 0;
    int n = 0;
    byte[] buffer = new byte[1024];
    // Only -1 ends the loop; a read of 0 bytes just continues.
    while ((n = input.read(buffer)) >= 0) {
      output.write(buffer, 0, n);
      count += n;
    }
    return count;
  }

  /**
   * Check whether there is an activity which can handle the specified
   * {@code intent}.
   *
   * @param intent
   *          the {@link Intent} to handle.
   * @return {@code true} if there is an activity which can handle the intent,
   *         {@code false} otherwise.
   */
  public static boolean canHandleIntent(final Intent intent) {
    final List<ResolveInfo> infos =
            CoreManager.getInstance().getApplicationContext().getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    // Only activities accepting the default category count; an empty result means false.
    return infos.size() > 0;
  }

  /**
   * Returns a URL with scheme prepended if no scheme was found. By default,
   * this will prepend "http://" to the input URL, if it has no scheme.
   *
   * @param adUrl
   *          the input URL that may or may not have a scheme, already trimmed
   * @return the URL with "http://" scheme prepended
   */
  public static String ensureScheme(final String adUrl) {
    if (TextUtils.isEmpty(adUrl)) {
      return adUrl;
    }

    // if a scheme is not found, assumes "http"
    return Uri.parse(adUrl).getScheme() == null ? "http://" + adUrl : adUrl;
  }

  /**
   * Reads all bytes from the given input stream.
   *
   * @param in
   *          the input stream to read off
   * @return the bytes read from the {@code inputStream}
   */
  public static byte[] readAllBytes(final InputStream in) {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    copy(in, out);
    return out.toByteArray();
  }

  /**
   * Tries to read the supplied {@code data} as 8-bit using ISO-8859-1.
   */
  public static String bytesToLatin1(final byte[] data) {
    if (data == null) {
      return null;
    }

    final String ascii8;
    try {
      // ISO-8859-1 maps each byte to one char in 0–255, so output length equals input length.
      ascii8 = new String(data, "ISO-8859-1");
    } catch (final UnsupportedEncodingException e) {
      e.getMessage();
      return null;
    }
    return ascii8;
  }

  public static void checkBackgroundThread() {
    // Throws on the main thread, so callers doing blocking work fail fast there.
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      throw new IllegalStateException("Must be called from a background thread!");
    }
  }

  /**
   * Computes a 64-bit polynomial hash of the string; returns 0 for {@code null}.
   **/
  public static long hashString(final String str) {
    if (str == null) {
      return 0;
    }
    // Each char folds in as h = 31*h + c with silent 64-bit overflow; "" returns this seed, not 0,
    // so null and empty hash differently.
    long h = 1125899906842597L;
    final int len = str.length();
    for (int i = 0; i < len; i++) {
      h = 31 * h + str.charAt(i);
    }

    return h;
  }
}
