package hec.io;

/**
 * Stand-in for the maker's time-series record: the members the plug-ins use. Times are in
 * minutes, as HecTime.value() gives them.
 */
public class TimeSeriesContainer extends DataContainer
{
 public String parameter;
 public String units;
 public String type;
 public String timeZoneID;
 public int numberValues;
 public int interval;
 public int startTime;
 public int endTime;
 public int timeZoneRawOffset;
 public int[] times;
 public double[] values;
}
