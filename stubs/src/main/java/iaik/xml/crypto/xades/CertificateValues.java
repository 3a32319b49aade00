// Stand-in for the maker's iaik.xml.crypto.xades.CertificateValues: the EncapsulatedX509Certificates of
// xades:CertificateValues (hands on to the JDK's DOM).
package iaik.xml.crypto.xades;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;

import org.w3c.dom.Element;

public class CertificateValues {

  private final List<EncapsulatedX509Certificate> certificates_ = new ArrayList<EncapsulatedX509Certificate>();

  CertificateValues(Element element) throws MarshalException {
    for (Element cert : XAdESDom.children(element, "EncapsulatedX509Certificate")) {
      certificates_.add(new EncapsulatedX509Certificate(cert));
    }
  }

  /** The encapsulated certificates (other certificates are not read). */
  public List getCertificates() {
    return certificates_;
  }
}
