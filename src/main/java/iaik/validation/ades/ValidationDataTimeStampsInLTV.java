/*
 * Checks that each time stamp passed to registerValidTimeStamps has the validation material for
 * its TSA certificate inside the signature. Each signing certificate is looked up in the shared
 * PKI results container; the first one with no result, or valid but not supplemental-only, ends
 * the check with INCOMPLETE, while invalid or supplemental-only ones are skipped. An empty list or
 * a full pass gives VALID.
 */
package iaik.validation.ades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.results.LevelPKIResultWrapper;
import iaik.validation.results.PKIResultsContainer;
import iaik.validation.utils.ValidationDriver;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A service for examining whether the validation data for all time stamps
 * present in the signature can be found.
 * 
 */
public class ValidationDataTimeStampsInLTV extends AdESService {

   public static String NAME = "Service: validation material for Time Stamps in LTV";

   static {

      ValidationDriver.registerProperty(NAME, ValidationDataTimeStampsInLTV.class);
   }

   private PKIResultsContainer pkiResults_;

   private List<AdESTimeStamp> validTimeStamps_;

   public ValidationDataTimeStampsInLTV(ValidationDriver validationDriver) {

      // Keeps only the driver's PKI results container; the time stamps arrive later through
      // registerValidTimeStamps.
      super(NAME);
      pkiResults_ = validationDriver.getPkiResults();
      validTimeStamps_ = new ArrayList<AdESTimeStamp>();

   }

   public void registerValidTimeStamps(final Collection<AdESTimeStamp> validTimeStamps) {

      validTimeStamps_.addAll(validTimeStamps);

   }

   @Override
   protected void internValidate() throws CPXLevelValidationException {

      // No registered time stamps means nothing can lack material, so the result is VALID.
      if (validTimeStamps_.isEmpty()) {
         result_.addSubResult("No time stamps to validate", "VALID");
         return;
      }

      for (final AdESTimeStamp timeStamp : validTimeStamps_) {

         final X509Certificate tsaCertificate = timeStamp.getSigningCertificate();

         // Looks up by the TSA certificate, not by the time stamp itself; a null here sends the
         // loop to the INCOMPLETE branch.
         final LevelPKIResultWrapper certResults = pkiResults_.getTSTValidationResult(tsaCertificate);

         // Invalid certificates and those with all material found are skipped
         if (certResults != null && (!certResults.isCertificateValid() || certResults.isSupplementalOnly())) {
            continue;
         } else {
            result_.addSubResult(
                  "The validation material for validating the time stamps isn't incorporated in the signature",
                  "INCOMPLETE");
            return;
         }

      }
      result_.addSubResult(
            "All the validation material for validating the time stamps is incorporated in the signature",
            "VALID");

   }
}
