// Stand-in for the maker's iaik.x509.X509CRL: a java.security.cert.X509CRL that wraps the JDK's parsed CRL, gives
// its issuer as iaik.asn1.structures.Name and its IssuingDistributionPoint extension.
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.x509.extensions.IssuingDistributionPoint;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

public class X509CRL extends java.security.cert.X509CRL {

  private final java.security.cert.X509CRL crl_;

  public X509CRL(InputStream in) throws CRLException {
    try {
      crl_ = (java.security.cert.X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
    } catch (java.security.cert.CertificateException e) {
      throw new CRLException(e);
    }
  }

  public X509CRL(byte[] encoded) throws CRLException {
    this(new ByteArrayInputStream(encoded));
  }

  /** Gives the given CRL as an iaik CRL (itself if it is one already). */
  public static X509CRL of(java.security.cert.X509CRL crl) throws CRLException {
    return (crl instanceof X509CRL) ? (X509CRL) crl : new X509CRL(crl.getEncoded());
  }

  /** The JDK's parsed CRL behind this one. */
  public java.security.cert.X509CRL toJDK() {
    return crl_;
  }

  /**
   * Gives the extension of the given type, or null if the CRL has none; the IssuingDistributionPoint is known.
   */
  public Object getExtension(ObjectID oid) throws X509ExtensionInitException {
    byte[] value = crl_.getExtensionValue(oid.getID());
    // Any extension other than IssuingDistributionPoint gives null in this stub even when the CRL
    // carries it, unlike IAIK's X509CRL, which returns a parsed extension object for each
    // extension type it implements, such as the CRL number.
    if ((value == null) || !IssuingDistributionPoint.oid.equals(oid)) {
      return null;
    }
    return new IssuingDistributionPoint(value);
  }

  public Name getIssuerDN() {
    return new Name(crl_.getIssuerX500Principal());
  }

  public byte[] getEncoded() throws CRLException {
    return crl_.getEncoded();
  }

  public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException, InvalidKeyException,
      NoSuchProviderException, SignatureException {
    crl_.verify(key);
  }

  public void verify(PublicKey key, String sigProvider) throws CRLException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    crl_.verify(key, sigProvider);
  }

  public int getVersion() {
    return crl_.getVersion();
  }

  public Date getThisUpdate() {
    return crl_.getThisUpdate();
  }

  public Date getNextUpdate() {
    return crl_.getNextUpdate();
  }

  public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
    return crl_.getRevokedCertificate(serialNumber);
  }

  public Set<? extends X509CRLEntry> getRevokedCertificates() {
    return crl_.getRevokedCertificates();
  }

  public byte[] getTBSCertList() throws CRLException {
    return crl_.getTBSCertList();
  }

  public byte[] getSignature() {
    return crl_.getSignature();
  }

  public String getSigAlgName() {
    return crl_.getSigAlgName();
  }

  public String getSigAlgOID() {
    return crl_.getSigAlgOID();
  }

  public byte[] getSigAlgParams() {
    return crl_.getSigAlgParams();
  }

  public String toString() {
    return crl_.toString();
  }

  public boolean isRevoked(Certificate cert) {
    return crl_.isRevoked(cert);
  }

  public boolean hasUnsupportedCriticalExtension() {
    return crl_.hasUnsupportedCriticalExtension();
  }

  public Set<String> getCriticalExtensionOIDs() {
    return crl_.getCriticalExtensionOIDs();
  }

  public Set<String> getNonCriticalExtensionOIDs() {
    return crl_.getNonCriticalExtensionOIDs();
  }

  public byte[] getExtensionValue(String oid) {
    return crl_.getExtensionValue(oid);
  }
}
