/*
 * Checks that the attribute certificates passed to registerValidAttributeCertificates have their
 * validation material inside the signature, by looking each one up in the shared PKI results
 * container. The loop ends at the first certificate with no result, or one that is valid but not
 * supplemental-only, and reports INCOMPLETE; otherwise it reports VALID. The static block
 * registers the class with ValidationDriver under NAME when the class is initialized.
 */
package iaik.validation.ades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.results.LevelPKIResultWrapper;
import iaik.validation.results.PKIResultsContainer;
import iaik.validation.utils.ValidationDriver;
import iaik.x509.attr.AttributeCertificate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A service for examining whether the validation data for all attribute
 * certificates present in the signature can be found.
 * 
 */
public class ValidationDataAttributeCertificatesInLTV extends AdESService {

   public static String NAME = "Service: validation material for Attribute Certificates in LTV";

   static {

      ValidationDriver.registerProperty(NAME, ValidationDataAttributeCertificatesInLTV.class);

   }

   private PKIResultsContainer pkiResults_;

   private List<AttributeCertificate> validAttributeCertificates_;

   public ValidationDataAttributeCertificatesInLTV(ValidationDriver validationDriver) {

      this(NAME, validationDriver.getPkiResults());

   }

   protected ValidationDataAttributeCertificatesInLTV(final String name, final PKIResultsContainer pkiResults) {

      super(name);
      pkiResults_ = pkiResults;
      validAttributeCertificates_ = new ArrayList<AttributeCertificate>();

   }

   /**
    * Appends rather than replaces, so repeated calls accumulate certificates, duplicates included.
    */
   public void registerValidAttributeCertificates(final Collection<AttributeCertificate> validAttCert) {

      validAttributeCertificates_.addAll(validAttCert);

   }

   @Override
   protected void internValidate() throws CPXLevelValidationException {

      // An empty list counts as VALID, since no material can be missing.
      if (validAttributeCertificates_.isEmpty()) {
         result_.addSubResult("No attribute certificates to validate", "VALID");
         return;
      }

      for (final AttributeCertificate attCert : validAttributeCertificates_) {

         final LevelPKIResultWrapper certResults = pkiResults_.getAttrCertResult(attCert);
         // Invalid certificates and those with all material found are skipped
         if (certResults != null && (!certResults.isCertificateValid() || certResults.isSupplementalOnly())) {
            continue;
         } else {
            result_
                  .addSubResult(
                        "The validation material for validating the attribute certificates isn't incorporated in the signature",
                        "INCOMPLETE");
            return;
         }
      }

      result_.addSubResult(
            "All the validation material for validating the attribute certificates is incorporated in the signature",
            "VALID");

   }

}
