package iaik.validation.utils;

import iaik.pki.PKIResult;
import iaik.validation.ades.AdESValidationUnit;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.results.LevelPKIResultWrapper;
import iaik.validation.results.PKIResultsContainer;
import iaik.x509.X509Certificate;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Abstract driver class that includes the utility methods.
 */
public abstract class ValidationDriver {
	/** Standard version */
	public static final int STD_VERSION = 0;
	
	/** Evaluation version */
	public static final int EVAL_VERSION = 1;
	
	/** MOA version */
	public static final int MOA_VERSION = 2;
	
	/** Version. */
	public static final int VERSION = 2;
	
	static {
		// This banner is printed once, when the class is first initialized.
		String[] copyright = {
				"*****************************************************************************",
				"***                                                                       ***",
				"***             Welcome to the ACME CPX Level Validation                  ***",
				"***                                                                       ***",
				"*** This version of ACME CPX LevelValidation and all included ACME basic  ***",
				"*** crypto libraries is licensed for use within the MOA SP/SS and MOA ID  ***",
				"*** context only. Any other use  of these  libraries is prohibited.  For  ***",
				"*** details please see http://vendor.example/sales/licences/.             ***",
				"***                                                                       ***",
				"*****************************************************************************", "" };

		for (int i = 0; i < copyright.length; i++) {
			// The banner goes to standard error, so it does not mix with standard output.
			System.err.println(copyright[i]);
		}
	}
	
	/** Name 2 class mapping */
	private static Map<String, Class<? extends AdESValidationUnit>> NAME_2_CLASS = new HashMap<String, Class<? extends AdESValidationUnit>>();

	/**
	 * Registers a {@link AdESValidationUnit} for the specified name.
	 * 
	 * @param name
	 *            The name of the validation unit.
	 * 
	 * @param clazz
	 *            The destination class.
	 */
	public static void registerProperty(String name, Class<? extends AdESValidationUnit> clazz) {
		if (name == null) {
			throw new NullPointerException("Name must not be null");
		}
		// The registry is static and shared by all drivers. Registering a name again replaces its
		// class, and a null class is stored as is, making getValidationUnit fail when it builds
		// the unit.
		NAME_2_CLASS.put(name, clazz);
	}

	/** Name 2 instance mapping */
	protected Map<String, AdESValidationUnit> NAME_2_INSTANCE;

	/** ValidationSetting. */
	private ValidationSettings validationSettings_;

	/** Validation material. */
	private AdESValidationMaterial validationMaterial_;

	/** The certificate of the signer. */
	private X509Certificate signersCertificate_;

	/** Result container of PKI results. */
	private PKIResultsContainer pkiResults_;

	/** True if the archived form with ats-attribute is used. */
	private boolean isArchiveSignature_;

	/**
	 * Constructor of the driver.
	 * 
	 * @param settings
	 *            The settings used for validation.
	 * 
	 * @param isArchiveSignature
	 *            True if the archived form with ats-attribute is used.
	 */
	public ValidationDriver(ValidationSettings settings, boolean isArchiveSignature) {
		validationSettings_ = settings;
		// Each driver owns its own material and results container, so cached PKI results are never
		// shared between drivers.
		validationMaterial_ = new AdESValidationMaterial();
		pkiResults_ = new PKIResultsContainer();
		NAME_2_INSTANCE = new HashMap<String, AdESValidationUnit>();
		isArchiveSignature_ = isArchiveSignature;

		// Results validated before this driver existed are pre-seeded, so the signer's certificate
		// is not validated again.
		Map<X509Certificate, PKIResult> alreadyValidated = validationSettings_.getAlreadyValidatedCertifcates();
		Iterator<X509Certificate> iterator = alreadyValidated.keySet().iterator();
		while (iterator.hasNext()) {
			X509Certificate signersCertificate = iterator.next();
			// Null keys and null results are skipped, because setSignersCertResult would reject a
			// null PKIResult.
			if(signersCertificate != null){
				PKIResult result = alreadyValidated.get(signersCertificate);
				if(result != null) {
					LevelPKIResultWrapper wrapped = new LevelPKIResultWrapper(result, signersCertificate, false, false);  
					// Each entry becomes the signer's result in turn. The entry iterated last
					// remains the signer's result, while all of them stay cached by certificate.
					pkiResults_.setSignersCertResult(wrapped);
				}
			}
		}
	}

	/**
	 * Returns the instance of the validation unit with the specified name,
	 * creating it on first use.
	 * 
	 * @param name
	 *            The name of the validation unit.
	 * 
	 * @return The instance of the validation unit.
	 * 
	 * @throws CPXLevelValidationException
	 *             If an error occured during the instantiation of the
	 *             validation unit.
	 */
	public final AdESValidationUnit getValidationUnit(String name) throws CPXLevelValidationException {
		// An unregistered or null name fails before any reflection is attempted.
		if (!isValidationUnitRegistered(name)) {
			throw new CPXLevelValidationException(new IllegalArgumentException(), name + " not registered!");
		}

		// One instance per name per driver, created lazily on first request and then reused.
		if (!NAME_2_INSTANCE.containsKey(name)) {
			try {
				AdESValidationUnit result = createUnit(name);
				NAME_2_INSTANCE.put(name, result);
			} catch (CPXLevelValidationException e) {
				// This is rethrown unchanged so it is not wrapped a second time below.
				throw e;
			} catch (Exception e) {
				throw new CPXLevelValidationException(e, "Error during constructor invocation");
			}
		}
		return NAME_2_INSTANCE.get(name);
	}

	/**
	 * Returns the cert of the signer.
	 * 
	 * @return the signersCertificate_
	 */
	public X509Certificate getSignersCertificate() {
		return signersCertificate_;
	}

	/**
	 * Sets the cert of the signer.
	 * 
	 * @param signersCertificate
	 *            the signersCertificate_ to set
	 */
	public void setSignersCertificate(X509Certificate signersCertificate) {
		this.signersCertificate_ = signersCertificate;
	}

	/**
	 * Return an instance of the validation material cache.
	 * 
	 * @return The instance of the validation material cache.
	 */
	public AdESValidationMaterial getValidationMaterial() {
		return validationMaterial_;
	}

	/**
	 * Returns the validation settings.
	 * 
	 * @return The validation settings.
	 */
	public ValidationSettings getValidationSettings() {
		return validationSettings_;
	}

	/**
	 * Returns the result container for PKI verification results.
	 * 
	 * @return The result container for PKI verification results.
	 */
	public PKIResultsContainer getPkiResults() {
		return pkiResults_;
	}

	/**
	 * @return True if the archived form with ats-attribute is used.
	 */
	public boolean isArchiveSignature() {
		return isArchiveSignature_;
	}

	/**
	 * Create the validation unit via reflection.
	 * 
	 * @param name
	 *            The name of the validation unit.
	 * 
	 * @return The validation unit.
	 * 
	 * @throws Exception
	 *             If an error occurred (i.e. exceptions will be thrown by the
	 *             newInstance() call).
	 */
	private AdESValidationUnit createUnit(String name) throws Exception {
		Class<? extends AdESValidationUnit> propClazz = NAME_2_CLASS.get(name);
		Constructor<?>[] constructors = propClazz.getConstructors();
		boolean constructorWithArguments = false;
		Constructor<?> constructor = null;
		for (int i = 0; i < constructors.length; i++) {
			constructor = constructors[i];
			Class<?>[] constructorArguments = constructor.getParameterTypes();
			// A single-parameter public constructor qualifies when its parameter type accepts this
			// driver's concrete class. The first match in getConstructors order, which is
			// unspecified, is used.
			if (constructorArguments.length == 1 && constructorArguments[0].isAssignableFrom(this.getClass())) {
				constructorWithArguments = true;
				break;
			}
		}

		if (constructorWithArguments) {
			// The abstract overload in the subclass performs the actual invocation.
			return createUnit(constructor);
		}
		throw new CPXLevelValidationException(name
				+ " doesn't provide a constructor with ValidationDriver as parameter");
	}

	/**
	 * Create the validation unit via reflection for the specified constructor.
	 * 
	 * @param constructor
	 *            The constructor to use.
	 * 
	 * @return The validation unit.
	 * 
	 * @throws InvocationTargetException
	 *             If the invocation failed.
	 * 
	 * @throws InstantiationException
	 *             If a instantiation exception occured.
	 * 
	 * @throws IllegalArgumentException
	 *             If wrong arguments were used.
	 * 
	 * @throws IllegalAccessException
	 *             If access to the constructor was denied.
	 */
	protected abstract AdESValidationUnit createUnit(Constructor constructor) throws Exception;

	/**
	 * Checks if the validation unit is already registered.
	 * 
	 * @param name
	 *            The name of the validation unit.
	 * 
	 * @return <code>true</code> if present; <code>false</code> otherwise.
	 */
	public boolean isValidationUnitRegistered(String name) {
		// A null name is reported as unregistered instead of being looked up in the map.
		if(name == null){
			return false;
		}
		return NAME_2_CLASS.containsKey(name);
	}
}
