/*
 * Wraps a LocalDateTime, built from the clock or from fields, that can move forward or back by
 * days and answers field queries by delegation.
 */
package VelraBex;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalField;

/**
 * A local date and time; month and day count from 1. A TemporalAccessor, so a DateTimeFormatter
 * formats it.
 */
public class DateTime implements TemporalAccessor {
   private LocalDateTime value;

   public DateTime() {
      // Uses the system clock in the default time zone.
      this.value = LocalDateTime.now();
   }

   public DateTime(int year, int month, int day, int hour, int minute, int second) {
      // Out-of-range fields such as month 13 throw DateTimeException.
      this.value = LocalDateTime.of(year, month, day, hour, minute, second);
   }

   public int getYear() {
      return this.value.getYear();
   }

   public int getMonth() {
      return this.value.getMonthValue();
   }

   public int getDay() {
      return this.value.getDayOfMonth();
   }

   public void addDays(int days) {
      // Negative days move backward.
      this.value = this.value.plusDays(days);
   }

   @Override
   public boolean isSupported(TemporalField field) {
      return this.value.isSupported(field);
   }

   @Override
   public long getLong(TemporalField field) {
      return this.value.getLong(field);
   }
}
