/*
 * Adapts a version 1 CertID to the ICertID interface, so the certificate-reference properties can
 * keep v1 and v2 references in one list and check them through one type. Every method forwards to
 * the wrapped CertID unchanged.
 */
package iaik.validation.ades.xades;

import iaik.xml.crypto.xades.CertID;

import javax.xml.crypto.Data;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * Wrapper for CertID.
 *
 *
 */
class CertIDv1Wrapper implements ICertID {

    /**
     * wrapped CertIDv1
     */
    private CertID wrappedCertID_;

    /**
     * CertIDv1Wrapper constructor.
     *
     * @param certID CertID
     */
    public CertIDv1Wrapper(CertID certID) {
        // The CertID is not checked for null here. A null one fails only when a method is first
        // called.
        wrappedCertID_ = certID;
    }

    /**
     * @see iaik.validation.ades.xades.ICertID#getURI()
     */
    public String getURI() {
        // A null URI makes fetchCertificates skip this reference without trying to dereference it.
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
        return wrappedCertID_.validate(validateContext, data);
    }

}
