package iaik.validation.ades.cpades;

import iaik.validation.ades.AdESService;

/**
 * This class is the abstract base class for PAdES services.
 * 
 */
abstract class PAdESService extends AdESService {

  /**
   * Constructor with name of the service.
   * @param name The name to use. Should not be <code>null</code>.
   */
  protected PAdESService(String name) {
    // This only passes the name on; no PAdES-specific state is added here.
    super(name);
  }

}
