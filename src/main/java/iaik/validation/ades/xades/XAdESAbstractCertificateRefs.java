package iaik.validation.ades.xades;

import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIReference;

/**
 * Abstract superclass for implementations of the XAdES optional properties
 * CertificateRefs and AttributeCertificateRefs.
 *
 *
 */
public abstract class XAdESAbstractCertificateRefs extends XAdESProperty {

    /**
     * a XAdESValidationDriver
     */
    protected XAdESValidationDriver validationDriver_;

    /**
     * list of CertID
     */
    protected List certIDs_;

    /**
     * XAdESAbstractCertificateRefs constructor.
     *
     * @param name the name of the property as defined in ValidationDriver
     * @param validationDriver a XAdESValidationDriver
     */
    protected XAdESAbstractCertificateRefs(String name, XAdESValidationDriver validationDriver) {
        super(name, validationDriver.getXadesSignature());
        validationDriver_ = validationDriver;
        // Starts empty and is filled by subclasses in internLoad. While it is empty,
        // fetchCertificates returns an empty collection.
        certIDs_ = new ArrayList();
    }

    /**
     * Check the CertIDs against all certificates in lst.
     *
     * @param lst list of certificates
     */
    protected void checkCertIDs(Collection lst) {
        // create a local copy of the list so that we can remove validated
        // CertIDs
        List cids = new ArrayList(certIDs_);

        // if there is not at least one CertID for each certificate we can stop
        // here
        if (cids.size() < lst.size()) {
            // Each certificate consumes a CertID of its own, so fewer CertIDs than certificates
            // can never match them all. For example, 3 certificates and 2 CertIDs give INCOMPLETE
            // without any digest check.
            result_.addSubResult("NOT all necessary references are " + "incorporated into the signature",
                    "INCOMPLETE");
        } else {
            boolean bvalid = true;
            Iterator it = lst.iterator();
            // get a certificate from the list of certificates
            while (bvalid && it.hasNext()) {
                X509Certificate x509 = (X509Certificate) it.next();
                Iterator it2 = cids.iterator();
                // search for matching CertID for this certificate
                while (it2.hasNext()) {
                    // Reset for every candidate, so running out of CertIDs for this certificate
                    // leaves bvalid false and stops the outer loop.
                    bvalid = false;
                    ICertID cid = (ICertID) it2.next();
                    if (XAdESValidationUtils.validateCertID(validationDriver_.getValidateContext(), cid, x509)) {
                        // match for this certificate found, remove from the list
                        it2.remove();
                        bvalid = true;
                        break;
                    }
                }
            }
            // An empty certificate collection also ends here and is reported VALID.
            if (bvalid) {
                result_.addSubResult("All necessary references are incorpo" + "rated into the signature",
                        "VALID");
            } else {
                result_.addSubResult("NOT all necessary references are incorporated into the signature",
                        "INCOMPLETE");
            }
        }
    }

    /**
     * Fetch all certificates from this CertificateRefs/AttributeCertificateRefs
     * property that can successfully be obtained from the URI.
     *
     * @return a Collection of X509Certificate objects
     */
    public Collection<X509Certificate> fetchCertificates() {
        // A set, so equal certificates reached through several CertIDs are returned once.
        Collection c = new HashSet();
        if (load() && !certIDs_.isEmpty()) {
            Iterator it = certIDs_.iterator();
            // try to dereference all CertIDs, create certificates and check
            // certificate hash
            while (it.hasNext()) {
                ICertID certID = (ICertID) it.next();
                // A CertID without a URI is skipped without any sub-result.
                if (certID.getURI() == null) {
                    // can't dereference, no need to try
                    continue;
                }
                try {
                    // The cast requires the ICertID to also be a URIReference. A failed cast,
                    // dereference or parse lands in the catch below and silently skips this entry.
                    OctetStreamData encoded =
                            XAdESValidationUtils.dereferenceURI((URIReference) certID, validationDriver_);
                    X509Certificate x509 = new X509Certificate(encoded.getOctetStream());
                    // Only certificates whose digest matches their own CertID are returned. A
                    // mismatch is recorded as INCOMPLETE.
                    if (XAdESValidationUtils.validateCertID(validationDriver_.getValidateContext(), certID, x509)) {
                        c.add(x509);
                    } else {
                        result_.addSubResult("Digest of dereferenced certificate from "
                                + certID.getURI() + " doens't match", "INCOMPLETE", false);
                    }
                } catch (Exception ex) {
                    // skip, can't dereference this certificate
                    continue;
                }
            }

        } else {
            // Used when loading fails or finds no CertIDs. Callers get an immutable empty
            // collection instead of the set.
            c = Collections.EMPTY_LIST;
        }
        return c;
    }

}
