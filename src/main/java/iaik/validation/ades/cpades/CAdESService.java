package iaik.validation.ades.cpades;

import iaik.validation.ades.AdESService;

/**
 * Base class for CAdES services.
 * <p>
 * All services within the SignedData field of a CAdES signature extend this
 * class.
 *
 */
abstract class CAdESService extends AdESService {

    /**
     * Create a new CAdESService.
     *
     * @param name the name of the service.
     */
    protected CAdESService(String name) {
        // Unlike CAdESProperty, a service holds no SignerInfo. Only the name is passed on.
        super(name);
    }
}
