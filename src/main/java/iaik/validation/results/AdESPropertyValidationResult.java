package iaik.validation.results;

import iaik.validation.utils.AdESConstants;

/**
 * This class contains the validation result for a particular
 * AdES&X property. This may be each kind of advanced signature property,
 * including also actual signer or signature time or signed data.
 */
public class AdESPropertyValidationResult {

	/** Defines the separator for each added result. */
	private static final String ENUMERATE =
			AdESConstants.LINE_SEPARATOR +"\t o ";

	/**
	 * Defines the separator for sub results.
	 * Such results may occur if a property has several
	 * references to check.
	 */
	private static final String SUB_ENUMERATE =
			AdESConstants.LINE_SEPARATOR +"\t\t - ";

	/**
	 * Third indent level, used when an already nested property is nested once more.
	 */
	private static final String SUB_SUB_ENUMERATE =
			AdESConstants.LINE_SEPARATOR +"\t\t\t + ";

	/**
	 * The string seperating the "info string" and the result.
	 */
	private static final String ARROW = " --> ";

	/** The name/ID of this property. */
	protected String name_;

	/** The result of the property. */
	private String result_;

	private StringBuilder subResults_;

	/**
	 * Creates a new validation result for the given property.
	 *
	 * @param id the name/ID of this property
	 */
	public AdESPropertyValidationResult(String id) {
		name_ = id;
		result_ = "VALID";
		subResults_ = new StringBuilder();
	}

	/**
	 * Sets the result code.
	 * It MUST be one of the known result codes.
	 *
	 * @param result one of the known result codes, e.g. INVALID, VALID or INCOMPLETE.
	 */
	public void setResultCode(String result) {
		// check parameters
		if (!AdESConstants.RESULTS.contains(result)) {
			throw new IllegalArgumentException(
					result+" not known result code");
		}

		this.result_ = result;
	}

	/**
	 * Adds the given result to this property results using the
	 * {@link #ENUMERATE} concatenator.<br>
	 * This property result is also updated. I.e. if the given result
	 * is INVALID this property result is set to INVALID; if it is
	 * INCOMPLETE, this property result is set to INCOMPLETE only if it
	 * is still VALID.
	 *
	 * @param resultInfo information about the result
	 * @param resultCode the result code for the given info
	 */
	public void addSubResult(String resultInfo, String resultCode) {
		// VALID entries never change the property code; any other code is taken into account.
		addSubResult(resultInfo, resultCode, !resultCode.equals("VALID"));
	}

	/**
	 * Adds the given result to this property results using the
	 * {@link #ENUMERATE} concatenator.<br>
	 * This property result is also updated. I.e. if the given result
	 * is INVALID this property result is set to INVALID; if it is
	 * INCOMPLETE, this property result is set to INCOMPLETE only if it
	 * is still VALID.
	 *
	 * @param resultInfo information about the result
	 * @param resultCode the result code for the given info
	 * @param updateResultCode whether or not this result should
	 * be taken into account for the property result code
	 */
	public void addSubResult(String resultInfo, String resultCode,
			boolean updateResultCode) {
		// set the property result code
		if (updateResultCode) {
			// INVALID always wins. INCOMPLETE replaces only VALID, so INVALID is never weakened.
			if ("INVALID".equals(resultCode)) { result_ = "INVALID"; }
			else if ("INCOMPLETE".equals(resultCode) && "VALID".equals(result_)) {
				result_ = "INCOMPLETE";
			}
		}
		subResults_.append(ENUMERATE);
		subResults_.append(resultInfo);
		subResults_.append(ARROW);
		subResults_.append(resultCode);
	}

	/**
	 * Adds a sub result for this property. The inner result elements
	 * are indented by one position.
	 *
	 * @param subProperty the sub property (MUST NOT be the same as
	 * this property)
	 * @param updateResultCode whether or not the sub property result should
	 * be taken into account for the property result code
	 */
	public void addSubResult(AdESPropertyValidationResult subProperty,
			boolean updateResultCode) {
		// check parameters
		if (subProperty == null) {
			throw new NullPointerException("result must not be null");
		}

		// Equality is by name, so any sub property sharing this name is rejected, not just this
		// same instance.
		if (subProperty.equals(this)) {
			throw new IllegalArgumentException("Cannot set the same " +
					"property as sub property");
		}

		if (updateResultCode) {
			if (subProperty.getResultCode().equals("INVALID"))
				result_ = "INVALID";
			else if (subProperty.getResultCode().equals("INCOMPLETE")
					&& result_.equals("VALID"))
				result_ = "INCOMPLETE";
		}

		// add sub result to string builder
		String[] lines = subProperty.toString().split(ENUMERATE);

		subResults_.append(ENUMERATE);
		subResults_.append(lines[0]);
		for (int i = 1; i < lines.length; i++) {
			String[] subLine = lines[i].split(SUB_ENUMERATE);
			subResults_.append(SUB_ENUMERATE);
			subResults_.append(subLine[0]);

			for (int j=1; j < subLine.length; j++) {
				subResults_.append(SUB_SUB_ENUMERATE);
				subResults_.append(subLine[j]);
			}
		}
	}

	/**
	 * Adds a sub result for this property. The inner result elements
	 * are indented by one position.
	 *
	 * @param subProperty the sub property (MUST NOT be the same as
	 * this property)
	 */
	public void addSubResult(AdESPropertyValidationResult subProperty) {
		addSubResult(subProperty, true);
	}


	/**
	 * Gets the result of this property. This may be one of
	 * INVALID, VALID or INCOMPLETE and will by default be VALID.
	 * The result will be INVALID or INCOMPLETE if the respective result
	 * for one of the sub property results will be INVALID or INCOMPLETE.
	 *
	 * @return the result of this property. This may be one of
	 * INVALID, VALID or INCOMPLETE and will by default be VALID.
	 * The result will be INVALID or INCOMPLETE if the respective result
	 * for one of the sub property results will be INVALID or INCOMPLETE.
	 */
	public String getResultCode() {
		return result_;
	}

	public String toString() {
		return name_ + " " + result_ + subResults_.toString();
	}

	/**
	 * Gets a detailed info of this property result object.
	 *
	 * @return a detailed info of this property result object
	 */
	public String getInfo() {
		return toString();
	}

	String getInfo(String prefix) {
		StringBuilder builder =
				new StringBuilder(2048);

		// result is multiline string
		String values[] = toString().split("\n");
		for (int i = 0; i < values.length; i++) {
			builder.append(prefix);
			builder.append(values[i]);
			builder.append(AdESConstants.LINE_SEPARATOR);
		}

		return builder.toString();
	}

	/**
	 * Gets the name of this property.
	 *
	 * @return the name of this property
	 */
	public String getName() {
		return name_;
	}

	/**
	 * Equality and hash depend on the name only, which matches how results are keyed by name in
	 * the level maps.
	 */
	public boolean equals(Object obj) {
		// check for equality
		if (obj == this) { return true; }
		if (obj == null) { return false; }

		if (obj instanceof AdESPropertyValidationResult) {
			return ((AdESPropertyValidationResult)obj).name_.equals(name_);
		}
		return false;
	}

	public int hashCode() {
		return name_.hashCode();
	}
}
