package iaik.validation.utils;

import iaik.pki.utils.NameUtils;
import iaik.pki.utils.UtilsException;
import iaik.x509.X509CRL;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.IssuingDistributionPoint;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A Wrapper around a Map. It indexes added CRLs by their IssuerDN and
 * IssuingDistributionPoint extension. The CRL can be retrieved immediately. The
 * set has not a single remove or modify method. The value of a existing entry,
 * may changed by overwritting.
 */
public final class UniqueCRLSet {
	/** Contained CRLs. */
	private Map<String, X509CRL> crls_;

	/**
	 * Constructor creates a new empty set.
	 */
	public UniqueCRLSet() {
		// The map is keyed by buildCRLKey, so each issuer and reason-flags pair holds at most one
		// CRL.
		crls_ = new HashMap<String, X509CRL>();
	}

	/**
	 * Constructor creates a new CRLSet from the specified crls.
	 * 
	 * @param crls
	 *            The CRLs to add. The collection must not be <code>null</code>.
	 */
	public UniqueCRLSet(Collection<X509CRL> crls) {
		// The capacity is only a sizing hint; duplicate keys in the collection collapse to a
		// single entry.
		crls_ = new HashMap<String, X509CRL>(crls.size());
		addAll(crls);
	}

	/**
	 * Adds the specified CRL into this set. A CRL with the same key that is
	 * already contained in this set is replaced.
	 * 
	 * @param crl
	 *            The X.509 CRL to add. A <code>null</code> CRL is ignored.
	 */
	public void add(X509CRL crl) {
		if (crl != null) {
			String key = buildCRLKey(crl);
			// The last CRL added for a key wins. Issue dates are not compared, so an older CRL
			// added later replaces a newer one.
			crls_.put(key, crl);
		}
	}

	/**
	 * Adds the specified CRLs into this set. A CRL with the same key that is
	 * already contained in this set is replaced.
	 * 
	 * @param crls
	 *            The X.509 CRLs to add. A <code>null</code> collection is
	 *            ignored.
	 */
	public void addAll(Collection<X509CRL> crls) {
		if (crls != null) {
			Iterator<X509CRL> iterator = crls.iterator();
			while (iterator.hasNext()) {
				add(iterator.next());
			}
		}
	}

	/**
	 * Adds all CRLs in the set to this set.
	 * 
	 * @param crls
	 *            The CRLs to add. A <code>null</code> set is ignored.
	 */
	public void addAll(UniqueCRLSet crls) {
		if (crls != null) {
			// For keys present in both sets, the CRL from the argument replaces this set's entry.
			crls_.putAll(crls.crls_);
		}
	}

	/**
	 * Returns the contained set of CRLs.
	 * 
	 * @return The set of X.509 CRLs. The array may be empty, but never
	 *         <code>null</code>.
	 */
	public X509CRL[] getCRLs() {
		// The order of the returned array is unspecified.
		Set<X509CRL> tempSet = new HashSet<X509CRL>(crls_.values());
		return tempSet.toArray(new X509CRL[tempSet.size()]);
	}

	/**
	 * Returns if the set contains CRLs. If the set contains a CRL,
	 * <code>false</code> is returned
	 * 
	 * @return <code>true</code> if the set contains CRLs; <code>false</code>
	 *         otherwise.
	 */
	public boolean isEmpty() {
		return crls_.isEmpty();

	}

	/**
	 * Builds the key for the specified CRL. The key is built of the normalized
	 * name and the reasons of the IssuingDistributionPoint extension.
	 * 
	 * @param crl
	 *            The CRL to use.
	 * 
	 * @return The key which uniquely identifies the CRL.
	 */
	private String buildCRLKey(X509CRL crl) {
		// A value of -1 marks a CRL without an IssuingDistributionPoint. For a normalized issuer
		// N, the key is "N-1" without the extension, and "N96" with reason flags 96.
		int reasons = -1;
		try {
			IssuingDistributionPoint idpExt = (IssuingDistributionPoint) crl
					.getExtension(IssuingDistributionPoint.oid);
			if (idpExt != null) {
				reasons = idpExt.getReasonFlags();
			}
		} catch (X509ExtensionInitException e) {
			// Extension or name decoding failures surface as unchecked exceptions from add and
			// addAll.
			throw new RuntimeException(e);
		}

		try {
			return NameUtils.getNormalizedName(crl.getIssuerDN()) + reasons;
		} catch (UtilsException e) {
			throw new RuntimeException(e);
		}
	}
}
