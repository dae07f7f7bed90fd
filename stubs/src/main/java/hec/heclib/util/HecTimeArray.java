package hec.heclib.util;

/**
 * Stand-in for the maker's array of times: each element keeps the value of the time it was set
 * to.
 */
public class HecTimeArray
{
 private final int[] _values;

 public HecTimeArray(int size)
 {
  _values = new int[size];
 }

 public void set(int index, HecTime time)
 {
  _values[index] = time.value();
 }

 public HecTime element(int index)
 {
  return new HecTime(_values[index]);
 }
}
