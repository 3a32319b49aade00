package iaik.validation.utils;

import iaik.x509.ocsp.OCSPResponse;

import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The OCSP twin of {@link UniqueCRLSet}: a set of OCSP responses indexed by
 * their encoding, so that the same response is held once.
 */
public final class UniqueOCSPSet {
	/** Contained OCSP responses. */
	private Map<String, OCSPResponse> ocsps_;

	/**
	 * Constructor creates a new OCSP set from the specified responses.
	 * 
	 * @param ocsps
	 *            The responses to add. The collection must not be
	 *            <code>null</code>.
	 */
	public UniqueOCSPSet(Collection<OCSPResponse> ocsps) {
		ocsps_ = new HashMap<String, OCSPResponse>(ocsps.size());
		addAll(ocsps);
	}

	/**
	 * Adds the specified OCSP responses into this set.
	 * 
	 * @param ocsps
	 *            The responses to add. A <code>null</code> collection or
	 *            entry is ignored.
	 */
	public void addAll(Collection<OCSPResponse> ocsps) {
		if (ocsps != null) {
			for (OCSPResponse ocsp : ocsps) {
				if (ocsp != null) {
					ocsps_.put(Base64.getEncoder().encodeToString(ocsp.getEncoded()), ocsp);
				}
			}
		}
	}

	/**
	 * Returns the contained OCSP responses.
	 * 
	 * @return The OCSP responses. The array may be empty, but never
	 *         <code>null</code>.
	 */
	public OCSPResponse[] getOCSPs() {
		return ocsps_.values().toArray(new OCSPResponse[ocsps_.size()]);
	}

	/**
	 * Returns if the set contains no OCSP response.
	 * 
	 * @return <code>true</code> if the set is empty; <code>false</code>
	 *         otherwise.
	 */
	public boolean isEmpty() {
		return ocsps_.isEmpty();
	}
}
