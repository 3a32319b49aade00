// Stand-in for the maker's iaik.pki.store.certstore.selector.X509CertSelector: selects certificates by subject.
package iaik.pki.store.certstore.selector;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

public class X509CertSelector {

  private Name subjectDN_;

  public void setSubjectDN(Name subjectDN) {
    subjectDN_ = subjectDN;
  }

  public boolean match(X509Certificate certificate) {
    return (subjectDN_ == null) || subjectDN_.equals(certificate.getSubjectDN());
  }
}
