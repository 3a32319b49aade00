package iaik.validation.ades.cpades;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.validation.utils.ValidationDriver;

/**
 * Validation Unit implementing the AttributeCertificateReferences property of
 * CAdES.
 *
 */
//TODO implement checking of AttributeCertificateReferences.
public class CAdESAttributeCertificateReferences extends CAdESProperty {

    /**
     * Name of the property.
     */
    public static String NAME = "attribute-certificate-references";

    /**
     * ASN.1 object-id of attribute-certificate-references;
     */
    public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.44");

    /**
     * The retrieved attribute-certificate-references.
     */
    private Attribute[] attributes_;

    /*
     * Register this Validation Unit.
     */
    static {
        // Runs once, at class initialisation, so the ValidationDriver can create this unit by
        // NAME.
        ValidationDriver.registerProperty(NAME,
            CAdESAttributeCertificateReferences.class);
    }

    /**
     * Creates a new CAdESAttributeCertificateReferences.
     *
     * @param driver the ValidationDriver asking for this CAdES property.
     */
    public CAdESAttributeCertificateReferences(CAdESValidationDriver driver) {
        super(NAME, driver.getSignerInfo());
    }

    protected boolean internLoad() {
        // Only unsigned attributes are searched. Load reports presence only when at least one is
        // found.
        attributes_ = signerInfo_.getUnsignedAttributes(oid);
        return (attributes_ != null) && (attributes_.length > 0);
    }

    /**
     * Presence is detected but the content is not checked, so no sub-result is added.
     */
    protected void internValidate() {
        //no checking for now
    }
}
