// Stand-in for the maker's iaik.xml.crypto.xades.AttributeCertificateRefsV2: the CertIDV2s in the xades:CertRefs of xades:AttributeCertificateRefsV2 (hands on to
// the JDK's DOM).
package iaik.xml.crypto.xades;

import org.w3c.dom.Element;

public class AttributeCertificateRefsV2 extends CompleteCertificateRefsV2 {

  AttributeCertificateRefsV2(Element element) {
    super(element);
  }
}
