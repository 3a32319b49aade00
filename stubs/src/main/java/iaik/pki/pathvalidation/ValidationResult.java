// Stand-in for the maker's iaik.pki.pathvalidation.ValidationResult: the certification path that was validated.
package iaik.pki.pathvalidation;

import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.List;

public class ValidationResult {

  private final List<X509Certificate> chain_;

  public ValidationResult(List<X509Certificate> chain) {
    chain_ = chain;
  }

  /** The path, validated certificate first and trust anchor last, as a new list. */
  public List<X509Certificate> getCertificateChain() {
    return new ArrayList<X509Certificate>(chain_);
  }
}
