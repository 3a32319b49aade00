// Stand-in for the maker's iaik.pki.utils.NameUtils: normalizes an X.500 name (the JDK's canonical form).
package iaik.pki.utils;

import iaik.asn1.structures.Name;

import javax.security.auth.x500.X500Principal;

public final class NameUtils {

  private NameUtils() {
  }

  public static String getNormalizedName(Name name) throws UtilsException {
    if (name == null) {
      throw new UtilsException("no name");
    }
    return name.toX500Principal().getName(X500Principal.CANONICAL);
  }
}
