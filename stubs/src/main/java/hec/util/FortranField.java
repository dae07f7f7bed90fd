package hec.util;

/**
 * Stand-in for the maker's fixed-format field: columns start to end, 1-based and inclusive.
 */
public class FortranField
{
 private final int _start;
 private final int _end;

 public FortranField(int start, int end)
 {
  _start = start;
  _end = end;
 }

 /** Each field's text, untrimmed; the part of a field past the end of the line is left out. */
 public static String[] parseFixedFormat(String line, FortranField[] fields)
 {
  String[] texts = new String[fields.length];
  for (int i = 0; i < fields.length; i++)
  {
   int end = Math.min(fields[i]._end, line.length());
   texts[i] = line.substring(Math.min(fields[i]._start - 1, end), end);
  }
  return texts;
 }
}
