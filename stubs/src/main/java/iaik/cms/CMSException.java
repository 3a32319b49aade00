// Stand-in for the maker's iaik.cms.CMSException: a CMS structure could not be processed (hands on to BouncyCastle CMS).
package iaik.cms;

public class CMSException extends Exception {

  public CMSException(String message) {
    super(message);
  }
}
