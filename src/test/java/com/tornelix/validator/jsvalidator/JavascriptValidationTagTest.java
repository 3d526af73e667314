/*
 * Renders the validation tag for the setUser form into a mock page and checks the script it
 * writes.
 */
package com.tornelix.validator.jsvalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockPageContext;

import com.tornelix.validator.ContextTest;

public class JavascriptValidationTagTest extends ContextTest {

	@Test
	public void writesTheFormScriptIntoThePage() throws Exception {
		// Built on the test context's servlet context, so the tag runs inside the same web
		// application as the other tests.
		MockPageContext pageContext = new MockPageContext(context.getServletContext());
		JavascriptValidationTag tag = new JavascriptValidationTag();
		tag.setPageContext(pageContext);
		tag.setValidationName("setUser");

		// The script is already in the page output once doStartTag returns.
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
		String page = pageContext.getContentAsString();
		assertTrue(page, page.contains("function validateSetUser(form)"));
		assertTrue(page, page.contains("new Array(\"name\", \"Name is required.\""));
	}
}
