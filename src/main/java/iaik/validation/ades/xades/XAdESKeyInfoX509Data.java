/*
 * Finds the X509Data entries in the signature's ds:KeyInfo and, during validation, sorts their
 * contents into certificates and CRLs while picking out the signer's certificate. The signer's
 * certificate is the one whose encoded public key equals the encoding of the key the key selector
 * used to verify the signature. Callers read the collected lists and the signer's certificate
 * through the getters after validation.
 */
package iaik.validation.ades.xades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.ValidationDriver;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

public class XAdESKeyInfoX509Data extends XAdESProperty {

	public static String NAME = "ds:KeyInfo/X509Data";
	static {
		ValidationDriver.registerProperty(NAME, XAdESKeyInfoX509Data.class);
	}
	
	private String id_;
	/**
	 * Other KeyInfo content, such as key values or key names, is ignored.
	 */
	private List x509Data_ = new ArrayList(); // will load only X509
	private Key keyUsedForVerification_;
	private List certificates_ = new ArrayList();
	private List crls_ = new ArrayList();
	private X509Certificate signersCertificate_;

	public XAdESKeyInfoX509Data(XAdESValidationDriver validationDriver) {
		super(NAME, validationDriver.getXadesSignature());
	}

	@Override
	protected boolean internLoad() {
		KeyInfo keyInfo = xadesSignature_.getKeyInfo();

		// Without a KeyInfo the id stays null and the property counts as absent.
		if (keyInfo != null) {
			id_ = keyInfo.getId();
			Iterator it = xadesSignature_.getKeyInfo().getContent().iterator();
			while(it.hasNext()) {
				Object tmp = it.next();
				if (tmp instanceof X509Data) {
					x509Data_.add(tmp);
				}
			}
		}
		return !x509Data_.isEmpty();
	}

	@Override
	protected void internValidate() throws CPXLevelValidationException {
		// The key comes from the signature's key selector result, so validation needs that result
		// to be available.
		keyUsedForVerification_ = xadesSignature_.getKeySelectorResult().getKey();
		
		X509Data x509Data;
		Iterator x509DataIter = x509Data_.iterator();
		while (x509DataIter.hasNext()) {
			x509Data = (X509Data) x509DataIter.next();
			List x509DataContent = x509Data.getContent();
			Iterator it = x509DataContent.iterator();
			Object obj;
			while(it.hasNext()) {
				obj = it.next();
				if (obj instanceof X509Certificate) {
					X509Certificate certificate = (X509Certificate) obj;
					certificates_.add(certificate);
					// Compares the encodings byte for byte; if several certificates carry the
					// verification key, the last one wins.
					if (Arrays.equals(certificate.getPublicKey().getEncoded(), keyUsedForVerification_.getEncoded())) {
						signersCertificate_ = certificate;
					}
				} else if (obj instanceof X509CRL) {
					crls_.add(obj);
				}
			}
		}
		
		if (signersCertificate_ != null) {
			result_.addSubResult("Signer's certificate is incorporated in " + this.getName(), "VALID");
		} else {
			result_.addSubResult("Signer's certificate not incorporated in " + this.getName(), "INCOMPLETE");
		}
	}
	
	/**
	 * The getters below return the lists and certificate filled during validation: empty lists and
	 * null before that.
	 */
	public List getX509Certificates() {
		return certificates_;
	}
	
	public List getCRLs() {
		return crls_;
	}
	
	public X509Certificate getSignersCertificate() {
		return signersCertificate_;
	}
	
	/**
	 * Calls load first, so the KeyInfo id is available even before validation.
	 */
	public String getId() {
		this.load();
		return id_;
	}
}
