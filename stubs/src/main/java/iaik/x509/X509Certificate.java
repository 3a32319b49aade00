// Stand-in for the maker's iaik.x509.X509Certificate: a java.security.cert.X509Certificate that wraps the JDK's
// parsed certificate and gives its names as iaik.asn1.structures.Name.
package iaik.x509;

import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

/**
 * Only reads an already encoded certificate, through the JDK object it wraps; the library's class
 * can also be filled in with setters and signed, which this stub cannot do.
 */
public class X509Certificate extends java.security.cert.X509Certificate {

  private final java.security.cert.X509Certificate cert_;

  public X509Certificate(InputStream in) throws CertificateException {
    cert_ = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
  }

  public X509Certificate(byte[] encoded) throws CertificateException {
    this(new ByteArrayInputStream(encoded));
  }

  /** Gives the given certificate as an iaik certificate (itself if it is one already). */
  public static X509Certificate of(java.security.cert.Certificate certificate) throws CertificateException {
    return (certificate instanceof X509Certificate) ? (X509Certificate) certificate
        : new X509Certificate(certificate.getEncoded());
  }

  /** The JDK's parsed certificate behind this one. */
  public java.security.cert.X509Certificate toJDK() {
    return cert_;
  }

  /** The digest of the certificate's encoding under the given algorithm (e.g. "SHA-256"). */
  public byte[] getFingerprint(String algorithm) throws NoSuchAlgorithmException {
    try {
      return MessageDigest.getInstance(algorithm).digest(getEncoded());
    } catch (CertificateEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  public Name getSubjectDN() {
    return new Name(cert_.getSubjectX500Principal());
  }

  public Name getIssuerDN() {
    return new Name(cert_.getIssuerX500Principal());
  }

  public byte[] getEncoded() throws CertificateEncodingException {
    return cert_.getEncoded();
  }

  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
      NoSuchProviderException, SignatureException {
    cert_.verify(key);
  }

  public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    cert_.verify(key, sigProvider);
  }

  public String toString() {
    return cert_.toString();
  }

  public PublicKey getPublicKey() {
    return cert_.getPublicKey();
  }

  public boolean hasUnsupportedCriticalExtension() {
    return cert_.hasUnsupportedCriticalExtension();
  }

  public Set<String> getCriticalExtensionOIDs() {
    return cert_.getCriticalExtensionOIDs();
  }

  public Set<String> getNonCriticalExtensionOIDs() {
    return cert_.getNonCriticalExtensionOIDs();
  }

  public byte[] getExtensionValue(String oid) {
    return cert_.getExtensionValue(oid);
  }

  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
    cert_.checkValidity();
  }

  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
    cert_.checkValidity(date);
  }

  public int getVersion() {
    return cert_.getVersion();
  }

  public BigInteger getSerialNumber() {
    return cert_.getSerialNumber();
  }

  public Date getNotBefore() {
    return cert_.getNotBefore();
  }

  public Date getNotAfter() {
    return cert_.getNotAfter();
  }

  public byte[] getTBSCertificate() throws CertificateEncodingException {
    return cert_.getTBSCertificate();
  }

  public byte[] getSignature() {
    return cert_.getSignature();
  }

  public String getSigAlgName() {
    return cert_.getSigAlgName();
  }

  public String getSigAlgOID() {
    return cert_.getSigAlgOID();
  }

  public byte[] getSigAlgParams() {
    return cert_.getSigAlgParams();
  }

  public boolean[] getIssuerUniqueID() {
    return cert_.getIssuerUniqueID();
  }

  public boolean[] getSubjectUniqueID() {
    return cert_.getSubjectUniqueID();
  }

  public boolean[] getKeyUsage() {
    return cert_.getKeyUsage();
  }

  public int getBasicConstraints() {
    return cert_.getBasicConstraints();
  }
}
