// Stand-in for the maker's iaik.pdf.asn1objects.ArchiveTimeStampv3: an archive-time-stamp-v3 (ETSI EN 319 122-1);
// verifies the token and that its imprint is the one computed for the signature (hands on to BouncyCastle TSP).
package iaik.pdf.asn1objects;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.x509.X509Certificate;

public class ArchiveTimeStampv3 extends AttributeValue {

  public static final ObjectID oid = new ObjectID("0.4.0.1733.2.4");

  private final TimeStampToken token_;

  private final byte[] imprint_;

  /**
   * The archive time stamp of the token; the imprint is the one computed for the signature (see
   * CadesLTAParameters), null if not known.
   */
  public ArchiveTimeStampv3(ASN1Object token, byte[] imprint) throws CodingException {
    super(token);
    token_ = new TimeStampToken(token);
    imprint_ = imprint;
  }

  public TimeStampToken getTimeStampToken() {
    return token_;
  }

  /** Verifies the token's signature, then its imprint. */
  public void verifyTimeStampToken(X509Certificate tsaCertificate) throws TspVerificationException, CmsCadesException {
    token_.verifyTimeStampToken(tsaCertificate);
    if ((imprint_ == null) || !token_.hasImprint(imprint_)) {
      throw new CmsCadesException("imprint does not match the archived signature");
    }
  }
}
