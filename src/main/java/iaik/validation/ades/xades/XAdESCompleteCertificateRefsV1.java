package iaik.validation.ades.xades;

import iaik.validation.utils.ValidationDriver;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.CompleteCertificateRefs;

import java.util.Iterator;

/**
 * Implementation of the required CompleteCertificateRefs property.
 *
 *
 */
public class XAdESCompleteCertificateRefsV1 extends XAdESAbstractCompleteCertificateRefs {

    /**
     * Name of this property.
     */
    public static String NAME = "CompleteCertificateRefsV1";

    static {
        // register property, so it will be used in validation
        ValidationDriver.registerProperty(NAME, XAdESCompleteCertificateRefsV1.class);
    }

    /**
     * XAdESCompleteCertificateRefsV1 constructor.
     *
     * @param validationDriver
     *          a XAdESValidationDriver
     */
    public XAdESCompleteCertificateRefsV1(XAdESValidationDriver validationDriver) {
        super(NAME, validationDriver);
    }

    /**
     * Load the CompleteCertificateRefsV1.
     *
     * @return true, if CompleteCertificateRefsV1 present
     */
    protected boolean internLoad() {
        CompleteCertificateRefs completeCertificateRefs = null;
        try {
            // A missing intermediate element returns false at once, and no CertIDs are added.
            completeCertificateRefs =
                    xadesSignature_.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties()
                            .getCompleteCertificateRefs();
        } catch (NullPointerException e) {
            // no CertificateRefs
            return false;
        }

        // CertRefs that are present but empty also yield false, since presence is judged by the
        // collected CertIDs.
        if (completeCertificateRefs != null) {
            for (Iterator it = completeCertificateRefs.getCertRefs().iterator(); it.hasNext();) {
                // Wrapped as ICertID so the complete-refs check can match these CertIDs against
                // the signer's chain.
                certIDs_.add(new CertIDv1Wrapper((CertID) it.next()));
            }
        }

        return (!certIDs_.isEmpty());
    }

}
