package hec.heclib.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * Stand-in for the maker's date and time class. A time is kept in minutes from the start of
 * 31 Dec 1899; dates are "MM/DD/YY" (20YY) or "MM/DD/YYYY", times "HHMM".
 */
public class HecTime
{
 private static final LocalDateTime BASE = LocalDateTime.of(1899, 12, 31, 0, 0);
 private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("MM/dd/yyyy HHmm");
 private LocalDate _date;
 private int _minutes;

 public HecTime(String date, String time)
 {
  String[] mdy = date.trim().split("/");
  int year = Integer.parseInt(mdy[2]);
  _date = LocalDate.of(year < 100 ? 2000 + year : year, Integer.parseInt(mdy[0]),
   Integer.parseInt(mdy[1]));
  setTime(time);
 }

 /** The time that value() gave, for display. */
 public HecTime(int minutes)
 {
  LocalDateTime dateTime = BASE.plusMinutes(minutes);
  _date = dateTime.toLocalDate();
  _minutes = dateTime.getHour() * 60 + dateTime.getMinute();
 }

 /** Sets the time of day, "HHMM", on the same date. */
 public void setTime(String time)
 {
  int hhmm = Integer.parseInt(time.trim());
  _minutes = hhmm / 100 * 60 + hhmm % 100;
 }

 public void addDays(int days)
 {
  _date = _date.plusDays(days);
 }

 public boolean lessThan(HecTime other)
 {
  return value() < other.value();
 }

 /** Minutes from the start of 31 Dec 1899. */
 public int value()
 {
  return (int) ChronoUnit.MINUTES.between(BASE, dateTime());
 }

 /** "MM/DD/YYYY HHMM", the form the constructor reads. */
 @Override
 public String toString()
 {
  return FORMAT.format(dateTime());
 }

 private LocalDateTime dateTime()
 {
  return _date.atStartOfDay().plusMinutes(_minutes);
 }
}
