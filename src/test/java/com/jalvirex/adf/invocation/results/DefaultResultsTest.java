/*
 * Builds result sets straight from reply strings and checks how they choose between the camel and
 * snake error keys. It also checks when the results array is read at all and how the row cursor
 * moves and resets. No network is involved; only the reading methods are called.
 */
package com.jalvirex.adf.invocation.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** 结果集：错误号与信息的两种写法、按游标读行、无法解析的应答 */
@RunWith(RobolectricTestRunner.class)
public class DefaultResultsTest {

	@Test
	public void errorKeysFollowOneSpelling() {
		// The number arrives as the string "-7" and still reads as -7; when both message keys are
		// present, errorInfo wins.
		DefaultResults camel = new DefaultResults("{\"errorNo\":\"-7\",\"errorInfo\":\"甲\",\"error_info\":\"乙\"}");
		assertEquals(-7, camel.errorCode());
		assertEquals("甲", camel.errorMessage());
		DefaultResults snake = new DefaultResults("{\"error_no\":3,\"error_info\":\"丙\"}");
		assertEquals(3, snake.errorCode());
		assertEquals("丙", snake.errorMessage());
		// errorNo 在时只认 errorInfo：缺了它，信息为 null，后面的 results 也不读
		DefaultResults mixed = new DefaultResults("{\"errorNo\":5,\"error_info\":\"丁\",\"results\":[{}]}");
		assertEquals(5, mixed.errorCode());
		assertNull(mixed.errorMessage());
		assertEquals(0, mixed.size());

		// Both a non-JSON reply and JSON with no error-number key give code 0, a null message and
		// no rows, and getString on them returns "" rather than failing.
		for (String bad : new String[] {"<html>", "{\"error_info\":\"x\",\"results\":[{}]}"}) {
			DefaultResults r = new DefaultResults(bad);
			assertEquals(0, r.errorCode());
			assertNull(r.errorMessage());
			assertEquals(0, r.size());
			assertEquals("", r.getString("count"));
		}
		// A results value that is an object rather than an array yields no rows.
		assertEquals(0, new DefaultResults("{\"error_no\":0,\"error_info\":\"\",\"results\":{}}").size());
	}

	@Test
	public void cursorWalksRowsThenParksUntilReset() {
		DefaultResults r = new DefaultResults(
				"{\"error_no\":0,\"error_info\":\"\",\"results\":[{\"count\":\"3\"},{\"count\":5},{\"name\":\"甲\"}]}");
		assertEquals(3, r.size());
		assertEquals("3", r.getString("count"));
		assertTrue(r.next());
		// Row values may be strings or numbers: "3" was read through getString, 5 through
		// getInteger.
		assertEquals(5, (int) r.getInteger("count"));
		assertTrue(r.next());
		// A key that is missing from the current row reads as -1 through getInteger, while
		// getString with a default returns that default.
		assertEquals(-1, (int) r.getInteger("count"));
		assertEquals("无", r.getString("count", "无"));
		assertFalse(r.next());
		// 游标停在 -1：读到的是空行
		assertEquals("", r.getString("name"));
		assertEquals(-1.0, r.getDouble("count"), 0);
		r.reset();
		assertEquals("3", r.getString("count"));
		// getResult reads a row by index without using or moving the cursor.
		assertEquals(Collections.singletonMap("name", "甲"), r.getResult(2));
	}
}
