/*
 * Adapts a version 2 CertIDV2 to the ICertID interface, matching the v1 wrapper, so V2 reference
 * properties such as AttributeCertificateRefsV2 share the same checking code. Every method
 * forwards to the wrapped CertIDV2 unchanged.
 */
package iaik.validation.ades.xades;

import iaik.xml.crypto.xades.CertIDV2;

import javax.xml.crypto.Data;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * Wrapper for CertIDV2.
 *
 *
 */
class CertIDv2Wrapper implements ICertID {

    /**
     * wrapped CertIDv2
     */
    private CertIDV2 wrappedCertID_;

    /**
     * CertIDv2Wrapper constructor.
     *
     * @param certID CertIDV2
     */
    public CertIDv2Wrapper(CertIDV2 certID) {
        // The CertIDV2 is not checked for null here. A null one fails only when a method is first
        // called.
        wrappedCertID_ = certID;
    }

    /**
     * @see iaik.validation.ades.xades.ICertID#getURI()
     */
    public String getURI() {
        return wrappedCertID_.getURI();
    }

    /**
     * @see javax.xml.crypto.URIReference#getType()
     */
    public String getType() {
        return wrappedCertID_.getType();
    }

    /**
     * @see iaik.validation.ades.xades.ICertID#validate(javax.xml.crypto.dsig.XMLValidateContext, javax.xml.crypto.Data)
     */
    public boolean validate(XMLValidateContext validateContext, Data data) throws XMLSignatureException {
        // Any XMLSignatureException from the wrapped CertIDV2 reaches the caller unchanged.
        return wrappedCertID_.validate(validateContext, data);
    }

}
