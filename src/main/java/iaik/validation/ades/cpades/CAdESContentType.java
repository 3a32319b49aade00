package iaik.validation.ades.cpades;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;
import iaik.cms.attributes.CMSContentType;
import iaik.validation.utils.ValidationDriver;

/**
 * CAdES ContentType attribute.
 * <p>
 * This class verifies that the ContentType is
 * {@link iaik.asn1.ObjectID#cms_data}.
 *
 */
public class CAdESContentType extends CAdESProperty {

    /**
     * Name of the property.
     */
    public static String NAME = "content-type";

    /**
     * The value of the ContentType attributes.
     */
    private AttributeValue[] contentTypeValues_;

    /*
     * Register this Validation Unit with the ValidationDriver
     */
    static {
        ValidationDriver.registerProperty(NAME, CAdESContentType.class);
    }

    /**
     * Creates a new CAdESContentType.
     *
     * @param driver the ValidationDriver asking for this CAdES property.
     */
    public CAdESContentType(CAdESValidationDriver driver) {
        super(NAME, driver.getSignerInfo());
    }

    /**
     * Checks if the ContentType is the ObjectIdentifier
     * {@link iaik.asn1.ObjectID#cms_data}. Overwrite this method if your
     * ContentType attribute contains another type.
     *
     * @param cta the AttributeValue of the ContentType.
     * @return true if the ContentType matches;
     *         false otherwise.
     * @throws CodingException if content of cta couldn't be parsed.
     */
    protected boolean checkContentType(AttributeValue cta)
        throws CodingException {
        ASN1Object encoding = cta.toASN1Object();
        // The decoded value is compared with the ID string of cms_data. Any other content type,
        // even a well-formed one, yields false.
        if (encoding.getValue().equals(
                ObjectID.cms_data.getID())) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean internLoad() {
        try {
            // Any exception from this call chain makes load report the property as absent.
            contentTypeValues_ = signerInfo_
                .getSignedAttribute(CMSContentType.oid)
                .getAttributeValues();
        } catch (Exception e) {
            return false;
        }
        // Exactly one value is required. Zero or several values also make load return false, which
        // lets internValidate read index 0.
        return contentTypeValues_.length == 1;
    }

    protected void internValidate() {
        try {
            if (checkContentType(contentTypeValues_[0])) {
                result_.addSubResult(
                    "ContentType matches eContentType of SignedData",
                    "VALID");
            } else {
                // A mismatch is reported as INCOMPLETE, not INVALID.
                result_.addSubResult(
                    "ContentType doesn't match eContentType of SignedData",
                    "INCOMPLETE");
            }
        } catch (CodingException e) {
            result_.addSubResult("Error while parsing ContentType",
                "INCOMPLETE");
        }
    }
}
