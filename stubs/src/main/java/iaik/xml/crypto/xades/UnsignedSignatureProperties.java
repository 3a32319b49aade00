// Stand-in for the maker's iaik.xml.crypto.xades.UnsignedSignatureProperties: the unsigned signature properties in
// document order, of the XAdES 1.3.2 and 1.4.1 namespaces (hands on to the JDK's DOM).
package iaik.xml.crypto.xades;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMStructure;

import org.w3c.dom.Element;

public class UnsignedSignatureProperties {

  private final List<Object> properties_ = new ArrayList<Object>();

  UnsignedSignatureProperties(Element element, XAdESSignature signature) throws MarshalException {
    for (Element e : XAdESDom.children(element)) {
      properties_.add(XAdESDom.isXAdES(e, e.getLocalName()) ? parse(e, signature) : new DOMStructure(e));
    }
  }

  private static Object parse(Element e, XAdESSignature signature) throws MarshalException {
    switch (e.getLocalName()) {
    case "CompleteCertificateRefs":
      return new CompleteCertificateRefs(e, false);
    case "CompleteCertificateRefsV2":
      return new CompleteCertificateRefsV2(e);
    case "AttributeCertificateRefs":
      return new AttributeCertificateRefs(e);
    case "AttributeCertificateRefsV2":
      return new AttributeCertificateRefsV2(e);
    case "AttributeRevocationRefs":
      return new AttributeRevocationRefs(e);
    case "CertificateValues":
      return new CertificateValues(e);
    case "AttrAuthoritiesCertValues":
      return new AttrAuthoritiesCertValues(e);
    case "RevocationValues":
      return new RevocationValues(e);
    case "AttributeRevocationValues":
      return new AttributeRevocationValues(e);
    case "RefsOnlyTimeStamp":
    case "RefsOnlyTimeStampV2":
      return new RefsOnlyTimeStamp(e, signature);
    case "ArchiveTimeStamp":
      return XAdESDom.XADES141.equals(e.getNamespaceURI()) ? new ArchiveTimeStamp(e, signature)
          : new ArchiveTimeStamp132(e, signature);
    case "TimeStampValidationData":
      return new TimeStampValidationData(e);
    default:
      return new DOMStructure(e);
    }
  }

  /**
   * All properties in document order: the parsed ones as their classes, others as DOMStructure.
   */
  public List getProperties() {
    return Collections.unmodifiableList(properties_);
  }

  private Object first(Class<?> type) {
    for (Object property : properties_) {
      if (property.getClass() == type) {
        return property;
      }
    }
    return null;
  }

  private List<Object> all(Class<?> type) {
    List<Object> result = new ArrayList<Object>();
    for (Object property : properties_) {
      if (type.isInstance(property)) {
        result.add(property);
      }
    }
    return result;
  }

  public CompleteCertificateRefs getCompleteCertificateRefs() {
    return (CompleteCertificateRefs) first(CompleteCertificateRefs.class);
  }

  public CompleteCertificateRefsV2 getCompleteCertificateRefsV2() {
    return (CompleteCertificateRefsV2) first(CompleteCertificateRefsV2.class);
  }

  public AttributeCertificateRefs getAttributeCertificateRefs() {
    return (AttributeCertificateRefs) first(AttributeCertificateRefs.class);
  }

  public AttributeCertificateRefsV2 getAttributeCertificateRefsV2() {
    return (AttributeCertificateRefsV2) first(AttributeCertificateRefsV2.class);
  }

  public AttributeRevocationRefs getAttributeRevocationRefs() {
    return (AttributeRevocationRefs) first(AttributeRevocationRefs.class);
  }

  public CertificateValues getCertificateValues() {
    return (CertificateValues) first(CertificateValues.class);
  }

  public AttrAuthoritiesCertValues getAttrAuthoritiesCertValues() {
    return (AttrAuthoritiesCertValues) first(AttrAuthoritiesCertValues.class);
  }

  public RevocationValues getRevocationValues() {
    return (RevocationValues) first(RevocationValues.class);
  }

  public AttributeRevocationValues getAttributeRevocationValues() {
    return (AttributeRevocationValues) first(AttributeRevocationValues.class);
  }

  /** The ArchiveTimeStamps of both versions, in document order. */
  public List getArchiveTimeStamps() {
    return all(ArchiveTimeStamp.class);
  }

  /** The RefsOnlyTimeStamps (V1 and V2), in document order. */
  public List getRefsTimeStamps() {
    return all(RefsOnlyTimeStamp.class);
  }
}
