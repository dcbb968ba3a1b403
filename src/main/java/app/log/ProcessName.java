package app.log;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the current process name from /proc/self/cmdline.
 */
public final class ProcessName {
  public static final ProcessName instance = new ProcessName();

  public final String getProcessName() {
    FileInputStream stream = null;

    try {
      stream = new FileInputStream("/proc/self/cmdline");
      byte[] buffer = new byte[256];
      int len = 0;

      // Read up to the first NUL byte or until the buffer is full.
      while (true) {
        int b;
        // read() gives -1 at end of file and 0 at the NUL terminator. Either one fails > 0 and
        // ends the name.
        if ((b = stream.read()) > 0) {
          // Names over 256 bytes are cut at 256: the next byte falls through to the return below.
          if (len < buffer.length) {
            buffer[len++] = (byte) b;
            continue;
          }
        }

        // An empty file, or one starting with NUL, yields no name and falls through to "error".
        if (len > 0) {
          return new String(buffer, 0, len, kotlin.text.Charsets.UTF_8);
        }
        break;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

    }

    // Also returned when opening or reading throws.
    return "error";
  }
}
