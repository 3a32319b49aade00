package iaik.validation.ades.xades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.ValidationDriver;
import iaik.xml.crypto.xades.AttrAuthoritiesCertValues;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the XAdES optional property AttrAuthoritiesCertValues.
 *
 *
 */
public class XAdESAttrAuthoritiesCertValues extends XAdESProperty {

    /**
     * Name of this property.
     */
    public static String NAME = "AttrAuthoritiesCertValues";

    static {
        // register property, so it will be used in validation
        ValidationDriver.registerProperty(NAME, XAdESAttrAuthoritiesCertValues.class);
    }

    /**
     * XAdESAttrAuthoritiesCertValues constructor.
     *
     * @param validationDriver
     *          a XAdESValidationDriver
     */
    public XAdESAttrAuthoritiesCertValues(XAdESValidationDriver validationDriver) {
        super(NAME, validationDriver.getXadesSignature());
    }

    /**
     * Load the AttrAuthoritiesCertValues.
     *
     * @return true, if AttrAuthoritiesCertValues present
     */
    protected boolean internLoad() {
        try {
            // A missing intermediate element throws a NullPointerException. The field then stays
            // null and load returns false.
            attrCertValues_ = xadesSignature_.getQualifyingProperties().getUnsignedProperties()
                    .getUnsignedSignatureProperties().getAttrAuthoritiesCertValues();
        } catch (NullPointerException e) {
            // no attribute certificates
        }
        return (attrCertValues_ != null);
    }

    /**
     * @see iaik.validation.ades.xades.XAdESProperty#internValidate()
     */
    protected void internValidate() throws CPXLevelValidationException {
        // attrCertValues_ is dereferenced without a null check, so this must only run after a load
        // that found the element.
        for (Iterator it = attrCertValues_.getCertificates().iterator(); it.hasNext();) {
            Object obj = it.next();
            // only encapsulated X.509 certificates are taken
            if (obj instanceof EncapsulatedX509Certificate) {
                certificates_.add(((EncapsulatedX509Certificate) obj).getX509Certificate());
            }
        }
    }

    /**
     * Get the attribute authority certificates.
     *
     * @return unmodifiable list of attribute authority certificates
     */
    public List getAttrAuthoritiesCertificates() throws CPXLevelValidationException {
        // A read-only view that stays empty until internValidate has run.
        return Collections.unmodifiableList(certificates_);
    }

    /**
     * the AttrAuthoritiesCertValues element.
     */
    private AttrAuthoritiesCertValues attrCertValues_;

    /**
     * list of certificates contained in the AttrAuthoritiesCertValues.
     */
    private List certificates_ = new ArrayList();

}
