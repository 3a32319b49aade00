// Stand-in for the maker's iaik.pki.PKIException: the PKI module could not do what was asked.
package iaik.pki;

public class PKIException extends Exception {

  public PKIException(String message) {
    super(message);
  }

  public PKIException(String message, Throwable cause) {
    super(message, cause);
  }
}
