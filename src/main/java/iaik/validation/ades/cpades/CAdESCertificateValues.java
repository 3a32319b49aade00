package iaik.validation.ades.cpades;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.validation.utils.ValidationDriver;

/**
 * Validation Unit implementing the CertificateValues property of CAdES.
 *
 */
public class CAdESCertificateValues extends CAdESProperty {

    /**
     * Name of the property.
     */
    public static String NAME = "certificate-values";

    /**
     * ASN.1 object-id of certificate-values;
     */
    public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.23");

    /**
     * The retrieved certificate-values.
     */
    private Attribute[] attributes_;

    /*
     * Register this Validation Unit.
     */
    static {
        // Registers the unit under NAME when the class is initialised.
        ValidationDriver.registerProperty(NAME,
            CAdESCertificateValues.class);
    }

    /**
     * Creates a new CAdESCertificateValues.
     *
     * @param driver the ValidationDriver asking for this CAdES property.
     */
    public CAdESCertificateValues(CAdESValidationDriver driver) {
        super(NAME, driver.getSignerInfo());
    }

    protected boolean internLoad() {
        // Only unsigned attributes are searched. An empty array counts as absent.
        attributes_ = signerInfo_.getUnsignedAttributes(oid);
        return attributes_ != null && attributes_.length > 0;
    }

    /**
     * The values are only detected, so no sub-result is produced.
     */
    protected void internValidate() {
        //no checking for now
    }
}
