/*
 * Checks the form validators and the price display helper against accepted and rejected samples.
 */
package pts.PhoneGap.namespace_2935.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void formChecks() {
		// A phone number must be exactly 11 digits starting with 1, so a 10-digit number, a
		// leading 2 and a landline with a dash all fail.
		assertTrue(StringUtils.isPhone("13812345678"));
		assertFalse(StringUtils.isPhone("1381234567"));
		assertFalse(StringUtils.isPhone("23812345678"));
		assertFalse(StringUtils.isPhone("0571-8888888"));

		// An email needs a non-empty name, no spaces and a dotted domain.
		assertTrue(StringUtils.isEmail("li.ming@example.com.cn"));
		assertFalse(StringUtils.isEmail("li.ming@example"));
		assertFalse(StringUtils.isEmail("li ming@example.com"));
		assertFalse(StringUtils.isEmail("@example.com"));

		// Only letters and digits pass: an underscore, Chinese characters or the empty string
		// fail.
		assertTrue(StringUtils.isContainEnOrNum("user01"));
		assertFalse(StringUtils.isContainEnOrNum("user_01"));
		assertFalse(StringUtils.isContainEnOrNum("用户"));
		assertFalse(StringUtils.isContainEnOrNum(""));

		// Null and whitespace-only strings count as empty, while "0" does not.
		assertTrue(StringUtils.isEmpty(null));
		assertTrue(StringUtils.isEmpty(" "));
		assertFalse(StringUtils.isEmpty("0"));
	}

	@Test
	public void webAddresses() {
		assertTrue(StringUtils.isWebURL("http://www.example.com/a.php?id=3"));
		assertTrue(StringUtils.isWebURL("https://example.cn"));
		assertTrue(StringUtils.isWebURL("www.example.com"));
		assertFalse(StringUtils.isWebURL("example"));
		assertFalse(StringUtils.isWebURL("javascript:alert(1)"));
		assertFalse(StringUtils.isWebURL("ftp://example.com"));
	}

	@Test
	public void missingPriceIsEmpty() {
		// Null, blank or the literal text "null" all show as an empty price.
		assertEquals("", StringUtils.priceOrEmpty(null));
		assertEquals("", StringUtils.priceOrEmpty(" "));
		assertEquals("", StringUtils.priceOrEmpty("null"));
		assertEquals("12.50", StringUtils.priceOrEmpty("12.50"));
	}
}
