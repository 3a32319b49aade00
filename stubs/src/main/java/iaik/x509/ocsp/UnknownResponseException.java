// Stand-in for the maker's iaik.x509.ocsp.UnknownResponseException: the OCSP response is of a type not known.
package iaik.x509.ocsp;

public class UnknownResponseException extends Exception {

  public UnknownResponseException(String message) {
    super(message);
  }
}
