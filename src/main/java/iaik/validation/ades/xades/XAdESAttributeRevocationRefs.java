package iaik.validation.ades.xades;

import iaik.validation.utils.ValidationDriver;
import iaik.xml.crypto.xades.AttributeRevocationRefs;

import java.util.Collections;

/**
 * Implementation of the XAdES optional property AttributeRevocationRefs.
 *
 *
 */
public class XAdESAttributeRevocationRefs extends XAdESRevocationRefs {

    /**
     * Name of this property.
     */
    public static String NAME = "AttributeRevocationRefs";

    static {
        // register property, so it will be used in validation
        ValidationDriver.registerProperty(NAME, XAdESAttributeRevocationRefs.class);
    }

    /**
     * XAdESAttributeRevocationRefs constructor.
     *
     * @param validationDriver
     *          a XAdESValidationDriver
     */
    public XAdESAttributeRevocationRefs(XAdESValidationDriver validationDriver) {
        super(NAME, validationDriver);
    }

    /**
     * Load the AttributeRevocationRefs.
     *
     * @return true, if AttributeRevocationRefs present
     */
    protected boolean internLoad() {
        try {
            // A missing intermediate element throws a NullPointerException and leaves
            // attributeRevocationRefs_ null.
            attributeRevocationRefs_ = xadesSignature_.getQualifyingProperties().getUnsignedProperties()
                    .getUnsignedSignatureProperties().getAttributeRevocationRefs();
        } catch (NullPointerException e) {
            // no RevocationRefs
        }
        if (attributeRevocationRefs_ != null) {
            crlRefs_ = attributeRevocationRefs_.getCRLRefs();
            ocspRefs_ = attributeRevocationRefs_.getOCSPRefs();
        } else {
            // After load, crlRefs_ and ocspRefs_ are never null, even when the element is absent.
            crlRefs_ = Collections.EMPTY_LIST;
            ocspRefs_ = Collections.EMPTY_LIST;
        }
        // An element present with neither CRL nor OCSP references counts as absent.
        return (!crlRefs_.isEmpty() || !ocspRefs_.isEmpty());
    }

    /**
     * the AttributeRevocationRefs element.
     */
    private AttributeRevocationRefs attributeRevocationRefs_;

}
