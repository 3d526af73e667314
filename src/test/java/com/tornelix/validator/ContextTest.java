package com.tornelix.validator;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.web.context.WebApplicationContext;

/**
 * The one context every test runs in: the library's classes keep what they find in static fields,
 * so all tests must see the same rules and beans.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:test-context.xml")
public abstract class ContextTest {

	@Autowired
	protected WebApplicationContext context;
}
