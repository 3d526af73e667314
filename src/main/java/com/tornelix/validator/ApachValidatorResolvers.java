/*
 * Loads Commons Validator rule files, named by classpath paths, into one ValidatorResources object
 * that other beans read through getValidatorResources. Setting the paths starts loading at once.
 * Each path is trimmed, opened from the thread context class loader or else this class's loader,
 * and parsed into the resources; then the set is processed. A path that cannot be opened is logged
 * and skipped. An exception escaping the load becomes an UnavailableException, and destroy drops
 * the resources.
 */
package com.tornelix.validator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.validator.ValidatorResources;
import org.apache.commons.validator.ValidatorResourcesInitializer;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.util.StringUtils;

/**
 * 加载struts的validator.xml配置文件
 */
public class ApachValidatorResolvers implements DisposableBean {

	Log logger = LogFactory.getLog(getClass());

	private String[] pathnames;
	private ValidatorResources resources;

	/**
	 * Gets the validator resources loaded by this resolver.
	 * 
	 * @return The validator resources created/loaded by this resolver.
	 */
	public ValidatorResources getValidatorResources() {
		return resources;
	}

	/**
	 * 加载 struts的validator.xml配置文件
	 * 
	 * @throws IOException
	 * @throws ServletException
	 */
	private void initResources() throws IOException, ServletException {
		// A new object is made on each call, so a second setPathnames replaces the earlier rules
		// instead of adding to them.
		resources = new ValidatorResources();

		// With null or empty pathnames the resources stay empty and process() is not called.
		if (pathnames != null && pathnames.length > 0) {
			for (int i = 0; i < pathnames.length; i++) {
				String validatorRules = pathnames[i].trim();

				if (logger.isInfoEnabled()) {
					logger.info("Loading validation rules file from '"
							+ validatorRules + "'");
				}

				InputStream input = Thread.currentThread()
						.getContextClassLoader().getResourceAsStream(
								validatorRules);
				if (input == null) {
					input = this.getClass().getClassLoader()
							.getResourceAsStream(validatorRules);
				}

				if (input != null) {
					BufferedInputStream bis = new BufferedInputStream(input);
					try {
						// An IOException while parsing one file is only logged, and the loop goes
						// on to the next path; finally closes the stream either way.
						ValidatorResourcesInitializer.initialize(resources,
								bis, false);
					} catch (IOException e) {
						logger.error(e.getMessage(), e);
					} finally {
						bis.close();
					}

				} else {
					logger
							.error("Skipping validation rules file from '"
									+ validatorRules
									+ "'.  No stream could be opened.");
				}

			}
			// Runs once, after every path has been read, so it works on the rules and forms of all
			// files together.
			resources.process();
		}

	}

	/**
	 * Set the path of validation rules config file(eg. validator-rules.xml and
	 * validation.xml)
	 * 
	 * @param pathnames
	 *            The pathnames to set.
	 */
	public void setPathnames(String[] pathnames) throws ServletException {

		this.pathnames = pathnames;
		try {
			initResources();
		} catch (Exception e) {
			logger.error("tornelix!!" + e.getMessage(), e);
			// The thrown message lists the paths joined by commas, e.g. {"a.xml","b.xml"} gives
			// 'a.xml,b.xml'.
			throw new UnavailableException(
					"Cannot load a validator resource from '"
					+ StringUtils.arrayToCommaDelimitedString(pathnames) + "'");
		}

	}

	/**
	 * Releases the loaded validator resources.
	 */
	public void destroy() throws Exception {
		resources = null;
	}
}
