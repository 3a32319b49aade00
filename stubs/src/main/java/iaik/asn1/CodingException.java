// Stand-in for the maker's iaik.asn1.CodingException: an ASN.1 structure could not be encoded or decoded.
package iaik.asn1;

public class CodingException extends Exception {

  public CodingException(String message) {
    super(message);
  }

  public CodingException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
