// Stand-in for the maker's iaik.xml.crypto.xades.RevocationValues: the EncapsulatedCRLValues and
// EncapsulatedOCSPValues of xades:RevocationValues (hands on to the JDK's DOM).
package iaik.xml.crypto.xades;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;

import org.w3c.dom.Element;

public class RevocationValues {

  private final List<EncapsulatedCRLValue> crls_ = new ArrayList<EncapsulatedCRLValue>();

  private final List<EncapsulatedOCSPValue> ocsps_ = new ArrayList<EncapsulatedOCSPValue>();

  RevocationValues(Element element) throws MarshalException {
    for (Element crl : XAdESDom.children(XAdESDom.child(element, "CRLValues"), "EncapsulatedCRLValue")) {
      crls_.add(new EncapsulatedCRLValue(crl));
    }
    for (Element ocsp : XAdESDom.children(XAdESDom.child(element, "OCSPValues"), "EncapsulatedOCSPValue")) {
      ocsps_.add(new EncapsulatedOCSPValue(ocsp));
    }
  }

  public List getCRLValues() {
    return crls_;
  }

  public List getOCSPValues() {
    return ocsps_;
  }
}
