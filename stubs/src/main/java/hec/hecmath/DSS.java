package hec.hecmath;

/**
 * Stand-in for the maker's data-file opener used by scripts.
 */
public class DSS
{
 public static DSSFile open(String fileName)
 {
  return new DSSFile(fileName);
 }
}
