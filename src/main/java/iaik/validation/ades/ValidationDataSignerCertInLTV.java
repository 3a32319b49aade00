/*
 * Turns the signer's certificate result from the shared PKI results container into one sub result:
 * INCOMPLETE if none is stored, VALID if the certificate is valid and supplemental-only,
 * INCOMPLETE if valid otherwise, and INVALID if not valid.
 */
package iaik.validation.ades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.results.LevelPKIResultWrapper;
import iaik.validation.results.PKIResultsContainer;
import iaik.validation.utils.ValidationDriver;

/**
 * A service for examining whether the validation data of the signer's
 * certificate present in the signature can be found.
 * 
 */
public class ValidationDataSignerCertInLTV extends AdESService {

   public static String NAME = "Service: validation material in LTV";

   static {

	   ValidationDriver.registerProperty(NAME, ValidationDataSignerCertInLTV.class);
   }

   private PKIResultsContainer pkiResults_;

   public ValidationDataSignerCertInLTV(ValidationDriver validationDriver) {

      this(NAME, validationDriver.getPkiResults());

   }

   protected ValidationDataSignerCertInLTV(final String name, final PKIResultsContainer pkiResults) {

      super(name);
      pkiResults_ = pkiResults;

   }

   @Override
   protected void internValidate() throws CPXLevelValidationException {

      // Null when the container holds no signer's certificate result, which is reported as
      // INCOMPLETE rather than INVALID.
      final LevelPKIResultWrapper signersCertificatePKIResult = pkiResults_.getSignersCertificatePKIResult();

      if (signersCertificatePKIResult == null) {
         result_.addSubResult("Could not check signer's certificate!", "INCOMPLETE");
      } else if (signersCertificatePKIResult.getPkiResult().isCertificateValid()
            && signersCertificatePKIResult.isSupplementalOnly()) {
         result_.addSubResult("All validation material for validating the signer's certificate is found",
               "VALID");
      } else if (signersCertificatePKIResult.getPkiResult().isCertificateValid()) {
         // Reached only for a valid certificate that is not supplemental-only, because the branch
         // above tests both conditions first; an invalid certificate goes on to INVALID.
         result_.addSubResult("Not all validation material for validating the signer's certificate is found",
               "INCOMPLETE");
      } else {
         result_.addSubResult("Could not verify signer's certificate", "INVALID");
      }

   }

}
