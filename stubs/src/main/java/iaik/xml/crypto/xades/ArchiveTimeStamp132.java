// Stand-in for the maker's iaik.xml.crypto.xades.ArchiveTimeStamp132: the xades (v1.3.2) ArchiveTimeStamp over the
// input XAdES 1.3.2 clause 7.7.1 defines (hands on to the JDK's XML signature, BouncyCastle TSP, Apache Santuario).
package iaik.xml.crypto.xades;

import java.util.Arrays;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.Reference;

import org.w3c.dom.Element;

public class ArchiveTimeStamp132 extends ArchiveTimeStamp {

  private static final List<String> PROPERTIES = Arrays.asList("SignatureTimeStamp", "CompleteCertificateRefs",
      "CompleteRevocationRefs", "AttributeCertificateRefs", "AttributeRevocationRefs", "CertificateValues",
      "RevocationValues", "AttrAuthoritiesCertValues", "AttributeRevocationValues", "SigAndRefsTimeStamp",
      "RefsOnlyTimeStamp", "ArchiveTimeStamp");

  ArchiveTimeStamp132(Element element, XAdESSignature signature) throws MarshalException {
    super(element, signature);
  }

  /** v1.3.2: of the properties before this one, those of the standard's list. */
  boolean takesProperty(Element property) {
    return XAdESDom.isXAdES(property, property.getLocalName()) && PROPERTIES.contains(property.getLocalName());
  }

  /** v1.3.2: the ds:Objects no ds:Reference of ds:SignedInfo references, except the QualifyingProperties one. */
  boolean takesObject(Element object) {
    for (Object reference : signature_.getSignedInfo().getReferences()) {
      if (object.hasAttribute("Id") && ("#" + object.getAttribute("Id")).equals(((Reference) reference).getURI())) {
        return false;
      }
    }
    return super.takesObject(object);
  }
}
