// Stand-in for the maker's iaik.tsp.TimeStampToken: an RFC 3161 time-stamp token; verifies its signature with the
// TSA's certificate and tells whether its imprint is the hash of given data (hands on to BouncyCastle TSP).
package iaik.tsp;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.x509.X509Certificate;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

public class TimeStampToken {

  private final org.bouncycastle.tsp.TimeStampToken token_;

  /** Parses the token, a ContentInfo holding a SignedData over a TSTInfo. */
  public TimeStampToken(ASN1Object contentInfo) throws CodingException {
    try {
      token_ = new org.bouncycastle.tsp.TimeStampToken(ContentInfo.getInstance(contentInfo.toASN1Primitive()));
    } catch (Exception e) {
      throw new CodingException("not a time-stamp token: " + e.getMessage());
    }
  }

  public TSTInfo getTSTInfo() {
    return new TSTInfo(token_.getTimeStampInfo());
  }

  /** The TSA's certificate included in the token, or null. */
  public X509Certificate getSigningCertificate() {
    for (Object holder : token_.getCertificates().getMatches(token_.getSID())) {
      try {
        return new X509Certificate(((X509CertificateHolder) holder).getEncoded());
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
    return null;
  }

  /**
   * Verifies the token's signature (and its ESS signing certificate binding) with the given TSA certificate, or
   * with the included one if null is given.
   */
  public void verifyTimeStampToken(X509Certificate tsaCertificate) throws TspVerificationException {
    X509Certificate certificate = (tsaCertificate != null) ? tsaCertificate : getSigningCertificate();
    if (certificate == null) {
      throw new TspVerificationException("certificate of the TSA not available");
    }
    try {
      token_.validate(new JcaSimpleSignerInfoVerifierBuilder().build(certificate.toJDK()));
    } catch (Exception e) {
      throw new TspVerificationException("time-stamp token does not verify: " + e.getMessage());
    }
  }

  /** Whether the imprint is the given hash. */
  public boolean hasImprint(byte[] hash) {
    return Arrays.equals(token_.getTimeStampInfo().getMessageImprintDigest(), hash);
  }

  /** The hash of the data under the imprint's algorithm. */
  public byte[] hash(byte[] data) throws NoSuchAlgorithmException {
    return MessageDigest.getInstance(getTSTInfo().getMessageImprint().getHashAlgorithm().getImplementationName())
        .digest(data);
  }
}
