package iaik.validation.ades.cpades;

import iaik.validation.ades.AdESLevel;
import iaik.validation.ades.ValidationDataAttributeCertificatesInLTV;
import iaik.validation.ades.ValidationDataSignerCertInLTV;
import iaik.validation.ades.ValidationDataTimeStampsInLTV;
import iaik.validation.ades.ValidationOfSignersCertificate;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.AdESValidationMaterial;
import iaik.x509.X509Certificate;

import java.util.Arrays;
import java.util.List;

/**
 * Super class of the CAdES based levels. The cryptographic validation and the
 * validation material of the SignedData go through the
 * {@link CAdESSignedData} unit.
 */
public abstract class CAdESLevel extends AdESLevel {

  /**
   * The names of all units a CAdES based level may use; reading them registers
   * the units, so that any of them can be named as an optional property.
   */
  static final List<String> UNITS = Arrays.asList(CAdESArchiveTimeStampV3.NAME,
      CAdESAttributeCertificateReferences.NAME, CAdESAttributeRevocationReferences.NAME,
      CAdESCTimeStamp.NAME, CAdESCertificateValues.NAME, CAdESCompleteCertificateReferences.NAME,
      CAdESCompleteRevocationReferences.NAME, CAdESContentType.NAME, CAdESMessageDigest.NAME,
      CAdESProtectionOfSigningCertificate.NAME, CAdESRevocationValues.NAME,
      CAdESSignaturePolicyIdentifier.NAME, CAdESSignatureTimeStamps.NAME, CAdESSignedData.NAME,
      CAdESSignedDataAttributeCertificates.NAME, CAdESSigningCertificate.NAME,
      CAdESSigningCertificateV2.NAME, CAdESSigningTime.NAME, CAdESTimeStampedCertsCrlsReferences.NAME,
      PAdESDocumentTimeStamps.NAME, PAdESEntriesInSignatureDirectory.NAME, PAdESProvideTrustedTime.NAME,
      PAdESSignedDataCertificates.NAME, ValidationOfSignersCertificate.NAME,
      ValidationDataSignerCertInLTV.NAME, ValidationDataTimeStampsInLTV.NAME,
      ValidationDataAttributeCertificatesInLTV.NAME);

  /**
   * Creates a new CAdES based level.
   * @param name The name of the level. Must not be <code>null</code>.
   * @param driver The validation driver. Must not be <code>null</code>.
   */
  protected CAdESLevel(String name, CAdESValidationDriver driver) {
    super(name, driver);
  }

  /**
   * Verifies the signature of the SignerInfo with the signer's certificate
   * from SignedData.
   * @return <code>true</code> if cryptographically valid, <code>false</code> otherwise.
   */
  protected boolean cryptoValidation() {
    CAdESSignedData signedData = validatedSignedData();
    return (signedData != null) && signedData.isCryptographicallyValid();
  }

  /**
   * Registers the certificates, CRLs and OCSP responses of SignedData.
   * @return The signer's certificate from SignedData, or <code>null</code>.
   */
  protected X509Certificate registerValidationMaterial() {
    CAdESSignedData signedData = validatedSignedData();
    if (signedData == null) {
      return null;
    }
    AdESValidationMaterial validationMaterial = validationDriver_.getValidationMaterial();
    if (signedData.getX509Certificates() != null) {
      validationMaterial.registerCertificates(Arrays.asList(signedData.getX509Certificates()));
      validationMaterial.registerCRLs(Arrays.asList(signedData.getX509CRLs()));
      validationMaterial.registerOCSPResponses(Arrays.asList(signedData.getOCSPResponses()));
    }
    return signedData.getSignersCertificate();
  }

  /**
   * Gets the SignedData unit of the driver, validated.
   * @return The unit, or <code>null</code> if it could not be created.
   */
  private CAdESSignedData validatedSignedData() {
    try {
      CAdESSignedData signedData = (CAdESSignedData) validationDriver_.getValidationUnit(CAdESSignedData.NAME);
      signedData.validate();
      return signedData;
    } catch (CPXLevelValidationException e) {
      return null;
    }
  }

}
