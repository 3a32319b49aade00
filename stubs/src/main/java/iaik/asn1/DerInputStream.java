// Stand-in for the maker's iaik.asn1.DerInputStream: reads DER elements one by one from a stream (hands on to
// BouncyCastle ASN.1 for object identifiers).
package iaik.asn1;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

public class DerInputStream extends FilterInputStream {

  public DerInputStream(InputStream in) {
    super(in);
  }

  /** Reads a SEQUENCE and gives a stream over its contents. */
  public DerInputStream readSequence() throws IOException {
    return new DerInputStream(new ByteArrayInputStream(readContents(0x30)));
  }

  /** Reads a SET and gives a stream over its contents. */
  public DerInputStream readSet() throws IOException {
    return new DerInputStream(new ByteArrayInputStream(readContents(0x31)));
  }

  public ObjectID readObjectID() throws IOException {
    byte[] contents = readContents(0x06);
    byte[] encoded = new byte[contents.length + 2];
    encoded[0] = 0x06;
    encoded[1] = (byte) contents.length;
    System.arraycopy(contents, 0, encoded, 2, contents.length);
    return new ObjectID(((ASN1ObjectIdentifier) ASN1Primitive.fromByteArray(encoded)).getId());
  }

  private byte[] readContents(int tag) throws IOException {
    int found = read();
    if (found != tag) {
      throw new IOException("expected tag " + tag + ", found " + found);
    }
    int length = read();
    if (length > 0x7f) {
      int octets = length & 0x7f;
      length = 0;
      for (int i = 0; i < octets; i++) {
        length = (length << 8) | read();
      }
    }
    byte[] contents = readNBytes(length);
    if ((length < 0) || (contents.length != length)) {
      throw new EOFException("DER element truncated");
    }
    return contents;
  }
}
