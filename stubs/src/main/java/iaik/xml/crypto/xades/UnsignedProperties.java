// Stand-in for the maker's iaik.xml.crypto.xades.UnsignedProperties: its unsigned signature properties (hands on to
// the JDK's DOM).
package iaik.xml.crypto.xades;

import javax.xml.crypto.MarshalException;

import org.w3c.dom.Element;

public class UnsignedProperties {

  private final UnsignedSignatureProperties signatureProperties_;

  UnsignedProperties(Element element, XAdESSignature signature) throws MarshalException {
    Element e = XAdESDom.child(element, "UnsignedSignatureProperties");
    signatureProperties_ = (e == null) ? null : new UnsignedSignatureProperties(e, signature);
  }

  /** The UnsignedSignatureProperties, or null. */
  public UnsignedSignatureProperties getUnsignedSignatureProperties() {
    return signatureProperties_;
  }
}
