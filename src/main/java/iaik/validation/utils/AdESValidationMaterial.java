package iaik.validation.utils;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The validation material registered from a signature: the certificates, CRLs
 * and OCSP responses it carries (e.g. in SignedData, the DSS dictionary or the
 * XAdES values). The material serves the validation of the signer's, the time
 * stamping authorities' and the attribute authorities' certificates alike; the
 * PKI module adds its own store when not only this material is to be used.
 */
public class AdESValidationMaterial {

	/** Registered certificates. */
	private Set<X509Certificate> certificates_ = new LinkedHashSet<X509Certificate>();

	/** Registered CRLs. */
	private Set<X509CRL> crls_ = new LinkedHashSet<X509CRL>();

	/** Registered OCSP responses. */
	private Set<OCSPResponse> ocsps_ = new LinkedHashSet<OCSPResponse>();

	/**
	 * Registers certificates.
	 * 
	 * @param certificates
	 *            The certificates. A <code>null</code> collection or entry is
	 *            ignored.
	 */
	public void registerCertificates(Collection<X509Certificate> certificates) {
		addAll(certificates_, certificates);
	}

	/**
	 * Registers CRLs.
	 * 
	 * @param crls
	 *            The CRLs. A <code>null</code> collection or entry is ignored.
	 */
	public void registerCRLs(Collection<X509CRL> crls) {
		addAll(crls_, crls);
	}

	/**
	 * Registers OCSP responses.
	 * 
	 * @param responses
	 *            The OCSP responses. A <code>null</code> collection or entry is
	 *            ignored.
	 */
	public void registerOCSPResponses(Collection<OCSPResponse> responses) {
		addAll(ocsps_, responses);
	}

	/**
	 * @return The certificates supplied with the signature.
	 */
	public X509Certificate[] getSharedCertificates() {
		return certificates_.toArray(new X509Certificate[certificates_.size()]);
	}

	/**
	 * @return The CRLs supplied with the signature.
	 */
	public X509CRL[] getSharedCRLs() {
		return crls_.toArray(new X509CRL[crls_.size()]);
	}

	/**
	 * @return The OCSP responses supplied with the signature.
	 */
	public OCSPResponse[] getSharedOCSPResponses() {
		return ocsps_.toArray(new OCSPResponse[ocsps_.size()]);
	}

	/**
	 * @return All certificates available for a validation.
	 */
	public X509Certificate[] getAvailableCertificates() {
		return getSharedCertificates();
	}

	/**
	 * @return All CRLs available for a validation.
	 */
	public X509CRL[] getAvailableCRLs() {
		return getSharedCRLs();
	}

	/**
	 * @return All OCSP responses available for a validation.
	 */
	public OCSPResponse[] getAvailableOCSPs() {
		return getSharedOCSPResponses();
	}

	/**
	 * @return All CRLs available for a validation.
	 */
	public Collection<X509CRL> getAllCRLs() {
		return crls_;
	}

	/**
	 * @return All OCSP responses available for a validation.
	 */
	public Collection<OCSPResponse> getAllOCSPs() {
		return ocsps_;
	}

	/**
	 * @return The certificates that may belong to attribute authorities.
	 */
	public X509Certificate[] getPKCertificatesForAC() {
		return getSharedCertificates();
	}

	/**
	 * @return The CRLs for the attribute authorities' certificates.
	 */
	public X509CRL[] getAttrCRLs() {
		return getSharedCRLs();
	}

	/**
	 * @return The OCSP responses for the attribute authorities' certificates.
	 */
	public OCSPResponse[] getAttrOCSPs() {
		return getSharedOCSPResponses();
	}

	private static <T> void addAll(Set<T> target, Collection<T> source) {
		if (source != null) {
			for (T element : source) {
				if (element != null) {
					target.add(element);
				}
			}
		}
	}
}
