package com.tornelix.validator.jsvalidator;

import com.tornelix.validator.ApachValidatorResolvers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import org.apache.commons.validator.ValidatorResources;
import org.apache.commons.validator.ValidatorUtil;
import org.apache.commons.validator.Var;
import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSource;

/**
 * a implement of <tt>JavascriptValidator</tt>, for javascript validation
 */

public class JavascriptValidatorApach implements JavascriptValidator {

	Log logger = LogFactory.getLog(getClass());

	MessageSource messageSource;

	/**
	 * Static, so every instance uses the resources of the first resolver bean found.
	 */
	protected static ValidatorResources resources;

	/**
	 * get validator resource fro ApachValidatorResolvers. The resolver bean is found by type, so
	 * no bean name is needed. The lookup runs only while resources is still null.
	 * 
	 * @param applicationContext
	 *            The context to use for finding resources.
	 */
	protected void initResources(ApplicationContext applicationContext) {
		if (resources == null) {

			// Prototypes are included and no eager init takes place. With several resolvers,
			// whichever the map yields first is used.
			Map apachValidatorResolverss = applicationContext.getBeansOfType(
					ApachValidatorResolvers.class, true, false);

			if (apachValidatorResolverss == null
					|| apachValidatorResolverss.size() == 0) {
				throw new ClassCastException("The bean ApachValidatorResolvers"
						+ " not found");
			}

			resources = ((ApachValidatorResolvers) apachValidatorResolverss
					.values().toArray()[0]).getValidatorResources();

			logger.info("create a new ApachValidatorResolvers");
		}
	}

	/**
	 * Builds the client-side validation script for the named form.
	 */
	public String getValidation(String validationName, Locale locale,
			int page, ApplicationContext applicationContext) {

		if (validationName == null) {
			return null;
		}

		initResources(applicationContext);
		// A Spring ApplicationContext is a MessageSource. The field is overwritten per call and
		// shared between threads.
		messageSource = applicationContext;

		StringBuffer results = new StringBuffer();

		// An unknown form yields an empty string, while a null name yields null.
		Form form = resources.get(locale, validationName);
		
		// find right form for struts validation
		if (form != null ) {

			List lActions = new ArrayList();
			List lActionMethods = new ArrayList();

			// Collects each depend name once, in first-seen order across all fields.
			for (Iterator x = form.getFields().iterator(); x.hasNext();) {
				Field field = (Field) x.next();

				for (Iterator y = field.getDependencies().iterator(); y
						.hasNext();) {
					Object depend = y.next();
					if (depend != null && !lActionMethods.contains(depend)) {
						lActionMethods.add(depend);
					}
				}
			}

			// Get the actions for each depend in the form.
			for (Iterator depends = lActionMethods.iterator(); depends
					.hasNext();) {
				String depend = (String) depends.next();
				ValidatorAction va = resources.getValidatorAction(depend);

				// A depend naming no known action aborts script generation.
				if (va == null) {
					throw new NullPointerException("Depends string \"" + depend
							+ "\" was not found in validator-rules.xml.");
				}
				
				// only actions that define javascript are used
				String jscript = va.getJavascript();

				if (jscript != null && jscript.length() > 0) {
					lActions.add(va);
				} else {
					// Actions without javascript are left out of both the entry function and the
					// per-action functions.
					depends.remove();
				}

			}

			// actions without depends come first, the others are ordered by
			// their number of dependencies
			Collections.sort(lActions, new Comparator() {
				// Actions with no depends sort before those with depends, and the rest by
				// dependency count. The sort is stable, so equal actions keep field order.
				// Example: required (no depends) precedes mask (depends="required").
				public int compare(Object o1, Object o2) {
					ValidatorAction va1 = (ValidatorAction) o1;
					ValidatorAction va2 = (ValidatorAction) o2;

					if (((va1.getDepends() == null) || (va1.getDepends()
							.length() == 0))
							&& (va2.getDepends() != null)
							&& (va2.getDepends().length() > 0)) {
						return -1;
					}

					if (((va2.getDepends() == null) || (va2.getDepends()
							.length() == 0))
							&& (va1.getDepends() != null)
							&& (va1.getDepends().length() > 0)) {
						return 1;
					}

					if (((va1.getDepends() == null) || (va1.getDepends()
							.length() == 0))
							&& ((va2.getDepends() == null) || (va2.getDepends()
									.length() == 0))) {
						return 0;
					}

					return va1.getDependencies().size()
							- va2.getDependencies().size();
				}
			});

			String functionNames = null;

			// Concatenate the methods of the actions so they are all called, as in:
			// "return validateRequired(form) && validateMask(form);".
			for (Iterator fn = lActions.iterator(); fn.hasNext();) {
				ValidatorAction va = (ValidatorAction) fn.next();

				// If no action is left, functionNames stays null and the entry function returns
				// true.
				if (functionNames == null) {
					functionNames = va.getMethod() + "(form)";
				} else {
					functionNames = functionNames + " && " + va.getMethod()
							+ "(form)";
				}
			}

			// 创建方法入口,每个form一个.
			results.append(getJavascriptBegin(functionNames, validationName));
			
			// Put out the functions with each validation. String of vars sent to
			// the functions
			// will be unique so that field titles can also be variables.
			for (Iterator fn = lActions.iterator(); fn.hasNext();) {
				ValidatorAction va = (ValidatorAction) fn.next();
				String varBase = null;
				String jsFunctionName = null;

				// Falls back to the action name when jsFunctionName is blank.
				if ((va.getJsFunctionName() != null)
						&& (va.getJsFunctionName().length() > 0)) {
					jsFunctionName = va.getJsFunctionName();
				} else {
					jsFunctionName = va.getName();
				}

				results.append("    function " + jsFunctionName + " () { \n");

				// For each Field in the Form, see if the validation is required.
				// If so, write some javascript for the validation.
				for (Iterator x = form.getFields().iterator(); x.hasNext();) {
					Field field = (Field) x.next();

					// Skips indexed fields, fields not on exactly this page, and fields that don't
					// depend on this action. Server-side checks use a less-than-or-equal page rule
					// instead.
					if (field.isIndexed() || field.getPage() != page || !field.isDependency(va.getName())) {
						continue;
					}
					// A null message is written as an empty string. Backslashes and double quotes
					// are escaped, since the message sits in a double-quoted script string.
					String message = getMessage(va, field, locale);
					message = message != null ? ValidatorUtil.replace(ValidatorUtil.replace(
							message, "\\", "\\\\"), "\"", "\\\"") : "";
					// fetch varible like "aa"
					varBase = getNextVar(varBase);
					
					//  创建构造对
					results.append("     this." + varBase + " = new Array(\""
							+ field.getKey() + "\", \"" + message + "\", ");
					
					// Each entry is Array(fieldKey, message, getter). The getter Function returns
					// the named var. Example: int var maxlength=10 gives "this.maxlength=10;
					// return this[varName];".
					results.append("new Function (\"varName\", \"");
					Map vars = field.getVars();

					for (Iterator keys = vars.keySet().iterator();
					        keys.hasNext(); ) {
							String varName = (String) keys.next();
							Var var = (Var) vars.get(varName);
							String varValue = var.getValue();
							String jsType = var.getJsType();

							// Vars whose names start with "field" are left out of the getter.
							if (varName.startsWith("field"))
							{
								continue;
							}

							// Backslashes are doubled because the text sits inside a double-quoted
							// string passed to new Function. Example: ^\d+$ is written as /^\\d+$/
							// and evaluates to /^\d+$/.
							if ("int".equalsIgnoreCase(jsType)) {
							
								results.append("this." + varName + "="
										+ ValidatorUtil.replace(varValue, "\\", "\\\\")
										+ "; ");
							} else if ("regexp".equalsIgnoreCase(jsType)) {
								
								results.append("this." + varName + "=/"
										+ ValidatorUtil.replace(varValue, "\\", "\\\\")
										+ "/; ");
							} else if ("string".equalsIgnoreCase(jsType)) {
								
								results.append("this." + varName + "='"
										+ ValidatorUtil.replace(varValue, "\\", "\\\\")
										+ "'; ");
							} else if ("mask".equalsIgnoreCase(varName)) {
								// A var named mask with no recognised jsType becomes a regex
								// literal. Any other untyped var becomes a string.
								results.append("this." + varName + "=/"
										+ ValidatorUtil.replace(varValue, "\\", "\\\\")
										+ "/; ");
							} else {
								
								results.append("this." + varName + "='"
										+ ValidatorUtil.replace(varValue, "\\", "\\\\")
										+ "'; ");
							}
						}// for
					results.append(" return this[varName];\"));\n");
				}
				results.append("    } \n\n");
			}

			// Scripts of every action defining one are appended, not only those this form uses.
			results.append(getJavascriptStaticMethods(resources));

			results.append(getJavascriptEnd());
		}
		return results.toString();
	}

	/**
	 * Returns the static JavaScript methods of all validator actions that
	 * define one.
	 * 
	 * @return A string with the JavaScript methods.
	 */
	protected String getJavascriptStaticMethods(ValidatorResources resources) {
		StringBuffer sb = new StringBuffer();
		sb.append("\n\n");
		Iterator actions = resources.getValidatorActions().values().iterator();
		while (actions.hasNext()) {
			ValidatorAction va = (ValidatorAction) actions.next();
			if (va != null) {
				String js = va.getJavascript();
				if (js != null && js.length() > 0) {
					sb.append(js + "\n");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Gets the necessary javascript beginning. Contains the part from form
	 * &lt;SCRIPT...&gt; until the end of the validateN() method.
	 * 
	 * @param functionNames
	 *            the calls joined into the return statement
	 * @param frmName
	 *            the form name used in the function name
	 */
	protected String getJavascriptBegin(String functionNames, String frmName) {
		StringBuffer sb = new StringBuffer();
		// Capitalises the first letter: "setUser" gives "validateSetUser". An empty name throws
		// StringIndexOutOfBoundsException.
		String formNameAlt = frmName.substring(0, 1).toUpperCase()
				+ frmName.substring(1, frmName.length());
		sb.append(getStartElement());
		// While bCancel is true, the entry function returns true without running any check.
		sb.append("\n     var bCancel = false; \n\n");
		sb.append("    function validate" + formNameAlt
				+ "(form) {                                                                   \n");
		sb.append("        if (bCancel) \n");
		sb.append("      return true; \n");
		sb.append("        else \n");
		if (functionNames != null && functionNames.length() != 0) {
			sb.append("       return " + functionNames + "; \n");
		} else {
			sb.append("       return true; \n");
		}
		sb.append("   } \n\n");

		return sb.toString();
	}

	/**
	 * Gets next variable from the current one.
	 * 
	 * <pre>
	 *  aa -&gt; ab
	 *  az -&gt; ba
	 * </pre>
	 * 
	 * @param input
	 *            Parameter to create "next" variable from.
	 * @return next In sequence. <code>null</code> if no next variable of the
	 *         same length exists.
	 */
	private String getNextVar(String input) {
		// varBase restarts at null for each action, so every function's names begin at "aa".
		if (input == null) {
			return "aa";
		}
		int pos = 0;
		input = input.toLowerCase();

		// Walks from the last letter: "aa" gives "ab", and "az" gives "ba". Two letters allow 676
		// names, and after "zz" the method returns null.
		for (int i = input.length(); i > 0; i--) {
			pos = i - 1;
			char c = input.charAt(pos);
			c++;// next

			// valid
			if (c <= 'z') {
				if (i == 0) {
					// start
					return c + input.substring(pos, input.length());
				} else if (i == input.length()) {
					// end
					return input.substring(0, pos) + c;
				} else {
					// middle
					return input.substring(0, pos) + c
							+ input.substring(pos, input.length() - 1);
				}
			} else {
				input = replaceChar(input, pos, 'a');
			}
		}

		// to long
		return null;
	}

	/**
	 * Gets the end of a validation script
	 * 
	 * @return The closing javascript for the current validation method.
	 */
	protected String getJavascriptEnd() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("</script>\n\n");
		return sb.toString();
	}

	/**
	 * Returns the initial elements for a validation script.
	 * 
	 * @return The starting javascript element for a validation function.
	 */
	private String getStartElement() {
		StringBuffer start = new StringBuffer("<script type=\"text/javascript\"");
		start.append(" language=\"Javascript1.1\"");
		start.append("> \n");

		return start.toString();
	}

	/**
	 * Replaces the char in <code>input</code> at <code>pos</code> with
	 * <code>c</code>.
	 * 
	 * @param input
	 *            String to be manipulated.
	 * @param pos
	 *            Position to be replaced.
	 * @param c
	 *            Character to be inserted.
	 * @return String with the new character.
	 * @throws StringIndexOutOfBoundsException -
	 *             if <code>pos</code> is out of range
	 */
	private String replaceChar(String input, int pos, char c) {
		// Used by getNextVar for rollover. Example: replaceChar("az", 1, 'a') gives "aa".
		if (pos == 0) {
			// start
			return c + input.substring(pos, input.length());
		} else if (pos == input.length()) {
			// end
			return input.substring(0, pos) + c;
		} else {
			// middle
			return input.substring(0, pos) + c
					+ input.substring(pos, input.length() - 1);
		}
	}

	/**
	 * arg0 is resolved through the message source, falling back to its key. arg1 to arg3 are
	 * passed as raw keys. An unresolved msgKey yields "no such message".
	 */
	private String getMessage(ValidatorAction va, Field field, Locale locale) {
		String msgKey =
		        field.getMsg(va.getName()) != null ? field.getMsg(va.getName())
		            : va.getMsg();
		// fetch defined args
		List argList = new ArrayList();
		Arg arg = field.getArg0();

		if (arg != null) {
			argList.add(messageSource.getMessage(arg.getKey(), null, arg.getKey(), 
					locale));
		}

		arg = field.getArg1(va.getName());
		if (arg != null) {
			argList.add(arg.getKey());
		}

		arg = field.getArg2(va.getName());
		if (arg != null) {
			argList.add(arg.getKey());
		}

		arg = field.getArg3(va.getName());
		if (arg != null) {
			argList.add(arg.getKey());
		}

		Object[] args = new Object[argList.size()];

		for (int i = 0; i < argList.size(); i++) {
			args[i] = argList.get(i);
		}
		
		return messageSource.getMessage(msgKey, args, "no such message", locale);
	}

}
