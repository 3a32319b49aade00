// Stand-in for the maker's iaik.xml.crypto.xades.OCSPRef: a xades:OCSPRef, validated by its DigestAlgAndValue (hands
// on to the JDK's MessageDigest via XAdESDom).
package iaik.xml.crypto.xades;

import javax.xml.crypto.Data;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Element;

public class OCSPRef {

  private final Element element_;

  OCSPRef(Element element) {
    element_ = element;
  }

  public OCSPIdentifier getOCSPIdentifier() {
    return new OCSPIdentifier(XAdESDom.child(element_, "OCSPIdentifier"));
  }

  /**
   * Whether the digest of the given octet stream data (an encoded OCSP response) equals this reference's digest;
   * false if it has none.
   */
  public boolean validate(XMLValidateContext context, Data data) throws XMLSignatureException {
    return XAdESDom.digestMatches(XAdESDom.child(element_, "DigestAlgAndValue"), data);
  }
}
