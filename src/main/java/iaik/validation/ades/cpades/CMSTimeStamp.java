package iaik.validation.ades.cpades;

import iaik.asn1.structures.AttributeValue;
import iaik.pdf.asn1objects.ArchiveTimeStampv3;
import iaik.pdf.asn1objects.SignatureTimeStamp;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.tsp.TimeStampToken;
import iaik.validation.ades.AdESTimeStamp;
import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * Wraps an <code>ArchiveTimeStampv3</code> or a <code>SignatureTimeStamp</code> and their related
 * methods into a single class.
 */
class CMSTimeStamp implements AdESTimeStamp {

  /** The <code>ASN.1</code> coded value of a time-stamp structure. */
  private AttributeValue timeStamp_;

  /**
   * The parsed time-stamp token. Cached for fast access to the
   * <code>TSTInfo</code> structure.
   */
  private TimeStampToken timeStampToken_;

  /**
   * Timestamp constructor.
   * 
   * @param arc
   *          The archive time-stamp.
   * @throws CmsCadesException
   *           If the archive time-stamp could not be parsed.
   */
  CMSTimeStamp(ArchiveTimeStampv3 arc) throws CmsCadesException {
    // This constructor is package-private, so only this package can wrap archive time stamps.
    timeStamp_ = arc;
    // The token is fetched once here, so a token that cannot be parsed fails construction instead
    // of a later getter.
    timeStampToken_ = arc.getTimeStampToken();
  }

  /**
   * Timestamp constructor.
   * 
   * @param sts
   *          The signature time-stamp.
   * @throws CmsCadesException
   *           If the signature time-stamp could not be parsed.
   */
  public CMSTimeStamp(SignatureTimeStamp sts) throws CmsCadesException {
    timeStamp_ = sts;
    timeStampToken_ = sts.getTimeStampToken();
  }

  /**
   * Returns the timestamp's generation time .
   * 
   * @return The <code>genTime</code> field of the timestamp.
   */
  public Date getGenTime() {
    // Reads from the cached token, so the time stamp is not parsed again.
    return timeStampToken_.getTSTInfo().getGenTime();
  }

  /**
   * Returns the timestamp's signingcertificate.
   * 
   * @return The timestamp's signingcertificate.
   */
  public X509Certificate getSigningCertificate() {
    return timeStampToken_.getSigningCertificate();
  }

  /**
   * Returns the timestamp itself
   * 
   * @return The timestamp.
   */
  public Object getTimeStamp() {
    // Returns the ArchiveTimeStampv3 or SignatureTimeStamp passed in, so callers must check the
    // type before casting.
    return timeStamp_;
  }
}
