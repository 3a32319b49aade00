// Stand-in for the maker's iaik.x509.attr.Holder: the holder of an attribute certificate; BouncyCastle matches
// it against a public-key certificate (base certificate ID, entity name or object digest).
package iaik.x509.attr;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;

import org.bouncycastle.cert.AttributeCertificateHolder;
import org.bouncycastle.cert.X509CertificateHolder;

public class Holder {

  private final AttributeCertificateHolder holder_;

  Holder(AttributeCertificateHolder holder) {
    holder_ = holder;
  }

  public boolean identifiesCert(java.security.cert.X509Certificate cert)
      throws NoSuchAlgorithmException, CertificateEncodingException {
    try {
      return holder_.match(new X509CertificateHolder(cert.getEncoded()));
    } catch (IOException e) {
      throw new CertificateEncodingException(e);
    }
  }
}
