// Stand-in for the maker's iaik.cms.CMSParsingException: a CMS structure could not be parsed (hands on to BouncyCastle CMS).
package iaik.cms;

public class CMSParsingException extends CMSException {

  public CMSParsingException(String message) {
    super(message);
  }
}
