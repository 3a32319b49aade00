package iaik.validation.ades.cpades;

import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.parameters.PadesLTVParameters;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.validation.utils.ValidationSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents the default validation driver for PAdES.
 * 
 */
final class PAdESValidationDriver extends CAdESValidationDriver {
  
  /**
   *  The signature to verify.
   */
  private ApprovalSignature signature_;
  
  /**
   * The complete DSS dictionary.
   */
  private PadesLTVParameters dssDictionary_;
  
  /**
   * The document time stamps.
   */
  private List<DocumentTimestamp> dts_;
  
  /**
   * Creates a new PAdES validation driver for the specified {@link ValidationSettings}.
   * @param validationSettings The validation settings. Must not be <code>null</code>.
   * @param signature The signature to validate. Must not be <code>null</code>.
   * @param dssDictionary The DSS dictionary of the document. May be <code>null</code>.
   * @param archiveSignature Whether this signature is an archive signature. Certificates
   * used inside TSTs must be verified carefully.
   */
  public PAdESValidationDriver(ValidationSettings validationSettings,
      ApprovalSignature signature, PadesLTVParameters dssDictionary, 
      boolean archiveSignature)
  throws PdfSignatureException, IOException, CmsCadesException {
    // Null document time stamps are turned into an empty list by the other constructor.
    this(validationSettings, signature, dssDictionary, null, archiveSignature);
  }

  /**
   * Creates a new PAdES validation driver for the specified {@link ValidationSettings}.
   * @param settings The validation settings to use. Must not be <code>null</code>.
   * @param signature The PdfSignature to validate. Must not be <code>null</code>.
   * @param dssDictionary The DSS dictionary of the document. May be <code>null</code>.
   * @param documentTimeStamps A list of document time stamps in the PDF.
   * @param archiveSignature Whether this signature is an archive signature. Certificates
   * used inside TSTs must be verified carefully.
   */
  public PAdESValidationDriver(ValidationSettings settings,
      ApprovalSignature signature, PadesLTVParameters dssDictionary, 
      List<DocumentTimestamp> documentTimeStamps, boolean archiveSignature)
  throws PdfSignatureException, IOException, CmsCadesException {
    // Only the first SignerInfo of the CMS signature is validated; any further ones are ignored.
    // An empty SignerInfo array makes this line throw.
    super(settings,
        signature.getCMSSignature().getSignedDataObject(),
        signature.getCMSSignature().getSignerInfos()[0],
        archiveSignature);
    signature_ = signature;
    dssDictionary_ = dssDictionary;
    // Null becomes an empty list, so getDTs never returns null. The unmodifiable wrapper blocks
    // changes through this driver, but changes the caller makes to its own list still show
    // through.
    dts_ = Collections.unmodifiableList(documentTimeStamps == null ? new ArrayList<DocumentTimestamp>() : documentTimeStamps);
  }

  /**
   * Gets the PAdES signature.
   * @return The signature.
   */
  public ApprovalSignature getPadesSignature() {
    return signature_;
  }
  
  /**
   * Gets the DSS dictionary of the document.
   * @return The DSS dictionary, might be <code>null</code>.
   */
  public PadesLTVParameters getDSSDictionary() {
    return dssDictionary_;
  }
  
  /**
   * Gets the document time stamps passed to this driver.
   * @return The document time stamps, never <code>null</code>.
   */
  public List<DocumentTimestamp> getDTs() {
    // This returns the same read-only list every time.
    return dts_;
  }

}
