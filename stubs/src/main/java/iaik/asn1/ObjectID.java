// Stand-in for the maker's iaik.asn1.ObjectID: an ASN.1 object identifier held as its dotted string.
package iaik.asn1;

public class ObjectID {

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
