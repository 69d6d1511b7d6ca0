/*
 * Parses ISO dates, date-times or epoch seconds into a zoned instant. The value can then be
 * shifted by years, months or days and is reported as epoch seconds.
 */
package VelraBex;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;

/**
 * A point in time read from an ISO date or date-time, changed in calendar steps.
 */
public class DateValue {
   /**
    * The time after a T and an offset such as Z or +02:00 are both optional.
    */
   private static final DateTimeFormatter format = new DateTimeFormatterBuilder().append(DateTimeFormatter.ISO_LOCAL_DATE)
         .optionalStart().appendLiteral('T').append(DateTimeFormatter.ISO_LOCAL_TIME).optionalEnd()
         .optionalStart().appendOffsetId().optionalEnd().toFormatter();
   private ZonedDateTime time;

   private DateValue(ZonedDateTime time) {
      this.time = time;
   }

   public static DateValue now() {
      return new DateValue(ZonedDateTime.now(ZoneOffset.UTC));
   }

   /**
    * Also takes epoch seconds, as RestUrlBuilder parses its own epoch values again. Not strict: a
    * space may stand for the 'T'. Without an offset the text is read in UTC, or in the local zone
    * when utc is false.
    */
   public static DateValue parse(String text, boolean strict, boolean utc) throws ScriptLoadException {
      // Any all-digit text, optionally negative, is taken as epoch seconds before date parsing is
      // tried, so 86400 reads as one day after the epoch.
      if(text.matches("-?\\d+")) {
         return new DateValue(Instant.ofEpochSecond(Long.parseLong(text)).atZone(ZoneOffset.UTC));
      }
      try {
         // Non-strict mode replaces every space, not just the first.
         TemporalAccessor t = format.parse(strict ? text : text.trim().replace(' ', 'T'));
         // A date alone gets midnight.
         LocalTime clock = t.isSupported(ChronoField.HOUR_OF_DAY) ? LocalTime.from(t) : LocalTime.MIDNIGHT;
         // An offset in the text wins over the utc flag.
         ZoneId zone = t.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.from(t) : utc ? ZoneOffset.UTC : ZoneId.systemDefault();
         return new DateValue(ZonedDateTime.of(LocalDate.from(t), clock, zone));
      } catch (DateTimeParseException e) {
         throw Errors.create("500", "The value ''{0}'' is not a valid date.", text);
      }
   }

   // Seconds since 1970-01-01T00:00:00Z.
   public long getEpoch() {
      return this.time.toEpochSecond();
   }

   public void addYears(int years) {
      this.time = this.time.plusYears(years);
   }

   public void addMonths(int months) {
      // java.time clamps to the month's last day, so the 31st plus one month lands on the 30th or
      // earlier.
      this.time = this.time.plusMonths(months);
   }

   public void addDays(int days) {
      this.time = this.time.plusDays(days);
   }
}
