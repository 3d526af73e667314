/*
 * Runs the user validator beans over a map-backed form and checks which failed rules turn into
 * field errors, their codes and arguments, and which classes a validator accepts.
 */
package com.tornelix.validator.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.validation.Errors;
import org.springframework.validation.MapBindingResult;
import org.springframework.validation.Validator;

import com.tornelix.validator.ContextTest;

public class ApachValidatorTest extends ContextTest {

	private Errors validate(String validatorBean) {
		// The name has seven characters, over the maxlength of 5, and the nickname is whitespace
		// only, which required treats as blank.
		Map user = new HashMap();
		user.put("name", "toolong");
		user.put("nickname", " ");
		Errors errors = new MapBindingResult(user, "user");
		((Validator) context.getBean(validatorBean)).validate(user, errors);
		return errors;
	}

	@Test
	public void failedRulesBecomeFieldErrors() {
		Errors errors = validate("userValidator");
		// With this bean only the length of name fails, and the blank nickname is not checked.
		assertEquals(1, errors.getErrorCount());
		assertEquals("errors.maxlength", errors.getFieldError("name").getCode());
		assertArrayEquals(new Object[] {"", "5"}, errors.getFieldError("name")
				.getArguments());
	}

	@Test
	public void checksLaterPageFieldsOnlyFromThatPage() {
		Errors errors = validate("userPage1Validator");
		assertEquals(2, errors.getErrorCount());
		assertEquals("errors.required", errors.getFieldError("nickname").getCode());
		assertArrayEquals(new Object[] {""}, errors.getFieldError("nickname")
				.getArguments());
	}

	@Test
	public void supportsOnlyTheFormClass() {
		Validator validator = (Validator) context.getBean("userValidator");
		// HashMap matches the configured form class but the Map interface does not, so a supertype
		// is rejected.
		assertTrue(validator.supports(HashMap.class));
		assertFalse(validator.supports(Map.class));
	}
}
