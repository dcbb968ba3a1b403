/*
 * Writes errors to logcat under tags prefixed with "VolumePower:". logException logs the exception
 * message together with the current process name, prints the stack trace, then renders that trace
 * to a string and hands it to logMessage, so each exception produces two log entries.
 */
package app.log;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes errors to logcat.
 */
public final class Logger {

  public static final Logger instance = new Logger();

  public final void logException(String tag, Exception e) {
    if (tag == null) {
      Intrinsics.checkNotNullParameter(null, "tag");
      throw null;
    }
    Log.e("VolumePower:" + tag, (e != null ? e.getMessage() : null) + ", 进程：" + ProcessName.instance.getProcessName());

    if(e!=null) {
      e.printStackTrace();
    }

    // When the exception is null nothing is printed into the writer, so the second entry has an
    // empty message.
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    try {
      if(e!=null) {
        e.printStackTrace(pw);
      }
      this.logMessage("VolumePower:", sw.toString());
    } finally {
      pw.close();
    }
  }

  public final void logMessage(String tag, String message) {
    if (tag == null) {
      Intrinsics.checkNotNullParameter(null, "tag");
      throw null;
    }
    Log.e("VolumePower:" + tag, String.valueOf(message));
  }

}
