package hec.plugins.dssvue.nwsQpf;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDss;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;
import hec.util.FortranField;
import hec.util.ObservableClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.TimeZone;
import java.util.Vector;

public class NwsQpf
{

 protected ObservableClass _observer = new ObservableClass();
 protected Vector _observers = new Vector();
 protected Vector _dataContainers = new Vector();
 protected StringBuffer _errorMessage = new StringBuffer();
 public static String _missing = "-901";
 HecDss _dssFile;
 String _url;
 public static void main(Object[] args)
 {
 }

// constructor
	
 public NwsQpf(HecDss dssFile, String url)
 {
  System.out.println("NwsQpf, developmental version 1.0");
  _dssFile = dssFile;
  _url = url;
 }

 public boolean retrieveData()
 {
  String[] contents = retrieveURL(_url);
  if (contents == null)
  	return false;

  // Each container is written separately, so one failed put does not stop the others, but it
  // makes the result false.
  Vector<TimeSeriesContainer> containers = parseContents(contents);
  boolean stored = true;
  if (containers.size() > 0)
  {
   for (int i = 0; i < containers.size(); i++)
   {
    try
    {
     TimeSeriesContainer tsc = containers.get(i);
     _dssFile.put(tsc);
    }	
    catch (Exception e)
    {
     System.out.println(e);
     e.printStackTrace();
     stored = false;
    }
   }
  }
  else 
   return false;

  _dssFile.done();
  return stored;
 }

 /**
  * parse url contents
  *
  * @param contents String[]
  * @return Vector
  */
 //**********************************************************
 public Vector<TimeSeriesContainer> parseContents(String[] contents)
 {
  Vector<TimeSeriesContainer> containers = new Vector<TimeSeriesContainer>();

  TimeSeriesContainer tsc = new TimeSeriesContainer();

  String location = null;
  String dateLine = null;
  String timeLine = null;
  String dataLine = null;

  // Determine station name and data type and the line with the 
  // station name
  for (int i = 0; i < contents.length; i++)
  {
   String line = contents[i];
   if (line.startsWith("TNZ") && location == null)
   {
    // The station name is on the line after the TNZ line.
    location = contents[i + 1].trim();
   }
   else if (line.startsWith("DATE") && dateLine == null)
   {
    dateLine = contents[i];
   }
   else if (line.startsWith("UTC") && timeLine == null)
   {
    // the local time line precedes the UTC line
    timeLine = contents[i - 1];
   }
   else if (line.startsWith("QPF") && dataLine == null)
   {
    dataLine = contents[i];
   }
  }

  // The first three characters of the local-time line name the zone.
  String ctz = timeLine.substring(0, 3);
  tsc.parameter = dataLine.substring(0, 8).trim();

  int start = 0;
  // Find the first non-blank column from 12 to 29 of the local-time line. Cutting the date, time
  // and data lines at this same column keeps their columns aligned. If none is found, start stays
  // 0.
  for (int i = 12; i < 30; i++)
  {
   if (timeLine.charAt(i) != ' ')
   {
    start = i;
    break;
   }	
  }
  String tline = timeLine.substring(start);
  String dline = dataLine.substring(start);

  // Find the end positions
  Vector<Integer> tends = determineEnds(tline);
  Vector<Integer> dends = determineEnds(dline);

  // parse the data line
  FortranField[] ff = determineFields(dline);
  String[] svals = FortranField.parseFixedFormat(dline, ff);

  dateLine = dateLine.substring(start);
  int idx = dateLine.indexOf("/");
  // Takes the 10 characters starting two before the first slash, in MM/DD/YYYY form.
  String date = dateLine.substring(idx - 2, idx + 8).trim();

  FortranField[] df = determineFields(tline);
  String[] hours = FortranField.parseFixedFormat(tline, df);
  // The hour field becomes HHMM, so "18" becomes "1800".
  HecTime hecTime = new HecTime(date, hours[0] + "00");
  HecTimeArray tarray = new HecTimeArray(hours.length);
  tarray.set(0, hecTime);

  for (int i = 1; i < hours.length; i++)
  {
   hecTime.setTime(hours[i] + "00");
   // Hours wrap past midnight: after hour 18, hour 00 compares earlier, so a day is added. This
   // assumes consecutive hours are less than a day apart.
   if (hecTime.lessThan(tarray.element(i - 1)))
   {
    hecTime.addDays(1);
   }
   tarray.set(i, hecTime);
  }

  // The first field of the data line is its label, so values start at field 1.
  tsc.numberValues = svals.length - 1;
  tsc.times = new int[tsc.numberValues];
  tsc.values = new double[tsc.numberValues];

  HecDouble hecDouble = new HecDouble();
  for (int i = 1; i < svals.length; i++)
  {
   hecDouble.set(svals[i].trim());
   tsc.values[i - 1] = hecDouble.value();

   // Data line and time line were both cut at the same start column, so a value belongs to the
   // hour whose field ends in the same column. If no hour ends there, the time stays 0.
   int ipos = dends.get(i).intValue();
   for (int j = 0; j < tends.size(); j++)
   {
    int jpos = tends.get(j).intValue();
    if (jpos == ipos)
    {
     tsc.times[i - 1] = tarray.element(j).value();
     break;
    }
   }
  }

  String ePart = HecTimeSeries.getAppropriateEPart(tsc.times);
  tsc.interval = HecTimeSeries.getIntervalFromEPart(ePart);
  DSSPathname path = new DSSPathname();
  path.setCPart(tsc.parameter);
  path.setBPart(location);
  path.setEPart(ePart);
  tsc.fullName = path.pathname();

  tsc.units = "INCHES";
  tsc.type = "PER-CUM";


  tsc.startTime = tsc.times[0];
  tsc.endTime = tsc.times[tsc.numberValues - 1];

  // determine the time zone. Java knows no daylight-time ID such as CDT (it would give GMT), so a
  // daylight zone is taken as its standard zone (CST) an hour ahead.
  boolean daylight = ctz.charAt(1) == 'D';
  TimeZone tz = TimeZone.getTimeZone(daylight ? ctz.charAt(0) + "ST" : ctz);
  tsc.timeZoneID = ctz;
  tsc.timeZoneRawOffset = tz.getRawOffset() + (daylight ? 3600000 : 0);

  containers.add(tsc);
  return containers;
 }

 /**
 * Gets the contents of a specified URL.  If an error occurs, or nothing
 * is read, then null is returned
 *
 *
 * @param urlStr String
 * @return String[]
 */
//**********************************************************
 public static String[] retrieveURL(String urlStr)
 {
  BufferedReader reader = null;
  URL url;
  URLConnection connection = null;
  try
  {
   url = new URL(urlStr);
   connection = null;
  }
  catch (MalformedURLException e)
  {
   System.out.println("Malformed URL Exception " + e);
   e.printStackTrace();
   return null;
  }

  try
  {
   connection = url.openConnection();
   connection.connect();
  }
  catch (Exception e1)
  {
   System.out.println("Failed to connect\n " + e1.toString());
   return null;
  }

  Vector<String> contents = new Vector<String>();
  // On a read error the lines read so far are still returned. Null is returned only when nothing
  // was read.
  try
  {
   InputStream is = connection.getInputStream();

   reader = new BufferedReader(new InputStreamReader(is));
   System.out.println("Reading URL:" + urlStr);
   String line;
   while ((line = reader.readLine()) != null)
   {
    contents.add(line);
   }
  }
  catch (IOException e2)
  {
   System.out.println("IO Exception " + e2);
   e2.printStackTrace();
   System.out.println("Error reading " + urlStr);
  }
  finally
  {
   try
   {
    if (reader != null)
    {
     reader.close();
    }
    if (connection != null &&
        connection instanceof HttpURLConnection)
    {
     ( (HttpURLConnection) connection).disconnect();
    }
   }
   catch (IOException e)
   {
   }
  }

  if (contents.size() == 0)
  {
   return null;
  }

  return contents.toArray(new String[] {});
 }

 /**
  * determine the end positions of items in the line
  * @param line String
  * @return Vector of integers
  */
//**********************************************************
 protected Vector<Integer> determineEnds(String line)
 {
  Vector<Integer> ends = new Vector<Integer>();

  char c;
  boolean nonBlank = true;
  // Records the index of each last non-blank character before a blank. For "ab  cd" the ends are 1
  // and 5. Character 0 is never tested.
  for (int i = 1; i < line.length(); i++)
  {
   c = line.charAt(i);
   if (c == ' ')
   {
    if (nonBlank)
    {
     ends.add(new Integer(i - 1));
     nonBlank = false;
    }
   }
   else
   {
    nonBlank = true;
   }
  }
  if (nonBlank)
  {
   ends.add(new Integer(line.length() - 1));
  }
  return ends;
 }

 /**
  * Determine the field positions based on end positions
  *
  * @param line String
  * @return FortranField[]
  */
//**********************************************************
 protected FortranField[] determineFields(String line)
 {

  Vector<Integer> ends = determineEnds(line);

  FortranField[] fields = new FortranField[ends.size()];

  // Fields are 1-based and each one begins right after the previous end, so later fields carry
  // leading blanks. For "ab  cd" the fields are 1-2 and 3-6.
  int start = 1;
  for (int i = 0; i < ends.size(); i++)
  {
   int end = ends.elementAt(i).intValue() + 1;
   FortranField f = new FortranField(start, end);
   fields[i] = f;
   start = end + 1;
  }
  return fields;
 }

} 
// end of class NwsQpf
