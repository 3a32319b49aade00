// Stand-in for the maker's iaik.x509.attr.AttributeCertificate: an X.509 attribute certificate, parsed and
// verified with BouncyCastle.
package iaik.x509.attr;

import java.io.IOException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509AttributeCertificateHolder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

public class AttributeCertificate {

  private final X509AttributeCertificateHolder cert_;

  public AttributeCertificate(byte[] encoded) throws CertificateException {
    try {
      cert_ = new X509AttributeCertificateHolder(encoded);
    } catch (IOException e) {
      throw new CertificateException(e);
    }
  }

  public byte[] getEncoded() {
    try {
      return cert_.getEncoded();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The version as a number: 2 for a v2 attribute certificate. */
  public int getVersion() {
    return cert_.getVersion();
  }

  public AttCertIssuer getIssuer() {
    Object issuer = cert_.toASN1Structure().getAcinfo().getIssuer().getIssuer();
    if (issuer instanceof org.bouncycastle.asn1.x509.V2Form) {
      GeneralNames names = ((org.bouncycastle.asn1.x509.V2Form) issuer).getIssuerName();
      for (GeneralName name : names.getNames()) {
        if (name.getTagNo() == GeneralName.directoryName) {
          try {
            return new V2Form(name.getName().toASN1Primitive().getEncoded());
          } catch (IOException e) {
            throw new IllegalStateException(e);
          }
        }
      }
    }
    return new AttCertIssuer();
  }

  public Holder getHolder() {
    return new Holder(cert_.getHolder());
  }

  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
    if (date.before(cert_.getNotBefore())) {
      throw new CertificateNotYetValidException("not valid before " + cert_.getNotBefore());
    }
    if (date.after(cert_.getNotAfter())) {
      throw new CertificateExpiredException("not valid after " + cert_.getNotAfter());
    }
  }

  public void verify(PublicKey key) throws SignatureException {
    try {
      if (!cert_.isSignatureValid(new JcaContentVerifierProviderBuilder().build(key))) {
        throw new SignatureException("attribute certificate signature does not verify");
      }
    } catch (SignatureException e) {
      throw e;
    } catch (Exception e) {
      throw new SignatureException(e);
    }
  }

  public boolean equals(Object other) {
    return (other instanceof AttributeCertificate)
        && Arrays.equals(((AttributeCertificate) other).getEncoded(), getEncoded());
  }

  public int hashCode() {
    return Arrays.hashCode(getEncoded());
  }
}
