/*
 * Drives the interceptor's postHandle with a mock GET request and checks the form script it puts
 * into the model under the validation name, for each requested page.
 */
package com.tornelix.validator.jsvalidator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.ModelAndView;

import com.tornelix.validator.ContextTest;

public class JavascriptValidationInterceptorTest extends ContextTest {

	private String script(String page, ModelAndView modelAndView) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/user");
		// The interceptor gets no context of its own; it finds the shared one through this request
		// attribute, as it would under a real dispatcher.
		request.setAttribute(DispatcherServlet.WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		if (page != null) {
			// The parameter named after the form selects the page; when it is absent, the script
			// holds only the page 0 fields.
			request.setParameter("setUser", page);
		}
		JavascriptValidationInterceptor interceptor = new JavascriptValidationInterceptor();
		interceptor.setValidationName("setUser");
		interceptor.postHandle(request, null, null, modelAndView);
		return modelAndView == null ? null : (String) modelAndView.getModel().get("setUser");
	}

	@Test
	public void putsTheFormScriptOfTheRequestedPageInTheModel() throws Exception {
		String page0 = script(null, new ModelAndView("user"));
		assertTrue(page0, page0.contains("function validateSetUser(form)"));
		assertTrue(page0, page0.contains("new Array(\"name\""));
		assertFalse(page0, page0.contains("new Array(\"nickname\""));

		String page1 = script("1", new ModelAndView("user"));
		// Page 1 carries the nickname entry with its resolved message and drops name, which
		// belongs to page 0.
		assertTrue(page1, page1.contains("new Array(\"nickname\", \"Nickname is required.\""));
		assertFalse(page1, page1.contains("new Array(\"name\""));

		// A handler that wrote the response itself returns no ModelAndView.
		assertNull(script("1", null));
	}
}
