package iaik.validation.results;

import iaik.pki.PKIResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.x509.X509Certificate;

/**
 * Wraps a <code>{@link iaik.pki.PKIResult}</code> instances
 * together with the information to which certificate the given
 * <code>PKIResult</code> instance belongs to and what was used in
 * PKI validation.
 */
public class LevelPKIResultWrapper {

	private PKIResult pkiResult_;

	private X509Certificate certificate_;

	private boolean supplementalOnly_;

	private boolean validatedInLevelValidation_;

	/**
	 * Creates a new <code>LevelPKIResultWrapper</code> instance with the given
	 * parameters.
	 *
	 * @param result
	 * 		  The PKI result of a certificate validation.
	 * @param certificate
	 * 		  The certificate which was validated by PKI.
	 * @param isSupplementalOnly
	 * 		  States if the PKI was done with supplemental data only (like TriProf)
	 */
	public LevelPKIResultWrapper(PKIResult result, X509Certificate certificate,
			boolean isSupplementalOnly) {
		// Without an explicit flag, the result counts as used directly during form validation.
		this(result, certificate, isSupplementalOnly,
				true);
	}

	/**
	 * Creates a new <code>LevelPKIResultWrapper</code> instance with the given
	 * parameters.
	 *
	 * @param result
	 * 		  The PKI result of a certificate validation.
	 * @param certificate
	 * 		  The certificate which was validated by PKI.
	 * @param isSupplementalOnly
	 * 		  States if the PKI was done with supplemental data only (like TriProf)
	 * @param directlyUsed
	 * 		  States if the {@link iaik.pki.PKIResult} was used
	 * 		  directly during a form validation.<br>
	 * 		  This property is used for correctly presenting the
	 * 		  cryptographical validation results.
	 */
	public LevelPKIResultWrapper(PKIResult result, X509Certificate certificate,
			boolean isSupplementalOnly,
			boolean directlyUsed) {
		pkiResult_ = result;
		certificate_ = certificate;
		supplementalOnly_ = isSupplementalOnly;
		validatedInLevelValidation_ = directlyUsed;
	}

	/**
	 * Returns the PKI result of a PKI validation.
	 *
	 * @return the PKI result of a PKI validation.
	 */
	public PKIResult getPkiResult() {
		return pkiResult_;
	}

	/**
	 * Returns the certificate which was validated by PKI.
	 *
	 * @return the certificate which was validated by PKI.
	 */
	public X509Certificate getCertificate() {
		return certificate_;
	}

	/**
	 * States if the PKI was done with supplemental data only (like TriProf)
	 *
	 * @return the result if the PKI was done with supplemental data only (like TriProf)
	 */
	public boolean isSupplementalOnly() {
		return supplementalOnly_;
	}

	/**
	 * Returns <code>true</code> if the validation process found the stored
	 * certificate to be valid.
	 *
	 * @return <code>true</code> if the validation process found the stored
	 * certificate to be valid
	 */
	public boolean isCertificateValid() {
		return pkiResult_.isCertificateValid();
	}


	/**
	 * Returns <code>true</code> if this {@link iaik.pki.PKIResult} was used
	 * directly during a form validation.<br>
	 * This property is used for correctly presenting the
	 * cryptographical validation results.
	 *
	 * @return <code>true</code>, if this PKI result was used
	 * directly during a form validation, otherwise <code>false</code>
	 */
	public boolean isValidatedDuringLevelValidation() {
		return validatedInLevelValidation_;
	}

	/**
	 * Gets a short string describing the validation result.
	 *
	 * @return a short string describing the validation result
	 */
	public String toString() {
		StringBuilder builder =
				new StringBuilder(1024);

		if (pkiResult_.isCertificateValid()) {
			builder.append("Certificate is valid!");
			// The supplemental note appears only when both flags are set. A result cached but not
			// used directly never shows it.
			if (supplementalOnly_ && validatedInLevelValidation_) {
				builder.append(" (only supplemental data used)");
			}
		}
		else {
			// An invalid result's validation result is cast to ValidationResultInvalid, and a
			// missing one is reported as a chain-building failure.
			ValidationResultInvalid invalidResult =
					(ValidationResultInvalid)pkiResult_.getValidationResult();

			if (invalidResult == null) {
				builder.append("Not possible to build chain");
			}
			else {
				builder.append(invalidResult.getFailedReason());
			}
		}

		return builder.toString();
	}

	/**
	 * Determines if the given object is equal to this one.
	 * This is determined by the certificate and the
	 * supplementalOnly attribute.
	 *
	 * @param other the object to check for equality
	 * @return <code>true</code> if the other object is also a
	 *		   <code>LevelPKIResultWrapper</code>, containing
	 *		   the same certificate and supplemental constant.
	 */
	public final boolean equals(Object other) {
		if (other == null) {
			return false;
		}

		if (other == this) {
			return true;
		}

		if (other instanceof LevelPKIResultWrapper) {
			LevelPKIResultWrapper wrapper = (LevelPKIResultWrapper)other;
			// The PKI result and the directlyUsed flag are ignored. Two wrappers for the same
			// certificate and supplemental flag are equal even if their verdicts differ. A null
			// certificate throws NullPointerException.
			return wrapper.certificate_.equals(certificate_) &&
					wrapper.supplementalOnly_ == supplementalOnly_;
		}

		return false;
	}

	/**
	 * Gets the hashcode of this PKI result wrapper.
	 * This is determined by the hashcode of the certificate
	 * and the supplementalOnly flag.
	 *
	 * @return the hashcode of this PKI result wrapper.
	 */
	public final int hashCode() {
		// Uses the same two fields as equals, so equal wrappers hash alike.
		int supplHashCode = Boolean.hashCode(supplementalOnly_);

		return certificate_.hashCode() ^ supplHashCode;
	}
}
