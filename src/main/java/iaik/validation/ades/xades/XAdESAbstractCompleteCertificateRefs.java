package iaik.validation.ades.xades;

import iaik.validation.results.LevelPKIResultWrapper;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract superclass for implementations of the XAdES required properties
 * CompleteCertificateRefs and AttributeCertificateRefs.
 *
 *
 */
public abstract class XAdESAbstractCompleteCertificateRefs extends XAdESAbstractCertificateRefs {

    /**
     * XAdESAbstractCompleteCertificateRefs constructor.
     *
     * @param name the name of the property as defined in ValidationDriver
     * @param validationDriver a XAdESValidationDriver
     */
    protected XAdESAbstractCompleteCertificateRefs(String name, XAdESValidationDriver validationDriver) {
        super(name, validationDriver);
    }

    /**
     * @see iaik.validation.ades.xades.XAdESProperty#internValidate()
     */
    protected void internValidate() {
        // The signer's PKI result must exist and be valid, because the chain checked below comes
        // from that result.
        LevelPKIResultWrapper pkirw = validationDriver_.getPkiResults().getSignersCertificatePKIResult();
        if (pkirw == null) {
            result_.addSubResult("Signer's certificate has not been validated", "INCOMPLETE");
            return;
        }
        if (!pkirw.isCertificateValid()) {
            result_.addSubResult("Signer's certificate is not valid", "INCOMPLETE");
            return;
        }

        // make a copy of the references so we can remove entries
        List cids = new ArrayList(certIDs_);
        X509Certificate signerCert = validationDriver_.getSignersCertificate();

        // Any CertID matching the signer's certificate fails the property at once, before the
        // chain is looked at.
        for (Iterator it = cids.iterator(); it.hasNext();) {
            ICertID cid = (ICertID) it.next();
            if (XAdESValidationUtils.validateCertID(validationDriver_.getValidateContext(), cid, signerCert)) {
                // we have a reference to the signer's certificate. This is
                // not allowed
                result_.addSubResult(getName() + " shall not contain reference to signer's certificate",
                        "INCOMPLETE");
                return;
            }
        }

        // check building block from successful validation
        List chain = pkirw.getPkiResult().getValidationResult().getCertificateChain();
        // remove signer certificate, as we have already checked it to not be
        // a part of this refs
        chain.remove(0);
        checkCertIDs(chain);
    }

}
