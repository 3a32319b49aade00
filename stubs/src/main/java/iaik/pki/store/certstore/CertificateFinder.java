// Stand-in for the maker's certificate finder: searches the certificates the PKIFactory was configured with.
package iaik.pki.store.certstore;

import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.store.certstore.selector.X509CertSelector;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CertificateFinder {

  private final Collection<X509Certificate> certificates_;

  public CertificateFinder(Collection<X509Certificate> certificates) {
    certificates_ = certificates;
  }

  public X509Certificate[] getCertificates(X509CertSelector selector, TransactionIdImpl transactionId) {
    List<X509Certificate> found = new ArrayList<X509Certificate>();
    for (X509Certificate certificate : certificates_) {
      if (selector.match(certificate)) {
        found.add(certificate);
      }
    }
    return found.toArray(new X509Certificate[found.size()]);
  }
}
