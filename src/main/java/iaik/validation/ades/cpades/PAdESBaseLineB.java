package iaik.validation.ades.cpades;

import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.PdfSignatureException;
import iaik.validation.ades.ValidationOfSignersCertificate;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.ValidationSettings;

import java.io.IOException;

/**
 * The PAdES baseline level B-B.
 */
public class PAdESBaseLineB extends PAdESLevel {

  /**
   * Creates the level B-B for the signature.
   * @param signature The signature to validate. Must not be <code>null</code>.
   * @param dssDictionary The DSS dictionary of the document, might be <code>null</code>.
   * @param settings The validation settings. Must not be <code>null</code>.
   * @throws PdfSignatureException In case of problems.
   * @throws IOException In case of problems.
   * @throws CmsCadesException In case of problems.
   */
  public PAdESBaseLineB(ApprovalSignature signature, PadesLTVParameters dssDictionary, ValidationSettings settings)
  throws PdfSignatureException, IOException, CmsCadesException {
    this(new PAdESValidationDriver(settings, signature, dssDictionary, false));
  }

  /**
   * Creates the level B-B on a driver shared with a higher level.
   * @param driver The validation driver. Must not be <code>null</code>.
   */
  protected PAdESBaseLineB(PAdESValidationDriver driver)
  throws PdfSignatureException, IOException, CmsCadesException {
    super("B-B", driver);
  }

  protected void registerProperties() throws CPXLevelValidationException {
    registerMandatory(PAdESEntriesInSignatureDirectory.NAME);
    registerMandatory(PAdESSignedDataCertificates.NAME);
    registerMandatory(CAdESContentType.NAME);
    registerMandatory(CAdESMessageDigest.NAME);
    registerMandatory(CAdESProtectionOfSigningCertificate.NAME);
    registerMandatory(ValidationOfSignersCertificate.NAME);
    registerNotPresent(CAdESSigningTime.NAME);
  }

}
