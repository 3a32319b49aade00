// Stand-in for the maker's iaik.pki.utils.UtilsException.
package iaik.pki.utils;

public class UtilsException extends Exception {

  public UtilsException(String message) {
    super(message);
  }
}
