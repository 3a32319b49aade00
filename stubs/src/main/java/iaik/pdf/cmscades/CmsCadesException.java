// Stand-in for the maker's iaik.pdf.cmscades.CmsCadesException: a CAdES structure is broken or a time stamp does not
// stamp what it should (hands on to BouncyCastle CMS).
package iaik.pdf.cmscades;

public class CmsCadesException extends Exception {

  public CmsCadesException(String message) {
    super(message);
  }
}
