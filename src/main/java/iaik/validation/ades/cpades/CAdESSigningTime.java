/*
 * Reads the signing-time signed attribute and checks how it is encoded. Loading parses the first
 * attribute value. Validation records the date and requires UTCTime for times from 1950 through
 * 2049, and GeneralizedTime for any time outside that range.
 */
package iaik.validation.ades.cpades;

import iaik.asn1.ASN;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.validation.utils.ValidationDriver;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CAdESSigningTime extends CAdESProperty {

  public static String NAME = "signing-time";

  static {
    ValidationDriver.registerProperty(NAME, CAdESSigningTime.class);
  }

  private static final Date ANCHOR_DATE_PAST;

  private static final Date ANCHOR_DATE_FUTURE;

  private ChoiceOfTime cot_;

  private Date signingTime_;

  static {
    Calendar calendarPast = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    calendarPast.clear();
    calendarPast.set(Calendar.YEAR, 1950);
    calendarPast.set(Calendar.MONTH, Calendar.JANUARY);
    calendarPast.set(Calendar.DAY_OF_MONTH, 1);
    // One millisecond before 1950-01-01T00:00Z, so after() still accepts that exact instant.
    ANCHOR_DATE_PAST = new Date(calendarPast.getTimeInMillis() - 1);

    Calendar calendarFuture = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    calendarFuture.clear();
    calendarFuture.set(Calendar.YEAR, 2049);
    calendarFuture.set(Calendar.MONTH, Calendar.DECEMBER);
    calendarFuture.set(Calendar.DAY_OF_MONTH, 31);
    // Rolled forward to 2050-01-01T00:00Z, so before() accepts all of 31 December 2049.
    calendarFuture.add(Calendar.DAY_OF_MONTH, 1);
    ANCHOR_DATE_FUTURE = calendarFuture.getTime();
  }

  public CAdESSigningTime(final CAdESValidationDriver validationDriver) {
    super(NAME, validationDriver.getSignerInfo());
  }

  protected boolean internLoad() {
    Attribute attr = signerInfo_.getSignedAttribute(ObjectID.signingTime);
    if (attr != null) {
      try {
        // Only the first value is used. A parse failure leaves cot_ null, which makes loading
        // report false.
        cot_ = new ChoiceOfTime(attr.getValue()[0]);
      } catch (CodingException e) {
        // returns false
      }
    }
    return (cot_ != null);
  }

  protected void internValidate() {
    // signingTime_ stays null until this method runs, so getSigningTime returns null before
    // validation.
    signingTime_ = cot_.getDate();
    result_.addSubResult("signing time fetched" + " (" + signingTime_ + ")", "VALID");

    // For example, 2049-12-31T23:59:59Z is before the future anchor, so it needs UTCTime.
    // 2050-01-01T00:00Z is not before it, so it needs GeneralizedTime.
    if (signingTime_.after(ANCHOR_DATE_PAST) && signingTime_.before(ANCHOR_DATE_FUTURE)) {
      // times between 1950 and 2049 -> UTCTime
      if (cot_.getEncodingType().equals(ASN.UTCTime)) {
        result_.addSubResult("correct encoding of time (UTCTime)", "VALID");
      } else {
        result_.addSubResult("wrong encoding of time; not UTCTime, but betweem 1.1.1950 and 31.12.2049",
                             "INCOMPLETE");
      }
    } else {
      // outside of that range use GeneralizedTime
      if (cot_.getEncodingType().equals(ASN.GeneralizedTime)) {
        result_.addSubResult("correct encoding of time (GeneralizedTime)", "VALID");
      } else {
        result_.addSubResult("wrong encoding of time; not GeneralizedTime, but not betweem 1.1.1950"
            + " and 31.12.2049", "INCOMPLETE");
      }
    }
  }

  public Date getSigningTime() {
    return signingTime_;
  }
}
