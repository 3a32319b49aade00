/*
 * Base for named validation units; subclasses supply load and validate and share the result_ and
 * validated_ fields, which they use to keep one result per unit and to skip repeated validation.
 */
package iaik.validation.ades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.results.AdESPropertyValidationResult;

/**
 * Super class for an AdES PropertyValidationUnit, enabling simple validation and load-on-demand of a property.<br>
 * 
 */
public abstract class AdESValidationUnit {

	private final String name_;

	/**
	 * This constructor leaves it unset; subclasses must assign it, as AdESProperty does in its
	 * constructor.
	 */
	protected AdESPropertyValidationResult result_;

	protected boolean validated_;

	protected AdESValidationUnit(String name) {
		this.name_ = name;
		validated_ = false;
	}

	public abstract AdESPropertyValidationResult validate() throws CPXLevelValidationException;
	
	public abstract boolean load();
	
	public String getName() {
		return name_;
	}
	
	public AdESPropertyValidationResult getResult(){
		return result_;
	}

}
