/*
 * Holds shared constants for AdES level validation: service and profile name strings, result
 * codes, a transaction id and a key-usage flag array. AdESValidationUtils passes KEY_USAGE and
 * T_ID to each PKI module certificate validation, and uses T_ID for certificate finder lookups;
 * PKIResultsContainer uses LINE_SEPARATOR in its toString. Static blocks fill the sets and the
 * array once, in textual order, when the class loads, and the private constructor prevents
 * instances.
 */
package iaik.validation.utils;

import iaik.logging.impl.TransactionIdImpl;
import iaik.x509.extensions.KeyUsage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Constants used during the AdES Validation process.
 */
public final class AdESConstants {
	/** Line seperator. */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** Service name. */
	public static final String SERVICE_VALIDATION_OF_SIGNERS_CERTIFICATE = "Service: Validation of signer's certificate";

	/** Service name. */
	public static final String SERVICE_VALIDATION_DATA_IN_LTV = "Service: validation material in LTV";

	/** Service name. */
	public static final String SERVICE_VALIDATION_DATA_FOR_ATTR_CERTS_IN_LTV = "Service: validation material for Attribute Certificates in LTV";

	/** Service name. */
	public static final String SERVICE_VALIDATION_DATA_FOR_TIMESTAMPS = "Service: validation material for Time Stamps in LTV";

	/** Service name. */
	public static final String SERVICE_VALIDATION_DATA_IN_X_LONG = "Service: validation material in E-X-Long";

	/** Service name. */
	public static final String SERVICE_REFERENCES_TO_VALIDATION_MATERIAL_IN_C = "Service: references to validation naterial in E-C";

	/** Service name. */
	public static final String SERVICE_REFERENCES_TO_ATTR_AUTH_IN_C = "Service: validation material for Attribute Certificates in E-C";

	/** Service name. */
	public static final String SERVICE_VALIDATION_DATA_FOR_ATTR_CERTS_IN_X_LONG = "Service: validation material for Attribute Certificates in E-X-Long";

	/** Profile */
	public static final String PROFILE_B = "B-B";

	/** Profile */
	public static final String PROFILE_T = "B-T";

	/** Profile */
	public static final String PROFILE_LT = "B-LT";

	/** Profile */
	public static final String PROFILE_LTA = "B-LTA";

	/** Profile */
	public static final String FORM_BES = "E-BES";

	/** Profile */
	public static final String FORM_EPES = "E-EPES";

	/** Profile */
	public static final String FORM_T = "E-T";

	/** Profile */
	public static final String FORM_C = "E-C";

	/** Profile */
	public static final String FORM_X_1 = "E-X Type 1";

	/** Profile */
	public static final String FORM_X_2 = "E-X Type 2";

	/** Profile */
	public static final String FORM_X_LONG = "E-X-Long";

	/** Profile */
	public static final String FORM_X_L_1 = "E-X-L Type 1";

	/** Profile */
	public static final String FORM_X_L_2 = "E-X-L Type 2";

	/** Profile set */
	public static final Set<String> FORMS;

	static {
		// Gathers eleven of the profile and form names into a HashSet, so a name can be checked by
		// string equality with contains.
		FORMS = new HashSet<String>(Arrays.asList(PROFILE_B, PROFILE_T, PROFILE_LT, PROFILE_LTA, FORM_BES, FORM_EPES,
				FORM_T, FORM_C, FORM_X_1, FORM_X_2, FORM_X_LONG));
	}

	/** Result code. */
	public static final String VALID = "VALID";

	/** Result code. */
	public static final String INVALID = "INVALID";

	/** Result code. */
	public static final String INCOMPLETE = "INCOMPLETE";
	
	/** Result code. */
	public static final String ERROR = "ERROR";

	/** Result codes. */
	public static final Set<String> RESULTS;
	
	/** Transaction ID. */
	public static final TransactionIdImpl T_ID = new TransactionIdImpl("CPXLevelalidation");

	static {
		// Collects the four result code strings, so a code can be checked against the known values
		// in one contains call.
		RESULTS = new HashSet<String>(Arrays.asList(VALID, INVALID, INCOMPLETE, ERROR));
	}
	
	/** Key usage as boolean array. */
	public static boolean[] KEY_USAGE;
	
	static {
		// A fresh KeyUsage starts with no bits set, so only the bits set below end up true in the
		// array.
		KeyUsage keyUsage = new KeyUsage();
		// Bit indexes follow the KeyUsage bit numbering; setting bits 1 and 2 marks those two
		// flags as the required usages.
		keyUsage.set(1);
		keyUsage.set(2);
		// The boolean array is computed once here and then handed unchanged to every PKI module
		// validateCertificate call.
		KEY_USAGE = keyUsage.getBooleanArray();
	}
	
	/**
	 * Constructor.
	 */
	private AdESConstants() {
		// nothing to do here
	}
}
