package iaik.validation.ades.cpades;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.validation.utils.ValidationDriver;

/**
 * Validation Unit implementing the CompleteRevocationReferences property of
 * CAdES.
 *
 */
//TODO implement checking of CompleteRevocationReferences.
public class CAdESCompleteRevocationReferences extends CAdESProperty {

    /**
     * Name of the property.
     */
    public static String NAME = "complete-revocation-references";

    /**
     * ASN.1 object-id of complete-revocation-references.
     */
    public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.22");

    /**
     * The retrieved complete-revocation-references.
     */
    private Attribute[] attributes_;

    /*
     * Register this Validation Unit.
     */
    static {
        // Registers the unit under NAME when the class is initialised.
        ValidationDriver.registerProperty(NAME,
            CAdESCompleteRevocationReferences.class);
    }

    /**
     * Creates a new CAdESCompleteRevocationReferences.
     *
     * @param driver the ValidationDriver asking for this CAdES property.
     */
    public CAdESCompleteRevocationReferences(CAdESValidationDriver driver) {
        super(NAME, driver.getSignerInfo());
    }

    protected boolean internLoad() {
        // Only unsigned attributes are searched. An empty array counts as absent.
        attributes_ = signerInfo_.getUnsignedAttributes(oid);
        return attributes_ != null && attributes_.length > 0;
    }

    /**
     * Only presence is established, so validation adds no sub-result.
     */
    protected void internValidate() {
        //no checking for now
    }
}
