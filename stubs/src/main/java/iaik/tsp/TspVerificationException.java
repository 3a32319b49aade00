// Stand-in for the maker's iaik.tsp.TspVerificationException: a time-stamp token's signature does not verify (hands
// on to BouncyCastle TSP).
package iaik.tsp;

public class TspVerificationException extends Exception {

  public TspVerificationException(String message) {
    super(message);
  }
}
