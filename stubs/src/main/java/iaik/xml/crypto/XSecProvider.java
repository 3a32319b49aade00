// Stand-in for the maker's iaik.xml.crypto.XSecProvider: finds an installed provider to delegate an XML security
// service to, such as the JDK's XMLDSig provider for a TransformService (hands on to java.security.Security).
package iaik.xml.crypto;

import java.security.Provider;
import java.security.Security;

public final class XSecProvider {

  private XSecProvider() {
  }

  /**
   * Gives the first installed provider, other than the excluded one, offering the service named "type.algorithm"
   * (e.g. "TransformService." + Transform.BASE64), or null.
   */
  public static Provider getDelegationProvider(String service, Provider exclude) {
    int dot = service.indexOf('.');
    for (Provider provider : Security.getProviders()) {
      if (provider != exclude
          && provider.getService(service.substring(0, dot), service.substring(dot + 1)) != null) {
        return provider;
      }
    }
    return null;
  }
}
