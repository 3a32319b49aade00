package iaik.validation.ades.cpades;

import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.ValidationSettings;

import java.io.IOException;
import java.util.List;

/**
 * The PAdES baseline level B-LTA: B-LT plus document time stamps.
 */
public class PAdESBaseLineLTA extends PAdESLevel {

  /**
   * Creates the level B-LTA for the signature, an archive signature.
   * @param signature The signature to validate. Must not be <code>null</code>.
   * @param dssDictionary The DSS dictionary of the document, might be <code>null</code>.
   * @param documentTimeStamps The document time stamps, might be <code>null</code>.
   * @param settings The validation settings. Must not be <code>null</code>.
   * @throws PdfSignatureException In case of problems.
   * @throws IOException In case of problems.
   * @throws CmsCadesException In case of problems.
   */
  public PAdESBaseLineLTA(ApprovalSignature signature, PadesLTVParameters dssDictionary,
      List<DocumentTimestamp> documentTimeStamps, ValidationSettings settings)
  throws PdfSignatureException, IOException, CmsCadesException {
    super("B-LTA", new PAdESValidationDriver(settings, signature, dssDictionary, documentTimeStamps, true));
    setSubForm(new PAdESBaseLineLT((PAdESValidationDriver) validationDriver_));
  }

  protected void registerProperties() throws CPXLevelValidationException {
    registerMandatory(PAdESDocumentTimeStamps.NAME);
  }

}
