package hec.dataTable;

import hec.heclib.dss.HecDss;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.model.TsDataSetName;

import java.awt.Frame;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Stand-in for the maker's table window: a date/time column and a column per data set, the
 * values editable into the records. Both sources read the data file named by the system property
 * hec.dataTable.file, as the database is not rebuilt. File > Save and Save As hand the records to
 * the parent.
 */
public class HecDataTableFrame extends JFrame
{
 private final Vector<TimeSeriesContainer> _records = new Vector<TimeSeriesContainer>();
 private Integer[] _times = {};
 private SavableDataFrame _parent;
 private final TableModel _model = new TableModel();
 private final JTable _table = new JTable(_model);

 public HecDataTableFrame(Frame parent)
 {
  JMenu file = new JMenu("File");
  JMenuItem save = new JMenuItem("Save");
  save.addActionListener(e -> {
   stopEditing();
   _parent.save(_records);
  });
  file.add(save);
  JMenuItem saveAs = new JMenuItem("Save As...");
  saveAs.addActionListener(e -> {
   stopEditing();
   _parent.saveAs(_records);
   _model.fireTableStructureChanged();
  });
  file.add(saveAs);
  JMenuBar menuBar = new JMenuBar();
  menuBar.add(file);
  setJMenuBar(menuBar);
  getContentPane().add(new JScrollPane(_table));
  setSize(600, 400);
 }

 public void setParent(SavableDataFrame parent)
 {
  _parent = parent;
 }

 /**
  * Reads the named records and shows their times inside timeWindow, "start;end" with each time
  * as "MM/DD/YYYY HHMM"; a null window shows every time.
  */
 public void setDataSets(Vector dataSets, String timeWindow)
 {
  int start = Integer.MIN_VALUE;
  int end = Integer.MAX_VALUE;
  if (timeWindow != null)
  {
   String[] window = timeWindow.split(";");
   start = parseTime(window[0]);
   end = parseTime(window[1]);
  }
  HecDss dss = HecDss.open(System.getProperty("hec.dataTable.file"));
  TreeSet<Integer> times = new TreeSet<Integer>();
  _records.clear();
  for (int i = 0; dataSets != null && i < dataSets.size(); i++)
  {
   TimeSeriesContainer tsc = (TimeSeriesContainer) dss.get(((TsDataSetName) dataSets.get(i)).pathname);
   if (tsc == null)
   {
    continue;
   }
   _records.add(tsc);
   for (int time : tsc.times)
   {
    if (time >= start && time <= end)
    {
     times.add(time);
    }
   }
  }
  _times = times.toArray(new Integer[0]);
  _model.fireTableStructureChanged();
 }

 private static int parseTime(String dateAndTime)
 {
  String[] parts = dateAndTime.trim().split("\\s+");
  return new HecTime(parts[0], parts[1]).value();
 }

 private void stopEditing()
 {
  if (_table.isEditing())
  {
   _table.getCellEditor().stopCellEditing();
  }
 }

 private class TableModel extends AbstractTableModel
 {
  public int getRowCount()
  {
   return _times.length;
  }

  public int getColumnCount()
  {
   return _records.size() + 1;
  }

  @Override
  public String getColumnName(int column)
  {
   return column == 0 ? "Date / Time" : _records.get(column - 1).fullName;
  }

  /** The index of the row's time in the column's record, or -1. */
  private int index(int row, int column)
  {
   int[] times = _records.get(column - 1).times;
   for (int i = 0; i < times.length; i++)
   {
    if (times[i] == _times[row])
    {
     return i;
    }
   }
   return -1;
  }

  public Object getValueAt(int row, int column)
  {
   if (column == 0)
   {
    return new HecTime(_times[row]).toString();
   }
   int i = index(row, column);
   return i < 0 ? "" : Double.toString(_records.get(column - 1).values[i]);
  }

  @Override
  public boolean isCellEditable(int row, int column)
  {
   return column > 0 && index(row, column) >= 0;
  }

  @Override
  public void setValueAt(Object value, int row, int column)
  {
   _records.get(column - 1).values[index(row, column)] = Double.parseDouble(value.toString());
  }
 }
}
