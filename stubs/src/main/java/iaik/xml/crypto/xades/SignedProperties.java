// Stand-in for the maker's iaik.xml.crypto.xades.SignedProperties: its signed signature and data object properties
// (hands on to the JDK's DOM).
package iaik.xml.crypto.xades;

import org.w3c.dom.Element;

public class SignedProperties {

  private final Element element_;

  SignedProperties(Element element) {
    element_ = element;
  }

  /** The SignedSignatureProperties, or null. */
  public SignedSignatureProperties getSignedSignatureProperties() {
    Element e = XAdESDom.child(element_, "SignedSignatureProperties");
    return (e == null) ? null : new SignedSignatureProperties(e);
  }

  /** The SignedDataObjectProperties, or null. */
  public SignedDataObjectProperties getSignedDataObjectProperties() {
    Element e = XAdESDom.child(element_, "SignedDataObjectProperties");
    return (e == null) ? null : new SignedDataObjectProperties(e);
  }
}
