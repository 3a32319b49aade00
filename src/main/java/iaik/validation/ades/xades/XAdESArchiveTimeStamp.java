package iaik.validation.ades.xades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.ValidationDriver;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.crypto.xades.ArchiveTimeStamp132;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.dsig.XMLSignatureException;

/**
 * XAdES-A: Implementation of the ArchiveTimeStamp optional property. The basic ArchiveTimeStamp (v1.3.2) and all
 * possible TimeStamp references (v1.3.2 can be included), which can be specified, are implemented in
 * iaik.xml.crypto.xades.
 *
 *
 */
public class XAdESArchiveTimeStamp extends XAdESProperty {

    /**
     * Name of this property.
     */
    public static String NAME = "ArchiveTimeStamp";

    static {
        // register property, so it will be used in validation
        ValidationDriver.registerProperty(NAME, XAdESArchiveTimeStamp.class);
    }

    /**
     * XAdESArchiveTimeStamp constructor.
     *
     * @param validationDriver
     *          a XAdESValidationDriver
     */
    public XAdESArchiveTimeStamp(XAdESValidationDriver validationDriver) {
        super(NAME, validationDriver.getXadesSignature());
        validationDriver_ = validationDriver;
        archiveTimeStamps_ = new ArrayList();
        ats_ = new ArrayList();
    }

    /**
     * Load the ArchiveTimeStamp values.
     *
     * @return true, if ArchiveTimeStamps present
     */
    protected boolean internLoad() {
        try {
            // A missing intermediate element shows up as a NullPointerException and counts as no
            // archive timestamps. The list then stays empty and load returns false.
            archiveTimeStamps_.addAll(xadesSignature_.getQualifyingProperties().getUnsignedProperties()
                    .getUnsignedSignatureProperties().getArchiveTimeStamps());
        } catch (NullPointerException e) {
            // no archive timestamps
        }
        return (!archiveTimeStamps_.isEmpty());
    }

    /**
     * @see iaik.validation.ades.xades.XAdESProperty#internValidate()
     */
    protected void internValidate() throws CPXLevelValidationException {
        boolean valid = false;
        boolean firstV132 = true;

        // One-based index used in messages. It is counted before any skip, so numbers follow
        // document order.
        int cnt = 0;
        for (Iterator it = archiveTimeStamps_.iterator(); it.hasNext();) {
            cnt++;
            ArchiveTimeStamp ts = (ArchiveTimeStamp) it.next();
            // Only the first v1.3.2 timestamp is reported. It and all later ones are still
            // validated, because the flag does not skip anything.
            if (firstV132 && ts instanceof ArchiveTimeStamp132) {
                // check only for the first occurance
                result_.addSubResult("TimeStamp " + cnt + " ArchiveTimeStamp v1.3.2 shall not be used",
                        "INCOMPLETE", false);
                // once is enouth
                firstV132 = false;
            }
            // Timestamps with Include elements are skipped entirely and can never make the
            // property valid.
            if (!ts.getIncludes().isEmpty()) {
                // the distributed case (includes) is not supported
                result_.addSubResult("TimeStamp " + cnt + " distributed case not supported by this implementation",
                        "INCOMPLETE", false);
                continue;
            }
            try {
                // The imprint and cryptographic check comes first. Only a passing timestamp
                // reaches the TSA certificate and PKI checks.
                if (!ts.validate(validationDriver_.getValidateContext())) {
                    result_.addSubResult("TimeStamp " + cnt + " is invalid", "INVALID", false);
                    continue;
                }
            } catch (XMLSignatureException e) {
                result_.addSubResult("Error while validating TimeStamp " + cnt, "INVALID", false);
                continue;
            }

            X509Certificate x509 = ts.getTimeStampToken().getTSACertificate();
            // Without a TSA certificate, the timestamp is counted invalid and no PKI validation is
            // attempted.
            if (x509 == null) {
                result_.addSubResult("Not possible to validate TimeStamp " + cnt
                        + "(no ts certificate)", "INVALID", false);
                continue;
            }

            Date claimedTime = ts.getTimeStampToken().getTime();
            // One timestamp passing every check is enough for the property. For example, three
            // timestamps with one valid avoid the final INCOMPLETE, despite two INVALID
            // sub-results.
            if (XAdESValidationUtils.timeStampX509Validation(ts, xadesSignature_, validationDriver_
                    .getValidationMaterial(), validationDriver_.getValidationSettings(), validationDriver_
                    .getPkiResults(), false)) {
                result_.addSubResult("TimeStamp " + cnt
                        + " got correct imprint, is cryptographically valid ("
                        + claimedTime + ") and the validation of certificate succeeded", "VALID");
                valid = true;
                // Only fully validated timestamps are kept, and these are what getTimeStamps
                // exposes.
                ats_.add(new XMLTimeStamp(ts));
                continue;
            }

            result_.addSubResult("The validation of the certificate of TimeStamp " + cnt + " failed",
                    "INVALID", false);
        }

        // When no timestamp passed every check, the overall result is set to INCOMPLETE, however
        // many failed.
        if (!valid) {
            // no valid ArchiveTimeStamp found
            result_.setResultCode("INCOMPLETE");
        }
    }

    /**
     * Get the TimeStamps of this ArchiveTimeStamp.
     *
     * @return unmodifiable list of TimeStamps
     */
    public List getTimeStamps() {
        return Collections.unmodifiableList(ats_);
    }

    /**
     * List of all ArchiveTimeStamps form the XAdES signature.
     */
    private List archiveTimeStamps_;

    /**
     * List of valid included XMLTimeStamps.
     */
    private List ats_;

    /**
     * Validation driver.
     */
    private XAdESValidationDriver validationDriver_;

}
