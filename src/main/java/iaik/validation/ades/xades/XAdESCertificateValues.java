package iaik.validation.ades.xades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.ValidationDriver;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the XAdES optional property CertificateValues.
 *
 *
 */
public class XAdESCertificateValues extends XAdESProperty {

    /**
     * Name of this property.
     */
    public static String NAME = "CertificateValues";

    static {
        // register property, so it will be used in validation
        ValidationDriver.registerProperty(NAME, XAdESCertificateValues.class);
    }

    /**
     * XAdESCertificateValues constructor.
     *
     * @param validationDriver
     *          a XAdESValidationDriver
     */
    public XAdESCertificateValues(XAdESValidationDriver validationDriver) {
        super(NAME, validationDriver.getXadesSignature());
    }

    /**
     * Load the CertificateValues.
     *
     * @return true, if CertificateValues present
     */
    protected boolean internLoad() {
        try {
            // A missing intermediate element throws a NullPointerException. certValues_ then stays
            // null and load returns false.
            certValues_ = xadesSignature_.getQualifyingProperties().getUnsignedProperties()
                    .getUnsignedSignatureProperties().getCertificateValues();
        } catch (NullPointerException e) {
            // no CertificateValues
        }
        return (certValues_ != null);
    }

    /**
     * @see iaik.validation.ades.xades.XAdESProperty#internValidate()
     */
    protected void internValidate() throws CPXLevelValidationException {
        // certValues_ is dereferenced without a null check, so this must only run after a load
        // that found the element.
        for (Iterator it = certValues_.getCertificates().iterator(); it.hasNext();) {
            Object obj = it.next();
            // only encapsulated X.509 certificates are taken
            if (obj instanceof EncapsulatedX509Certificate) {
                certificates_.add(((EncapsulatedX509Certificate) obj).getX509Certificate());
            }
        }
    }

    /**
     * Get the certificates contained in the CertificateValues.
     *
     * @return List<X509Certificate>
     */
    public List getCertificates() {
        // Returns the internal list itself. Entries added later show up here, and changes made by
        // callers are seen by this property.
        return certificates_;
    }

    /**
     * the CertificateValues element.
     */
    private CertificateValues certValues_;

    /**
     * list of certificates contained in the CertificateValues.
     */
    private List certificates_ = new ArrayList();

}
