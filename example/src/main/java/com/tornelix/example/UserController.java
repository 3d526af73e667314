/*
 * Builds a fresh User per request, binds the request parameters onto it under the name "user", and
 * returns the "user" view with the bean and its binding result as the model.
 */
package com.tornelix.example;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.Validator;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 * Shows the user form, and checks it on the server when it is posted.
 */
public class UserController implements Controller {

	private Validator validator;

	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ServletRequestDataBinder binder = new ServletRequestDataBinder(new User(), "user");
		binder.setValidator(validator);
		binder.bind(request);
		// Only a POST runs the validator, so a GET shows the form without error messages.
		if ("POST".equals(request.getMethod())) {
			binder.validate();
		}
		return new ModelAndView("user", binder.getBindingResult().getModel());
	}

	public void setValidator(Validator validator) {
		this.validator = validator;
	}
}
