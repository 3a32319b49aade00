package iaik.validation.ades.cpades;

import iaik.asn1.CodingException;
import iaik.asn1.structures.Attribute;
import iaik.pdf.asn1objects.SignaturePolicyIdentifier;
import iaik.pdf.asn1objects.SignaturePolicyQualifierInfo;
import iaik.pdf.asn1objects.SpUserNotice;
import iaik.pdf.asn1objects.Spuri;
import iaik.validation.utils.ValidationDriver;

import java.util.ArrayList;

/**
 * Validation Unit implementing the SignaturePolicyIdentifier property of CAdES.
 *
 */
//TODO implement checking of SignaturePolicyIdentifier.
public class CAdESSignaturePolicyIdentifier extends CAdESProperty {

    /**
     * Name of the property.
     */
    public static String NAME = "signature-policy-identifier";

    /**
     * The retrieved signature-policy-identifier.
     */
    private Attribute[] attributes_;

    /*
     * Register this Validation Unit.
     */
    static {
        ValidationDriver.registerProperty(NAME,
            CAdESSignaturePolicyIdentifier.class);
    }

    /**
     * Creates a new CAdESSignaturePolicyIdentifier.
     *
     * @param driver the ValidationDriver asking for this CAdES property.
     */
    public CAdESSignaturePolicyIdentifier(CAdESValidationDriver driver) {
        super(NAME, driver.getSignerInfo());
    }

    protected boolean internLoad() {
        // The policy identifier is searched among the signed attributes, not the unsigned ones.
        attributes_ = signerInfo_.getSignedAttributes(SignaturePolicyIdentifier.oid);
        return attributes_ != null && attributes_.length > 0;
    }

    protected void internValidate() {
        // Exactly one identifier is accepted and several are reported as INCOMPLETE. Zero cannot
        // occur after a successful load.
        if (attributes_.length == 1) {
            // it's possible (because everything is optional) that there is no
            // userNotice present. If so, no message will be given.
            SpUserNotice notice = null;
            try {
                SignaturePolicyIdentifier policy = (SignaturePolicyIdentifier)
                    attributes_[0].getAttributeValue();
                ArrayList qualifiers = policy.getSigPolicyQualifiers();

                // Qualifiers with the SPURI id are skipped, and only user-notice qualifiers add a
                // sub-result. Other ids are ignored without a message.
                for (Object qualifier : qualifiers) {
                    SignaturePolicyQualifierInfo qualifierInfo = (SignaturePolicyQualifierInfo) qualifier;
                    // TODO: Handle message if SignaturePolicy only has Uri
                    if (!qualifierInfo.getSigPolicyQualifierId().equals(Spuri.oid)) {
                        // If possible, it is read out.
                        if (qualifierInfo.getSigPolicyQualifierId().equals(SpUserNotice.oid)) {
                            // The notice is decoded again from the qualifier's own encoding. A
                            // null result adds nothing.
                            notice = (SpUserNotice) SignaturePolicyQualifierInfo.getSignaturePolicyQualifierInfo(
                                qualifierInfo.toASN1Object());
                            if (notice != null) {
                                // Line breaks are removed so the notice appears as one line in the
                                // result.
                                result_.addSubResult(getName() + " user notice: "
                                        + notice.toString().replace("\n", "").replace("\r", ""),
                                    "VALID");
                            }
                        }
                    }
                }
            } catch (CodingException ex) {
                // A parse error stops the loop. Notices already reported for earlier qualifiers
                // stay in the result.
                result_.addSubResult(getName() + " corrupted or implied policy used!",
                    "INCOMPLETE");
            }
        } else {
            result_.addSubResult("Only one signature-policy-identifier shall be "
                    + "present, but there are " + attributes_.length,
                "INCOMPLETE");
        }
    }
}
