package hec.heclib.util;

/**
 * Stand-in for the maker's number holder: a double read from text.
 */
public class HecDouble
{
 private double _value;

 public void set(String text)
 {
  _value = Double.parseDouble(text);
 }

 public double value()
 {
  return _value;
 }
}
