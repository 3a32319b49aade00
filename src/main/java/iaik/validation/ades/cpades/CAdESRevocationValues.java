package iaik.validation.ades.cpades;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.validation.utils.ValidationDriver;

/**
 * Validation Unit implementing the RevocationValues property of CAdES.
 *
 */
//TODO implement checking of RevocationValues (including CAdES-E-OCSP-values
// and CAdES-E-CRL-values of CAdES-E properties).
public class CAdESRevocationValues extends CAdESProperty {

    /**
     * Name of the property.
     */
    public static String NAME = "revocation-values";

    /**
     * ASN.1 object-id of revocation-values.
     */
    public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.24");

    /**
     * The retrieved revocation-values.
     */
    private Attribute[] attributes_;

    /*
     * Register this Validation Unit.
     */
    static {
        // Registers the unit under NAME when the class is initialised.
        ValidationDriver.registerProperty(NAME,
            CAdESRevocationValues.class);
    }

    /**
     * Creates a new CAdESRevocationValues.
     *
     * @param driver the ValidationDriver asking for this CAdES property.
     */
    public CAdESRevocationValues(CAdESValidationDriver driver) {
        super(NAME, driver.getSignerInfo());
    }

    protected boolean internLoad() {
        // Only unsigned attributes are searched. Presence requires at least one match.
        attributes_ = signerInfo_.getUnsignedAttributes(oid);
        return (attributes_ != null) && (attributes_.length > 0);
    }

    /**
     * The values are detected but not checked, so no sub-result is added.
     */
    protected void internValidate() {
        //no checking for now
    }
}
