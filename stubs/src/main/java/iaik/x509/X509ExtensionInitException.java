// Stand-in for the maker's iaik.x509.X509ExtensionInitException: an extension's value could not be parsed.
package iaik.x509;

public class X509ExtensionInitException extends Exception {

  public X509ExtensionInitException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
