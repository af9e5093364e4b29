/*
 * Checks that Dates.toDate reads ISO timestamps with an offset or a Z suffix, space-separated
 * date-times and plain dates, and that it rejects an empty string with ParseException. The results
 * are compared as instants or through Dates' own formatters.
 */
package juno.util;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.time.Instant;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DatesTest
{
	@Test
	void toDateReadsEveryServerFormat() throws Exception
	{
		// An offset of +02:00 at 12:15:30.250 local time is 10:15:30.250 UTC, milliseconds
		// included.
		assertEquals(Instant.parse("2027-01-31T10:15:30.250Z"), Dates.toDate("2027-01-31T12:15:30.250+02:00").toInstant());
		assertEquals(Instant.parse("2027-01-31T10:15:30Z"), Dates.toDate("2027-01-31T10:15:30Z").toInstant());
		assertEquals("2027-01-31 10:15:30", Dates.dateTimeFormat(Dates.toDate("2027-01-31 10:15:30")));
		// A date without a time is read as midnight in the local zone, so formatting it gives
		// 00:00:00.
		final Date day = Dates.toDate("2027-01-31");
		assertEquals("2027-01-31 00:00:00", Dates.dateTimeFormat(day));
		assertEquals("2027-01-31", Dates.dateFormat(day.getTime()));
		assertThrows(ParseException.class, () -> Dates.toDate(""));
	}
}
