/*
 * Checks the CMS signing-certificate-v2 attribute with the signing-certificate logic of its
 * superclass. It differs only in loading the v2 attribute from the SignerInfo and in how each
 * CertID's hash algorithm is reported. The static block registers the class with ValidationDriver
 * under NAME when the class is initialized.
 */
package iaik.validation.ades.cpades;

import iaik.cms.CMSException;
import iaik.smime.ess.ESSCertID;
import iaik.validation.utils.ValidationDriver;

import java.security.NoSuchAlgorithmException;

/**
 * The signing-certificate-v2 attribute, the v2 twin of
 * {@link CAdESSigningCertificate}.
 */
public class CAdESSigningCertificateV2 extends CAdESSigningCertificate {

  /**
   * NAME is the key used both for registration and in the constructor call below.
   */
  public static String NAME = "signing-certificate-v2";

  static {
    ValidationDriver.registerProperty(NAME, CAdESSigningCertificateV2.class);
  }

  public CAdESSigningCertificateV2(final CAdESValidationDriver validationDriver) {
    super(NAME, validationDriver.getSignerInfo(), validationDriver.getSignersCertificate());
  }

  /**
   * Reports the hash algorithm of a CertID; signing-certificate-v2 exists for
   * algorithms other than SHA-1.
   */
  @Override
  protected String checkImplementationName(ESSCertID certID, int cidNo) throws NoSuchAlgorithmException {
    // Any hash algorithm is recorded as VALID, and its implementation name goes back to the
    // caller.
    String implementationName = certID.getHashAlgorithm().getImplementationName();
    result_.addSubResult(implementationName + " used in signing-certificate-v2 (CertID " + cidNo + ")", "VALID");
    return implementationName;
  }

  @Override
  protected boolean internLoad() {
    try {
      // A CMSException and a null attribute both give false, so the unit counts as not present
      // either way.
      signingCertificateProperty_ = signerInfo_.getSigningCertificateV2Attribute();
    } catch (CMSException e) {
      return false;
    }
    return (signingCertificateProperty_ != null);
  }
}
