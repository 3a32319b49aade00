/*
 * Detects unsigned attributes of the signer that carry the object identifier held in oid, and
 * registers itself under NAME. Validation adds no sub-results.
 */
package iaik.validation.ades.cpades;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.validation.utils.ValidationDriver;

public class CAdESTimeStampedCertsCrlsReferences extends CAdESProperty {

  public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.26");

  public static String NAME = "time-stamped-certs-crls-references";

  private Attribute[] attributes_;

  static {
    ValidationDriver.registerProperty(NAME, CAdESTimeStampedCertsCrlsReferences.class);
  }

  public CAdESTimeStampedCertsCrlsReferences(final CAdESValidationDriver validationDriver) {
    super(NAME, validationDriver.getSignerInfo());
  }

  protected boolean internLoad() {
    attributes_ = signerInfo_.getUnsignedAttributes(oid);
    // A null or empty array means the attribute is absent.
    return ((attributes_ != null) && (attributes_.length > 0));
  }

  protected void internValidate() {

  }
}
