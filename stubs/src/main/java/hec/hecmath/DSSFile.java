package hec.hecmath;

import hec.heclib.dss.HecDss;
import hec.io.DataContainer;

/**
 * Stand-in for the maker's script data file: each write goes through HecDss to the file at once.
 */
public class DSSFile
{
 private final String _fileName;

 DSSFile(String fileName)
 {
  _fileName = fileName;
 }

 public void write(DataContainer dataContainer) throws Exception
 {
  HecDss dss = HecDss.open(_fileName);
  dss.put(dataContainer);
  dss.done();
 }
}
