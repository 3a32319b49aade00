// Stand-in for the maker's iaik.xml.crypto.xades.SigningCertificateV2: the signed property xades:SigningCertificateV2
// with its CertIDV2s (hands on to the JDK's DOM).
package iaik.xml.crypto.xades;

import org.w3c.dom.Element;

public class SigningCertificateV2 extends SigningCertificate {

  SigningCertificateV2(Element element) {
    super(element, true);
  }
}
