/*
 * JSP tag that writes the client-side validation script for a named form into the page.
 * doStartTagInternal asks a JavascriptValidator for the script of validationName. It passes the
 * request locale, this tag's page and the web application context, prints the script, and then
 * evaluates the tag body. The JavascriptValidator is looked up by type in the application context
 * on first use. It is cached in a static field shared by all tag instances.
 */
package com.tornelix.validator.jsvalidator;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.tags.HtmlEscapingAwareTag;

public class JavascriptValidationTag extends HtmlEscapingAwareTag {

	
	private String validationName;
	
	private int page = 0;

	private static JavascriptValidator javascriptValidator;
	
	protected int doStartTagInternal() throws Exception {
		String result = getJavascriptValidator().getValidation(getValidationName(), 
				getRequestContext().getLocale(), page,
				getRequestContext().getWebApplicationContext());
		JspWriter writer = this.pageContext.getOut();
        try {
            writer.print(result);
        }
        catch (IOException ex) {
            // Only the message is carried over; the IOException is not kept as a cause.
            throw new JspException(ex.getMessage());
        }
        return EVAL_BODY_INCLUDE;
	}
	
	/**
	 * Looks up the JavascriptValidator bean by type.
	 */
	private JavascriptValidator getJavascriptValidator() {
		
		if (javascriptValidator == null) {
			
				WebApplicationContext webApplicationContext = getRequestContext()
						.getWebApplicationContext();

				Map javascriptValidators = webApplicationContext
						.getBeansOfType(JavascriptValidator.class, true, false);

				// Having no bean of this type ends the lookup with a ClassCastException.
				if (javascriptValidators == null
						|| javascriptValidators.size() == 0) {
					throw new ClassCastException("The bean implements "
							+ "JavascriptValidator not found");
				}
				// When several beans match, the first one in the map's iteration order is used.
				javascriptValidator = (JavascriptValidator) javascriptValidators
						.values().toArray()[0];
				logger.info("create a new JavascriptValidator");
			
		}

		return javascriptValidator;
	}
	
	private String getValidationName() {
		return validationName;
	}
	
	public void setValidationName(String validationName) {
		this.validationName = validationName;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
