// Stand-in for the maker's iaik.xml.crypto.xades.XAdESTimeStamp: a XAdES time stamp whose token is verified over the
// canonicalized input its kind defines (hands on to BouncyCastle TSP and Apache Santuario).
package iaik.xml.crypto.xades;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Element;

public abstract class XAdESTimeStamp {

  final Element element_;

  final XAdESSignature signature_;

  private final TimeStampToken token_;

  private final List<String> includes_ = new ArrayList<String>();

  XAdESTimeStamp(Element element, XAdESSignature signature) throws MarshalException {
    element_ = element;
    signature_ = signature;
    Element encapsulated = XAdESDom.child(element, "EncapsulatedTimeStamp");
    if (encapsulated == null) {
      throw new MarshalException("no EncapsulatedTimeStamp in " + element.getLocalName());
    }
    token_ = new TimeStampToken(XAdESDom.base64(encapsulated));
    for (Element include : XAdESDom.children(element, "Include")) {
      includes_.add(include.getAttribute("URI"));
    }
  }

  public TimeStampToken getTimeStampToken() {
    return token_;
  }

  /** The URIs of the xades:Include elements (the explicit, distributed case). */
  public List getIncludes() {
    return includes_;
  }

  /** The Id attribute, or null. */
  public String getId() {
    return XAdESDom.attribute(element_, "Id");
  }

  /**
   * Verifies the token's signature with the TSA certificate in it and that its imprint is the digest of the
   * canonicalized input this kind of time stamp covers.
   */
  public boolean validate(XMLValidateContext context) throws XMLSignatureException {
    return token_.verify(timeStampedData(context));
  }

  /** Appends the node canonicalized with this time stamp's method (C14N 1.0 if it names none). */
  void canonicalize(Element node, ByteArrayOutputStream out) throws XMLSignatureException {
    Element method = XAdESDom.dsChild(element_, "CanonicalizationMethod");
    XAdESDom.canonicalize((method == null) ? CanonicalizationMethod.INCLUSIVE : method.getAttribute("Algorithm"),
        node, out);
  }

  /** The octets the time stamp's imprint is computed over. */
  abstract byte[] timeStampedData(XMLValidateContext context) throws XMLSignatureException;
}
