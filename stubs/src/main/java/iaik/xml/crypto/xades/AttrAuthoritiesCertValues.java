// Stand-in for the maker's iaik.xml.crypto.xades.AttrAuthoritiesCertValues: the EncapsulatedX509Certificates of
// xades:AttrAuthoritiesCertValues (hands on to the JDK's DOM).
package iaik.xml.crypto.xades;

import javax.xml.crypto.MarshalException;

import org.w3c.dom.Element;

public class AttrAuthoritiesCertValues extends CertificateValues {

  AttrAuthoritiesCertValues(Element element) throws MarshalException {
    super(element);
  }
}
