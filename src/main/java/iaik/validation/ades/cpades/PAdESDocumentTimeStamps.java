package iaik.validation.ades.cpades;

import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.tsp.TspVerificationException;
import iaik.validation.ades.AdESTimeStamp;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.results.LevelPKIResultWrapper;
import iaik.validation.utils.AdESValidationUtils;
import iaik.validation.utils.ValidationDriver;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This class represents the validation of document time stamps in a PAdES environment.
 */
public class PAdESDocumentTimeStamps extends PAdESProperty {
  
  /**
   * The name of this property.
   */
  public static String NAME = "document-time-stamp";
  
  static {
    // The static initializer registers this class with the ValidationDriver under NAME as soon as
    // the class is loaded.
    ValidationDriver.registerProperty(NAME, PAdESDocumentTimeStamps.class);
  }

  private PAdESValidationDriver validationDriver_;
  
  /**
   * Subfilter required by this validation unit.
   */
  private final static String SUBFILTER = "ETSI.RFC3161";
  
  /**
   * The document time stamps found in the driver.
   */
  private List<DocumentTimestamp> dts_;
  
  /**
   * The time stamps being valid.
   */
  private List<AdESTimeStamp> validTimeStamps_;
  
  /**
   * Creates a new validation unit for document time stamps.
   * @param validationDriver The validation driver to get validation material from. Must not be <code>null</code>.
   */
  public PAdESDocumentTimeStamps(PAdESValidationDriver validationDriver) {
    super(NAME);
    // The driver documents getDTs as never null, so internLoad can call isEmpty without a null
    // check.
    dts_ = validationDriver.getDTs();
    validationDriver_ = validationDriver;
    validTimeStamps_ = new ArrayList<AdESTimeStamp>();
  }

  /**
   * Checks whether the validation driver provides document time stamps.
   * @return <code>true</code> if there are document time stamps, <code>false</code> otherwise.
   */
  protected boolean internLoad() {
    return (!dts_.isEmpty());
  }
  
  /**
   * Each time stamp is checked in order: subfilter, then cryptographic verification, then signer
   * certificate. Only time stamps that pass all three become valid. A failing entry is recorded
   * and the loop moves on; only an IOException aborts the whole unit.
   */
  @Override
  protected void internValidate() throws CPXLevelValidationException {
    int i = 0;
    Date time;
    for (DocumentTimestamp current : dts_) {
      // The counter is raised before any check, so messages number time stamps from 1 in list
      // order, including skipped ones.
      i++;
      if (!current.getSubfilter().equals(SUBFILTER)) {
        result_.addSubResult("Wrong subfilter used for TimeStamp " +
            i + "! Shall be " + SUBFILTER + ", but is " + current.getSubfilter(),
            "INCOMPLETE", false);
        continue;
      }
      try {
        current.verifyDocumentTimestamp();
      } catch (TspVerificationException e) {
        result_.addSubResult("TimeStamp " + i + " is cryptographically invalid", "INVALID", false);
        continue;
      } catch (PdfSignatureException e) {
        result_.addSubResult("TimeStamp " + i + " is invalid", "INVALID", false);
        continue;
      } catch (IOException e) {
        throw new CPXLevelValidationException(e, "Error while reading time stamp");
      }
      // The time is read only after verification succeeded.
      time = current.getSigningTime().getTime();
      try {
        X509Certificate signingCertificate = current.getDocumentTimeStamp().getSigningCertificate();
        LevelPKIResultWrapper certificateValidation = null;
        if (signingCertificate != null) {
          certificateValidation = AdESValidationUtils.validateCertificate(
              signingCertificate,
              validationDriver_.getValidationMaterial(),
              validationDriver_.getPkiResults(),
              validationDriver_.getValidationSettings(),
              validationDriver_.isArchiveSignature());
          // The certificate result is stored in the shared PKI results, where later units can look
          // it up.
          validationDriver_.getPkiResults().putTimeStampCertResult(signingCertificate, certificateValidation);
        }
        // A time stamp without a signing certificate leaves certificateValidation null and is
        // reported as a failed certificate validation.
        if ((certificateValidation != null) && certificateValidation.isCertificateValid()) {
          validTimeStamps_.add(new PDFTimeStamp(current));
          result_.addSubResult("TimeStamp " + i + " got correct imprint, is cryptographically valid (" + time +
              ") and the validation of certificate succeeded", "VALID");
        } else {
          result_.addSubResult("The validation of the certificate of TimeStamp " + i + 
              " failed", "INVALID", false);
        }
      } catch (PdfSignatureException pse) {
        result_.addSubResult("TimeStamp " + i + " is corrupted!", "INCOMPLETE", false);
      } catch (IOException e) {
        throw new CPXLevelValidationException(e, "Error while reading time stamp");
      }
    }
    // The unit becomes INCOMPLETE when no time stamp passed, including the case where every entry
    // was rejected.
    if (validTimeStamps_.isEmpty()) {
      result_.setResultCode("INCOMPLETE");
    }
  }
  
  /**
   * Gets the list of document time stamps being valid.
   * @return The document TSTs, never <code>null</code>.
   */
  public List<AdESTimeStamp> getTimeStamps() {
    return Collections.unmodifiableList(validTimeStamps_);
  }
  
}
