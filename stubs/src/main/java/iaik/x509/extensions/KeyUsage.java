// Stand-in for the maker's iaik.x509.extensions.KeyUsage: the key usage bits (0 digitalSignature ... 8 decipherOnly).
package iaik.x509.extensions;

public class KeyUsage {

  private final boolean[] bits_ = new boolean[9];

  public void set(int bit) {
    bits_[bit] = true;
  }

  public boolean[] getBooleanArray() {
    return bits_.clone();
  }
}
