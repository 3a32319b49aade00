// Stand-in for the maker's iaik.xml.crypto.xades.CertIDV2: a xades:Cert of the V2 properties (IssuerSerialV2 in
// DER); only its CertDigest is compared (hands on to the JDK's MessageDigest via XAdESDom).
package iaik.xml.crypto.xades;

import org.w3c.dom.Element;

public class CertIDV2 extends CertID {

  CertIDV2(Element cert) {
    super(cert);
  }
}
