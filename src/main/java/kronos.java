/*
 * Reads a plain-text work schedule and writes it as an iCalendar file of timed shift events in the
 * America/New_York zone. The input is read twice. The first pass records the day token of the last
 * worked day line; the second pass walks header, day and indented extra-shift lines and builds one
 * VEvent per shift. Counters local to main carry state from line to line: a header sets month,
 * year and first day, each day line moves to the next day, and an extra-shift line reuses the
 * previous date and adds to the daily and weekly totals. The calendar is written to Schedule.ics.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.ValidationException;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Description;

public class kronos {

    /**
     * Takes no arguments. It reads schedule.txt and writes Schedule.ics, both relative to the
     * working directory. A missing input or an output that cannot be opened is rethrown as
     * FileNotFoundException.
     */
    public static void main(String[] args) throws IOException {

        // data structure to hold month strings and their index
        Hashtable<String, Integer> months = new Hashtable<String, Integer>() {
            {
                // Values are zero-based because java.util.Calendar.set counts months from 0. A
                // header month token missing from this map makes get return null, and unboxing it
                // into startMonth then throws.
                put("Jan", 0);
                put("Feb", 1);
                put("Mar", 2);
                put("Apr", 3);
                put("May", 4);
                put("Jun", 5);
                put("Jul", 6);
                put("Aug", 7);
                put("Sep", 8);
                put("Oct", 9);
                put("Nov", 10);
                put("Dec", 11);
            }
        };

        // calendar info
        TimeZoneRegistry registry = TimeZoneRegistryFactory.getInstance().createRegistry();
        // Every DateTime below is built with this zone, and its VTimeZone is added to the calendar
        // so that events can reference it.
        TimeZone timezone = registry.getTimeZone("America/New_York");
        VTimeZone tz = timezone.getVTimeZone();
        net.fortuna.ical4j.model.Calendar calendar = new net.fortuna.ical4j.model.Calendar();
        calendar.getProperties().add(CalScale.GREGORIAN);
        calendar.getComponents().add(tz);


        // Both paths are fixed and relative. The output file is overwritten on each run.
        String fileName = "schedule.txt";
        String calFile = "Schedule.ics";
        // The week totals are reset when a new header is read.
        int startMonth = 0, startDay = 0, startYear = 0, startMin = 0, startHour = 0, endMin = 0, endHour = 0,
                currentDay = 0, hoursWorked = 0, minutesWorked = 0, totalHour = 0, totalMin = 0,
                totalHourWorked = 0, totalMinWorked = 0;
        // Holds the first token of the last day line in the whole file whose in and out times
        // differ. It stays empty if no such line exists, and then no event gets a weekly total.
        String lastDay = "";
        // the last worked day's week total, updated by an extra shift that follows it
        Description weekTotal = null;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(fileName));
        } catch (FileNotFoundException e) {
            throw e;
        }

        // first pass: find the last worked day of the week
        try {
            // This pass must finish before any event is built, because the weekly total is
            // attached while the second pass reaches that day line. The reader is closed here, so
            // the file is opened again below.
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                String[] line_components = line.split("\\s+");
                // This test is the same one the second pass uses for day lines: exactly three
                // tokens, with an alphanumeric first token. A day whose in time equals its out
                // time is treated as not worked.
                if (line_components.length == 3 && line_components[0].matches("[A-Za-z0-9]+")) {
                    if (!line_components[1].equals(line_components[2])) {
                        lastDay = line_components[0];
                    }
                }
            }
        } finally {
            br.close();
        }

        br = null;
        try {
            br = new BufferedReader(new FileReader(fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        String line = null;

        try {
            line = br.readLine();
            while (line != null) {
                String[] line_components = line.split("\\s+");

                // A line with more than three tokens whose second token is RTO is skipped
                // entirely. Lines of three or fewer tokens always pass, so they never reach the
                // RTO test at index 1.
                if (line_components.length <= 3 || !(line_components[1].equals("RTO"))) {
                    // A header has more than three tokens and does not start with whitespace.
                    // Tokens [2], [3] and [4] hold the month abbreviation, the day and the year.
                    if (line_components.length > 3 && !line_components[0].equals("")) {
                        // initialize data for new month
                        startMonth = months.get(line_components[2]);
                        // Drops the last character of the day token. For example, "12," becomes
                        // 12.
                        startDay = Integer.parseInt(line_components[3].substring(0, line_components[3].length() - 1));
                        // Day lines must follow the header in consecutive-day order, because each
                        // day line, worked or not, advances currentDay by one.
                        currentDay = startDay;
                        startYear = Integer.parseInt(line_components[4]);
                        // Only the weekly totals are reset here. The per-day totals are reset by
                        // each day line.
                        totalHour = 0;
                        totalMin = 0;


                    } else if (line_components.length == 3 && line_components[0].matches("[A-Za-z0-9]+")) {
                        // day line: day, in time, out time

                        String date = null, title = null, title_start = null, title_end = null;
                        if (line_components[1].equals(line_components[2])) {
                            // if in = out skip day
                            currentDay++;
                        } else {
                            date = line_components[0];
                            title_start = line_components[1];
                            title_end = line_components[2];

                            // The regex splits on ':' and just before each capital letter. For
                            // example, "9:30AM" gives ["9","30","A","M"], so [2] is the AM/PM
                            // marker. A time without a capital letter leaves no [2] and throws.
                            String[] start = line_components[1].split(":|(?=[A-Z])");
                            String[] end = line_components[2].split(":|(?=[A-Z])");


                            // An hour of 12 is kept as is whatever the marker, so "12:15PM" gives
                            // hour 12. Any other PM hour gets 12 added: "5:15PM" gives 17.
                            if (start[2].contains("A") || start[0].equals("12")) { // AM or noon start
                                startHour = Integer.parseInt(start[0]);
                                startMin = Integer.parseInt(start[1]);
                            } else {                      //  PM START
                                startHour = Integer.parseInt(start[0]) + 12;
                                startMin = Integer.parseInt(start[1]);
                            }

                            if (end[2].contains("A") || end[0].equals("12")) {     // AM or noon end
                                endHour = Integer.parseInt(end[0]);
                                endMin = Integer.parseInt(end[1]);
                            } else {
                                endHour = Integer.parseInt(end[0]) + 12;   // PM END
                                endMin = Integer.parseInt(end[1]);
                            }

                            // A borrow gives the shift length. For example, 9:30AM to 5:15PM gives
                            // 17-9=8 hours and 15-30=-15 minutes, which becomes 7 hours 45
                            // minutes. A shift past midnight would give negative hours.
                            hoursWorked = endHour - startHour;
                            minutesWorked = endMin - startMin;
                            if (minutesWorked < 0) {
                                minutesWorked += 60;
                                hoursWorked--;
                            }
                            // Starts the day's running total from this first shift, so that an
                            // extra-shift line after it can add to it.
                            totalHourWorked = hoursWorked;
                            totalMinWorked = minutesWorked;
                            totalHour += hoursWorked;
                            totalMin += minutesWorked;
                            // One carry is enough. totalMin stays below 60, and each shift adds
                            // under 60, so the sum stays below 120.
                            if (totalMin >= 60) {
                                totalHour += 1;
                                totalMin -= 60;
                            }

                            java.util.Calendar startCal = java.util.Calendar.getInstance();
                            // If currentDay runs past the month's length, Calendar's default
                            // lenient mode rolls the date into the next month. The milliseconds
                            // left from getInstance are dropped by the format below.
                            startCal.set(startYear, startMonth, currentDay, startHour, startMin, 0);

                            java.util.Calendar endCal = java.util.Calendar.getInstance();
                            endCal.set(startYear, startMonth, currentDay, endHour, endMin, 0);

                            // Calendar and SimpleDateFormat both use the JVM default zone, so the
                            // string repeats the wall-clock fields set above. DateTime then reads
                            // them as New York local time. The kk pattern uses 1-24 hours.
                            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd'T'kkmmss");

                            String strDate = sdFormat.format(startCal.getTime());
                            String endDate = sdFormat.format(endCal.getTime());

                            DateTime time = null;
                            try {
                                // If parsing fails, the trace is printed and the time stays null,
                                // and that null is then passed to the VEvent.
                                time = new DateTime(strDate, timezone);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            DateTime time1 = null;
                            try {
                                time1 = new DateTime(endDate, timezone);
                            } catch (ParseException e) {
                                e.printStackTrace();

                            }
                            StringBuilder titleBuild = new StringBuilder();
                            titleBuild.append("\uF8FF ");
                            titleBuild.append(title_start);
                            titleBuild.append("-");
                            titleBuild.append(title_end);
                            title = titleBuild.toString();


                            System.out.println("Added event for "+ date + " " + title);

                            VEvent daySchedule = new VEvent(time, time1, title);


                            daySchedule.getProperties().add(new Description("You're scheduled to work " + hoursWorked + " hours and " + minutesWorked + " minutes this shift."));
                            // The reset means that only an extra shift right after the day line
                            // holding the weekly total can update that total. Extra shifts after
                            // other days leave it alone.
                            weekTotal = null;
                            // The comparison uses only the day token. Every day line whose token
                            // matches the file's last worked day gets a weekly total, including
                            // lines under earlier headers.
                            if (date.equals(lastDay)) {
                                weekTotal = new Description("You're scheduled to work " + totalHour + " hours and " + totalMin + " minutes this week.");
                                daySchedule.getProperties().add(weekTotal);
                            }
                            calendar.getComponents().add(daySchedule);

                            currentDay++;
                        }
                    } else if (line_components.length >= 3) {
                        // additional shift on the previous day

                        currentDay--;
                        // An indented line splits with an empty first token, so the times sit at
                        // [1] and [2]. This branch steps back one day so the extra shift lands on
                        // the same date as the line before it. Blank and shorter lines are skipped.
                        String title_start = line_components[1], title_end = line_components[2];
                        // The parsing, AM/PM rule and borrow below work the same way as in the
                        // day-line branch.
                        String[] start = line_components[1].split(":|(?=[A-Z])");
                        String[] end = line_components[2].split(":|(?=[A-Z])");
                        // The daily total below adds this shift to the day's earlier shifts.

                        if (start[2].contains("A") || start[0].equals("12")) { // AM or noon start
                            startHour = Integer.parseInt(start[0]);
                            startMin = Integer.parseInt(start[1]);
                        } else {                      //  PM START
                            startHour = Integer.parseInt(start[0]) + 12;
                            startMin = Integer.parseInt(start[1]);
                        }

                        if (end[2].contains("A") || end[0].equals("12")) {     // AM or noon end
                            endHour = Integer.parseInt(end[0]);
                            endMin = Integer.parseInt(end[1]);
                        } else {
                            endHour = Integer.parseInt(end[0]) + 12;   // PM END
                            endMin = Integer.parseInt(end[1]);
                        }

                        hoursWorked = endHour - startHour;
                        minutesWorked = endMin - startMin;
                        if (minutesWorked < 0) {
                            minutesWorked += 60;
                            hoursWorked--;
                        }
                        // Only these per-day totals need the single-carry step. The per-shift
                        // minutes are already normalised below 60.
                        totalHourWorked += hoursWorked;
                        totalMinWorked += minutesWorked;
                        if (totalMinWorked >= 60) {
                            totalMinWorked -= 60;
                            totalHourWorked++;
                        }
                        totalHour += hoursWorked;
                        totalMin += minutesWorked;
                        if (totalMin >= 60) {
                            totalHour += 1;
                            totalMin -= 60;
                        }
                        // Description is mutable, so calling setValue here changes the text of the
                        // event that was already added to the calendar.
                        if (weekTotal != null) {
                            weekTotal.setValue("You're scheduled to work " + totalHour + " hours and " + totalMin + " minutes this week.");
                        }



                        java.util.Calendar startCal = java.util.Calendar.getInstance();
                        // currentDay was decremented above, so this shift uses the previous day
                        // line's date. It is incremented again at the end of this branch.
                        startCal.set(startYear, startMonth, currentDay, startHour, startMin, 0);

                        java.util.Calendar endCal = java.util.Calendar.getInstance();
                        endCal.set(startYear, startMonth, currentDay, endHour, endMin, 0);

                        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMdd'T'kkmmss");

                        String strDate = sdFormat.format(startCal.getTime());
                        String endDate = sdFormat.format(endCal.getTime());

                        DateTime time = null;
                        try {
                            time = new DateTime(strDate, timezone);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        DateTime time1 = null;
                        try {
                            time1 = new DateTime(endDate, timezone);
                        } catch (ParseException e) {
                            e.printStackTrace();

                        }
                        StringBuilder titleBuild = new StringBuilder();
                        titleBuild.append("\uF8FF ");
                        titleBuild.append(title_start);
                        titleBuild.append("-");
                        titleBuild.append(title_end);
                        String title = titleBuild.toString();
                        System.out.println(title);
                        VEvent daySchedule = new VEvent(time, time1, title);


                        // This description holds the running total for the whole day, not for this
                        // shift alone. For example, shifts of 4h30 and 3h45 give 8 hours 15
                        // minutes.
                        daySchedule.getProperties().add(new Description("You're scheduled to work " + totalHourWorked + " hours and " + totalMinWorked + " minutes today."));

                        calendar.getComponents().add(daySchedule);

                        // Restores currentDay to the day after the previous day line, so the next
                        // day line keeps its date.
                        currentDay++;
                    }
                }
                line = br.readLine();
            }
        } finally {
            br.close();
        }

        FileOutputStream fout = null;
        try {
            // An unwritable path is rethrown before the calendar is serialised.
            fout = new FileOutputStream(calFile);

        } catch (FileNotFoundException e) {
            throw e;

        }
        CalendarOutputter outputter = new CalendarOutputter();
        // Validation is turned off, so the calendar is written as built. A ValidationException or
        // IOException from output is only printed, and main still returns normally.
        outputter.setValidating(false);
        try {
            outputter.output(calendar, fout);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ValidationException e) {
            e.printStackTrace();
        }

    }
}
