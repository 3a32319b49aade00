// Stand-in for the maker's iaik.xml.crypto.xades.TimeStampValidationData: xadesv141:TimeStampValidationData with its
// URI and certificate and revocation values (hands on to the JDK's DOM).
package iaik.xml.crypto.xades;

import javax.xml.crypto.MarshalException;

import org.w3c.dom.Element;

public class TimeStampValidationData {

  private final String uri_;

  private final CertificateValues certificateValues_;

  private final RevocationValues revocationValues_;

  TimeStampValidationData(Element element) throws MarshalException {
    uri_ = XAdESDom.attribute(element, "URI");
    Element certs = XAdESDom.child(element, "CertificateValues");
    Element revocation = XAdESDom.child(element, "RevocationValues");
    certificateValues_ = (certs == null) ? null : new CertificateValues(certs);
    revocationValues_ = (revocation == null) ? null : new RevocationValues(revocation);
  }

  /** The URI of the time stamp it serves, or null if it serves the one just before it. */
  public String getURI() {
    return uri_;
  }

  /** The certificate values, or null. */
  public CertificateValues getCertificateValues() {
    return certificateValues_;
  }

  /** The revocation values, or null. */
  public RevocationValues getRevocationValues() {
    return revocationValues_;
  }
}
