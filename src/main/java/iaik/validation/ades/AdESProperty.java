package iaik.validation.ades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.results.AdESPropertyValidationResult;

/**
 * Super class encapsulating an AdES Property, enabling simple validation of a property.
 * Essentially it takes care of: <br>
 *    i.) 	Running only once<br>
 *    ii.)	Handling the not loaded situation
 * 
 */
public abstract class AdESProperty extends AdESValidationUnit {

	// 3 possible values
	private static final int NOT_LOADED = 0;
	private static final int LOADED = 1;
	private static final int INCOMPLETE = 2;
	
	/**
	 * Holds one of the three constants above. It leaves NOT_LOADED at most once.
	 */
	private int load_status_;
	
	
   protected AdESProperty(String name) {
       super(name);
       result_ = new AdESPropertyValidationResult(name);
       load_status_ = NOT_LOADED;
   }

   /**
    * Load the property into current class
    * 
    * @return true, if everything went fine, otherwise false
    */
   protected abstract boolean internLoad();
   
   /**
    * The actual validation, is only called after successful load
    * @throws CPXLevelValidationException
    */
   protected abstract void internValidate() throws CPXLevelValidationException;

   /**
    * Makes sure this property validates only once and returns the result
    * @throws CPXLevelValidationException
    * @return AdESPropertyValidationResult
    */
   @Override
   public final AdESPropertyValidationResult validate() throws CPXLevelValidationException {
      // Check flag and load status
      if (validated_ || load_status_ == INCOMPLETE) {
         // After a failed load, the INCOMPLETE sub result was already added on the first call, so
         // it is not repeated.
         return result_;
      }
      // Load the prop 
      if (load_status_ == NOT_LOADED) { 
    	  // The property may already have been loaded, for example by a not-present check in
    	  // AdESLevel.
    	  this.load();
      }
      // If it was loaded correctly
      if(load_status_ == LOADED){
    	  // Validate
          this.internValidate();
          // Set validated
          validated_ = true;
      }
      // Else
      else{
    	  result_.addSubResult("Property not present in signature", "INCOMPLETE");
      }
      
      // Now it's time to return the results
      return result_;
   }
   
	@Override
	public final boolean load() {
		if(load_status_ == NOT_LOADED){
		   // internLoad runs at most once per instance.
		   load_status_ = (internLoad() ? LOADED : INCOMPLETE);
		}
		return (load_status_ == INCOMPLETE ? false : true);
	}

}
