// Stand-in for the maker's iaik.xml.crypto.xades.AttributeRevocationRefs: the CRLRefs and OCSPRefs of
// xades:AttributeRevocationRefs (hands on to the JDK's DOM).
package iaik.xml.crypto.xades;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class AttributeRevocationRefs {

  private final List<CRLRef> crlRefs_ = new ArrayList<CRLRef>();

  private final List<OCSPRef> ocspRefs_ = new ArrayList<OCSPRef>();

  AttributeRevocationRefs(Element element) {
    for (Element ref : XAdESDom.children(XAdESDom.child(element, "CRLRefs"), "CRLRef")) {
      crlRefs_.add(new CRLRef(ref));
    }
    for (Element ref : XAdESDom.children(XAdESDom.child(element, "OCSPRefs"), "OCSPRef")) {
      ocspRefs_.add(new OCSPRef(ref));
    }
  }

  public List getCRLRefs() {
    return crlRefs_;
  }

  public List getOCSPRefs() {
    return ocspRefs_;
  }
}
