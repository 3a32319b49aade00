/*
 * Checks that the first CertIDV2 of the SigningCertificateV2 signed property refers to the
 * certificate the driver reports as the signer's. internLoad fetches the property. internValidate
 * runs the CertIDV2's validate on the signer's DER bytes and adds one VALID or INCOMPLETE
 * sub-result. A subclass can reuse the logic under another registry key through the protected
 * constructor.
 */
package iaik.validation.ades.xades;

import iaik.validation.utils.ValidationDriver;
import iaik.xml.crypto.xades.CertIDV2;
import iaik.xml.crypto.xades.SigningCertificateV2;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.util.List;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.XMLSignatureException;

public class XAdESExtendedSigningCertificateV2 extends XAdESProperty {

	
	public static String NAME = "SigningCertificateV2 in E-BES";
	
	static {
		ValidationDriver.registerProperty(NAME, XAdESExtendedSigningCertificateV2.class);
	}
	
	private SigningCertificateV2 signingCertificate_;
	private XAdESValidationDriver validationDriver_;
	
	protected List certIDs_;
	
	public XAdESExtendedSigningCertificateV2(XAdESValidationDriver validationDriver) {
		this(NAME, validationDriver);
	}

	protected XAdESExtendedSigningCertificateV2(String key, XAdESValidationDriver validationDriver) {
		super(key, validationDriver.getXadesSignature());
		validationDriver_ = validationDriver;
	}
	@Override
	protected boolean internLoad() {
		// Any absent level throws a NullPointerException, which leaves signingCertificate_ null
		// and the property unloaded.
		try {
			signingCertificate_ = xadesSignature_.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSigningCertificateV2();
		} catch (NullPointerException npe) {
			//empty
		}
		return signingCertificate_ != null;
	}

	@Override
	protected void internValidate() {
		// Assumes internLoad returned true. An empty CertID list ends validation with INCOMPLETE
		// before any certificate is read.
		certIDs_ = signingCertificate_.getCertIDs();
		if (certIDs_.isEmpty()) {
			result_.addSubResult("No CertIDs in " +this.getName(), "INCOMPLETE");
			return;
		} 
		
		CertIDV2 certID = (CertIDV2)certIDs_.get(0); //get first
		
		boolean testResult;
		// If getEncoded or validate throws, the result is treated as false, so the outcome is
		// INCOMPLETE rather than an exception.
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
