/*
 * Compares the signing-certificate signed attribute with the signer's certificate. The hash in the
 * first ESSCertID is matched against the certificate fingerprint, computed with that CertID's own
 * hash algorithm. Every CertID's algorithm is reported, SHA-1 as VALID and anything else as
 * INCOMPLETE. A non-null policies field is also flagged.
 */
package iaik.validation.ades.cpades;

import iaik.cms.CMSException;
import iaik.cms.SignerInfo;
import iaik.smime.ess.ESSCertID;
import iaik.smime.ess.SigningCertificate;
import iaik.validation.utils.ValidationDriver;
import iaik.x509.X509Certificate;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class CAdESSigningCertificate extends CAdESProperty {

  public static String NAME = "signing-certificate";

  /** The signer's certificate to be checked against the signing certificate attribute. */
  private X509Certificate signersCertificate_;

  /** Signing certificate attribute in signedInfo */
  protected SigningCertificate signingCertificateProperty_;

  static {
    ValidationDriver.registerProperty(NAME, CAdESSigningCertificate.class);
  }
  
  public CAdESSigningCertificate(final CAdESValidationDriver validationDriver) {
    this(NAME, validationDriver.getSignerInfo(), validationDriver.getSignersCertificate());
  }

  /**
   * Lets subclasses register under a different name and supply the certificate directly, without a
   * driver.
   */
  protected CAdESSigningCertificate(final String name,
                                    final SignerInfo signerInfo,
                                    final X509Certificate cert) {
    super(name, signerInfo);
    signersCertificate_ = cert;
  }

  /**
   * The check is a case-insensitive substring test, so "sha1" is accepted as SHA-1, while "SHA256"
   * is reported as INCOMPLETE with its own name. The name is returned for use in the fingerprint
   * computation.
   */
  protected String checkImplementationName(ESSCertID certID, int cidNo)
      throws NoSuchAlgorithmException {
    String implementationName = certID.getHashAlgorithm().getImplementationName();
    if (implementationName.toUpperCase().contains("SHA1")) {
      result_.addSubResult("SHA-1 used in signer-certificate (CertID " + cidNo + ")", "VALID");
    } else {
      result_.addSubResult(implementationName + " used in signer-certificate (CertID " + cidNo + ")",
                           "INCOMPLETE");
    }
    return implementationName;
  }

  @Override
  protected boolean internLoad() {
    try {
      // A parse failure is treated the same as a missing attribute.
      signingCertificateProperty_ = signerInfo_.getSigningCertificateAttribute();
    } catch (CMSException e) {
      return false;
    }
    return (signingCertificateProperty_ != null);
  }

  @Override
  protected void internValidate() {
    // Returning here skips the policies check as well.
    if (signersCertificate_ == null) {
      result_.addSubResult("No signer's certificate!", "INCOMPLETE");
      return;
    }
    ESSCertID[] essCertId = signingCertificateProperty_.getESSCertIDs();
    boolean hasFingerprint = false;

    if (essCertId.length > 0) {
      try {
        // SHA-1 is the default!
        String implementationName = checkImplementationName(essCertId[0], 1);

        // Only the first CertID is compared. The others are only checked for their algorithm.
        hasFingerprint = Arrays.equals(signersCertificate_.getFingerprint(implementationName), essCertId[0].getCertHash());

        // check all other algos
        for (int i = 1; i < essCertId.length; i++) {
          // The loop uses i + 1 so the messages count CertIDs from 1.
          checkImplementationName(essCertId[i], i + 1);
        }
      } catch (NoSuchAlgorithmException e) {
        // This exception stops the remaining algorithm checks. If it occurs in the loop,
        // hasFingerprint keeps the value already computed for the first CertID.
        result_.addSubResult("The used Hash-Algorithm is not supported!", "INCOMPLETE");
      }
    }

    if (signingCertificateProperty_.getPolicies() != null) {
      result_.addSubResult("the policies field shall not be used", "INCOMPLETE");
    } else {
      result_.addSubResult("the policies field is not used", "VALID");
    }

    // An empty ESSCertID array leaves this false, so the certificate is reported as not protected.
    if (hasFingerprint) {
      result_.addSubResult("Signer's Certificate is protected", "VALID");
    } else {
      result_.addSubResult("Signer's Certificate is not protected", "INCOMPLETE");
    }

  }
}
