// Stand-in for the maker's iaik.cms.attributes.CMSContentType: the content-type attribute's type (hands on to
// BouncyCastle CMS).
package iaik.cms.attributes;

import iaik.asn1.ObjectID;

public class CMSContentType {

  public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.3");

  private CMSContentType() {
  }
}
