// Stand-in for the maker's iaik.xml.crypto.xades.AttributeCertificateRefs: the CertIDs in the xades:CertRefs of xades:AttributeCertificateRefs (hands on to
// the JDK's DOM).
package iaik.xml.crypto.xades;

import org.w3c.dom.Element;

public class AttributeCertificateRefs extends CompleteCertificateRefs {

  AttributeCertificateRefs(Element element) {
    super(element, false);
  }
}
