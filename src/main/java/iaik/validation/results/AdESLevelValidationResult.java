package iaik.validation.results;

import iaik.validation.utils.AdESConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * General class representing the result of a parsed AdES. This class is also
 * able to manage (incremented) forms within one signature. I.e. this class
 * supports/reports multiple forms of one signature.
 */
public class AdESLevelValidationResult {

	/** Maps levels to indentation (mainly for #toString() output) */
	public static final Map<Integer, String> TABS = new HashMap<Integer, String>();

	static {
		// Indents exist for levels 0 to 7 only. toString(int) looks up tabLevel and tabLevel - 1,
		// so a chain nested more than seven levels gets null from the map and appends the text
		// "null".
		TABS.put(Integer.valueOf(0), "");
		TABS.put(Integer.valueOf(1), "\t");
		TABS.put(Integer.valueOf(2), "\t\t");
		TABS.put(Integer.valueOf(3), "\t\t\t");
		TABS.put(Integer.valueOf(4), "\t\t\t\t");
		TABS.put(Integer.valueOf(5), "\t\t\t\t\t");
		TABS.put(Integer.valueOf(6), "\t\t\t\t\t\t");
		TABS.put(Integer.valueOf(7), "\t\t\t\t\t\t\t");
	}

	/**
	 * Creates a result holding an error. This method is
	 * called if within one validation process no valid form could be detected
	 * due to ill-formed or not parasable signatures.
	 *
	 * @param name the name of the form
	 * @return The recorded error during validation process.
	 */
	public static AdESLevelValidationResult createErrorReport(String name) {
		// The error report keeps crypoValidation_ false, so isValid() and isComplete() are false
		// and toString() prints the error message. The name must still be a known form.
		AdESLevelValidationResult errorResult =
				new AdESLevelValidationResult(name, new PKIResultsContainer());
		errorResult.setResultCode("ERROR");

		return errorResult;
	}

	/** The name of this AdESResult. */
	private final String name_;

	/**
	 * The validation result of the cryptographical validity of the
	 * signature structure.
	 */
	private boolean crypoValidation_;

	/**
	 * All PKI result of this AdESLevelValidationResult. This is only
	 * the first level certificate validation and not the one relevant
	 * for the AdES&X data.
	 */
	private PKIResultsContainer pkiResults_;

	/**
	 * A sub AdES&X result of this result
	 */
	private AdESLevelValidationResult subResult_;

	/**
	 * Map containing all property results (and properties as well)
	 * of this result.
	 */
	private Map propertyResults_;

	/**
	 * Contains all optional results for this result.
	 */
	private Map optionalResults_;

	/**
	 * The result code of this result (returns VALID, INCOMPLETE or INVALID).
	 */
	private String resultCode_;

	/**
	 * Creates a new AdESLevelResult with the given name and a reference
	 * to the underlying PKI results. This PKI results are only the first level
	 * PKI results and not the AdES&X PKI results.
	 *
	 * @param name the name of the AdES form (signature)
	 * @param results contains the underlying PKI results
	 */
	public AdESLevelValidationResult(String name,
			PKIResultsContainer results) {
		// Only names listed in AdESConstants.FORMS are accepted, which lets getFormResult match
		// levels by name.
		if (!AdESConstants.FORMS.contains(name)) {
			throw new IllegalArgumentException("Not known form "+ name);
		}

		this.name_ = name;
		this.pkiResults_ = results;
		// Every result starts as VALID. The code is lowered only by addPropertyResult,
		// setCrypoValidationResult or setResultCode, and never raised again by the first two.
		this.resultCode_ = "VALID";
		propertyResults_ = new HashMap();
		optionalResults_ = new HashMap();
	}

	/**
	 * Returns one of the constant values VALID, INVALID or INCOMPLETE.
	 *
	 * @return The result code of this result.
	 */
	public String getResultCode() {
		return resultCode_;
	}

	/**
	 * Returns the name of this results (i.e. the level/form).
	 *
	 * @return The name of this results.
	 *         For a list of supported levels/forms see
	 *         {@link AdESConstants}.
	 */
	public String getName() {
		return name_;
	}

	/**
	 * Returns the highest level which is VALID.
	 *
	 * @return The highest level which is VALID. If all forms are not valid
	 *         the empty form is returned.
	 *         For a list of supported levels/forms see
	 *         {@link AdESConstants}.
	 */
	public String getValidForm() {
		String validForm = null;

		// isValid() requires every deeper level to be valid as well. Walking down therefore
		// returns the first level whose whole chain is valid. For example, XL invalid with X and C
		// valid yields X.
		if (isValid()) {
			validForm = name_;
		}
		else if (subResult_ == null) {
			// if an error occurred during a middle of the verification
			// processing we may get null values here
			validForm = "";
		}
		else {
			validForm = subResult_.getValidForm();
		}

		return validForm;
	}

	/**
	 * Returns the highest level which is COMPLETE.
	 *
	 * @return Returns the highest level which is COMPLETE.
	 *         If all forms are not complete the empty form is returned.
	 *         For a list of supported levels/forms see
	 *         {@link AdESConstants}.
	 */
	public String getCompleteForm() {
		String completeForm = null;

		if (isComplete()) {
			completeForm = name_;
		}
		else if (subResult_ == null) {
			// if an error occurred during a middle of the verification
			// processing we may get null values here
			completeForm = "";
		}
		else {
			completeForm = subResult_.getCompleteForm();
		}

		return completeForm;
	}

	/**
	 * Gets the result of the given form/level.
	 *
	 * @param form
	 * 			the form of the form to detect
	 * @throws IllegalArgumentException
	 * 			if not a supported form
	 * @return gets the result of the given form/level.
	 *         For a list of supported levels/forms see
	 *         {@link iaik.validation.utils.AdESConstants}.
	 */
	public AdESLevelValidationResult getFormResult(
			String form) {

		// "" is the value getValidForm() and getCompleteForm() return when no form qualifies, so
		// their result can be passed straight in and gives null. A null form throws
		// NullPointerException.
		if (form.equals("")) {
			return null;
		}

		if (!AdESConstants.FORMS.contains(form)) {
			throw new IllegalArgumentException("level/form "+ form + " not known!");
		}

		AdESLevelValidationResult result = null;
		if (form.equals(name_)) {
			result = this;
		}
		else if (subResult_ == null) {
			result = null;
		}
		else {
			result = subResult_.getFormResult(form);
		}

		return result;
	}

	/**
	 * Gets the result of a optional or mandatory property.
	 *
	 * @param propertyName the name of the property
	 * @return the result of a optional or mandatory property, or
	 * <code>null</code> if there is no such property.
	 */
	public AdESPropertyValidationResult getPropertyResult(
			String propertyName) {

		AdESPropertyValidationResult result = null;
		// Lookup order is mandatory, then optional, then the sub result chain. A name found at
		// this level hides the same name at deeper levels.
		if (propertyResults_.containsKey(propertyName)) {
			result = (AdESPropertyValidationResult)
					propertyResults_.get(propertyName);
		}
		else if (optionalResults_.containsKey(propertyName)) {
			result = (AdESPropertyValidationResult)
					optionalResults_.get(propertyName);
		}
		else if (subResult_ != null) {
			result = subResult_.getPropertyResult(propertyName);
		}

		return result;
	}

	/**
	 * This method sets a property result to this level result.<br>
	 * <b>NOTE:</b> It is not checked if the property is already set.
	 * If a property is set more than one time, only the last added property
	 * result is stored within the container.
	 *
	 * @param propertyResult
	 * 		  The set property result.
	 * @throws NullPointerException If the parameter <code>propertyResult</code>
	 * 		   is <code>null</code>.
	 */
	public void addPropertyResult(AdESPropertyValidationResult propertyResult) {
		addPropertyResult(propertyResult, false);
	}

	/**
	 * This method sets a property result to this level result.<br>
	 * <b>NOTE:</b> It is not checked if the property is already set.
	 * If a property is set more than one time, only the last added property
	 * result is stored within the container.
	 *
	 * @param propertyResult
	 * 		  The set property result.
	 * @param isOptionalProperty
	 * 		  Defines, if the property is an optional or not.
	 * @throws NullPointerException If the parameter <code>propertyResult</code>
	 * 		   is <code>null</code>.
	 */
	public void addPropertyResult(AdESPropertyValidationResult propertyResult,
			boolean isOptionalProperty) {

		if (propertyResult == null) {
			throw new NullPointerException(
					"Property Result MUST NOT be null");
		}
		else {
			// Only mandatory properties change the level code, and INVALID always wins. For
			// example, VALID then INCOMPLETE gives INCOMPLETE, a later INVALID gives INVALID, and
			// a further INCOMPLETE leaves it INVALID.
			if (!isOptionalProperty) {
				if (propertyResult.getResultCode().equals("INVALID")) {
					resultCode_ = "INVALID";
				}
				else if (propertyResult.getResultCode().equals("INCOMPLETE") &&
						resultCode_.equals("VALID")) {
					resultCode_ = "INCOMPLETE";
				}
				// Keyed by name, so a second result with the same name replaces the first. The
				// level code it may already have lowered stays lowered.
				propertyResults_.put(propertyResult.getName(), propertyResult);
			}
			else {
				optionalResults_.put(propertyResult.getName(), propertyResult);
			}
		}
	}

	/**
	 * Sets a sub result of this result, i.e. an incremented form of this form.
	 * In other words, this methods allows the addition of further signature
	 * forms (i.e. increments) to this formResult. Each signature form may
	 * have exactly one increment.
	 * <br>
	 * E.g. a XAdES-XL signature will have a one sub-result (XL-result)
	 * which will have one sub result (X-result) which will have another
	 * sub result (C-result).
	 *
	 * @param subResult the incremented form of AdES&X
	 * @throws IllegalArgumentException if a sub result was already set
	 */
	public void setSubFormResult(AdESLevelValidationResult subResult) {

		// Each level holds at most one increment. A second call throws even if the first set null,
		// because null leaves the slot empty.
		if (subResult_ == null) {
			subResult_ = subResult;
		}
		else {
			throw new IllegalArgumentException(
					"A sub result was already set!");
		}
	}

	/**
	 * Returns the detailed information for this level.
	 *
	 * @return detailed information for this level as formatted text
	 */
	public String getInfo() {
		return toString();
	}

	/**
	 * Gets a short description of the validation result of this object.
	 *
	 * @return the result of the validation of this object
	 */
	public String toString() {
		String toString = null;
		// ERROR is checked before the crypto flag, because error reports are also
		// cryptographically invalid and must show the error text.
		if (resultCode_.equals("ERROR")) {
			toString = "Error during form validation";
		}
		else if (!isCryptographicallyValid()) {
			toString = "Signature is cryptographically invalid";
		}
		else {
			toString = toString(1);
		}

		return toString;
	}

	/**
	 * Returns the detailed info for this result.
	 *
	 * @param tabLevel indicate <code>AdESLevelValidationResult</code> nested level
	 * @return the detailed info for this result
	 */
	private String toString(int tabLevel) {
		StringBuilder builder =
				new StringBuilder(2048);
		// Properties are indented one step deeper than this level's header line. For example, at
		// level 1 the header gets "" and the properties get one tab.
		String tabs = TABS.get(Integer.valueOf(tabLevel));
		builder.append(TABS.get(Integer.valueOf(tabLevel-1)));

		// the name and the result code
		builder.append(name_);
		builder.append(' ');
		builder.append("Result Code");
		builder.append(": ");
		builder.append(resultCode_);
		builder.append(AdESConstants.LINE_SEPARATOR);

		// do the same for the sub result
		if (subResult_ != null) {
			builder.append(subResult_.toString(tabLevel + 1));
		}

		// and for all available properties
		Iterator iter = propertyResults_.values().iterator();
		while (iter.hasNext()) {
			AdESPropertyValidationResult result =
					(AdESPropertyValidationResult)iter.next();

			builder.append(result.getInfo(tabs));
		}

		if (optionalResults_.size() > 0) {
			builder.append(tabs);
			builder.append("-----------OPTIONAL PROPERTIES -----------");
			builder.append(AdESConstants.LINE_SEPARATOR);

			// do the same for all optional properties
			iter = optionalResults_.values().iterator();
			while (iter.hasNext()) {
				AdESPropertyValidationResult result =
						(AdESPropertyValidationResult)iter.next();

				builder.append(result.getInfo(tabs));
			}
		}
		return builder.toString();
	}

	/**
	 * States if the signature has passed the cryptographical
	 * validation. True means all references from signature were successfully
	 * resolved and the digestValue of all references as well as the
	 * signatureValue themselves were successfully verified.
	 *
	 * @return <code>true</code> if signature has been successfully
	 *		   cryptographical verified, <code>false</code> otherwise.
	 */
	public boolean isCryptographicallyValid() {
		return crypoValidation_;
	}

	/**
	 * Sets the crypto validation result for this form.
	 *
	 * @param result TRUE means form was successfully crypto-validated.
	 *        All other cases means ivalid validation.
	 */
	public void setCrypoValidationResult(boolean result) {
		// set this result for the sub results as well
		if (subResult_ != null) {
			// The flag is pushed down only to sub results set at this moment; a sub result
			// attached later keeps its own flag. A false value forces INVALID at each level, while
			// true never restores the code.
			subResult_.setCrypoValidationResult(result);
		}

		// set this result
		crypoValidation_ = result;
		if (!result) {
			resultCode_ = "INVALID";
		}
	}

	/**
	 * Gets a reference to all PKI validation results. This is NOT a copy of
	 * it!
	 *
	 * @return the PKI validation results for AdES&X.
	 */
	public PKIResultsContainer getAdESPKIResults() {
		return pkiResults_;
	}

	/**
	 * Sets a result code for this result.
	 *
	 * @param resultCode the result code
	 */
	public void setResultCode(String resultCode) {
		// only if it is a known result code
		if (!AdESConstants.RESULTS.contains(resultCode)) {
			throw new IllegalArgumentException(
					resultCode+" not known result code");
		}

		this.resultCode_ = resultCode;
	}

	/**
	 * States if the signature has a COMPLETE status for the validated
	 * signature. If at least one of AdES&X property is NOT complete,
	 * this method will return FALSE.
	 *
	 * @return TRUE means all properties are complete, FALSE all other cases
	 */
	public boolean isComplete() {
		// Only mandatory properties count here. Optional results and resultCode_ itself are not
		// consulted.
		if (!crypoValidation_) {
			return false;
		}

		boolean completeResult = true;
		Iterator iter = propertyResults_.values().iterator();
		while (iter.hasNext()) {
			AdESPropertyValidationResult result =
					(AdESPropertyValidationResult)iter.next();

			if (result.getResultCode().equals("INCOMPLETE")) {
				completeResult = false;
				break;
			}
		}

		return ((subResult_ == null || subResult_.isComplete()) &&
				completeResult);
	}

	/**
	 * States if the signature has a valid validation result for the validated
	 * signature. If at least one of AdES&X property is NOT valid,
	 * this method will return FALSE.
	 *
	 * @return TRUE means all properties are valid, FALSE all other cases.
	 */
	public boolean isValid() {
		if (!crypoValidation_) {
			return false;
		}

		boolean validResult = true;
		Iterator iter = propertyResults_.values().iterator();
		while (iter.hasNext()) {
			AdESPropertyValidationResult result =
					(AdESPropertyValidationResult)iter.next();

			if (result.getResultCode().equals("INVALID")) {
				validResult = false;
				break;
			}
		}

		// This reads the crypto flag and property codes, not resultCode_, so a code set through
		// setResultCode does not change the verdict.
		return ((subResult_ == null || subResult_.isValid()) &&
				validResult);
	}
}
