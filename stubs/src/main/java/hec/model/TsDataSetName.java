package hec.model;

/**
 * Stand-in for the maker's name of a time-series data set: its pathname, and whether it comes
 * from the database rather than a data file.
 */
public class TsDataSetName
{
 public final boolean oracle;
 public final String pathname;

 public TsDataSetName(boolean oracle, String pathname)
 {
  this.oracle = oracle;
  this.pathname = pathname;
 }
}
