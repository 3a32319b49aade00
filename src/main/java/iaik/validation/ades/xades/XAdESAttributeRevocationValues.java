package iaik.validation.ades.xades;

import iaik.asn1.CodingException;
import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.ValidationDriver;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.UnknownResponseException;
import iaik.xml.crypto.xades.AttributeRevocationValues;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the XAdES optional property which contains revocation values
 * for validation data of a XAdES Signature.
 *
 *
 */
public class XAdESAttributeRevocationValues extends XAdESProperty {

    /**
     * Name of this property.
     */
    public static String NAME = "AttributeRevocationValues";

    static {
        // register property, so it will be used in validation
        ValidationDriver.registerProperty(NAME, XAdESAttributeRevocationValues.class);
    }

    /**
     * XAdESAttributeRevocationValues constructor.
     *
     * @param validationDriver
     *          a XAdESValidationDriver
     */
    public XAdESAttributeRevocationValues(XAdESValidationDriver validationDriver) {
        // No driver is kept, because this property only collects the encapsulated values.
        super(NAME, validationDriver.getXadesSignature());
    }

    /**
     * Load the AttributeRevocationValues.
     *
     * @return true, if AttributeRevocationValues present
     */
    protected boolean internLoad() {
        try {
            // A missing intermediate element throws a NullPointerException. revocationValues_ then
            // stays null and load returns false.
            revocationValues_ = xadesSignature_.getQualifyingProperties().getUnsignedProperties()
                    .getUnsignedSignatureProperties().getAttributeRevocationValues();
        } catch (NullPointerException e) {
            // no RevocationValues
        }
        return (revocationValues_ != null);
    }

    /**
     * @see iaik.validation.ades.xades.XAdESProperty#internValidate()
     */
    protected void internValidate() throws CPXLevelValidationException {
        // revocationValues_ is dereferenced without a null check, so this runs only after a
        // successful load. Every CRL entry must be an EncapsulatedCRLValue for the cast to pass.
        for (Iterator it = revocationValues_.getCRLValues().iterator(); it.hasNext();) {
            crls_.add(((EncapsulatedCRLValue) it.next()).getCRL());
        }

        for (Iterator it = revocationValues_.getOCSPValues().iterator(); it.hasNext();) {
            try {
                // An OCSP value that cannot be parsed is dropped without a sub-result. For
                // example, three values with one unparsable give two responses.
                ocsps_.add(new OCSPResponse(((EncapsulatedOCSPValue) it.next()).getOCSPResponse()));
            } catch (UnknownResponseException e) {
                // skip
            } catch (CodingException e) {
                // skip
            }
        }
    }

    /**
     * Get the CRLs for the attribute certificates.
     *
     * @return unmodifiable list of CRLs
     */
    public List getAttributeCRLs() {
        // A read-only view that stays empty until internValidate has run.
        return Collections.unmodifiableList(crls_);
    }

    /**
     * Get the OCSP responses for the the attribute certificates.
     *
     * @return unmodifiable list of OCSPResponse
     */
    public List getAttributeOCSPs() {
        // A read-only view that stays empty until internValidate has run.
        return Collections.unmodifiableList(ocsps_);
    }

    /**
     * the AttributeRevocationValues element.
     */
    private AttributeRevocationValues revocationValues_;

    /**
     * list of CRLs contained in the AttributeRevocationValues.
     */
    private List crls_ = new ArrayList();

    /**
     * list of OCSPResponse contained in the AttributeRevocationValues.
     */
    private List ocsps_ = new ArrayList();

}
