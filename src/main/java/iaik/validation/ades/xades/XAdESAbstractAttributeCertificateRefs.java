package iaik.validation.ades.xades;

import iaik.validation.exception.CPXLevelValidationException;

/**
 * Abstract superclass for implementations of the XAdES optional property
 * AttributeCertificateRefs, which checks the CertIDs against the attribute
 * authorities' certificates the signature carries in AttrAuthoritiesCertValues.
 *
 *
 */
public abstract class XAdESAbstractAttributeCertificateRefs extends XAdESAbstractCertificateRefs {

    /**
     * XAdESAbstractAttributeCertificateRefs constructor.
     *
     * @param name the name of the property as defined in ValidationDriver
     * @param validationDriver a XAdESValidationDriver
     */
    protected XAdESAbstractAttributeCertificateRefs(String name, XAdESValidationDriver validationDriver) {
        super(name, validationDriver);
    }

    /**
     * @see iaik.validation.ades.xades.XAdESProperty#internValidate()
     */
    protected void internValidate() throws CPXLevelValidationException {
        XAdESAttrAuthoritiesCertValues values = (XAdESAttrAuthoritiesCertValues) validationDriver_
                .getValidationUnit(XAdESAttrAuthoritiesCertValues.NAME);
        // read its certificates; there are none to check without AttrAuthoritiesCertValues
        if (values.load()) {
            values.validate();
        }
        checkCertIDs(values.getAttrAuthoritiesCertificates());
    }

}
