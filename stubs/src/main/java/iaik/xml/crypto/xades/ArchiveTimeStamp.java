// Stand-in for the maker's iaik.xml.crypto.xades.ArchiveTimeStamp: xadesv141:ArchiveTimeStamp over the input XAdES
// 1.4.1 clause 8.2.1 defines (hands on to the JDK's XML signature, BouncyCastle TSP and Apache Santuario).
package iaik.xml.crypto.xades;

import java.io.ByteArrayOutputStream;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Element;

public class ArchiveTimeStamp extends XAdESTimeStamp {

  ArchiveTimeStamp(Element element, XAdESSignature signature) throws MarshalException {
    super(element, signature);
  }

  /**
   * The data of the ds:References as digested, then ds:SignedInfo, ds:SignatureValue, ds:KeyInfo (if present), the
   * unsigned signature properties before this one and the ds:Objects taken, each canonicalized.
   */
  byte[] timeStampedData(XMLValidateContext context) throws XMLSignatureException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    signature_.appendReferenceData(context, out);
    Element signature = signature_.getElement();
    for (String name : new String[] { "SignedInfo", "SignatureValue", "KeyInfo" }) {
      if (XAdESDom.dsChild(signature, name) != null) {
        canonicalize(XAdESDom.dsChild(signature, name), out);
      }
    }
    for (Element property : XAdESDom.children((Element) element_.getParentNode())) {
      if (property == element_) {
        break;
      }
      if (takesProperty(property)) {
        canonicalize(property, out);
      }
    }
    for (Element object : XAdESDom.children(signature)) {
      if (XAdESDom.isDsig(object, "Object") && takesObject(object)) {
        canonicalize(object, out);
      }
    }
    return out.toByteArray();
  }

  /** v1.4.1: every unsigned signature property before this one. */
  boolean takesProperty(Element property) {
    return true;
  }

  /** v1.4.1: every ds:Object except the one holding the QualifyingProperties. */
  boolean takesObject(Element object) {
    return XAdESDom.child(object, "QualifyingProperties") == null;
  }
}
