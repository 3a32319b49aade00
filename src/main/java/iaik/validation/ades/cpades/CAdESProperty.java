package iaik.validation.ades.cpades;

import iaik.cms.SignerInfo;
import iaik.validation.ades.AdESProperty;

/**
 * Base class for CAdES properties.
 * <p>
 * All properties inside the SignerInfo of a CAdES signature extend this class.
 *
 */
abstract class CAdESProperty extends AdESProperty {

    /**
     * The SignerInfo of this property.
     */
    protected SignerInfo signerInfo_;

    /**
     * Creates a new CAdESProperty.
     *
     * @param name the name of the property.
     * @param signerInfo the SignerInfo of this Property.
     */
    protected CAdESProperty(String name, SignerInfo signerInfo) {
        super(name);
        // Stored as given. Subclasses read their attributes from it in internLoad.
        signerInfo_ = signerInfo;
    }
}
