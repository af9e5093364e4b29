package juno.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class StringsTest
{
	private static final String ZPL = "^XA^FDa^FS^XZ\n^XA^FDb^FS^XZ";

	@Test
	void splitNonRegexTreatsSeparatorLiterally()
	{
		assertEquals(Arrays.asList("^XA^FDa^FS^XZ", "\n^XA^FDb^FS^XZ"), Strings.splitNonRegex(ZPL, "^XZ", true));
		assertEquals(Arrays.asList("^XA^FDa^FS", "\n^XA^FDb^FS"), Strings.splitNonRegex(ZPL, "^XZ", false));
		assertEquals(Arrays.asList("^XA"), Strings.splitNonRegex("^XA", "^XZ", true));
	}

	@Test
	void concatOfListJoinsItsItems()
	{
		final List<String> labels = Strings.splitNonRegex(ZPL, "^XZ", true);
		assertEquals(ZPL, Strings.concat(labels));
	}

	@Test
	void subStrHandlesMissingMarkers()
	{
		assertEquals("'text','name'", Strings.subStr("@INPUT('text','name')", "@INPUT(", ")"));
		assertEquals("utf-8", Strings.subStr("text/plain; charset=utf-8", "charset=", ";"));
		assertNull(Strings.subStr("text/plain", "charset=", ";"));
	}
}
