package iaik.validation.ades.cpades;

import iaik.cms.CMSException;
import iaik.validation.utils.ValidationDriver;

import java.util.Arrays;

/**
 * MessageDigest attribute.
 * <p>
 * This class only verifies that the message-digest attribute contains a matching
 * digest value.
 *
 */
public class CAdESMessageDigest extends CAdESProperty {

    /**
     * Name of the property.
     */
    public static String NAME = "message-digest";

    /**
     * The retrieved message-digest.
     */
    private byte[] message_digest_;

    /*
     * Register this Validation Unit with the ValidationDriver
     */
    static {
        ValidationDriver.registerProperty(NAME, CAdESMessageDigest.class);
    }

    /**
     * Create a new CAdESMessageDigest.
     *
     * @param driver the ValidationDriver asking for this CAdES property.
     */
    public CAdESMessageDigest(CAdESValidationDriver driver) {
        super(NAME, driver.getSignerInfo());
    }

    protected boolean internLoad() {
        try {
            // A CMSException is swallowed, leaving message_digest_ unset, so load returns false
            // instead of failing.
            message_digest_ = signerInfo_.getSignedDigest();
        } catch (CMSException e) {
        }
        return message_digest_ != null;
    }

    protected void internValidate() {
        try {
            // The value in the signed message-digest attribute is compared byte for byte with the
            // digest computed over the content. A mismatch is reported as INCOMPLETE.
            if (Arrays.equals(message_digest_, signerInfo_.getDigest())) {
                result_.addSubResult("message-digest contains the correct digest",
                    "VALID");
            } else {
                result_.addSubResult("message-digest DOESN'T contain the correct "
                        + "digest",
                    "INCOMPLETE");
            }
        } catch (CMSException e) {
            result_.addSubResult("error while calculating the message digest",
                "INCOMPLETE");
        }
    }
}
