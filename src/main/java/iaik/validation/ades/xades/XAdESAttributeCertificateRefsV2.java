package iaik.validation.ades.xades;

import iaik.validation.utils.ValidationDriver;
import iaik.xml.crypto.xades.AttributeCertificateRefsV2;
import iaik.xml.crypto.xades.CertIDV2;

import java.util.Iterator;

/**
 * Implementation of the AttributeCertificateRefsV2 property, which references other attribute authority
 * certificates if no complete set of the attribute authority certificates are available. Only the full reference set
 * is checked here.
 *
 *
 */
public class XAdESAttributeCertificateRefsV2 extends XAdESAbstractAttributeCertificateRefs {

    /**
     * Name of this property.
     */
    public static String NAME = "AttributeCertificateRefsV2";

    static {
        // register property, so it will be used in validation
        ValidationDriver.registerProperty(NAME, XAdESAttributeCertificateRefsV2.class);
    }

    /**
     * XAdESAttributeCertificateRefsV2 constructor.
     *
     * @param validationDriver
     *          a XAdESValidationDriver
     */
    public XAdESAttributeCertificateRefsV2(XAdESValidationDriver validationDriver) {
        super(NAME, validationDriver);
    }

    /**
     * Load the AttributeCertificateRefsV2.
     *
     * @return true, if AttributeCertificateRefsV2 present
     */
    protected boolean internLoad() {
        AttributeCertificateRefsV2 obj = null;
        try {
            // A missing intermediate element returns false at once, and no CertIDs are added.
            obj = xadesSignature_.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties()
                    .getAttributeCertificateRefsV2();
        } catch (NullPointerException e) {
            // no CertificateRefs
            return false;
        }

        // An element present but holding no CertRefs also yields false, since presence is judged
        // by the collected CertIDs.
        if (obj != null) {
            for (Iterator it = obj.getCertRefs().iterator(); it.hasNext();) {
                // Wrapped as ICertID so the shared reference checks and fetchCertificates treat v2
                // CertIDs like v1 ones.
                certIDs_.add(new CertIDv2Wrapper((CertIDV2) it.next()));
            }
        }
        return (!certIDs_.isEmpty());
    }

}
