/*
 * Adapts Commons Validator to Spring's Validator for one configured form class. validate builds a
 * Commons Validator for the form named validatorName at the configured page and runs it against
 * the object. Each failed rule is then copied into Spring's Errors as a field rejection. The
 * ValidatorResources are static and taken from the first ApachValidatorResolvers injected into any
 * instance, so every instance shares those rules. setApachValidatorResolvers must run before
 * validate, or resources is still null.
 */
package com.tornelix.validator.commons;

import com.tornelix.validator.ApachValidatorResolvers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.validator.Arg;
import org.apache.commons.validator.Field;
import org.apache.commons.validator.Form;
import org.apache.commons.validator.ValidatorAction;
import org.apache.commons.validator.ValidatorException;
import org.apache.commons.validator.ValidatorResources;
import org.apache.commons.validator.ValidatorResult;
import org.apache.commons.validator.ValidatorResults;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Apatch verification bundle components
 */
public class ApachValidator implements Validator {

	Log logger = LogFactory.getLog(getClass());

	private Class formClass;
	
	private String validatorName;

	/**
	 * Passed to the Commons Validator as its page, so fields whose page is above this value are
	 * not checked.
	 */
	protected int page = 0;

	/**
	 * Static, so it is shared by all instances and set once, by the first resolver injected.
	 */
	private static ValidatorResources resources;

	/**
	 * Check if this <code>ApachValidator</code> can validate instances of the
	 * supplied <code>clazz</code>. This Validator can only be used to
	 * validate instances of the supplied <code>formClass</code>.
	 */
	public boolean supports(Class clazz) {
		// Exact class equality, so a subclass of formClass is not supported.
		return clazz.equals(formClass);
	}

	public void validate(Object obj, Errors errors) {

		try {

			org.apache.commons.validator.Validator validator = initValidator(obj);

			ValidatorResults results = validator.validate();

			bindErrors(results, errors);

		} catch (ValidatorException e) {
			 // Rethrown, so a check that could not run is not taken for a valid object.
			 logger.error("Validate " + validatorName + " failed,error code:" + e);
			 throw new RuntimeException("Validate " + validatorName + " failed", e);
		}

	}

	private org.apache.commons.validator.Validator initValidator(Object bean) {
		
		org.apache.commons.validator.Validator validator = new org.apache.commons.validator.Validator(
				resources, validatorName);
		// Registers the object under BEAN_KEY, the key Commons Validator uses to hand the bean to
		// the rule methods.
		validator.addResource(org.apache.commons.validator.Validator.BEAN_KEY, bean);
		validator.setUseContextClassLoader(true);
		validator.setPage(page);
		
		return validator;
	}

	/**
	 * Binds every failed validation in <code>results</code> to
	 * <code>errors</code>.
	 */
	private void bindErrors(ValidatorResults results, Errors errors) {
 
		// The form is looked up with the JVM default locale, not a request locale, so messages and
		// args come from that form.
		Form form = resources.get(Locale.getDefault(), validatorName);
		// 含有异常信息的字段名
		for (Iterator propertyNames = results.get(); propertyNames.hasNext();) {

			String propertyName = (String) propertyNames.next();
			Field field = (Field) form.getFieldMap().get(propertyName);
			ValidatorResult result = results.getValidatorResult(propertyName);
			// Keys are the names of the rules run on this field; only those reported invalid
			// produce an error below.
			Map actionMap = result.getActionMap();
			// 该字段不符合的规则
			for (Iterator keys = actionMap.keySet().iterator(); keys.hasNext();) {
				String actName = (String) keys.next();
				ValidatorAction action = resources.getValidatorAction(actName);

				// invalid 校验
				if (!result.isValid(actName)) {

					// fetch error message
					String message = field.getMsg(action.getName()) != null ? field
							.getMsg(action.getName())
							: action.getMsg();
					
					// fetch defined args
					List argList = new ArrayList();
					Arg arg = field.getArg0();
					// arg0 contributes an empty string, while arg1 to arg3 contribute their keys
					// for this rule. A field with arg0 and arg1 "len" therefore gives args {"",
					// "len"}.
					if (arg != null) {
						argList.add("");
					}
					arg = field.getArg1(action.getName());
					if (arg != null) {
						argList.add(arg.getKey());
					}
					arg = field.getArg2(action.getName());
					if (arg != null) {
						argList.add(arg.getKey());
					}
					arg = field.getArg3(action.getName());
					if (arg != null) {
						argList.add(arg.getKey());
					}

					Object[] args = new Object[argList.size()];
					for (int i = 0; i < argList.size(); i++) {
						args[i] = argList.get(i);
					}
							
					// The message key serves both as the error code and as the default message,
					// and args are filled in by position.
					errors.rejectValue(propertyName, message, args,message);
				}
			}

		}
	}

	public void setFormClass(Class formClass) {
		this.formClass = formClass;
	}

	
	public void setApachValidatorResolvers(
			ApachValidatorResolvers apachValidatorResolvers) {
		// Only the first call sets the static resources, and resolvers injected later are ignored.
		if (resources == null) {
			resources = apachValidatorResolvers.getValidatorResources();
		}

	}

	public void setValidatorName(String validatorName) {
		this.validatorName = validatorName;
	}
	
	public void setPage(int page) {
		this.page = page;
	}

}
