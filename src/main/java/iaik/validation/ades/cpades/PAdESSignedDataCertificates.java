package iaik.validation.ades.cpades;

import iaik.cms.CMSException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.ValidationDriver;
import iaik.x509.X509Certificate;

/**
 * This class represents the signed data certificates property
 * in a PAdES container.
 *
 */
public class PAdESSignedDataCertificates
extends PAdESProperty {
  
  /**
   * The property name.
   */
  public static String NAME = "signed-data.certificates in PAdES"; 
  
  static {
    // The static initializer registers this class with the ValidationDriver under NAME when the
    // class is loaded.
    ValidationDriver.registerProperty(NAME, PAdESSignedDataCertificates.class);
  }
  
  /**
   * The validation driver that allows this unit to get a handle on its prerequisites.
   */
  private PAdESValidationDriver validationDriver_;

  /**
   * The signed data to verify against.
   */
  private SignedDataStream signedData_;
  
  /**
   * The signer info to verify.
   */
  private SignerInfo signerInfo_;

  /**
   * Creates a new validation unit for signed data in PAdES.
   * @param validationDriver The validation driver to get a handle on the signed data and the signer infos
   * to validate.
   */
  public PAdESSignedDataCertificates(PAdESValidationDriver validationDriver) {
    super(NAME);
    // The signed data and signer info are read once, at construction.
    signedData_ = validationDriver.getSignedData();
    signerInfo_ = validationDriver.getSignerInfo();
    validationDriver_ = validationDriver;
  }

  /**
   * Load method, always returns <code>true</code>.
   * @return Always <code>true</code>.
   */
  protected boolean internLoad() {
    // nothing to do here
    return true;
  }

  /**
   * Validates the signed data certificates. Here, it is sufficient that the signers
   * certificate is within SignedData. Other checks are optional.
   * @throws CPXLevelValidationException In case of problems.
   */
  protected void internValidate() throws CPXLevelValidationException {
    X509Certificate certificate = null;
    try {
      // The certificate is looked up by the signer identifier of the single SignerInfo the driver
      // holds.
      certificate = signedData_.getCertificate(signerInfo_.getSignerIdentifier());
    } catch (CMSException e) {
      // certificate stays null and is reported as not found
    }
    // equals is called on the driver's certificate, so a null lookup result simply compares
    // unequal. The driver's certificate itself must not be null. A missing or different
    // certificate gives INCOMPLETE, not INVALID.
    if (validationDriver_.getSignersCertificate().equals(certificate)) {
      result_.addSubResult("The signer's certificate is present in SignedData.certificates", "VALID");
    } else {
      result_.addSubResult("Not possible to find signer's certificate in SignedData.certificates", "INCOMPLETE");
    }
  }

}
