/*
 * Asks the shared JavaScript validator bean for a form's English script and checks the wrapping
 * tag, the form function chaining each action, the per-action data, and the results for unknown
 * and null forms.
 */
package com.tornelix.validator.jsvalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

import com.tornelix.validator.ContextTest;

public class JavascriptValidatorApachTest extends ContextTest {

	private String script(String form) {
		return ((JavascriptValidator) context.getBean("javascriptValidator"))
				.getValidation(form, Locale.ENGLISH, 0, context);
	}

	@Test
	public void writesEntryDataAndActionFunctions() {
		String script = script("setUser");
		assertTrue(script, script.startsWith("<script"));
		assertTrue(script, script.contains("function validateSetUser(form)"));
		assertTrue(script, script.contains(
				"return validateRequired(form) && validateMaxLength(form);"));
		assertTrue(script, script.contains("function required () { \n"
				+ "     this.aa = new Array(\"name\", \"Name is required.\", "));
		// The quoted argument in the message is escaped inside the JavaScript string, and the var
		// reaches the page through a Function that returns the named property.
		assertTrue(script, script.contains("function maxlength () { \n"
				+ "     this.aa = new Array(\"name\", \"Name is longer than \\\"5\\\".\", "
				+ "new Function (\"varName\", \"this.maxlength='5';  return this[varName];\"));"));
		// The generated validateMaxLength always returns true, so in the page the length rule
		// never stops submission.
		assertTrue(script, script.contains("function validateMaxLength(form) { return true; }"));
		assertTrue(script, script.trim().endsWith("</script>"));
	}

	@Test
	public void unknownFormGivesEmptyAndNullGivesNull() {
		assertEquals("", script("noSuchForm"));
		assertNull(script(null));
	}
}
