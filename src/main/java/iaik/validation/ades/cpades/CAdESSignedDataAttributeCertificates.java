/*
 * Checks the attribute certificates carried in the SignedData. Each certificate is first verified
 * against the signer's certificate. If that identifies the issuing attribute authority, the
 * certificate is kept as valid. Next, the authority's certificate goes through PKI validation.
 * That result is stored in the driver's shared PKI results, keyed by the attribute certificate,
 * and reported as a numbered sub-result.
 */
package iaik.validation.ades.cpades;

import iaik.cms.SignedDataStream;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.results.LevelPKIResultWrapper;
import iaik.validation.utils.AdESValidationUtils;
import iaik.validation.utils.ValidationDriver;
import iaik.x509.X509Certificate;
import iaik.x509.attr.AttributeCertificate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CAdESSignedDataAttributeCertificates extends CAdESProperty {

  public static String NAME = "signed-data.attribute-certificates";

  private SignedDataStream signedData_;

  private AttributeCertificate[] attributeCertificates_;

  private CAdESValidationDriver validationDriver_;

  /**
   * Holds only the certificates for which verifyAttributeCertificate returned an authority
   * certificate, whatever the later PKI outcome is.
   */
  private List<AttributeCertificate> validAttributeCertificates_;

  static {
    ValidationDriver.registerProperty(NAME, CAdESSignedDataAttributeCertificates.class);
  }

  public CAdESSignedDataAttributeCertificates(final CAdESValidationDriver validationDriver) {
    super(NAME, validationDriver.getSignerInfo());
    signedData_ = validationDriver.getSignedData();
    validationDriver_ = validationDriver;
    validAttributeCertificates_ = new ArrayList<AttributeCertificate>();
  }

  protected boolean internLoad() {
    attributeCertificates_ = signedData_.getAttributeCertificates();
    // An empty array means the property is absent.
    return (attributeCertificates_.length > 0);
  }

  protected void internValidate()
      throws CPXLevelValidationException {

    X509Certificate csrAACert;
    int acNum = 0;
    LevelPKIResultWrapper resultWrapper;

    for (AttributeCertificate ac : attributeCertificates_) {
      // The pre-increment numbers the certificates from 1. The utility gets result_ and that
      // number so it can add its own sub-results.
      csrAACert = AdESValidationUtils.verifyAttributeCertificate(ac,
                                                                 validationDriver_.getSignersCertificate(),
                                                                 validationDriver_.getValidationMaterial(),
                                                                 validationDriver_.getValidationSettings(),
                                                                 result_,
                                                                 ++acNum);
      if (csrAACert != null) {
        // the stated attribute authority issued the cert
        validAttributeCertificates_.add(ac);
      }

      // This runs even when csrAACert is null, so the wrapper's isCertificateValid decides the
      // message below in both cases.
      resultWrapper = AdESValidationUtils.validateAttrAuthCertificate(csrAACert,
                                                                      validationDriver_.getValidationMaterial(),
                                                                      validationDriver_.getPkiResults(),
                                                                      validationDriver_.getValidationSettings(),
                                                                      validationDriver_.isArchiveSignature());
      validationDriver_.getPkiResults().putAttributeCertResult(ac, resultWrapper);

      // A certificate can sit in validAttributeCertificates_ and still be reported INVALID here
      // when the authority's PKI validation fails.
      if (resultWrapper.isCertificateValid()) {
        result_.addSubResult("The AttributeCertificate for CertifiedRole " + acNum + " is valid at"
                                 + " validation time and the PKI validation succeeded",
                             "VALID",
                             false);
      } else {
        result_.addSubResult("Could not verify the attribute authority, which issued the attribute certificate"
                                 + " of CertifiedRole " + acNum,
                             "INVALID",
                             false);
      }
    }
  }

  /**
   * Returns a read-only view of the live list, not a snapshot.
   */
  public List<AttributeCertificate> getValidAttributeCertificates() {
    return Collections.unmodifiableList(validAttributeCertificates_);
  }
}
