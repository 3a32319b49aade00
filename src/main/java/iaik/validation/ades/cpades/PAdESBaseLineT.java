package iaik.validation.ades.cpades;

import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.AdESValidationUtils;
import iaik.validation.utils.ValidationSettings;

import java.io.IOException;
import java.util.List;

/**
 * The PAdES baseline level B-T: B-B plus a trusted time.
 */
public class PAdESBaseLineT extends PAdESLevel {

  /**
   * The unit providing the trusted time.
   */
  private PAdESProvideTrustedTime trustedTime_;

  /**
   * Creates the level B-T for the signature.
   * @param signature The signature to validate. Must not be <code>null</code>.
   * @param dssDictionary The DSS dictionary of the document, might be <code>null</code>.
   * @param documentTimeStamps The document time stamps, might be <code>null</code>.
   * @param settings The validation settings. Must not be <code>null</code>.
   * @throws PdfSignatureException In case of problems.
   * @throws IOException In case of problems.
   * @throws CmsCadesException In case of problems.
   */
  public PAdESBaseLineT(ApprovalSignature signature, PadesLTVParameters dssDictionary,
      List<DocumentTimestamp> documentTimeStamps, ValidationSettings settings)
  throws PdfSignatureException, IOException, CmsCadesException {
    this(new PAdESValidationDriver(settings, signature, dssDictionary, documentTimeStamps, false));
  }

  /**
   * Creates the level B-T on a driver shared with a higher level.
   * @param driver The validation driver. Must not be <code>null</code>.
   */
  protected PAdESBaseLineT(PAdESValidationDriver driver)
  throws PdfSignatureException, IOException, CmsCadesException {
    super("B-T", driver);
    setSubForm(new PAdESBaseLineB(driver));
  }

  protected void registerProperties() throws CPXLevelValidationException {
    trustedTime_ = (PAdESProvideTrustedTime) validationDriver_.getValidationUnit(PAdESProvideTrustedTime.NAME);
    registerMandatory(trustedTime_);
  }

  /**
   * The time stamps trusted may rescue a signature whose signer's certificate
   * was revoked after them.
   */
  protected void levelSpecificValidation() {
    AdESValidationUtils.timeStampRevocationCheck(result_, pkiResults_, trustedTime_.getTimeStamps());
  }

  /**
   * Gets the unit providing the trusted time, once the properties are registered.
   * @return The unit.
   */
  PAdESProvideTrustedTime getTrustedTime() {
    return trustedTime_;
  }

}
