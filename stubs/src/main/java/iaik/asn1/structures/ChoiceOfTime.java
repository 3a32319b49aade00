// Stand-in for the maker's iaik.asn1.structures.ChoiceOfTime: a UTCTime or GeneralizedTime (hands on to
// BouncyCastle ASN.1).
package iaik.asn1.structures;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1UTCTime;

public class ChoiceOfTime {

  private final Date date_;

  private final ASN type_;

  public ChoiceOfTime(ASN1Object time) throws CodingException {
    ASN1Primitive primitive = time.toASN1Primitive();
    try {
      if (primitive instanceof ASN1UTCTime) {
        date_ = ((ASN1UTCTime) primitive).getAdjustedDate();
        type_ = ASN.UTCTime;
      } else if (primitive instanceof ASN1GeneralizedTime) {
        date_ = ((ASN1GeneralizedTime) primitive).getDate();
        type_ = ASN.GeneralizedTime;
      } else {
        throw new CodingException("not a time: " + primitive);
      }
    } catch (ParseException e) {
      throw new CodingException(e);
    }
  }

  public Date getDate() {
    return date_;
  }

  public ASN getEncodingType() {
    return type_;
  }
}
