/*
 * Runs kronos end to end: each test writes a schedule.txt, calls kronos.main, then splits the
 * Schedule.ics it produces into VEVENT blocks and checks their lines. The events helper holds that
 * whole round trip, and assertHas matches whole lines within one block.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

// Runs kronos as a user does: schedule.txt in the working directory in, Schedule.ics out.
public class kronosTest {

    // writes the schedule, runs the program and returns each VEVENT's text, times without their zone
    private static List<String> events(String schedule) throws IOException {
        // Each call overwrites schedule.txt, so a test sees only its own input.
        Files.writeString(Path.of("schedule.txt"), schedule);
        kronos.main(new String[0]);
        // Removing CRLF plus a space unfolds iCalendar continuation lines, and dropping the zone
        // prefix lets the assertions use bare local times.
        String[] parts = Files.readString(Path.of("Schedule.ics")).replace("\r\n ", "")
                .replace(";TZID=America/New_York:", ":").split("BEGIN:VEVENT");
        // Index 0 is the calendar header before the first event; with no events the list is empty.
        return Arrays.asList(parts).subList(1, parts.length);
    }

    private static void assertHas(String event, String... lines) {
        for (String line : lines) {
            // The trailing CRLF forces a whole-line match, so a line cannot pass by being a prefix
            // of a longer one.
            assertTrue(event.contains(line + "\r\n"), () -> "missing " + line + " in" + event);
        }
    }

    @Test
    public void writesEachWorkedShiftAsAnEvent() throws IOException {
        List<String> events = events("Week of Dec 14, 2026\nMon 9:00AM 5:00PM\nTue 8:30AM 4:00PM\n");

        assertEquals(2, events.size());
        assertHas(events.get(0), "DTSTART:20261214T090000", "DTEND:20261214T170000", "SUMMARY:\uF8FF 9:00AM-5:00PM",
                "DESCRIPTION:You're scheduled to work 8 hours and 0 minutes this shift.");
        // The weekly total is expected only on the week's last worked event.
        assertFalse(events.get(0).contains("this week."));
        assertHas(events.get(1), "DTSTART:20261215T083000", "DTEND:20261215T160000", "SUMMARY:\uF8FF 8:30AM-4:00PM",
                "DESCRIPTION:You're scheduled to work 7 hours and 30 minutes this shift.",
                "DESCRIPTION:You're scheduled to work 15 hours and 30 minutes this week.");
    }

    @Test
    public void pmHoursGainTwelveAndMinutesBorrowFromTheHour() throws IOException {
        List<String> events = events("Week of Dec 14, 2026\nMon 12:15PM 3:15PM\nTue 9:45AM 5:30PM\n");

        // 12:15PM stays hour 12 while 3:15PM becomes 15, giving 3 hours.
        assertHas(events.get(0), "DTSTART:20261214T121500", "DTEND:20261214T151500",
                "DESCRIPTION:You're scheduled to work 3 hours and 0 minutes this shift.");
        // 5:30PM minus 9:45AM: 30 minus 45 borrows an hour, giving 45 minutes and 17-1-9 = 7
        // hours; the week is 3:00 + 7:45 = 10:45.
        assertHas(events.get(1), "DTSTART:20261215T094500", "DTEND:20261215T173000",
                "DESCRIPTION:You're scheduled to work 7 hours and 45 minutes this shift.",
                "DESCRIPTION:You're scheduled to work 10 hours and 45 minutes this week.");
    }

    @Test
    public void daysOffExtraShiftsAndRtoLinesKeepTheDatesAcrossTheMonthEnd() throws IOException {
        List<String> events = events("Week of Dec 30, 2026\n"
                + "Wed 9:00AM 9:00AM\n"          // day off: no event, Dec 30 passes
                + "Thu 9:00AM 1:00PM\n"          // Dec 31
                + "    2:00PM 5:30PM\n"          // extra shift, still Dec 31
                + "Fri RTO 9:00AM 5:00PM\n"      // skipped, the day does not advance
                + "\n"                          // blank line: skipped
                + "Fri 10:00AM 2:00PM\n"         // Jan 1, the last worked day
                + "Sat 9:00AM 9:00AM\n");

        assertEquals(3, events.size());
        assertHas(events.get(0), "DTSTART:20261231T090000", "DTEND:20261231T130000");
        assertHas(events.get(1), "DTSTART:20261231T140000", "DTEND:20261231T173000", "SUMMARY:\uF8FF 2:00PM-5:30PM",
                "DESCRIPTION:You're scheduled to work 7 hours and 30 minutes today.");
        assertHas(events.get(2), "DTSTART:20270101T100000", "DTEND:20270101T140000",
                "DESCRIPTION:You're scheduled to work 11 hours and 30 minutes this week.");
        assertFalse(events.get(0).contains("this week.") || events.get(1).contains("this week."));
    }
}
