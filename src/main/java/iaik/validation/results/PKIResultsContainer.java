package iaik.validation.results;

import iaik.validation.utils.AdESConstants;
import iaik.x509.X509Certificate;
import iaik.x509.attr.AttributeCertificate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * This class contains the pki results of the validated certificates. This class
 * contains the result for the signers certificate and the results of all
 * validated TimeStamp certificates. The method
 * {@link #isCertificateValidated(X509Certificate)} must be checked before
 * invoking {@link #getTSTValidationResult(X509Certificate)}.
 */
public class PKIResultsContainer {
	/** Line seperator. */
	private static final String LINE_SEPERATOR = ".............................." + AdESConstants.LINE_SEPARATOR;
	
	/** Header. */
	private static final String HEADER = ".........PKI Results........." + AdESConstants.LINE_SEPARATOR;
	
	/** PKIResult of the signers certificate of the CMS/XML SignedData object. */
	private LevelPKIResultWrapper signersCertResult_;
	
	/** Cached PKI results. (X509Certificate, LevelPKIResult). */
	private Map<X509Certificate, LevelPKIResultWrapper> cachedResults_;
	
	/** (AttributeCertificate, X509Certificate (Public-Key certificate)). */
	private Map<AttributeCertificate, X509Certificate> attrCertToPKCertificate_;

	/**
	 * Constructor.
	 */
	public PKIResultsContainer() {
		// Keys are matched through X509Certificate equals/hashCode. Every stored value is a
		// non-null wrapper, because each put method calls getPkiResult on it first, so get returns
		// null only when the key is absent.
		cachedResults_ = new HashMap<X509Certificate, LevelPKIResultWrapper>();
		attrCertToPKCertificate_ = new HashMap<AttributeCertificate, X509Certificate>();
	}

	/**
	 * Returns the PKIResult for the signers certificate.
	 * 
	 * @return The pki result.
	 */
	public LevelPKIResultWrapper getSignersCertificatePKIResult() {
		return signersCertResult_;
	}

	/**
	 * Returns the PKIResult if the TimeStamp certificate was available in the
	 * CPX Level. If the certificate wasn't found <code>null</code> is
	 * returned.
	 * 
	 * @param certificate
	 *            The X.509 certificate.
	 * 
	 * @return The result of the validation. Null is returned if the certificate
	 *         wasn't found.
	 */
	public LevelPKIResultWrapper getTSTValidationResult(X509Certificate certificate) {
		// A null return means no result was stored for this certificate. The same lookup also
		// finds the signer's result, because setSignersCertResult caches it here too.
		return cachedResults_.get(certificate);
	}

	/**
	 * Returns the result of the last validation of PK-certificate which was
	 * used to validate the Attribute Certificate.
	 * 
	 * @param certificate
	 *            The Attribute Certificate.
	 * 
	 * @return The result of the validation or null.
	 */
	public LevelPKIResultWrapper getAttrCertResult(AttributeCertificate certificate) {
		// This is a two-step lookup: attribute certificate to PK certificate, then PK certificate
		// to result. Both mappings must exist for a non-null return.
		if (!attrCertToPKCertificate_.containsKey(certificate)) {
			return null;
		}
		return cachedResults_.get(attrCertToPKCertificate_.get(certificate));
	}

	/**
	 * Sets the result of the signers certificate.
	 * 
	 * @param signersCertResult
	 *            The signersCertResult to set.
	 */
	public void setSignersCertResult(LevelPKIResultWrapper signersCertResult) {
		// A null wrapper fails here with a NullPointerException as well, when getPkiResult is
		// called on it.
		if (signersCertResult.getPkiResult() == null) {
			throw new NullPointerException("PKIResult must not be null");
		}

		this.signersCertResult_ = signersCertResult;
		// This put is unconditional, so the signer's result replaces any result already cached for
		// the same certificate. The time-stamp and attribute puts never replace an existing entry.
		this.cachedResults_.put(signersCertResult.getCertificate(), signersCertResult);
	}

	/**
	 * Puts the PKIResult for a TimeStamp certificate.
	 * 
	 * @param certificate
	 *            The TimeStamp certificate.
	 * 
	 * @param result
	 *            The result.
	 */
	public void putTimeStampCertResult(X509Certificate certificate, LevelPKIResultWrapper result) {
		if (result.getPkiResult() == null) {
			throw new NullPointerException("PKIResult must not be null");
		}
		
		// The first result stored for a certificate wins. A later time-stamp result for it is
		// dropped, so a signer's result is never overwritten here.
		if (cachedResults_.containsKey(certificate)) {
			return;
		}
		
		cachedResults_.put(certificate, result);
	}

	/**
	 * Puts the PKIResult for a AttributeCertificate certificate.
	 * 
	 * @param attributeCertificate
	 *            The AttributeCertificate certificate.
	 * 
	 * @param result
	 *            The result.
	 */
	public void putAttributeCertResult(AttributeCertificate attributeCertificate, LevelPKIResultWrapper result) {
		if (result.getPkiResult() == null) {
			throw new NullPointerException("PKIResult must not be null");
		}

		// attrCertToPKCertificate_
		X509Certificate certificate = result.getCertificate();
		// Only the first PK certificate recorded for an attribute certificate is kept. The cache
		// key is the wrapper's own certificate, not a separate argument.
		if (!attrCertToPKCertificate_.containsKey(attributeCertificate)) {
			attrCertToPKCertificate_.put(attributeCertificate, certificate);
		}

		// An existing result for the PK certificate is kept, even if this call carries a newer
		// one.
		if (!cachedResults_.containsKey(certificate)) {
			cachedResults_.put(certificate, result);
		}
	}

	/**
	 * Returns the result if available. If the result wasn't found,
	 * <code>null</code> is returned.
	 * 
	 * @param certificate
	 *            The certificate to check.
	 * 
	 * @return The result or <code>null</code>.
	 */
	public LevelPKIResultWrapper getPKIResult(X509Certificate certificate) {
		return cachedResults_.get(certificate);
	}

	/**
	 * Checks if the passed certificate is already validated and the PKIResult
	 * is available in tis cpx level through
	 * {@link #getTSTValidationResult(X509Certificate)} or if the result is
	 * already available throguh {@link #getSignersCertificatePKIResult()}.
	 * 
	 * @param certificate
	 *            The certificate to check.
	 * 
	 * @return <code>true</code> if the certificate is available;
	 *         <code>false</code> otherwise.
	 */
	public boolean isCertificateValidated(X509Certificate certificate) {
		return cachedResults_.containsKey(certificate);
	}

	/**
	 * Checks if the certificate which was used to validate this
	 * AttributeCertificate certificate is validated and the PKIResult is
	 * available in the CPX level case.
	 * 
	 * @param attributeCertificate
	 *            The AttributeCertificate which was verified.
	 * 
	 * @return <code>true</code> if the certificate is available;
	 *         <code>false</code> otherwise.
	 */
	public boolean isCertificateValidated(AttributeCertificate attributeCertificate) {
		boolean hasPublicKeyCert = attrCertToPKCertificate_.containsKey(attributeCertificate);
		if (!hasPublicKeyCert) {
			return false;
		}

		X509Certificate publicKeyCertForAttr = attrCertToPKCertificate_.get(attributeCertificate);
		return cachedResults_.containsKey(publicKeyCertForAttr);
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		// 2048 is only the initial capacity; the builder grows as needed.
		StringBuilder builder = new StringBuilder(2048);
		builder.append(LINE_SEPERATOR);
		builder.append(HEADER);
		if (signersCertResult_ != null) {
			builder.append("Signer's certificate: ");
			builder.append(signersCertResult_);
			builder.append(AdESConstants.LINE_SEPARATOR);
			builder.append(LINE_SEPERATOR);
		}

		if (!cachedResults_.isEmpty()) {
			Iterator<Entry<X509Certificate, LevelPKIResultWrapper>> iterator = cachedResults_.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<X509Certificate, LevelPKIResultWrapper> entry = iterator.next();
				// The signer's entry is skipped because it is already printed above. When no
				// signer result is set, equals(null) is false, so every entry is listed.
				if (entry.getValue().equals(signersCertResult_)) {
					continue;
				}

				// Entries are labelled by subject DN, so two certificates with the same subject
				// print the same label. The order follows HashMap iteration and is unspecified.
				builder.append(entry.getKey().getSubjectDN().getName());
				builder.append(": ");
				builder.append(entry.getValue());
				builder.append(AdESConstants.LINE_SEPARATOR);
			}
			builder.append(LINE_SEPERATOR);
		}

		return builder.toString();
	}
}
