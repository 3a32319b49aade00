package iaik.validation.ades.xades;

import iaik.asn1.CodingException;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.UnknownResponseException;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.TimeStampValidationData;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The xadesv141:TimeStampValidationData of one time-stamp: the certificates
 * and revocation values for validating the TSA certificate. It is the
 * TimeStampValidationData whose URI references the time-stamp, or the one
 * without URI that immediately follows the time-stamp.
 *
 *
 */
class XAdESTimeStampValidationData extends XAdESProperty {

    /**
     * Name of this property.
     */
    public static String NAME = "TimeStampValidationData";

    /**
     * the time-stamp whose validation data is read
     */
    private XAdESTimeStamp timeStamp_;

    /**
     * the TimeStampValidationData element
     */
    private TimeStampValidationData validationData_;

    private List certificates_ = new ArrayList();

    private List crls_ = new ArrayList();

    private List ocsps_ = new ArrayList();

    /**
     * XAdESTimeStampValidationData constructor.
     *
     * @param xadesSignature the signature carrying the time-stamp
     * @param timeStamp the time-stamp whose validation data is read
     */
    public XAdESTimeStampValidationData(XAdESSignature xadesSignature, XAdESTimeStamp timeStamp) {
        super(NAME, xadesSignature);
        timeStamp_ = timeStamp;
    }

    /**
     * Load the TimeStampValidationData of the time-stamp.
     *
     * @return true, if TimeStampValidationData for the time-stamp present
     */
    protected boolean internLoad() {
        List properties;
        try {
            properties = xadesSignature_.getQualifyingProperties().getUnsignedProperties()
                    .getUnsignedSignatureProperties().getProperties();
        } catch (NullPointerException e) {
            // no unsigned properties
            return false;
        }
        int index = properties.indexOf(timeStamp_);
        for (int i = 0; i < properties.size(); i++) {
            if (!(properties.get(i) instanceof TimeStampValidationData)) {
                continue;
            }
            TimeStampValidationData data = (TimeStampValidationData) properties.get(i);
            String uri = data.getURI();
            if ((uri == null && index >= 0 && i == index + 1)
                    || (uri != null && uri.equals("#" + timeStamp_.getId()))) {
                validationData_ = data;
                return true;
            }
        }
        return false;
    }

    /**
     * @see iaik.validation.ades.xades.XAdESProperty#internValidate()
     */
    protected void internValidate() {
        if (validationData_.getCertificateValues() != null) {
            for (Iterator it = validationData_.getCertificateValues().getCertificates().iterator(); it.hasNext();) {
                certificates_.add(((EncapsulatedX509Certificate) it.next()).getX509Certificate());
            }
        }
        if (validationData_.getRevocationValues() != null) {
            for (Iterator it = validationData_.getRevocationValues().getCRLValues().iterator(); it.hasNext();) {
                crls_.add(((EncapsulatedCRLValue) it.next()).getCRL());
            }
            for (Iterator it = validationData_.getRevocationValues().getOCSPValues().iterator(); it.hasNext();) {
                try {
                    ocsps_.add(new OCSPResponse(((EncapsulatedOCSPValue) it.next()).getOCSPResponse()));
                } catch (UnknownResponseException e) {
                    result_.addSubResult("Unknown OCSP response in " + NAME, "INCOMPLETE");
                } catch (CodingException e) {
                    result_.addSubResult("Corrupt OCSP response in " + NAME, "INCOMPLETE");
                }
            }
        }
        result_.addSubResult(certificates_.size() + " certificates, " + crls_.size() + " CRLs and "
                + ocsps_.size() + " OCSP responses read", "VALID");
    }

    /**
     * Get the certificates of the validation data.
     *
     * @return Collection<X509Certificate>
     */
    public Collection getCertificate() {
        return certificates_;
    }

    /**
     * Get the CRLs of the validation data.
     *
     * @return Collection<X509CRL>
     */
    public Collection getCRLs() {
        return crls_;
    }

    /**
     * Get the OCSP responses of the validation data.
     *
     * @return Collection<OCSPResponse>
     */
    public Collection getOCSPs() {
        return ocsps_;
    }

}
