/*
 * Checks how validation results are combined. A property's code is the worst counted sub-result,
 * ranked VALID, INCOMPLETE, INVALID. A level combines its mandatory properties, its sub-level and
 * cryptographic validity.
 */
package iaik.validation.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultCodeTest {

	@Test
	public void propertyResultTakesTheWorstCountedSubResult() {
		AdESPropertyValidationResult property = new AdESPropertyValidationResult("p");
		property.addSubResult("fine", "VALID");
		// The false flag keeps this INVALID out of the code, so the property stays VALID.
		property.addSubResult("not counted", "INVALID", false);
		assertEquals("VALID", property.getResultCode());
		property.addSubResult("missing", "INCOMPLETE");
		assertEquals("INCOMPLETE", property.getResultCode());
		property.addSubResult("bad", "INVALID");
		// Once INVALID is counted, a later INCOMPLETE does not lower the code.
		property.addSubResult("missing again", "INCOMPLETE");
		assertEquals("INVALID", property.getResultCode());

		AdESPropertyValidationResult outer = new AdESPropertyValidationResult("outer");
		// A nested property added uncounted still appears in the text, indented two tabs deeper,
		// but does not affect the outer code.
		outer.addSubResult(property, false);
		assertEquals("VALID", outer.getResultCode());
		assertTrue(outer.toString().contains("\t\t - bad --> INVALID"));
		outer.addSubResult(property);
		assertEquals("INVALID", outer.getResultCode());
	}

	@Test
	public void levelResultCombinesMandatoryPropertiesAndSubLevels() {
		PKIResultsContainer pki = new PKIResultsContainer();
		AdESLevelValidationResult lower = new AdESLevelValidationResult("B-B", pki);
		AdESLevelValidationResult upper = new AdESLevelValidationResult("B-T", pki);
		upper.setSubFormResult(lower);
		upper.setCrypoValidationResult(true);

		AdESPropertyValidationResult incomplete = new AdESPropertyValidationResult("trusted time");
		incomplete.addSubResult("none", "INCOMPLETE");
		upper.addPropertyResult(incomplete);
		AdESPropertyValidationResult optionalInvalid = new AdESPropertyValidationResult("signing-time");
		optionalInvalid.addSubResult("bad", "INVALID");
		// This property is added as optional, so its INVALID does not count, while the mandatory
		// INCOMPLETE one makes the level INCOMPLETE. B-T remains the valid form, and B-B is the
		// highest complete form.
		upper.addPropertyResult(optionalInvalid, true);

		assertEquals("INCOMPLETE", upper.getResultCode());
		assertEquals("B-T", upper.getValidForm());
		assertEquals("B-B", upper.getCompleteForm());
		assertTrue(upper.toString().contains("OPTIONAL PROPERTIES"));
		assertEquals(optionalInvalid, upper.getPropertyResult("signing-time"));

		AdESPropertyValidationResult invalid = new AdESPropertyValidationResult("message-digest");
		invalid.addSubResult("wrong", "INVALID");
		// An INVALID property in the sub-level empties the upper valid form, and the upper level's
		// lookup finds the sub-level's property.
		lower.addPropertyResult(invalid);
		assertEquals("", upper.getValidForm());
		assertEquals(invalid, upper.getPropertyResult("message-digest"));

		// Clearing crypto validity on the upper level is expected to clear it on the sub-level
		// too, and the text becomes a single line.
		upper.setCrypoValidationResult(false);
		assertFalse(lower.isCryptographicallyValid());
		assertEquals("INVALID", upper.getResultCode());
		assertEquals("Signature is cryptographically invalid", upper.toString());
	}
}
