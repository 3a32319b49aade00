// Stand-in for the maker's iaik.xml.crypto.xades.SigningCertificate: the signed property xades:SigningCertificate
// with its CertIDs (hands on to the JDK's DOM).
package iaik.xml.crypto.xades;

import java.util.List;

import org.w3c.dom.Element;

public class SigningCertificate {

  private final List<CertID> certIDs_;

  SigningCertificate(Element element, boolean v2) {
    certIDs_ = CertID.list(element, v2);
  }

  /** The CertIDs, the signer's first. */
  public List getCertIDs() {
    return certIDs_;
  }
}
