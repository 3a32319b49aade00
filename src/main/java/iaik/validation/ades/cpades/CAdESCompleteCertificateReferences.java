package iaik.validation.ades.cpades;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.validation.utils.ValidationDriver;

/**
 * Validation Unit implementing the CompleteCertificateReferences property of
 * CAdES.
 *
 */
//TODO implement checking of CompleteCertificateReferences.
public class CAdESCompleteCertificateReferences extends CAdESProperty {

    /**
     * Name of the property.
     */
    public static String NAME = "complete-certificate-references";

    /**
     * ASN.1 object-ID of complete-certificate-references.
     */
    public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.21");

    /**
     * The retrieved complete-certificate-references.
     */
    private Attribute[] attributes_;

    /*
     * Register this Validation Unit.
     */
    static {
        // Registers the unit under NAME when the class is initialised.
        ValidationDriver.registerProperty(NAME,
            CAdESCompleteCertificateReferences.class);
    }

    /**
     * Creates a new CAdESCompleteCertificateReferences.
     *
     * @param driver the ValidationDriver asking for this CAdES property.
     */
    public CAdESCompleteCertificateReferences(CAdESValidationDriver driver) {
        super(NAME, driver.getSignerInfo());
    }

    protected boolean internLoad() {
        // Only unsigned attributes are searched. Load reports presence only when at least one is
        // found.
        attributes_ = signerInfo_.getUnsignedAttributes(oid);
        return attributes_ != null && attributes_.length > 0;
    }

    /**
     * The references are detected but not checked, so no sub-result is added.
     */
    protected void internValidate() {
        //no checking for now
    }
}
