package iaik.validation.ades.cpades;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.validation.utils.ValidationDriver;

/**
 * Validation Unit implementing the CAdES-C-TimeStamp property of CAdES.
 *
 */
//TODO implement checking of CAdES-C-timestamp.
public class CAdESCTimeStamp extends CAdESProperty {

    /**
     * Name of the property.
     */
    public static String NAME = "CAdES-C-timestamp";

    /**
     * ASN.1 object-id of the CAdES-C-TimeStamp.
     */
    public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.25");

    /**
     * The retrieved CAdES-C-TimeStamps.
     */
    private Attribute[] attributes_;

    /*
     * Register this Validation Unit.
     */
    static {
        // Registers the unit under NAME when the class is initialised.
        ValidationDriver.registerProperty(NAME, CAdESCTimeStamp.class);
    }

    /**
     * Creates a new CAdES-C-TimeStamp.
     *
     * @param driver the ValidationDriver asking for this CAdES property.
     */
    public CAdESCTimeStamp(CAdESValidationDriver driver) {
        super(NAME, driver.getSignerInfo());
    }

    protected boolean internLoad() {
        // Only unsigned attributes are searched. Presence requires at least one match.
        attributes_ = signerInfo_.getUnsignedAttributes(oid);
        return (attributes_ != null) && (attributes_.length > 0);
    }

    /**
     * Only presence is established, so validation adds no sub-result.
     */
    protected void internValidate() {
        //no checking for now
    }
}
