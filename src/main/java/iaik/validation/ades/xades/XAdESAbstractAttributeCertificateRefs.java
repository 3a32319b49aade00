package iaik.validation.ades.xades;

import java.util.Arrays;

/**
 * Abstract superclass for implementations of the XAdES optional property
 * AttributeCertificateRefs, which checks the CertIDs against the attribute
 * authorities' certificates of the validation material.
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
    protected void internValidate() {
        checkCertIDs(Arrays.asList(validationDriver_.getValidationMaterial().getPKCertificatesForAC()));
    }

}
