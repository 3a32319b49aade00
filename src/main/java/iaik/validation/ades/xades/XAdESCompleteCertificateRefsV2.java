/*
 * Collects the CertIDV2 entries of a signature's unsigned CompleteCertificateRefsV2 property into
 * the inherited certIDs_ list, wrapping each one as it goes. The class registers itself under NAME
 * when it is first initialized.
 */
package iaik.validation.ades.xades;

import iaik.validation.utils.ValidationDriver;
import iaik.xml.crypto.xades.CertIDV2;
import iaik.xml.crypto.xades.CompleteCertificateRefsV2;

import java.util.Iterator;

public class XAdESCompleteCertificateRefsV2 extends
		XAdESAbstractCompleteCertificateRefs {
	public static String NAME = "CompleteCertificateRefsV2";
	
	static {
		ValidationDriver.registerProperty(NAME, XAdESCompleteCertificateRefsV2.class);
	}

	public XAdESCompleteCertificateRefsV2(XAdESValidationDriver validationDriver) {
		super(NAME, validationDriver);
	}

	@Override
	protected boolean internLoad() {
		CompleteCertificateRefsV2 ref;
		// A missing level anywhere in the property chain surfaces as a NullPointerException, which
		// is read as the property being absent.
		try {
			ref = xadesSignature_.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefsV2();
		} catch (NullPointerException npe) {
			return false;
		}
		
		if (ref != null) {
			Iterator it = ref.getCertRefs().iterator();
			while (it.hasNext()) {
				certIDs_.add(new CertIDv2Wrapper((CertIDV2) it.next()));
			}
		}
		// Counts as loaded only when at least one reference was collected, so an element with no
		// references counts as absent.
		return !certIDs_.isEmpty();
	}
	
}
