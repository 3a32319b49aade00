package iaik.validation.ades;

import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * A time stamp of an AdES signature (CMS, PDF document or XML time stamp).
 */
public interface AdESTimeStamp {

	/**
	 * Returns the time stamp's generation time.
	 * 
	 * @return The generation time.
	 */
	Date getGenTime();

	/**
	 * Returns the certificate of the time stamping authority.
	 * 
	 * @return The TSA's certificate, or <code>null</code> if not present.
	 */
	X509Certificate getSigningCertificate();

	/**
	 * Returns the time stamp itself.
	 * 
	 * @return The time stamp.
	 */
	Object getTimeStamp();
}
