package iaik.validation.ades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.results.AdESLevelValidationResult;
import iaik.validation.results.PKIResultsContainer;
import iaik.validation.utils.AdESValidationUtils;
import iaik.validation.utils.ValidationDriver;
import iaik.x509.X509Certificate;

import java.util.HashMap;
import java.util.Map;

/**
 * Super class for all AdES conformance levels
 * 
 */
public abstract class AdESLevel {

   /**
    * Label used for this level's result and returned by toString.
    */
   private final String name_;

   /**
    * Set by validate() so that the checks of a level run only once per instance.
    */
   private boolean validated_;

   protected AdESLevelValidationResult result_;

   protected PKIResultsContainer pkiResults_;

   /**
    * Its properties are validated before this level's, and its result code is copied into this
    * level's result.
    */
   protected AdESLevel subForm_;

   // Registered validation units, by property name
   private Map<String, AdESValidationUnit> mandatoryProperties_, notPresentProperties_, optionalProperties_;

   // Validation driver
   protected ValidationDriver validationDriver_;

   /**
    * The driver must not be null. The PKI results container is shared with the driver rather than
    * created here.
    */
   protected AdESLevel(final String name, ValidationDriver driver) {
      this.name_ = name;
      validationDriver_ = driver;
      pkiResults_ = driver.getPkiResults();
      this.result_ = new AdESLevelValidationResult(this.name_, pkiResults_);
      mandatoryProperties_ = new HashMap<String, AdESValidationUnit>();
      notPresentProperties_ = new HashMap<String, AdESValidationUnit>();
      optionalProperties_ = new HashMap<String, AdESValidationUnit>();
   }

   /**
    * Forces subclasses to implement their crypto validation
    * 
    * @return true if cryptographically valid, false otherwise
    */
   protected abstract boolean cryptoValidation();

   /**
    * Validates & Registers validation material - used for the certificate
    * validation (signer's certificate or e.g. RevInf certificates)
    * 
    * @return the signer's certificate, or null if it can't be located
    */
   protected abstract X509Certificate registerValidationMaterial();

   /**
    * Forces subclasses to implement a registering method with all the properties
    * required - used for the properties validation
    * 
    * @throws CPXLevelValidationException
    */
   protected abstract void registerProperties() throws CPXLevelValidationException;

   /**
    * To be used by the subclasses for registering properties thought mandatory
    * 
    * @param propertyName
    * @throws CPXLevelValidationException
    */
   protected void registerMandatory(final String propertyName) throws CPXLevelValidationException {
      // The driver supplies the unit for the name. Registering the same name again replaces the
      // earlier unit, because the map is keyed by name.
      mandatoryProperties_.put(propertyName, validationDriver_.getValidationUnit(propertyName));
   }

   protected void registerMandatory(final AdESValidationUnit unit) throws CPXLevelValidationException {
      mandatoryProperties_.put(unit.getName(), unit);
   }

   /**
    * These units are only loaded, never validated. A result is recorded only when load() finds the
    * property.
    */
   protected void registerNotPresent(final String propertyName) throws CPXLevelValidationException {
      notPresentProperties_.put(propertyName, validationDriver_.getValidationUnit(propertyName));
   }

   /**
    * To be used by the subclasses for registering optional properties thought not mandatory
    * 
    * @param propertyName
    * @throws CPXLevelValidationException
    */
   protected void registerOptional(final String propertyName) throws CPXLevelValidationException {
      optionalProperties_.put(propertyName, validationDriver_.getValidationUnit(propertyName));
   }

   /**
    * Used by the subclasses for overriding the default sub level
    * 
    * @param subForm
    */
   protected void setSubForm(AdESLevel subForm) {
      // Passing null clears the sub form but leaves any sub result already attached to result_.
      this.subForm_ = subForm;
      if (subForm != null) {
         result_.setSubFormResult(subForm.getResult());
      }
   }

   /**
    * Validates current form and all sub forms, if any
    * 
    * @return AdESLevelValidationResult
    * @throws CPXLevelValidationException
    */
   public final AdESLevelValidationResult validate() throws CPXLevelValidationException {
      // Check flag
      if (validated_) {
         // Later calls return the same result object without redoing any work.
         return result_;
      }
      // Set validated
      validated_ = true;

      // Crypto validation first
      if (validationDriver_.getValidationSettings().cryptoEnabled()) {
         result_.setCrypoValidationResult(this.cryptoValidation());
         // If not crypto valid, stop here
         if (!result_.isCryptographicallyValid()) {
            // Material and properties are skipped, and no signer's certificate is set on the
            // driver.
            return result_;
         }
      } else {
         // Crypto is always valid in this case
         result_.setCrypoValidationResult(true);
      }

      // Validate the material that will be used for current level's properties
      X509Certificate signersCertificate = registerValidationMaterial();
      if (signersCertificate == null) {
         throw new CPXLevelValidationException("Not possible to locate signer's certificate");
      }
      // Must precede property validation, since services such as ValidationOfSignersCertificate
      // read the signer's certificate from the driver.
      validationDriver_.setSignersCertificate(signersCertificate);

      // Then properties
      this.propertyValidation();

      // Return all the results
      return result_;
   }

   /**
    * Sub forms are reached through this method, not validate(), so their crypto check, material
    * registration and validated_ flag are bypassed.
    */
   private final AdESLevelValidationResult propertyValidation() throws CPXLevelValidationException {
      // Validate props of sub levels
      if (subForm_ != null) {
         subForm_.propertyValidation();
         // Override result code
         result_.setResultCode(subForm_.getResult().getResultCode());
      }

      // Register properties
      this.registerProperties();
      // Settings-driven optional properties are added after the subclass's. A name may then sit in
      // both the mandatory and optional maps.
      this.registerOptionalProperties();

      // Validate all props
      // Mandatory
      for (AdESValidationUnit property : mandatoryProperties_.values()) {
         // HashMap order is unspecified, so property results are not added in registration order.
         result_.addPropertyResult(property.validate());
      }
      // Not present
      for (AdESValidationUnit property : notPresentProperties_.values()) {
         if (property.load()) {
            result_.addPropertyResult(AdESValidationUtils.buildShallNotPresentResult(property.getName()));
         }
      }
      // Optional (-> be treated differently -> severity)
      for (AdESValidationUnit property : optionalProperties_.values()) {
         // The true flag records the result as optional, which affects its severity.
         result_.addPropertyResult(property.validate(), true);
      }

      // Property validation done, now level specific
      levelSpecificValidation();

      // And at the end return results
      return result_;
   }

   /**
    * Names with no registered unit are skipped silently instead of reaching registerOptional.
    */
   private void registerOptionalProperties() throws CPXLevelValidationException {
      for (String optionalProperty : validationDriver_.getValidationSettings().getOptionalProperties()) {
         // Register if validation unit exists
         if (validationDriver_.isValidationUnitRegistered(optionalProperty)) {
            registerOptional(optionalProperty);
         }
      }
   }

   protected void levelSpecificValidation() {
      // Does nothing by default, subclasses may override
   }

   public AdESLevelValidationResult getResult() {
      return result_;
   }

   public PKIResultsContainer getAdESPKIResults() {
      return this.pkiResults_;
   }

   public X509Certificate getSignersCertficate() {
      return this.validationDriver_.getSignersCertificate();
   }

   @Override
   public String toString() {
      return this.name_;
   }

}
