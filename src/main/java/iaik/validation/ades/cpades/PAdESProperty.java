package iaik.validation.ades.cpades;

import iaik.validation.ades.AdESProperty;

/**
 * This class is the abstract base class for PAdES properties.
 * 
 */
abstract class PAdESProperty extends AdESProperty {

  /**
   * Constructor with name of the property.
   * @param name The name to use. Should not be <code>null</code>.
   */
  protected PAdESProperty(String name) {
    // This only passes the name on; no PAdES-specific state is added here.
    super(name);
  }

}
