package hec.dataTable;

import hec.io.DataContainer;

import java.util.Vector;

/**
 * Stand-in for the maker's save target of a table frame: the four methods a frame calls to save
 * the records it shows.
 */
public interface SavableDataFrame
{
 boolean save(DataContainer dataContainer);

 boolean saveAs(DataContainer dataContainer);

 /** 0 when every record is saved, -1 on the first failure. */
 int save(Vector dataContainers);

 boolean saveAs(Vector dataContainers);
}
