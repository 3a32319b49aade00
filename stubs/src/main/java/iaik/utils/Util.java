// Stand-in for the maker's iaik.utils.Util: stream helpers (hands on to the JDK).
package iaik.utils;

import java.io.IOException;
import java.io.InputStream;

public final class Util {

  private Util() {
  }

  /** Reads the stream to its end. */
  public static byte[] readStream(InputStream in) throws IOException {
    return in.readAllBytes();
  }
}
