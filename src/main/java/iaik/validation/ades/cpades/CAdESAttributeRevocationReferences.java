package iaik.validation.ades.cpades;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.validation.utils.ValidationDriver;

//TODO implement checking of CAdESAttributeRevocationReferences
public class CAdESAttributeRevocationReferences extends CAdESProperty {

    /**
     * Name of the property.
     */
    public static String NAME = "attribute-revocation-references";

    /**
     * ASN.1 object-id of attribute-revocation-references.
     */
    public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.45");

    /**
     * The retrieved attribute-revocation-references.
     */
    private Attribute[] attributes_;

    /*
     * Register this Validation Unit.
     */
    static {
        // Registers the unit under NAME when the class is initialised.
        ValidationDriver.registerProperty(NAME,
            CAdESAttributeRevocationReferences.class);
    }

    /**
     * Creates a new CAdESAttributeRevocationReferences.
     *
     * @param driver the ValidationDriver asking for this CAdES property.
     */
    public CAdESAttributeRevocationReferences(CAdESValidationDriver driver) {
        super(NAME, driver.getSignerInfo());
    }

    protected boolean internLoad() {
        // Only unsigned attributes are searched. An empty array counts as absent.
        attributes_ = signerInfo_.getUnsignedAttributes(oid);
        return (attributes_ != null) && (attributes_.length > 0);
    }

    /**
     * The attribute is only detected, so validation adds no sub-result.
     */
    protected void internValidate() {
        //no checking for now
    }
}
