package iaik.validation.ades.xades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.results.LevelPKIResultWrapper;
import iaik.validation.utils.AdESValidationUtils;
import iaik.x509.X509Certificate;
import iaik.x509.attr.AttributeCertificate;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * Abstract definitions for signer roles.
 *
 *
 */
public abstract class XAdESAbstractSignerRole extends XAdESProperty {

    /**
     * List of valid attribute certificates.
     */
    private List validAttributeCertificates_;

    /**
     * validation driver.
     */
    private XAdESValidationDriver validationDriver_;

    /**
     * XAdESAbstractSignerRole constructor.
     *
     * @param name
     *          name of the signer role
     * @param validationDriver
     *          instance of the validation driver
     */
    public XAdESAbstractSignerRole(String name, XAdESValidationDriver validationDriver) {
        super(name, validationDriver.getXadesSignature());
        validationDriver_ = validationDriver;
        // Filled only in internValidate, with attribute certificates that verified against the
        // signer's certificate.
        validAttributeCertificates_ = new ArrayList();
    }

    /**
     * Get the claimed roles.
     *
     * @return collection of roles
     */
    protected abstract List getClaimedRoles();

    /**
     * Get the certified roles.
     *
     * @return collection of roles
     */
    protected abstract List getCertifiedRoles();

    /**
     * Extract the attribute certificate.
     *
     * @param obj
     *          structure containing the attribute certificate
     *
     * @return attribute certificate
     *
     * @throws CertificateException
     *           if the attribute certificate cannot be extracted/parsed
     */
    protected abstract AttributeCertificate extractAttributeCertificate(XMLStructure obj) throws CertificateException;

    /**
     * Validates the signer roles.
     */
    protected void internValidate() throws CPXLevelValidationException {
        boolean hasValidRole = false;
        List roles = getClaimedRoles();
        // A null list means the element is absent and adds no sub-result. An empty list is
        // INCOMPLETE, and a non-empty one is accepted without inspection.
        if (roles != null && roles.isEmpty()) {
            // signer role shall not be empty
            result_.addSubResult("ClaimedRoles element shall not be empty if present", "INCOMPLETE");
        } else if (roles != null) {
            // do no further checks for claimed roles
            result_.addSubResult("ClaimedRoles accepted unchecked", "VALID");
            // A claimed role alone keeps the final INCOMPLETE below from being set, even if every
            // certified role fails.
            hasValidRole = true;
        }

        roles = getCertifiedRoles();
        if (roles != null && roles.isEmpty()) {
            // signer role shall not be empty
            result_.addSubResult("CertifiedRoles element shall not be empty if present", "INCOMPLETE");
        } else if (roles != null) {
            // One-based position of the CertifiedRole, used in every sub-result message.
            int roleCount = 0;
            Iterator it = roles.iterator();
            while (it.hasNext()) {
                // Counted before extraction, so a corrupted entry still takes its number. A
                // failure in the second entry reports "CertifiedRole 2".
                roleCount++;
                AttributeCertificate ac = null;
                // extract the attribute certificate
                try {
                    ac = extractAttributeCertificate((XMLStructure) it.next());
                } catch (CertificateException e) {
                    result_.addSubResult("The AttributeCertificate for CertifiedRole " + roleCount + " is corrupted",
                            "INCOMPLETE", false);
                    continue;
                }

                // verify if this is a valid attribute certificate for the
                // signers certificate
                X509Certificate x509 = AdESValidationUtils.verifyAttributeCertificate(ac, validationDriver_
                        .getSignersCertificate(), validationDriver_.getValidationMaterial(), validationDriver_
                        .getValidationSettings(), result_, roleCount);
                // A null result is reported as the PK certificate for the attribute certificate
                // not being found.
                if (x509 != null) {
                    // keep the valid certificate
                    validAttributeCertificates_.add(ac);

                    LevelPKIResultWrapper pkw = AdESValidationUtils.validateAttrAuthCertificate(x509,
                            validationDriver_.getValidationMaterial(), validationDriver_.getPkiResults(),
                            validationDriver_.getValidationSettings(), validationDriver_.isArchiveSignature());
                    // The PKI result is stored for each attribute certificate, whether valid or
                    // not.
                    validationDriver_.getPkiResults().putAttributeCertResult(ac, pkw);
                    if (pkw.isCertificateValid()) {
                        // the role is assured, now the attribute certificate is
                        // cryptographically valid and the attribute authority
                        // certificate passed PKI validation
                        result_.addSubResult("The AttributeCertificate for CertifiedRole "
                                + roleCount + " is valid at validation time and the PKI validation succeeded",
                                "VALID", false);
                        hasValidRole = true;
                    } else {
                        // the role is not assured, because the PKI validation of
                        // the attribute authority certificate was not successful
                        result_
                                .addSubResult(
                                        "Could not verify the attribute authority, which issued the attribute certificate of CertifiedRole "
                                                + roleCount, "INVALID", false);
                    }
                } else {
                    result_
                            .addSubResult("It was not possible to find the PK certificate for AttributeCertificate in CertifiedRole "
                                    + roleCount, "INCOMPLETE", false);
                }
            }
            // Reached only when CertifiedRoles is present and non-empty. Without any valid claimed
            // or certified role, the whole property becomes INCOMPLETE.
            if (!hasValidRole) {
                // no valid role present
                result_.setResultCode("INCOMPLETE");
            }
        }
    }

    /**
     * Get the list of valid attribute certificate for this signer's role.
     *
     * @return unmodifiable list of valid attribute certificates
     */
    public List getValidAttributeCertificates() {
        // A read-only view of the live list, so it also shows entries added by a later validation.
        return Collections.unmodifiableList(validAttributeCertificates_);
    }

}
