// Stand-in for the maker's iaik.xml.crypto.xades.CRLRef: a xades:CRLRef, validated by its DigestAlgAndValue (hands on
// to the JDK's MessageDigest via XAdESDom).
package iaik.xml.crypto.xades;

import javax.xml.crypto.Data;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Element;

public class CRLRef {

  private final Element element_;

  CRLRef(Element element) {
    element_ = element;
  }

  /** The CRLIdentifier, or null if absent. */
  public CRLIdentifier getCRLIdentifier() {
    Element id = XAdESDom.child(element_, "CRLIdentifier");
    return (id == null) ? null : new CRLIdentifier(id);
  }

  /** Whether the digest of the given octet stream data (an encoded CRL) equals this reference's digest. */
  public boolean validate(XMLValidateContext context, Data data) throws XMLSignatureException {
    return XAdESDom.digestMatches(XAdESDom.child(element_, "DigestAlgAndValue"), data);
  }
}
