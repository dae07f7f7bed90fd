package hec.heclib.dss;

/**
 * Stand-in for the maker's time-series helpers: the interval of a series, named by its E part.
 */
public class HecTimeSeries
{
 private static final String IRREGULAR = "IR-MONTH";
 private static final String[] E_PARTS = {"1MIN", "2MIN", "3MIN", "4MIN", "5MIN", "6MIN",
  "10MIN", "12MIN", "15MIN", "20MIN", "30MIN", "1HOUR", "2HOUR", "3HOUR", "4HOUR", "6HOUR",
  "8HOUR", "12HOUR", "1DAY", "1WEEK"};
 private static final int[] MINUTES = {1, 2, 3, 4, 5, 6, 10, 12, 15, 20, 30, 60, 120, 180, 240,
  360, 480, 720, 1440, 10080};

 /**
  * The regular E part when the times (in minutes) step evenly by a standard interval, else an
  * irregular one.
  */
 public static String getAppropriateEPart(int[] times)
 {
  if (times.length < 2)
  {
   return IRREGULAR;
  }
  int step = times[1] - times[0];
  for (int i = 2; i < times.length; i++)
  {
   if (times[i] - times[i - 1] != step)
   {
    return IRREGULAR;
   }
  }
  for (int i = 0; i < MINUTES.length; i++)
  {
   if (MINUTES[i] == step)
   {
    return E_PARTS[i];
   }
  }
  return IRREGULAR;
 }

 /** The interval in minutes of a regular E part; 0 for an irregular one. */
 public static int getIntervalFromEPart(String ePart)
 {
  for (int i = 0; i < E_PARTS.length; i++)
  {
   if (E_PARTS[i].equalsIgnoreCase(ePart))
   {
    return MINUTES[i];
   }
  }
  return 0;
 }
}
