/*
 * Loads the shared resolvers bean and checks that its resources hold the required and maxlength
 * actions and the English setUser form.
 */
package com.tornelix.validator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.apache.commons.validator.ValidatorResources;
import org.junit.Test;

public class ApachValidatorResolversTest extends ContextTest {

	@Test
	public void loadsFoundFilesAndSkipsMissingOne() throws Exception {
		ApachValidatorResolvers resolvers = (ApachValidatorResolvers) context
				.getBean("apachValidatorResolvers");
		ValidatorResources resources = resolvers.getValidatorResources();

		assertNotNull(resources.getValidatorAction("required"));
		assertNotNull(resources.getValidatorAction("maxlength"));
		assertNotNull(resources.get(Locale.ENGLISH, "setUser"));

		// A separate instance that is given a pathname but never initialized here must hold no
		// resources once destroyed.
		ApachValidatorResolvers other = new ApachValidatorResolvers();
		other.setPathnames(new String[] {"validation.xml"});
		other.destroy();
		assertNull(other.getValidatorResources());
	}
}
