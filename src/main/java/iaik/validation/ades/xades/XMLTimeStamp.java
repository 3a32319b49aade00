package iaik.validation.ades.xades;

import iaik.validation.ades.AdESTimeStamp;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.xades.XAdESTimeStamp;

import java.util.Date;

/**
 * This class is an AdESTimeStamp wrapper for XAdES time-stamps.
 */
class XMLTimeStamp implements AdESTimeStamp {

	private XAdESTimeStamp timeStamp_;

	/**
	 * Constructs a TimeStamp wrapper with an XAdES time-stamp.
	 * 
	 * @param timeStamp
	 *        The time-stamp to wrap.
	 */
	public XMLTimeStamp(XAdESTimeStamp timeStamp) {
		this.timeStamp_ = timeStamp;
	}
	
	
	public Date getGenTime() {
		// Both getters read through to the token on every call. Nothing is cached, so a time-stamp
		// without a token fails here.
		return timeStamp_.getTimeStampToken().getTime();
	}

	
	public X509Certificate getSigningCertificate() {
		return
				timeStamp_.getTimeStampToken().getTSACertificate();
	}

	
	/**
	 * Returns the wrapped XAdESTimeStamp itself, not its token.
	 */
	public Object getTimeStamp() {
		return timeStamp_;
	}

}
