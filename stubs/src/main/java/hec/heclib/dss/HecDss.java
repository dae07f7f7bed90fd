package hec.heclib.dss;

import hec.io.DataContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.TreeMap;

/**
 * Stand-in for the maker's data-file store. The real file format is not rebuilt: the file holds
 * the records serialized in a map keyed by pathname. open reads it, put and get work on the map,
 * done writes it back.
 */
public class HecDss
{
 private final String _fileName;
 private final TreeMap<String, DataContainer> _records;

 @SuppressWarnings("unchecked")
 private HecDss(String fileName) throws IOException, ClassNotFoundException
 {
  _fileName = fileName;
  File file = new File(fileName);
  if (file.length() == 0)
  {
   _records = new TreeMap<String, DataContainer>();
   return;
  }
  try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
  {
   _records = (TreeMap<String, DataContainer>) in.readObject();
  }
 }

 public static HecDss open(String fileName)
 {
  try
  {
   return new HecDss(fileName);
  }
  catch (IOException | ClassNotFoundException e)
  {
   throw new RuntimeException("Cannot read " + fileName, e);
  }
 }

 /** Replaces the record stored under the container's fullName. */
 public void put(DataContainer dataContainer)
 {
  _records.put(dataContainer.fullName, dataContainer);
 }

 /** The record stored under pathname, with fileName set, or null. */
 public DataContainer get(String pathname)
 {
  DataContainer dataContainer = _records.get(pathname);
  if (dataContainer != null)
  {
   dataContainer.fileName = _fileName;
  }
  return dataContainer;
 }

 /** Writes the records to the file. */
 public void done()
 {
  try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(_fileName)))
  {
   out.writeObject(_records);
  }
  catch (IOException e)
  {
   throw new RuntimeException("Cannot write " + _fileName, e);
  }
 }
}
