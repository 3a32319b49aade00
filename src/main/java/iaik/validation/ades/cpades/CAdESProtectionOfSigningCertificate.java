package iaik.validation.ades.cpades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.ValidationDriver;

/**
 * CAdES protection of signing certificate service.
 * <p>
 * This class validates the protection of the signing certificate in a
 * CAdES signature.
 *
 */
public class CAdESProtectionOfSigningCertificate extends CAdESService {

    /**
     * The name of the Service.
     */
    public static String NAME = "Service: protection of signing certificate";

    /**
     * The ValidationDriver.
     */
    private CAdESValidationDriver validationDriver_;

    /*
     * Register this Validation Unit with the ValidationDriver
     */
    static {
        ValidationDriver.registerProperty(NAME,
            CAdESProtectionOfSigningCertificate.class);
    }

    /**
     * Creates a new CAdESProtectionOfSigningCertificate.
     *
     * @param driver the ValidationDriver asking for this CAdES service.
     */
    public CAdESProtectionOfSigningCertificate(CAdESValidationDriver driver) {
        super(NAME);

        validationDriver_ = driver;
    }

    protected void internValidate() throws CPXLevelValidationException {
        // Both units are looked up in the driver by name and cast, so they must be registered
        // under these names as these classes.
        CAdESSigningCertificate signingCertificate = (CAdESSigningCertificate) validationDriver_
            .getValidationUnit(CAdESSigningCertificate.NAME);
        CAdESSigningCertificateV2 signingCertificateV2 = (CAdESSigningCertificateV2) validationDriver_
            .getValidationUnit(CAdESSigningCertificateV2.NAME);
        // Both are loaded before any decision, because the outcome depends on how many of the two
        // are present.
        boolean hasSigningCertificate = signingCertificate.load();
        boolean hasSigningCertificateV2 = signingCertificateV2.load();

        // XOR is true only when exactly one is present. None, or both, goes to the else branch.
        if (hasSigningCertificate ^ hasSigningCertificateV2) {
            result_
                .addSubResult(
                    "One signing-certificate property is present",
                    "VALID");
            if (hasSigningCertificate) {
                // Only the present property is validated, and its whole result is nested as a
                // sub-result.
                result_.addSubResult(signingCertificate.validate());
            } else {
                result_
                    .addSubResult(signingCertificateV2.validate());
            }
        } else {
            // either both or none of the properties are present
            if (hasSigningCertificate && hasSigningCertificateV2) {
                // Having both is treated like having neither: INCOMPLETE, and neither property is
                // validated.
                result_
                    .addSubResult(
                        "Both, signing-certificate and signing-certificate-v2, are present",
                        "INCOMPLETE");
            } else {
                result_
                    .addSubResult(
                        "No signing-certificate property is present",
                        "INCOMPLETE");
            }
        }
    }
}
