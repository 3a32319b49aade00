// Stand-in for the maker's iaik.xml.crypto.xades.CompleteCertificateRefs: the CertIDs in its xades:CertRefs (hands on
// to the JDK's DOM).
package iaik.xml.crypto.xades;

import java.util.List;

import org.w3c.dom.Element;

public class CompleteCertificateRefs {

  private final List<CertID> certRefs_;

  CompleteCertificateRefs(Element element, boolean v2) {
    certRefs_ = CertID.list(XAdESDom.child(element, "CertRefs"), v2);
  }

  public List getCertRefs() {
    return certRefs_;
  }
}
