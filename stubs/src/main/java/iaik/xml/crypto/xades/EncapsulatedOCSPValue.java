// Stand-in for the maker's iaik.xml.crypto.xades.EncapsulatedOCSPValue: a base64 DER OCSP response of the XAdES
// revocation values, given as its encoding (hands on to the JDK's DOM and Base64).
package iaik.xml.crypto.xades;

import org.w3c.dom.Element;

public class EncapsulatedOCSPValue {

  private final byte[] encoded_;

  EncapsulatedOCSPValue(Element element) {
    encoded_ = XAdESDom.base64(element);
  }

  /** The DER encoding of the OCSP response. */
  public byte[] getOCSPResponse() {
    return encoded_.clone();
  }
}
