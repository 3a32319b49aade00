// Stand-in for the maker's iaik.xml.crypto.xades.EncapsulatedX509Certificate: a base64 DER certificate of the
// XAdES values (hands on to the JDK's X.509 via iaik.x509).
package iaik.xml.crypto.xades;

import iaik.x509.X509Certificate;

import java.security.cert.CertificateException;

import javax.xml.crypto.MarshalException;

import org.w3c.dom.Element;

public class EncapsulatedX509Certificate {

  private final X509Certificate certificate_;

  EncapsulatedX509Certificate(Element element) throws MarshalException {
    try {
      certificate_ = new X509Certificate(XAdESDom.base64(element));
    } catch (CertificateException | IllegalArgumentException e) {
      throw new MarshalException("corrupt EncapsulatedX509Certificate", e);
    }
  }

  public X509Certificate getX509Certificate() {
    return certificate_;
  }
}
