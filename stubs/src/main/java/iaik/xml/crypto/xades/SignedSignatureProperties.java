// Stand-in for the maker's iaik.xml.crypto.xades.SignedSignatureProperties: its SigningCertificate (v1 or v2)
// (hands on to the JDK's DOM).
package iaik.xml.crypto.xades;

import org.w3c.dom.Element;

public class SignedSignatureProperties {

  private final Element element_;

  SignedSignatureProperties(Element element) {
    element_ = element;
  }

  /** The SigningCertificate, or null. */
  public SigningCertificate getSigningCertificate() {
    Element e = XAdESDom.child(element_, "SigningCertificate");
    return (e == null) ? null : new SigningCertificate(e, false);
  }

  /** The SigningCertificateV2, or null. */
  public SigningCertificateV2 getSigningCertificateV2() {
    Element e = XAdESDom.child(element_, "SigningCertificateV2");
    return (e == null) ? null : new SigningCertificateV2(e);
  }
}
