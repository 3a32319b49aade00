package iaik.validation.ades.cpades;

import iaik.pdf.signature.ApprovalSignature;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.ValidationDriver;

import java.util.Calendar;
import java.util.Date;

/**
 * This class represents the 'entries in signature directory' of the
 * PAdES validation unit.
 *
 */
public class PAdESEntriesInSignatureDirectory
extends PAdESProperty {
  
  /**
   * Name of this property.
   */
  public static String NAME = "Entries in signature dictionary"; 
  
  /**
   * The subfilter ETSI.CAdES.detached as a String.
   */
  private static final String ETSI_CADES_DETACHED = "ETSI.CAdES.detached";
  
  static {
    // The static initializer registers this class with the ValidationDriver under NAME when the
    // class is loaded.
    ValidationDriver.registerProperty(NAME, PAdESEntriesInSignatureDirectory.class);
  }
  
  /**
   * The signature to validate.
   */
  private ApprovalSignature signature_;
  
  /**
   * The signing time.
   */
  private Date signingTime_;
  
  /**
   * Creates a new validation unit for the entries in the signature directory of
   * a PAdES signature.
   * @param driver The driver. Must not be <code>null</code>.
   */
  public PAdESEntriesInSignatureDirectory(PAdESValidationDriver driver) {
    super(NAME);
    signature_ = driver.getPadesSignature();
  }
  
  /**
   * Load method, always returns <code>true</code>.
   * @return <code>true</code>.
   */
  protected boolean internLoad() {
    // Nothing to do here
    return true;
  }

  /**
   * Validates the entries in the signature dictionary for a PAdES signature,
   * i.e. only the signing time and the subfilter must be set. Other entries must
   * not be used and are not checked for existence.
   * @throws CPXLevelValidationException In case of internal errors.
   */
  protected void internValidate() throws CPXLevelValidationException {
    // A missing or different SubFilter gives INCOMPLETE, not INVALID. Validation continues with
    // the M entry either way.
    String subfilter = signature_.getSubfilter();
    if (subfilter == null) {
      result_.addSubResult("SubFilter not present", "INCOMPLETE");
    } else if (subfilter.equals(ETSI_CADES_DETACHED)) {
      result_.addSubResult("SubFilter set to " + ETSI_CADES_DETACHED, "VALID");
    } else {
      result_.addSubResult("SubFilter shall be " + ETSI_CADES_DETACHED + ", but set to " + subfilter, 
          "INCOMPLETE");
    }
    // The M entry is checked independently of the SubFilter result and adds its own sub result.
    Calendar signatureDictionaryDate = signature_.getSignatureDictionaryDate();
    if (signatureDictionaryDate == null) {
      result_.addSubResult("Entry with key M (signing time) not present", "INCOMPLETE");
    } else {
      // signingTime_ is set only when M is present; otherwise it stays null.
      signingTime_ = signatureDictionaryDate.getTime();
      result_.addSubResult("Entry with key M (signing time) present and set to " + signingTime_, "VALID");
    }
  }

}
