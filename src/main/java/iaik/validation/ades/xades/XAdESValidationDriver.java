package iaik.validation.ades.xades;

import iaik.validation.ades.AdESValidationUnit;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.ValidationDriver;
import iaik.validation.utils.ValidationSettings;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.xades.XAdESSignature;

import java.lang.reflect.Constructor;

import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * This class validates an XML Advanced Electronic Signature (XAdES)
 * together with the {@link ValidationDriver}.
 * 
 */
public final class XAdESValidationDriver extends ValidationDriver {

	private XAdESSignature xadesSignature_;

	private XMLValidateContext validateContext_;

	private URIDereferencer uriDereferencer_;

	/**
	 * Creates a new {@link ValidationDriver} instance for validating an XAdES
	 * signature with the help of a {@link ValidationSettings} instance and the
	 * given <code>XMLValidateContext</code>.
	 * 
	 * @param xadesSignature
	 * 		  The xadesSignature to validate.
	 * @param settings
	 *        The validation settings which contain the configuration for
	 *        the validation.
	 * @param validateContext
	 *        Validation context used for the cryptographic validation and
	 *        for dereferencing URIs. If it holds no
	 *        <code>URIDereferencer</code>, a default one is used.
	 * @param claimedTimeExists
	 *        Defines, if a claimed time is available or not.
	 * 
	 * @exception NullPointerException If <code>validateContext</code> is <code>null</code>.
	 * @see ValidationSettings
	 */
	public XAdESValidationDriver(XAdESSignature xadesSignature,
			ValidationSettings settings, XMLValidateContext validateContext,
			boolean claimedTimeExists) {
		super(settings, claimedTimeExists);
		this.xadesSignature_ = xadesSignature;
		this.validateContext_ = validateContext;
		// A null validateContext fails here with a NullPointerException, after the superclass
		// constructor has already run. When the context carries no dereferencer, a fresh
		// URIDereferencerImpl is used, so getURIDereferencer() never returns null.
		this.uriDereferencer_ = validateContext_.getURIDereferencer() == null
				? new URIDereferencerImpl()
				: validateContext_.getURIDereferencer();
	}

	/**
	 * Returns the xadesSignature.
	 * 
	 * @return The xadesSignature.
	 */
	public XAdESSignature getXadesSignature() {
		return xadesSignature_;
	}

	/**
	 * Returns the URIDereferencer being used for validation.
	 * 
	 * @return URIDereferencer being used for validation.
	 */
	public URIDereferencer getURIDereferencer() {
		return uriDereferencer_;
	}

	/**
	 * Returns the context which is used for cryptographically validation.
	 * 
	 * @return The context which is used for cryptographically validation
	 *         of a signature.
	 */
	public XMLValidateContext getValidateContext() {
		return validateContext_;
	}


	@Override
	protected AdESValidationUnit createUnit(Constructor constructor)
			throws Exception {
		// Checked explicitly so that a missing constructor gives a clear message instead of
		// failing inside the reflective calls below.
		if (constructor == null) {
			throw new NullPointerException("constructor must not be null");
		}

		Class[] paramTypes = constructor.getParameterTypes();
		// Only a one-argument constructor whose parameter type this driver can be assigned to is
		// accepted. For example, a parameter declared as ValidationDriver or XAdESValidationDriver
		// passes. Any other shape is rejected with CPXLevelValidationException, not by a
		// reflection error.
		if (paramTypes.length == 1 &&
				paramTypes[0].isAssignableFrom(this.getClass())) {
			// create it and pass current driver
			return (AdESValidationUnit) constructor.newInstance(this);
		}

		throw new CPXLevelValidationException(
				"Constructor not valid.");
	}

}
