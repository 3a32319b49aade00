// Stand-in for the maker's iaik.xml.crypto.xades.EncapsulatedCRLValue: a base64 DER CRL of the XAdES revocation
// values (hands on to the JDK's X.509 via iaik.x509).
package iaik.xml.crypto.xades;

import iaik.x509.X509CRL;

import java.security.cert.CRLException;

import javax.xml.crypto.MarshalException;

import org.w3c.dom.Element;

public class EncapsulatedCRLValue {

  private final X509CRL crl_;

  EncapsulatedCRLValue(Element element) throws MarshalException {
    try {
      crl_ = new X509CRL(XAdESDom.base64(element));
    } catch (CRLException | IllegalArgumentException e) {
      throw new MarshalException("corrupt EncapsulatedCRLValue", e);
    }
  }

  public X509CRL getCRL() {
    return crl_;
  }
}
