// Stand-in for the maker's iaik.xml.crypto.xades.RefsOnlyTimeStamp: xades:RefsOnlyTimeStamp(V2) over the
// canonicalized certificate and revocation references (hands on to BouncyCastle TSP and Apache Santuario).
package iaik.xml.crypto.xades;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Element;

public class RefsOnlyTimeStamp extends XAdESTimeStamp {

  private static final List<String> REFS = Arrays.asList("CompleteCertificateRefs", "CompleteCertificateRefsV2",
      "CompleteRevocationRefs", "AttributeCertificateRefs", "AttributeCertificateRefsV2", "AttributeRevocationRefs");

  RefsOnlyTimeStamp(Element element, XAdESSignature signature) throws MarshalException {
    super(element, signature);
  }

  /**
   * XAdES 1.3.2 clause 7.5.2: the CompleteCertificateRefs, CompleteRevocationRefs, AttributeCertificateRefs and
   * AttributeRevocationRefs elements in the order they appear, each canonicalized.
   */
  byte[] timeStampedData(XMLValidateContext context) throws XMLSignatureException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (Element property : XAdESDom.children((Element) element_.getParentNode())) {
      if (XAdESDom.isXAdES(property, property.getLocalName()) && REFS.contains(property.getLocalName())) {
        canonicalize(property, out);
      }
    }
    return out.toByteArray();
  }
}
