package juno.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ConvertTest
{
	@Test
	void toIntIsLenient()
	{
		assertEquals(9100, Convert.toInt(" 9100 "));
		assertEquals(9100, Convert.toInt(9100.0));
		assertEquals(42, Convert.toInt(new StringBuilder("42"), -1));
		assertEquals(0, Convert.toInt(null));
		assertEquals(9100, Convert.toInt("", 9100));
		assertEquals(-1, Convert.toInt("12a", -1));
	}
}
