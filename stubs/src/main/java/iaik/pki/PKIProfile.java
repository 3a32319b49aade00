// Stand-in for the maker's iaik.pki.PKIProfile: the trust anchors a certificate is validated against.
package iaik.pki;

import iaik.x509.X509Certificate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PKIProfile {

  private final List<X509Certificate> trustAnchors_;

  public PKIProfile(X509Certificate... trustAnchors) {
    trustAnchors_ = Collections.unmodifiableList(Arrays.asList(trustAnchors));
  }

  public List<X509Certificate> getTrustAnchors() {
    return trustAnchors_;
  }
}
