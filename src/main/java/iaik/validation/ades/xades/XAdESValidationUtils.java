package iaik.validation.ades.xades;

import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.PKIResult;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.results.LevelPKIResultWrapper;
import iaik.validation.results.PKIResultsContainer;
import iaik.validation.utils.AdESConstants;
import iaik.validation.utils.AdESValidationMaterial;
import iaik.validation.utils.AdESValidationUtils;
import iaik.validation.utils.UniqueCRLSet;
import iaik.validation.utils.UniqueOCSPSet;
import iaik.validation.utils.ValidationSettings;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.xades.CRLRef;
import iaik.xml.crypto.xades.OCSPRef;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;

import java.io.ByteArrayInputStream;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.crypto.Data;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * This class contains not public used methods of the XAdES validation.
 */
final class XAdESValidationUtils {

	/**
	 * Private constructor to prevent the invocation on this class.
	 */
	private XAdESValidationUtils() {}

	/**
	 * This method validates the TSA certificate of an
	 * <code>XAdESTimeStamp</code> instance and puts the
	 * result of this validation into the <code>results</code> parameter.
	 * If the certificate was already validated, the stored result is used.
	 * <br>
	 * The shared certificates, CRLs and OCSP responses are combined with the
	 * validation data of the time-stamp. If supplemental data must be used
	 * and revocation data is available, a first validation is done with this
	 * data only. If this does not succeed (or was not done), all available
	 * certificates, CRLs and OCSP responses are added and the certificate is
	 * validated again.
	 *
	 * @param timeStamp the time-stamp to validate
	 * @param signature the signature carrying the time-stamp
	 * @param context the validation material holding the certificates,
	 * CRLs and OCSP responses
	 * @param settings the validation settings
	 * @param results the container where the results must be put into
	 * @param supplementalUsed set to true if the supplemental data (like TriProf)
	 * must be used
	 * @return <code>true</code> if the time-stamp could be successfully
	 * validated, otherwise <code>false</code>.
	 * @throws iaik.validation.exception.CPXLevelValidationException
	 * if any error occurred
	 */
	public static boolean timeStampX509Validation(XAdESTimeStamp timeStamp,
			XAdESSignature signature, AdESValidationMaterial context,
			ValidationSettings settings, PKIResultsContainer results,
			boolean supplementalUsed)
			throws CPXLevelValidationException {

		// getTimeStampToken() is dereferenced without a check, so a time-stamp without a token
		// fails here.
		X509Certificate tsCert =
				timeStamp.getTimeStampToken().getTSACertificate();
		// Without a TSA certificate there is nothing to validate. False is returned and no result
		// is stored in the container.
		if (tsCert == null) {
			return false;
		}

		// A certificate validated earlier is not sent to the PKI module again. Its cached verdict
		// is returned, even if it was produced with different data.
		if (results.isCertificateValidated(tsCert)) {
			return
					results.getPKIResult(tsCert).isCertificateValid();
		}

		// The sets drop duplicates, so the shared data and the time-stamp data may overlap freely.
		Set certs =
				new HashSet(Arrays.asList(context.getSharedCertificates()));

		UniqueCRLSet crls =
				new UniqueCRLSet(Arrays.asList(context.getSharedCRLs()));

		UniqueOCSPSet ocsps =
				new UniqueOCSPSet(Arrays.asList(context.getSharedOCSPResponses()));

		// load additional validation data
		XAdESTimeStampValidationData valData =
				new XAdESTimeStampValidationData(signature, timeStamp);

		// Time-stamp validation data is merged only when load() succeeds, and validate() runs on
		// it before its contents are added.
		if (valData.load()) {
			valData.validate();

			certs.addAll(valData.getCertificate());
			crls.addAll(valData.getCRLs());
			ocsps.addAll(valData.getOCSPs());
		}

		// if revocation data is available and supplemental data
		// must be used, call PKI with TriProf data
		PKIModule certModule =
				AdESValidationUtils.getPkiModule(settings.getPKIProfile());

		// The supplemental pass needs at least one CRL or OCSP response. For example, with
		// supplementalUsed true but both sets empty, the code goes straight to the full pass and
		// passes false to the PKI module.
		boolean supplementalPossible = !(crls.isEmpty() && ocsps.isEmpty());
		supplementalPossible = supplementalUsed && supplementalPossible;

		PKIResult pkiResult = null;
		try {
			if (supplementalPossible) {
				pkiResult =
						certModule.validateCertificate(settings.getValidationTime(),
							tsCert, (X509Certificate [])certs.toArray(
									new X509Certificate[certs.size()]),
							crls.getCRLs(), ocsps.getOCSPs(),
							supplementalPossible, AdESConstants.KEY_USAGE,
							AdESConstants.T_ID);

				// Clearing the flag makes the full pass below run. The stored wrapper then also
				// records that supplemental data alone was not enough.
				if (!pkiResult.isCertificateValid()) {
					// make second pass without TriProf data
					supplementalPossible = false;
				}
			}

			// Runs when the supplemental pass was skipped or failed. All available material is
			// added to the sets, so the second call sees a superset of the first.
			if (!supplementalPossible) {
				// add all available data
				certs.addAll(Arrays.asList(context.getAvailableCertificates()));
				crls.addAll(context.getAllCRLs());
				ocsps.addAll(context.getAllOCSPs());

				pkiResult =
						certModule.validateCertificate(settings.getValidationTime(),
							tsCert, (X509Certificate [])certs.toArray(
									new X509Certificate[certs.size()]),
							crls.getCRLs(), ocsps.getOCSPs(),
							supplementalPossible, AdESConstants.KEY_USAGE,
							AdESConstants.T_ID);
			}
		}
		catch (PKIException e) {
			// PKI failures are rethrown and leave no cached result, so a later call retries the
			// validation.
			throw new CPXLevelValidationException(e,
					"Error while validating certificate");
		}

		// Valid and invalid outcomes are both cached. supplementalOnly is true only when the first
		// pass alone produced a valid result.
		results.putTimeStampCertResult(tsCert, new LevelPKIResultWrapper(
				pkiResult, tsCert, supplementalPossible));
		return pkiResult.isCertificateValid();
	}

	/**
	 * This method dereferences a <code>URIReference</code> and returns
	 * the result of this dereferencing as <code>OctetStreamData</code>.
	 * The dereferencing is done with the <code>URIDereferencer</code>
	 * of the given driver.
	 * If a dereferenced reference is a node set, a Base64 transformation
	 * takes place to transform the node set into an OctetStream data
	 * representation.
	 *
	 * @param uriReference defines the URI to dereference
	 * @param driver the driver holding the dereferencer and the validate context
	 * @return the result of the dereferencing as OctetStreamData
	 * @exception CPXLevelValidationException if not possible to dereference
	 * the reference
	 */
	public static OctetStreamData dereferenceURI(
			URIReference uriReference, XAdESValidationDriver driver)
			throws CPXLevelValidationException {
		// dereference URLs
		Data data = null;
		try {
			data = driver.getURIDereferencer().dereference(uriReference,
					driver.getValidateContext());

			// transform into octet stream if node set is returned
			if (data instanceof NodeSetData) {
				// A node set has no byte form of its own, so it is turned into octets with the
				// Base64 transform. If no provider is registered for that transform, the
				// dereference fails here instead of at getInstance.
				String mech = Transform.BASE64;
				Provider prov = XSecProvider.getDelegationProvider(
						"TransformService." + mech, null);
				if (prov == null) {
					throw new CPXLevelValidationException("not possible to " +
							"dereference " + uriReference.getURI());
				}
				TransformService transform = TransformService.
						getInstance(mech, "DOM", prov);
				data  = transform.transform(data, driver.getValidateContext());
			}
		}
		catch (URIReferenceException e) {
			throw new CPXLevelValidationException(e, "not possible to " +
					"dereference " + uriReference.getURI());

		}
		catch (TransformException e) {
			throw new CPXLevelValidationException(e, "not possible to " +
					"dereference " + uriReference.getURI());
		}
		catch (NoSuchAlgorithmException e) {
			throw new CPXLevelValidationException(e, "not possible to " +
					"dereference " + uriReference.getURI());
		}

		// This also catches a dereferencer that returns null or some other Data type, and a
		// transform that does not yield octets.
		if (!(data instanceof OctetStreamData)) {
			throw new CPXLevelValidationException("Unknown data representation");
		}

		return (OctetStreamData)data;
	}

	/**
	 * This method performs a cryptographical validation of a given
	 * <code>ICertID</code> value against the encoding of the given
	 * certificate.
	 *
	 * @param context the context used for the validation
	 * @param idCertID the certID value to validate
	 * @param cert the certificate the certID refers to
	 * @return <code>true</code> if the certID was successfully
	 * validated, otherwise <code>false</code>
	 */
	public static boolean validateCertID(
			XMLValidateContext context, ICertID idCertID, X509Certificate cert) {

		try {
			// The certificate's DER encoding is passed as an octet stream with the pkix-cert MIME
			// type. Encoding or signature errors turn into false, so callers see no exception.
			return idCertID.validate(context, new OctetStreamData(
					new ByteArrayInputStream(cert.getEncoded()), null,
					"application/pkix-cert"));

		}
		catch (CertificateEncodingException e) {
			return false;
		}
		catch (XMLSignatureException e) {
			return false;
		}
	}

	/**
	 * This method performs a cryptographical validation of a given
	 * <code>CRLRef</code> value against the encoding of the given CRL.
	 *
	 * @param context the context used for the validation
	 * @param crlRef the CRLRef value to validate
	 * @param crl the CRL the reference refers to
	 * @return <code>true</code> if the CRLRef was successfully
	 * validated, otherwise <code>false</code>
	 */
	public static boolean validateCRLRef(
			XMLValidateContext context, CRLRef crlRef, X509CRL crl) {

		try {
			// Same pattern as for certificates, using the CRL encoding and the pkix-crl MIME type.
			// Failures give false.
			return crlRef.validate(context, new OctetStreamData(
					new ByteArrayInputStream(crl.getEncoded()), null,
					"application/pkix-crl"));

		}
		catch (XMLSignatureException e) {
			return false;
		}
		catch (CRLException e) {
			return false;
		}
	}

	/**
	 * This method performs a cryptographical validation of a given
	 * <code>OCSPRef</code> value against the encoding of the given
	 * OCSP response.
	 *
	 * @param context the context used for the validation
	 * @param ocspRef the OCSPRef value to validate
	 * @param ocsp the OCSP response the reference refers to
	 * @return <code>true</code> if the OCSPRef was successfully
	 * validated, otherwise <code>false</code>
	 */
	public static boolean validateOCSPRef(
			XMLValidateContext context, OCSPRef ocspRef, OCSPResponse ocsp) {

		try {
			// Only XMLSignatureException is mapped to false; anything else thrown by the encoding
			// propagates.
			return ocspRef.validate(context, new OctetStreamData(
					new ByteArrayInputStream(ocsp.getEncoded()), null,
					"application/ocsp-response"));

		}
		catch (XMLSignatureException e) {
			return false;
		}
	}
}
