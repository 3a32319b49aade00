// Stand-in for the maker's iaik.cms.CMSSignatureException: a CMS signature could not be verified (hands on to BouncyCastle CMS).
package iaik.cms;

public class CMSSignatureException extends CMSException {

  public CMSSignatureException(String message) {
    super(message);
  }
}
