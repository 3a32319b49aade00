/*
 * Validates the signer's certificate held by the driver, using the driver's validation material,
 * settings and archive-signature flag, and stores the outcome in the shared PKI results container
 * as the signer's certificate result. It then records VALID or INVALID with the configured
 * validation time. A CPXLevelValidationException from the validation becomes an INVALID sub result
 * instead of propagating.
 */
package iaik.validation.ades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.results.LevelPKIResultWrapper;
import iaik.validation.utils.AdESValidationUtils;
import iaik.validation.utils.ValidationDriver;

/**
 * A service for examining whether the validation data of the signer's
 * certificate present in the signature can be used.
 * 
 */
public class ValidationOfSignersCertificate extends AdESService {

   public static String NAME = "Service: Validation of signer's certificate";

   static {

      ValidationDriver.registerProperty(NAME, ValidationOfSignersCertificate.class);
   }

   private ValidationDriver validationDriver_;

   public ValidationOfSignersCertificate(ValidationDriver validationDriver) {
      super(NAME);
      validationDriver_ = validationDriver;
   }

   @Override
   protected void internValidate() throws CPXLevelValidationException {
      // Validates the signer's certificate only

      try {
         // The signer's certificate is read from the driver at this point, so it must already be
         // set, as AdESLevel.validate does with setSignersCertificate before property validation.
         final LevelPKIResultWrapper pkiResult = AdESValidationUtils.validateCertificate(
               validationDriver_.getSignersCertificate(), validationDriver_.getValidationMaterial(),
               validationDriver_.getPkiResults(), validationDriver_.getValidationSettings(), validationDriver_
                     .isArchiveSignature());

         // Set the signer's certificate result in structure also
         validationDriver_.getPkiResults().setSignersCertResult(pkiResult);

         if (pkiResult.isCertificateValid()) {
            result_.addSubResult("Signer's certificate is valid at "
                  + validationDriver_.getValidationSettings().getValidationTime(), "VALID");
         } else {
            result_.addSubResult("Could not verify signer's certificate at "
                  + validationDriver_.getValidationSettings().getValidationTime(), "INVALID");
         }

      } catch (final CPXLevelValidationException e) {
         // The exception's message becomes the sub result text, and the failure stays inside this
         // property's result.
         result_.addSubResult(e.getMessage(), "INVALID");
      }
   }
}
