package com.tornelix.validator.jsvalidator;

import java.util.Locale;

import org.springframework.context.ApplicationContext;

/**
 * An implementation of this interface should get the validtion for javascript
 */

public interface JavascriptValidator {

	/**
	 * @param name the name of the validation form
	 * @param locale the locale used for the messages
	 * @param page the page whose fields are validated
	 * @param applicationContext the context to look up resources and messages
	 * @return the generated validation script
	 */
	public String getValidation(String name, Locale locale,
			int page,ApplicationContext applicationContext);

}
