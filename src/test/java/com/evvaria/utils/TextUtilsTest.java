/*
 * Checks the reply and text helpers on the plain JVM. It covers filling a bean from JSON, lenient
 * number and boolean parsing with defaults, and the Unicode-escape round trip of comment text. It
 * also covers the MD5 hex digest and date formatting, including relative ages.
 */
package com.evvaria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvaria.bean.Rating;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;

/** The parsing and text rules of the utilities (plain JVM). */
public class TextUtilsTest {

	@Test
	public void jsonHelperFillsBeanFromReply() throws Exception {
		// The fields come as a number, a numeric string, null, a non-number, and a key that is not
		// among the getters checked.
		String reply = "{\"rating\":{\"artistry\":4.5,\"original\":\"3\",\"priceAccept\":null,\"composite\":\"x\",\"other\":1},\"count\":2}";
		Rating rating = new Rating();
		// Set before parsing, to show that a null in the reply leaves the field as it was.
		rating.priceAccept = 1.5f;
		JsonHelper.toJavaBean(rating, new JSONObject(reply).getString("rating"));
		assertEquals(4.5f, rating.getArtistry(), 0);
		assertEquals(3f, rating.getOriginal(), 0);
		assertEquals(1.5f, rating.getPriceAccept(), 0);
		// A value that does not parse as a number leaves the field at 0.
		assertEquals(0f, rating.getComposite(), 0);
	}

	@Test
	public void numbersAndBooleansFallBackToDefault() {
		assertEquals(12, StringUtils.intValue("12", 0));
		// Surrounding whitespace is trimmed before parsing.
		assertEquals(3, StringUtils.intValue(" 3\n", 0));
		assertEquals(5, StringUtils.intValue(null, 5));
		assertEquals(7, StringUtils.intValue("abc", 7));
		assertEquals(2.5, StringUtils.doubleValue("2.5", 0), 0);
		assertEquals(1.0, StringUtils.doubleValue("", 1), 0);
		assertEquals(0.5f, StringUtils.floatValue("0.5", 0), 0);
		// A comma is not read as a decimal point, so the default 0 comes back.
		assertEquals(0f, StringUtils.floatValue("1,5", 0), 0);
		assertTrue(StringUtils.booleanValue("1", false));
		assertTrue(StringUtils.booleanValue("true", false));
		assertFalse(StringUtils.booleanValue("0", true));
		assertTrue(StringUtils.booleanValue(null, true));
		// "yes" is not read as true.
		assertFalse(StringUtils.booleanValue("yes", false));
		assertEquals("", StringUtils.getString((String) null));
	}

	@Test
	public void commentTextSurvivesUnicodeEscapes() throws Exception {
		String text = "好评 \"a\\b\"";
		// Backslashes are doubled so the escapes survive being placed inside a JSON string
		// literal.
		String sent = StringUtils.stringToUnicode(text).replace("\\", "\\\\");
		// Every non-ASCII character is escaped, so the sent text contains no Chinese.
		assertFalse(sent.contains("好"));
		// the server puts the value into its JSON reply as it came
		String stored = new JSONObject("{\"comment\":\"" + sent + "\"}").getString("comment");
		// Parsing the JSON undoes the doubling, and unicodeToString then restores the quotes, the
		// backslash and the Chinese.
		assertEquals(text, StringUtils.unicodeToString(stored));
		assertEquals("成功 ok", UnicodeConvert.convert("\\u6210\\u529f ok"));
	}

	@Test
	public void md5OfKnownString() {
		// The digest comes back as 32 lower-case hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.GetMD5Code("abc"));
	}

	@Test
	public void datesAreFormattedAndMadeRelative() {
		assertEquals("2015-03-08", DateUtils.formatTime("2015-03-08 09:05:30", "yyyy-MM-dd"));
		// A null pattern formats the stamp to the minute.
		assertEquals("2015-03-08 09:05", DateUtils.formatTime("2015-03-08 09:05:30", null));
		assertEquals("", DateUtils.formatTime(null, null));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		assertEquals("刚刚", StringUtils.getStandardDate(format.format(new Date(now))));
		// One extra second keeps each age just past the whole unit it is checked against.
		assertEquals("5分钟前", StringUtils.getStandardDate(format.format(new Date(now - 5 * 60000 - 1000))));
		assertEquals("3小时前", StringUtils.getStandardDate(format.format(new Date(now - 3 * 3600000 - 1000))));
		assertEquals("2天前", StringUtils.getStandardDate(format.format(new Date(now - 2 * 86400000L - 1000))));
		// An older stamp comes back as its date alone.
		assertEquals("2015-03-08", StringUtils.getStandardDate("2015-03-08 09:05:30"));
	}
}
