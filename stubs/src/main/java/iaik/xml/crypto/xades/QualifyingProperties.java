// Stand-in for the maker's iaik.xml.crypto.xades.QualifyingProperties: the signed and unsigned XAdES properties
// parsed from xades:QualifyingProperties (hands on to the JDK's DOM).
package iaik.xml.crypto.xades;

import javax.xml.crypto.MarshalException;

import org.w3c.dom.Element;

public class QualifyingProperties {

  private final SignedProperties signedProperties_;

  private final UnsignedProperties unsignedProperties_;

  QualifyingProperties(Element element, XAdESSignature signature) throws MarshalException {
    Element signed = XAdESDom.child(element, "SignedProperties");
    Element unsigned = XAdESDom.child(element, "UnsignedProperties");
    signedProperties_ = (signed == null) ? null : new SignedProperties(signed);
    unsignedProperties_ = (unsigned == null) ? null : new UnsignedProperties(unsigned, signature);
  }

  /** The SignedProperties, or null. */
  public SignedProperties getSignedProperties() {
    return signedProperties_;
  }

  /** The UnsignedProperties, or null. */
  public UnsignedProperties getUnsignedProperties() {
    return unsignedProperties_;
  }
}
