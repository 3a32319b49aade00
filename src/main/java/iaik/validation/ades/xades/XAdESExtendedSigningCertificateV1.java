/*
 * Checks that the first CertID of the SigningCertificate signed property identifies the
 * certificate the driver reports as the signer's. Loading fetches the property. Validation passes
 * the signer's encoded certificate to CertID.validate and records VALID or INCOMPLETE. The
 * protected constructor lets a subclass register under a different key.
 */
package iaik.validation.ades.xades;

import iaik.validation.utils.ValidationDriver;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.SigningCertificate;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.util.List;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.XMLSignatureException;

public class XAdESExtendedSigningCertificateV1 extends XAdESProperty {

	
	public static String NAME = "SigningCertificateV1 in E-BES";
	
	static {
		ValidationDriver.registerProperty(NAME, XAdESExtendedSigningCertificateV1.class);
	}
	
	private SigningCertificate signingCertificate_;
	private XAdESValidationDriver validationDriver_;
	
	protected List certIDs_;
	
	public XAdESExtendedSigningCertificateV1(XAdESValidationDriver validationDriver) {
		this(NAME, validationDriver);
	}

	protected XAdESExtendedSigningCertificateV1(String key, XAdESValidationDriver validationDriver) {
		super(key, validationDriver.getXadesSignature());
		validationDriver_ = validationDriver;
	}
	@Override
	protected boolean internLoad() {
		// A NullPointerException from any absent level leaves signingCertificate_ null, which
		// reports the property as not loaded.
		try {
			signingCertificate_ = xadesSignature_.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSigningCertificate();
		} catch (NullPointerException npe) {
			//empty
		}
		return signingCertificate_ != null;
	}

	@Override
	protected void internValidate() {
		// Relies on internLoad having set signingCertificate_. The protected certIDs_ keeps the
		// whole list after validation, though only its first entry is checked.
		certIDs_ = signingCertificate_.getCertIDs();
		if (certIDs_.isEmpty()) {
			result_.addSubResult("No CertIDs in " +this.getName(), "INCOMPLETE");
			return;
		} 
		
		CertID certID = (CertID)certIDs_.get(0); //get first
		
		boolean testResult;
		// The signer's certificate is handed over as an octet stream of type
		// application/pkix-cert. An encoding exception or a signature exception counts as a
		// mismatch rather than an error.
		try {
			testResult = certID.validate(validationDriver_.getValidateContext(),
				new OctetStreamData(
						new ByteArrayInputStream(validationDriver_.getSignersCertificate().getEncoded()),
						null, "application/pkix-cert"));
		} catch (CertificateEncodingException e) {
			testResult = false;
		} catch (XMLSignatureException e) {
			testResult = false;
		}
		if (testResult) {
			result_.addSubResult("The first reference is the reference to the signer's certificate", "VALID");
		} else {
			result_.addSubResult("The first reference is NOT the reference to the signer's certificate", "INCOMPLETE");
		}
	}
}
