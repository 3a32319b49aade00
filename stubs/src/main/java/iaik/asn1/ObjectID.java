// Stand-in for the maker's iaik.asn1.ObjectID: an ASN.1 object identifier held as its dotted string.
package iaik.asn1;

public class ObjectID {

  /** id-data, the CMS content type of plain data. */
  public static final ObjectID cms_data = new ObjectID("1.2.840.113549.1.7.1");

  /** The signing-time attribute. */
  public static final ObjectID signingTime = new ObjectID("1.2.840.113549.1.9.5");

  private final String id_;

  public ObjectID(String id) {
    id_ = id;
  }

  public String getID() {
    return id_;
  }

  public boolean equals(Object other) {
    return (other instanceof ObjectID) && ((ObjectID) other).id_.equals(id_);
  }

  public int hashCode() {
    return id_.hashCode();
  }

  public String toString() {
    return id_;
  }
}
