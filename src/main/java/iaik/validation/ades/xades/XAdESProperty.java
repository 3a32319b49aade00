package iaik.validation.ades.xades;

import iaik.validation.ades.AdESProperty;
import iaik.xml.crypto.xades.XAdESSignature;

/**
 * Super class for all XAdES properties: an {@link AdESProperty} read from
 * an XAdES signature.
 *
 *
 */
public abstract class XAdESProperty extends AdESProperty {

    /**
     * the XAdES signature the property is read from
     */
    protected XAdESSignature xadesSignature_;

    /**
     * XAdESProperty constructor.
     *
     * @param name the name of the property as defined in ValidationDriver
     * @param xadesSignature the XAdES signature the property is read from
     */
    protected XAdESProperty(String name, XAdESSignature xadesSignature) {
        super(name);
        xadesSignature_ = xadesSignature;
    }

}
