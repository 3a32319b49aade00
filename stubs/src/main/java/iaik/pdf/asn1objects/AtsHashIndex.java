// Stand-in for the maker's iaik.pdf.asn1objects.AtsHashIndex: the ats-hash-index-v2 attribute's type (ETSI EN 319
// 122-1) (hands on to nothing; an identifier).
package iaik.pdf.asn1objects;

import iaik.asn1.ObjectID;

public final class AtsHashIndex {

  public static final ObjectID oid = new ObjectID("0.4.0.19122.1.4");

  private AtsHashIndex() {
  }
}
