// Stand-in for the maker's iaik.cms.CMSVersion: the version number of a CMS structure (hands on to BouncyCastle CMS).
package iaik.cms;

public class CMSVersion {

  private final int version_;

  public CMSVersion(int version) {
    version_ = version;
  }

  public int getVersion() {
    return version_;
  }
}
