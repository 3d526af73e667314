package com.tornelix.validator.jsvalidator;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.servlet.support.RequestContextUtils;

public class JavascriptValidationInterceptor extends HandlerInterceptorAdapter {

	
	private Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Default name of the form whose script is written, of the request parameter that gives its
	 * page, and of the model attribute that holds the script.
	 */
	private static String DEFAULT_VALIDATION_NAME = "javascriptValidation";
	
	// eg.
	//<bean id="outerInterceptors" class="com.tornelix.validator.jsvalidator.JavascriptValidationInterceptor">
    //		<property name="validationName" value="setUser"/>
	//</bean>
	private String validationName = DEFAULT_VALIDATION_NAME;
		
	/**
	 * Static cache: the first validator found is shared by every interceptor instance for the life
	 * of the class.
	 */
	private static JavascriptValidator javascriptValidator;
	
    public void postHandle(
            HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView)
            throws Exception {
    	// A missing or empty parameter means page 0. A non-numeric value makes parseInt throw
    	// NumberFormatException.
    	String page = request.getParameter(validationName);
            page = (page == null || page.equals("")) ? "0" : page;
    		// A handler that wrote the response itself returns no modelAndView, and gets no
    		// script. Else the generated script is stored under validationName.
    		if (modelAndView != null) {
    		modelAndView
                    .addObject(validationName, getJavascriptValidator(request).getValidation(
                    		validationName, request.getLocale(),
                            Integer.parseInt(page),
                            RequestContextUtils.getWebApplicationContext(request)));
    		}
        
    }
	
	/**
	 * Looks up the JavascriptValidator bean by type.
	 */
	private JavascriptValidator getJavascriptValidator(HttpServletRequest request) {
		
		// Unsynchronized. Concurrent first requests may each do the lookup, and the last
		// assignment wins.
		if (javascriptValidator == null) {
			WebApplicationContext webApplicationContext =
				        RequestContextUtils.getWebApplicationContext(request);
			    
				// Prototype beans are included (includeNonSingletons=true). Lazily initialised
				// beans and factory beans are not created for this lookup (allowEagerInit=false).
				Map javascriptValidators = webApplicationContext.getBeansOfType(JavascriptValidator.class
						, true, false);

				if (javascriptValidators == null
						|| javascriptValidators.size() == 0) {
					// A missing bean is reported as ClassCastException, so callers catching bean
					// lookup exceptions will not see it.
					throw new ClassCastException("The bean implements "
							+ "JavascriptValidator not found");
				}
				// With several implementations, whichever the map yields first is used.
				javascriptValidator = (JavascriptValidator) javascriptValidators
						.values().toArray()[0];
				logger.info("create a new JavascriptValidator");
		}
		return javascriptValidator;	
	}
	
	public void setValidationName(String validationName) {
		this.validationName = validationName;
	}
	
}
