package iaik.validation.utils;

import iaik.pki.PKIException;
import iaik.pki.PKIFactory;
import iaik.pki.PKIModule;
import iaik.pki.PKIProfile;
import iaik.pki.PKIResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.RevocationStatus;
import iaik.pki.revocation.RevocationStatusRevoked;
import iaik.pki.store.certstore.selector.X509CertSelector;
import iaik.validation.ades.AdESTimeStamp;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.results.AdESLevelValidationResult;
import iaik.validation.results.AdESPropertyValidationResult;
import iaik.validation.results.LevelPKIResultWrapper;
import iaik.validation.results.PKIResultsContainer;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.attr.AttCertIssuer;
import iaik.x509.attr.AttributeCertificate;
import iaik.x509.attr.V2Form;
import iaik.x509.ocsp.OCSPResponse;

import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Utilities used for the validation of AdES Forms.
 */
public final class AdESValidationUtils {

	/**
	 * Constructor.
	 */
	private AdESValidationUtils() {
		// nothing to do here
	}

	/**
	 * Validates the provided certificate. The certificate will be checked
	 * against the provided material.
	 * 
	 * @param certificate
	 *            The certificate to verify. The certificate must not be
	 *            <code>null</code>.
	 * 
	 * @param certificates
	 *            The certificates to use.
	 * 
	 * @param crls
	 *            The CRLs to use.
	 * 
	 * @param responses
	 *            The OCSP responses to use.
	 * 
	 * @param container
	 *            The container with the cached certificate pki results.
	 * 
	 * @param validationMaterial
	 *            The validation material.
	 * 
	 * @param settings
	 *            The validation settings.
	 * 
	 * @param useSuppliedMaterial
	 *            Indicates if the supplied material should be considered. This
	 *            is done in an first step and the pki module checks only against
	 *            the supplied material. If this step fails, a second validation
	 *            would be done matchathing against the full material. The result
	 *            of the second approach is then returned.
	 * 
	 * @return The pki result wrapped as {@link LevelPKIResultWrapper}.
	 *         Never <code>null</code>.
	 * 
	 * @throws CPXLevelValidationException
	 *             If the validation of the certificate failed.
	 */
	private static LevelPKIResultWrapper validateCertificate(X509Certificate certificate,
			X509Certificate[] certificates, X509CRL[] crls, OCSPResponse[] responses, PKIResultsContainer container,
			AdESValidationMaterial validationMaterial, ValidationSettings settings, boolean useSuppliedMaterial)
			throws CPXLevelValidationException {
		// general checks
		boolean isAvailable = container.isCertificateValidated(certificate);
		// A cached result is reused directly if it came from a supplied-material pass, or if no
		// supplied pass is wanted. A cached full-material result still gets one more try against
		// the supplied material.
		boolean isValidated = isAvailable
				&& container.getPKIResult(certificate).isValidatedDuringLevelValidation();
		if (isAvailable && (isValidated || !useSuppliedMaterial)) {
			return container.getPKIResult(certificate);
		}

		// get PKIModule
		PKIModule pkiUtil = getPkiModule(settings.getPKIProfile());

		// validate certificate
		PKIResult pkiResult = null;
		try {
			// use supplied material first
			useSuppliedMaterial = (useSuppliedMaterial && ((certificates.length != 0)
					&& ((crls.length != 0) || (responses.length != 0))));
			if (useSuppliedMaterial) {
				pkiResult = pkiUtil.validateCertificate(settings.getValidationTime(), certificate, certificates, crls,
						responses, true, AdESConstants.KEY_USAGE, AdESConstants.T_ID);
				// Only a valid supplied-pass result is returned, marked as validated during level
				// validation. An invalid one is discarded and the method falls through.
				if (pkiResult.isCertificateValid()) {
					return new LevelPKIResultWrapper(pkiResult, certificate, true);
				}
			}

			// fall back to the cached result
			if (isAvailable) {
				return container.getPKIResult(certificate);
			} else {
				pkiResult = pkiUtil.validateCertificate(settings.getValidationTime(), certificate,
						validationMaterial.getAvailableCertificates(), validationMaterial.getAvailableCRLs(),
						validationMaterial.getAvailableOCSPs(), false, AdESConstants.KEY_USAGE, AdESConstants.T_ID);
			}
		} catch (PKIException e) {
			// A PKIException in either pass ends the method; there is no retry with the other
			// material.
			throw new CPXLevelValidationException(e, e.getMessage());
		}

		// The new wrapper is not stored in the container here. Callers must put it themselves if
		// it should be reused.
		return new LevelPKIResultWrapper(pkiResult, certificate, false);
	}

	/**
	 * Returns the PKI module for the specified PKIProfile.
	 * 
	 * @param pkiProfile
	 *            The PKI profile to use.
	 * 
	 * @return The pki module.
	 * 
	 * @throws CPXLevelValidationException
	 *             If an error occured during the initialization.
	 */
	public static PKIModule getPkiModule(PKIProfile pkiProfile) throws CPXLevelValidationException {
		PKIModule pkiModule = null;
		try {
			// This fails early with a clear message when the factory was never configured.
			if (!PKIFactory.getInstance().isAlreadyConfigured()) {
				throw new CPXLevelValidationException("PKIFactory not configured");
			}

			pkiModule = PKIFactory.getInstance().getPKIModule(pkiProfile);
		} catch (PKIException e) {
			throw new CPXLevelValidationException(e, "Not possible to get PKI module");
		}
		return pkiModule;
	}

	/**
	 * Builds an empty {@link AdESPropertyValidationResult} with the specified
	 * property name and the reulst code {@link AdESConstants#INCOMPLETE} as
	 * sub result.
	 * 
	 * @param propertyName
	 *            The name to use.
	 * 
	 * @return The validation result.
	 */
	public static AdESPropertyValidationResult buildShallNotPresentResult(String propertyName) {
		AdESPropertyValidationResult propertyResult = new AdESPropertyValidationResult(propertyName);
		// The result only records that the property is present; it carries no other sub results.
		propertyResult.addSubResult("shall not be present", AdESConstants.INCOMPLETE);
		return propertyResult;
	}

	/**
	 * Validates the certificate.
	 * 
	 * @param certificate
	 *            The certificate to verify. The certificate must not be
	 *            <code>null</code>.
	 *            
	 * @param validationMaterial
	 *            The validation material.
	 * 
	 * @param container
	 *            The container with the cached certificate pki results. The
	 *            container must not be <code>null</code>.
	 * 
	 * @param settings
	 *            The validation settings.
	 *            
	 * @param useSuppliedMaterial
	 *            Indicates if the supplied material should be considered. This
	 *            is done in an first step and the pki module checks only against
	 *            the supplied material. If this step fails, a second validation
	 *            would be done matchathing against the full material. The result
	 *            of the second approach is then returned.
	 *
	 * @return The pki result wrapped as {@link LevelPKIResultWrapper}.
	 *         Never <code>null</code>.
	 * 
	 * @throws CPXLevelValidationException
	 *             If the validation of the certificate failed.
	 */
	public static LevelPKIResultWrapper validateCertificate(final X509Certificate certificate,
			AdESValidationMaterial validationMaterial, PKIResultsContainer container, ValidationSettings settings, boolean useSuppliedMaterial)
			throws CPXLevelValidationException {
		// validate
		return validateCertificate(certificate, validationMaterial.getSharedCertificates(),
				validationMaterial.getSharedCRLs(), validationMaterial.getSharedOCSPResponses(), container,
				validationMaterial, settings, useSuppliedMaterial);
	}

	/**
	 * Validates the certificate.
	 * 
	 * @param certificate
	 *            The certificate to verify. The certificate must not be
	 *            <code>null</code>.
	 *            
	 * @param validationMaterial
	 *            The validation material.
	 * 
	 * @param container
	 *            The container with the cached certificate pki results. The
	 *            container must not be <code>null</code>.
	 * 
	 * @param settings
	 *            The validation settings.
	 *            
	 * @param useSuppliedMaterial
	 *            Indicates if the supplied material should be considered. This
	 *            is done in an first step and the pki module checks only against
	 *            the supplied material. If this step fails, a second validation
	 *            would be done matchathing against the full material. The result
	 *            of the second approach is then returned.
	 *
	 * @return The pki result wrapped as {@link LevelPKIResultWrapper}.
	 *         Never <code>null</code>.
	 * 
	 * @throws CPXLevelValidationException
	 *             If the validation of the certificate failed.
	 */
	public static LevelPKIResultWrapper validateAttrAuthCertificate(final X509Certificate certificate,
			AdESValidationMaterial validationMaterial, PKIResultsContainer container, ValidationSettings settings,
			boolean useSuppliedMaterial) throws CPXLevelValidationException {
		boolean supplied = useSuppliedMaterial;
		// The supplied pass is used only when the certificate itself is among the PK certificates
		// for attribute certificates. Otherwise validation goes straight to the cache or the full
		// material.
		supplied = supplied && Arrays.asList(validationMaterial.getPKCertificatesForAC()).contains(certificate);

		// validate
		return validateCertificate(certificate, validationMaterial.getPKCertificatesForAC(),
				validationMaterial.getAttrCRLs(), validationMaterial.getAttrOCSPs(), container, validationMaterial,
				settings, supplied);
	}

	/**
	 * Verifies the given TimeStamp against the given X.509 signing certificate:
	 * The timestamp gen time must not be after the expiration time of the
	 * signing certificate and, if the signing certificate was revoked, not
	 * after its revocation date.
	 * 
	 * @param genTimeOfTimestamp
	 *            The gen time of timestamp, that should be verified
	 * 
	 * @param signersCertificate
	 *            The signing certificate
	 * 
	 * @param container
	 *            The result container for the already performed PKI
	 *            verification.
	 * 
	 * @return <code>true</code> if the time stamp was generated during the gen
	 *         time of the timestamp and the expiration time of the signing
	 *         certicate.
	 */
	public static boolean verifySignatureTimeStampGenTime(Date genTimeOfTimestamp, X509Certificate signersCertificate,
			PKIResultsContainer container, AdESPropertyValidationResult propertyValidationResult, int index) {
		// A null signer certificate skips the expiry check. Only a generation time strictly after
		// notAfter fails, so a time equal to notAfter passes.
		if ((signersCertificate != null) && (genTimeOfTimestamp.after(signersCertificate.getNotAfter()))) {
			String message = "TimeStamp " + Integer.toString(index) + " generation time (" + genTimeOfTimestamp
					+ ") is after expiration date of signer's certificate (" + signersCertificate.getNotAfter() + ")";
			propertyValidationResult.addSubResult(message, AdESConstants.INVALID, false);
			return false;
		}

		LevelPKIResultWrapper signersCertificatePKIResult = container.getSignersCertificatePKIResult();
		// The revocation check applies only when the signer's result exists, is invalid and failed
		// for the reason "REVOCATION".
		if ((signersCertificatePKIResult != null) && (!signersCertificatePKIResult.isCertificateValid())) {
			PKIResult pkiResult = signersCertificatePKIResult.getPkiResult();
			ValidationResultInvalid pathResult = (ValidationResultInvalid) pkiResult.getValidationResult();
			if ((pathResult != null) && (pathResult.getFailedReason().equals("REVOCATION"))) {
				RevocationStatus certStatus = pathResult.getCertificateStatus();
				if (certStatus instanceof RevocationStatusRevoked) {
					Date signersCertificateRevocationDate = ((RevocationStatusRevoked) certStatus).getRevocationDate();
					// A revocation date strictly before the generation time fails. A time-stamp
					// generated at the revocation instant passes.
					if (signersCertificateRevocationDate.before(genTimeOfTimestamp)) {
						String message = "TimeStamp " + Integer.toString(index) + " generation time ("
								+ genTimeOfTimestamp + ") is after revocation date of signer's certificate ("
								+ signersCertificateRevocationDate + ")";
						propertyValidationResult.addSubResult(message, AdESConstants.INVALID, false);
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * In the cases Level-C, Level-X, and Level-XL the signer's certificate may
	 * have been revoked before the generation time of the signature time-stamp,
	 * which leads to the whole verification to be indeterminate.
	 * 
	 * Therefore the status of the CPX-Level is set to valid (or incomplete, if
	 * the result is not complete) once a time-stamp with a valid time-stamp
	 * certificate was generated before the signer's certificate was revoked.
	 * 
	 * @param result
	 *            The result of the Level Validation. Must not be
	 *            <code>null</code>.
	 * 
	 * @param container
	 *            The result container for the already performed PKI
	 *            verification. Must not be <code>null</code>.
	 * 
	 * @param rfc3161TimeStamps
	 *            The time stamps. Must not be <code>null</code>.
	 */
	public static void timeStampRevocationCheck(AdESLevelValidationResult result, PKIResultsContainer container,
			List<AdESTimeStamp> rfc3161TimeStamps) {
		// The signer's result is read from the level result's own PKI results, while time-stamp
		// results come from the container passed in.
		LevelPKIResultWrapper signersCertificatePKIResult = result.getAdESPKIResults()
				.getSignersCertificatePKIResult();
		if ((signersCertificatePKIResult == null) || signersCertificatePKIResult.isCertificateValid()) {
			return;
		}

		PKIResult pkiResult = signersCertificatePKIResult.getPkiResult();
		ValidationResult pathResult = pkiResult.getValidationResult(); 
		// Only a revoked status can be rescued. Any other invalid path result leaves the result
		// code unchanged.
		if (pathResult instanceof ValidationResultInvalid) {
			RevocationStatus certStatus = ((ValidationResultInvalid) pathResult).getCertificateStatus();
			if (certStatus instanceof RevocationStatusRevoked) {
				Date signersCertificateRevocationDate = ((RevocationStatusRevoked) certStatus).getRevocationDate();
				for (AdESTimeStamp rfc3161TimeStamp : rfc3161TimeStamps) {
					LevelPKIResultWrapper tstPKIResult = container
							.getTSTValidationResult(rfc3161TimeStamp.getSigningCertificate());
					// A time-stamp counts only if its signing certificate has a valid result in
					// the container. Unvalidated or invalid ones are ignored.
					if ((tstPKIResult == null) || !tstPKIResult.isCertificateValid()) {
						continue;
					}

					// The first qualifying time-stamp, generated strictly before revocation, sets
					// the code and stops the loop. If none qualifies, the code is left as it was.
					if (rfc3161TimeStamp.getGenTime().before(signersCertificateRevocationDate)) {
						result.setResultCode(result.isComplete() ? AdESConstants.VALID : AdESConstants.INCOMPLETE);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * This method returns the public key certificates that is the attribute
	 * authority of the given attribute certificate. It matches the
	 * AttCertIssuer and the signature of the attribute certificate with each
	 * provided certificate of the attrAuthes array. If it is not possible to
	 * match the attribute authority, then the pki module must be queried.
	 * 
	 * @param attrCert
	 *            The attribute certificate for verification. Must not be
	 *            <code>null</code>.
	 * 
	 * @param attrAuthes
	 *            The certificates, that are the possible attribute
	 *            authorities.
	 * 
	 * @return The attribute authority's certificate, or null if it was not
	 *         found.
	 */
	public static X509Certificate findAttributeAuthority(AttributeCertificate attrCert, X509Certificate[] attrAuthes) {
		AttCertIssuer issuer = attrCert.getIssuer();
		// Only V2Form issuers are supported; any other form raises an IllegalArgumentException.
		if (issuer.getVForm() != 2) {
			throw new IllegalArgumentException("AttCertIssuer is not v2");
		}

		V2Form v2Issuer = (V2Form) issuer;
		for (int i = 0; i < attrAuthes.length; i++) {
			X509Certificate authCertCandidate = attrAuthes[i];
			// A matching DN alone is not enough, and the signature must verify too. Several
			// candidates may share a subject, and the first that verifies is returned.
			if (v2Issuer.getIssuerDN().equals(authCertCandidate.getSubjectDN())) {
				try {
					// Any exception from verify is treated as a mismatch, and the next candidate
					// is tried.
					attrCert.verify(authCertCandidate.getPublicKey());
					return authCertCandidate;
				} catch (Exception e) {
					// nothing to do here
				}
			}

		}

		// The certificate finder is queried only when no supplied candidate verifies. A
		// PKIException from it is swallowed, so the result is null.
		X509CertSelector selector = new X509CertSelector();
		try {
			selector.setSubjectDN(v2Issuer.getIssuerDN());
			X509Certificate[] certs = PKIFactory.getInstance().getCertificateFinder()
					.getCertificates(selector, AdESConstants.T_ID);
			for (int j = 0; j < certs.length; j++) {
				try {
					attrCert.verify(certs[j].getPublicKey());
					return certs[j];
				} catch (Exception e) {
					// nothing to do here
				}
			}
		} catch (PKIException e) {
			// nothing to do here
		}

		return null;
	}

	/**
	 * Verifies that the holder of the given attribute certificate is the given
	 * signer's certificate and that the attribute certificate verifies against
	 * the certificate of the attribute authority.
	 * 
	 * @param attrCert
	 *            The certificate that should be verified. Must not be null.
	 * 
	 * @param signersCert
	 *            The signer's certificate. Must not be null.
	 * 
	 * @param validationMaterial
	 *            The validation material.
	 * 
	 * @param settings
	 *            The validation settings.
	 * 
	 * @param propertyResult
	 *            The result, that the verification result should be inserted.
	 *            If the attrCert is not verified successful, a property sub
	 *            result with status INVALID is added. If it cannot be verified
	 *            once, then it is not bad, but the outer result is INCOMPLETE
	 *            at least. This must not be null.
	 * 
	 * @return The public key certificate of the AttributeCertificate, if it was
	 *         validated successful. Otherwise <code>null</code>.
	 * 
	 * @throws CPXLevelValidationException
	 *             If the verification failed unexpectetly.
	 */
	public static X509Certificate verifyAttributeCertificate(AttributeCertificate attrCert,
			X509Certificate signersCert, AdESValidationMaterial validationMaterial, ValidationSettings settings,
			AdESPropertyValidationResult propertyResult, int certifiedRoleNumber) throws CPXLevelValidationException {
		try {
			try {
				// The holder check runs first. A mismatch is INVALID, while validity-period
				// problems below only make the result INCOMPLETE.
				if (!attrCert.getHolder().identifiesCert(signersCert)) {
					propertyResult.addSubResult("The AttributeCertificate isn't issued to te signer",
							AdESConstants.INVALID);
					return null;
				}
			} catch (NoSuchAlgorithmException e) {
				throw new CPXLevelValidationException(e, e.getMessage());
			} catch (CertificateEncodingException e) {
				throw new CPXLevelValidationException(e, e.getMessage());
			}

			// Validity is checked at the configured validation time, not at the current time.
			attrCert.checkValidity(settings.getValidationTime());
		} catch (CertificateNotYetValidException e) {
			String message = "The AttributeCertificate for CertifiedRole " + certifiedRoleNumber + " is not yet valid";
			propertyResult.addSubResult(message, AdESConstants.INCOMPLETE, false);
			return null;
		} catch (CertificateExpiredException e) {
			// its not necessarily bad -> outer result must be at least
			// incomplete
			String message = "The AttributeCertificate for CertifiedRole " + certifiedRoleNumber + " is expired";
			propertyResult.addSubResult(message, AdESConstants.INCOMPLETE, false);
			return null;
		}

		// The certificate is found only by DN and signature match. No path validation of it
		// happens in this method.
		X509Certificate attrAuthCert = findAttributeAuthority(attrCert,
				validationMaterial.getPKCertificatesForAC());

		if (attrAuthCert == null) {
			String message = "It was not possible to find the PK certificate for AttributeCertificate in CertifiedRole "
					+ certifiedRoleNumber;
			// The INCOMPLETE sub result is recorded, and null is still returned to the caller.
			propertyResult.addSubResult(message, AdESConstants.INCOMPLETE, false);
		}

		return attrAuthCert;
	}
}
