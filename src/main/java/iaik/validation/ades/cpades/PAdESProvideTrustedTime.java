package iaik.validation.ades.cpades;

import iaik.validation.ades.AdESTimeStamp;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.results.LevelPKIResultWrapper;
import iaik.validation.results.PKIResultsContainer;
import iaik.validation.utils.ValidationDriver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents the validation unit to check whether the signature allows the user to generate a trusted time
 * for the existence of the signature.
 *
 */
public class PAdESProvideTrustedTime
extends PAdESService {
  
  /**
   * The name of this service.
   */
  public static String NAME = "SERVICE: provide trusted time for existence of the signature";
  
  static {
    // The static initializer registers this service with the ValidationDriver under NAME when the
    // class is loaded.
    ValidationDriver.registerProperty(NAME, PAdESProvideTrustedTime.class);
  }
  
  /**
   * The validation driver that allows this validation unit to get a handle to its prerequisites.
   */
  private PAdESValidationDriver validationDriver_;
  
  /**
   * The valid time stamps from this validation.
   */
  private List<AdESTimeStamp> validTimeStamps_;
  
  /**
   * Creates a new validation unit for trusted time.
   * @param validationDriver The validation driver, must not be <code>null</code>.
   */
  public PAdESProvideTrustedTime(PAdESValidationDriver validationDriver) {
    super(NAME);
    this.validationDriver_ = validationDriver;
    validTimeStamps_ = new ArrayList<AdESTimeStamp>();
  }

  protected void internValidate() throws CPXLevelValidationException {
    // Both units are looked up by name and cast. The cast fails if a different class is registered
    // under either name.
    PAdESDocumentTimeStamps documentValidationUnit = (PAdESDocumentTimeStamps) validationDriver_.
        getValidationUnit(PAdESDocumentTimeStamps.NAME);
    CAdESSignatureTimeStamps signatureValidationUnit = (CAdESSignatureTimeStamps) validationDriver_.
        getValidationUnit(CAdESSignatureTimeStamps.NAME);
    // Both units are validated here, signature time stamps first, and their results are attached
    // as sub results.
    result_.addSubResult(signatureValidationUnit.validate(), false);
    result_.addSubResult(documentValidationUnit.validate(), false);
    List<AdESTimeStamp> signatureTimeStamps = signatureValidationUnit.getTimeStamps();
    List<AdESTimeStamp> documentTimeStamps = documentValidationUnit.getTimeStamps();
    boolean signatureTrusted = false;
    boolean documentTrusted = false;
    PKIResultsContainer pkiResults = validationDriver_.getPkiResults();
    // A time stamp counts only when the shared PKI results hold a certificate result for its
    // signer and that result is valid. Time stamps without a stored result are dropped.
    for (AdESTimeStamp current : signatureTimeStamps) {
      LevelPKIResultWrapper tstValidationResult = pkiResults.getTSTValidationResult(current.getSigningCertificate());
      if ((tstValidationResult != null) && tstValidationResult.isCertificateValid()) {
        signatureTrusted = true;
        validTimeStamps_.add(current);
      }
    }
    for (AdESTimeStamp current : documentTimeStamps) {
      LevelPKIResultWrapper tstValidationResult = pkiResults.getTSTValidationResult(current.getSigningCertificate());
      if ((tstValidationResult != null) && tstValidationResult.isCertificateValid()) {
        documentTrusted = true;
        validTimeStamps_.add(current);
      }
    }
    // Either kind of trusted time alone is enough for VALID. The result is INCOMPLETE only when
    // neither kind yields a time stamp.
    if (signatureTrusted && documentTrusted) {
      result_.addSubResult("Trusted time provided by signature-time-stamps and document-time-stamps", 
          "VALID");
      result_.setResultCode("VALID");
    } else if (signatureTrusted) {
      result_.addSubResult("Trusted time provided by signature-time-stamps", "VALID");
      result_.setResultCode("VALID");
    } else if (documentTrusted) {
      result_.addSubResult("Trusted time provided by document-time-stamps", "VALID");
      result_.setResultCode("VALID");
    } else {
      result_.addSubResult("No trusted time provided!", "INCOMPLETE");
      result_.setResultCode("INCOMPLETE");
    }
  }
  
  /**
   * Gets the list of time stamps being valid.
   * @return The time stamps, never <code>null</code>.
   */
  public List<AdESTimeStamp> getTimeStamps() {
    // This is a read-only view that is filled during validation and is empty before it.
    return Collections.unmodifiableList(validTimeStamps_);
  }

}
