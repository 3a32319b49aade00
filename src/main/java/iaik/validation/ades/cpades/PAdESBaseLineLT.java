package iaik.validation.ades.cpades;

import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.validation.ades.ValidationDataAttributeCertificatesInLTV;
import iaik.validation.ades.ValidationDataSignerCertInLTV;
import iaik.validation.ades.ValidationDataTimeStampsInLTV;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.ValidationSettings;

import java.io.IOException;
import java.util.List;

/**
 * The PAdES baseline level B-LT: B-T plus the validation material of the
 * signer's, the time stamping authorities' and the attribute authorities'
 * certificates.
 */
public class PAdESBaseLineLT extends PAdESLevel {

  /**
   * The level B-T below.
   */
  private PAdESBaseLineT baseLineT_;

  /**
   * Creates the level B-LT for the signature, an archive signature.
   * @param signature The signature to validate. Must not be <code>null</code>.
   * @param dssDictionary The DSS dictionary of the document, might be <code>null</code>.
   * @param documentTimeStamps The document time stamps, might be <code>null</code>.
   * @param settings The validation settings. Must not be <code>null</code>.
   * @throws PdfSignatureException In case of problems.
   * @throws IOException In case of problems.
   * @throws CmsCadesException In case of problems.
   */
  public PAdESBaseLineLT(ApprovalSignature signature, PadesLTVParameters dssDictionary,
      List<DocumentTimestamp> documentTimeStamps, ValidationSettings settings)
  throws PdfSignatureException, IOException, CmsCadesException {
    this(new PAdESValidationDriver(settings, signature, dssDictionary, documentTimeStamps, true));
  }

  /**
   * Creates the level B-LT on a driver shared with a higher level.
   * @param driver The validation driver. Must not be <code>null</code>.
   */
  protected PAdESBaseLineLT(PAdESValidationDriver driver)
  throws PdfSignatureException, IOException, CmsCadesException {
    super("B-LT", driver);
    baseLineT_ = new PAdESBaseLineT(driver);
    setSubForm(baseLineT_);
  }

  protected void registerProperties() throws CPXLevelValidationException {
    registerMandatory(ValidationDataSignerCertInLTV.NAME);

    ValidationDataTimeStampsInLTV timeStamps = (ValidationDataTimeStampsInLTV) validationDriver_
        .getValidationUnit(ValidationDataTimeStampsInLTV.NAME);
    timeStamps.registerValidTimeStamps(baseLineT_.getTrustedTime().getTimeStamps());
    registerMandatory(timeStamps);

    CAdESSignedDataAttributeCertificates attributeCertificates = (CAdESSignedDataAttributeCertificates)
        validationDriver_.getValidationUnit(CAdESSignedDataAttributeCertificates.NAME);
    if (attributeCertificates.load()) {
      attributeCertificates.validate();
    }
    ValidationDataAttributeCertificatesInLTV attributeCertificatesInLTV = (ValidationDataAttributeCertificatesInLTV)
        validationDriver_.getValidationUnit(ValidationDataAttributeCertificatesInLTV.NAME);
    attributeCertificatesInLTV.registerValidAttributeCertificates(attributeCertificates.getValidAttributeCertificates());
    registerMandatory(attributeCertificatesInLTV);
  }

}
