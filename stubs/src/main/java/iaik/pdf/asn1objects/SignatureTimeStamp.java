// Stand-in for the maker's iaik.pdf.asn1objects.SignatureTimeStamp: a signature-time-stamp over a signature value;
// verifies the token and its imprint (hands on to BouncyCastle TSP).
package iaik.pdf.asn1objects;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.smime.attributes.SignatureTimeStampToken;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.x509.X509Certificate;

import java.security.NoSuchAlgorithmException;

public class SignatureTimeStamp extends AttributeValue {

  public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.14");

  private final TimeStampToken token_;

  private final byte[] signatureValue_;

  /** The time stamp of the token over the given signature value. */
  public SignatureTimeStamp(SignatureTimeStampToken token, byte[] signatureValue)
      throws CodingException, CmsCadesException {
    super(token.toASN1Object());
    token_ = new TimeStampToken(token.toASN1Object());
    signatureValue_ = signatureValue;
  }

  public TimeStampToken getTimeStampToken() {
    return token_;
  }

  /** Verifies the token's signature, then that it stamps the signature value. */
  public void verifyTimeStampToken(X509Certificate tsaCertificate) throws TspVerificationException, CmsCadesException {
    token_.verifyTimeStampToken(tsaCertificate);
    try {
      if (!token_.hasImprint(token_.hash(signatureValue_))) {
        throw new CmsCadesException("imprint is not the hash of the signature value");
      }
    } catch (NoSuchAlgorithmException e) {
      throw new CmsCadesException(e.getMessage());
    }
  }
}
