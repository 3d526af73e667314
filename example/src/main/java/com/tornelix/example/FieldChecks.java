/*
 * Static field checks that read the bean property as a string; required fails on null or
 * whitespace-only values.
 */
package com.tornelix.example;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.GenericValidator;
import org.apache.commons.validator.ValidatorUtil;

/**
 * The check methods that validator-rules.xml names.
 */
public class FieldChecks {

	public static boolean validateRequired(Object bean, Field field) {
		return !GenericValidator.isBlankOrNull(ValidatorUtil.getValueAsString(
				bean, field.getProperty()));
	}

	public static boolean validateMaxLength(Object bean, Field field) {
		String value = ValidatorUtil.getValueAsString(bean, field.getProperty());
		// Null passes here, leaving it to required; with maxlength 5, "toolong" (7 chars) fails.
		return value == null || GenericValidator.maxLength(value,
				Integer.parseInt(field.getVarValue("maxlength")));
	}
}
