package iaik.validation.ades.xades;

import javax.xml.crypto.Data;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * Common interface of the CertID versions (CertID and CertIDV2). A CertID is
 * a URIReference, so that the certificate it refers to can be dereferenced.
 *
 *
 */
interface ICertID extends URIReference {

    /**
     * Returns the URI of the referenced certificate.
     *
     * @return the URI, or <code>null</code> if not present
     */
    String getURI();

    /**
     * Validates the digest of the CertID against the given data.
     *
     * @param validateContext the context used for the validation
     * @param data the encoded certificate
     * @return <code>true</code> if the digest matches, otherwise <code>false</code>
     * @throws XMLSignatureException if the digest can't be computed
     */
    boolean validate(XMLValidateContext validateContext, Data data) throws XMLSignatureException;

}
