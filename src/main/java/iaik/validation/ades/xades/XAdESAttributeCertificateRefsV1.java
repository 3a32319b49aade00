package iaik.validation.ades.xades;

import iaik.validation.utils.ValidationDriver;
import iaik.xml.crypto.xades.AttributeCertificateRefs;
import iaik.xml.crypto.xades.CertID;

import java.util.Iterator;

/**
 * Implementation of the optional AttributeCertificateRefs property, which references other attribute authority
 * certificates if no complete set of the attribute authority certificates are available.
 *
 *
 */
public class XAdESAttributeCertificateRefsV1 extends XAdESAbstractAttributeCertificateRefs {

    /**
     * Name of this property.
     */
    public static String NAME = "AttributeCertificateRefsV1";

    static {
        // register property, so it will be used in validation
        ValidationDriver.registerProperty(NAME, XAdESAttributeCertificateRefsV1.class);
    }

    /**
     * XAdESAttributeCertificateRefsV1 constructor.
     *
     * @param validationDriver
     *          a XAdESValidationDriver
     */
    public XAdESAttributeCertificateRefsV1(XAdESValidationDriver validationDriver) {
        super(NAME, validationDriver);
    }

    /**
     * Load the AttributeCertificateRefs.
     *
     * @return true, if AttributeCertificateRefs present
     */
    protected boolean internLoad() {
        AttributeCertificateRefs obj = null;
        try {
            // A missing intermediate element returns false at once, and no CertIDs are added.
            obj = xadesSignature_.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties()
                    .getAttributeCertificateRefs();
        } catch (NullPointerException e) {
            // no CertificateRefs
            return false;
        }
        // An element present but holding no CertRefs also yields false, since presence is judged
        // by the collected CertIDs.
        if (obj != null) {
            for (Iterator it = obj.getCertRefs().iterator(); it.hasNext();) {
                // Wrapped as ICertID so the shared reference checks and fetchCertificates treat v1
                // CertIDs like v2 ones.
                certIDs_.add(new CertIDv1Wrapper((CertID) it.next()));
            }
        }
        return (!certIDs_.isEmpty());
    }

}
