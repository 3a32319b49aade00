// Stand-in for the maker's time-stamp token of a XAdES time stamp: an RFC 3161 token with its TSA certificate and
// time, whose signature and imprint are verified (hands on to the iaik.tsp stand-in, BouncyCastle TSP).
package iaik.xml.crypto.xades;

import iaik.asn1.ASN1Object;
import iaik.tsp.TspVerificationException;
import iaik.x509.X509Certificate;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.bouncycastle.asn1.ASN1Primitive;

public class TimeStampToken {

  private final iaik.tsp.TimeStampToken token_;

  private final X509Certificate tsaCertificate_;

  TimeStampToken(byte[] encoded) throws MarshalException {
    try {
      token_ = new iaik.tsp.TimeStampToken(new ASN1Object(ASN1Primitive.fromByteArray(encoded)));
      tsaCertificate_ = token_.getSigningCertificate();
    } catch (Exception e) {
      throw new MarshalException("corrupt time-stamp token", e);
    }
  }

  /** The TSA's certificate carried in the token, or null. */
  public X509Certificate getTSACertificate() {
    return tsaCertificate_;
  }

  /** The generation time. */
  public Date getTime() {
    return token_.getTSTInfo().getGenTime();
  }

  /**
   * Whether the token's signature verifies with the TSA certificate in it and its imprint is the digest of the data.
   */
  boolean verify(byte[] data) throws XMLSignatureException {
    try {
      token_.verifyTimeStampToken(null);
      return token_.hasImprint(token_.hash(data));
    } catch (TspVerificationException e) {
      return false;
    } catch (NoSuchAlgorithmException e) {
      throw new XMLSignatureException(e);
    }
  }
}
