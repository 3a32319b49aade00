// Stand-in for the maker's iaik.xml.crypto.xades.CompleteCertificateRefsV2: the CertIDV2s in the xades:CertRefs of xades:CompleteCertificateRefsV2 (hands on to
// the JDK's DOM).
package iaik.xml.crypto.xades;

import org.w3c.dom.Element;

public class CompleteCertificateRefsV2 extends CompleteCertificateRefs {

  CompleteCertificateRefsV2(Element element) {
    super(element, true);
  }
}
