/*
 * Validates each RefsOnlyTimeStamp among the unsigned refs time stamps. A stamp must use the
 * implicit mechanism (no Include elements), its imprint must verify, and its certificate must pass
 * X.509 validation with the driver's material, settings, PKI results and archive flag. Each stamp
 * passing all three checks is recorded as VALID and kept as an XMLTimeStamp. Each failure adds a
 * sub-result flagged false and moves on to the next stamp.
 */
package iaik.validation.ades.xades;

import iaik.validation.exception.CPXLevelValidationException;
import iaik.validation.utils.ValidationDriver;
import iaik.xml.crypto.xades.RefsOnlyTimeStamp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.dsig.XMLSignatureException;

public class XAdESRefsOnlyTimeStamp extends XAdESProperty {
	
	public static String NAME = "RefsOnlyTimeStamp";
	private XAdESValidationDriver validationDriver_;
	
	/** Loaded unsigned properties */
	private List refsOnlyStamps_;
	/**
	 * Stamps that passed every check, wrapped as XMLTimeStamp.
	 */
	private List validTimeStamps_;
	
	static {
		ValidationDriver.registerProperty(NAME, XAdESRefsOnlyTimeStamp.class);
	}
	
	public XAdESRefsOnlyTimeStamp(XAdESValidationDriver validationDriver) {
		super(NAME, validationDriver.getXadesSignature());
		validationDriver_ = validationDriver;
		refsOnlyStamps_ = new ArrayList();
		validTimeStamps_ = new ArrayList();
	}
	
	@Override
	protected boolean internLoad() {
		List refsTimeStamps;
		try {
			// A NullPointerException here means the unsigned property chain is missing, so the
			// property is not loaded.
			refsTimeStamps = xadesSignature_.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getRefsTimeStamps();
		} catch (NullPointerException npe) {
			//no unsigned properties?
			return false;
		}
		
		Iterator iterator = refsTimeStamps.iterator();
		while(iterator.hasNext()) {
			Object tmp = iterator.next();
			// The list can hold other kinds of refs time stamps; only RefsOnlyTimeStamp entries
			// are kept.
			if (tmp instanceof RefsOnlyTimeStamp) {
				refsOnlyStamps_.add(tmp);
			}
		}
		return !refsOnlyStamps_.isEmpty();
	}

	@Override
	protected void internValidate() throws CPXLevelValidationException {
		// Becomes true once any single stamp passes all checks. Only when none passes is the
		// overall result set to INCOMPLETE.
		boolean everythingValid = false;
		Iterator it = refsOnlyStamps_.iterator();
		// A counter starting at one, used in messages: the second stamp is reported as "TimeStamp
		// 2".
		int counter = 0;
		while (it.hasNext()) {
			++counter;
			RefsOnlyTimeStamp timeStamp = (RefsOnlyTimeStamp) it.next();
			try {
				// The checks run in order, and the first failure skips the rest for that stamp.
				if (!timeStamp.getIncludes().isEmpty()) {
					result_.addSubResult("Explicit mechanism not supported for TimeStamp " + counter, "INCOMPLETE", false);
					continue;
				}
				if (!timeStamp.validate(validationDriver_.getValidateContext())) {
					result_.addSubResult("TimeStamp " + counter + " is invalid", "INVALID", false);
					continue;
				}
				if (!XAdESValidationUtils.timeStampX509Validation(timeStamp, xadesSignature_, validationDriver_.getValidationMaterial(), validationDriver_.getValidationSettings(), validationDriver_.getPkiResults(), validationDriver_.isArchiveSignature())) {
					result_.addSubResult("The validation of the certificate of TimeStamp " + counter + " failed", "INVALID", false);
					continue;
				}
				result_.addSubResult("TimeStamp " + counter + " got correct imprint, is cryptographically valid ("+timeStamp.getTimeStampToken().getTime()+") and the " +
						"validation of certificate succeeded", "VALID");
				validTimeStamps_.add(new XMLTimeStamp(timeStamp));
				everythingValid = true;
			} catch (XMLSignatureException e) {
				result_.addSubResult("Error while checking RefsOnlyTimeStamp " + counter, "INCOMPLETE", false);
				continue;
			}
		}
		if (!everythingValid) {
			result_.setResultCode("INCOMPLETE");
		}
	}
}
