package hec.dssgui.script;

import hec.dataTable.HecDataTableFrame;
import hec.dataTable.SavableDataFrame;
import hec.dssgui.SaveAs;
import hec.hecmath.DSS;
import hec.hecmath.DSSFile;
import hec.io.DataContainer;
import hec.model.TsDataSetName;

import java.util.Vector;

import javax.swing.JOptionPane;

import rma.swing.table.TableExportOptions;

/**
 Script access to the HecDataTableFrame program.

 Typical method calling sequence:

 setLocation
 setSize
 getData(String source, String path); (repeat this for multiple data sets)
 show();
 hide();
 close();
 getWindow();
 */
public class Tabulate {

  private String _title = "Tabulate";

  private HecDataTableFrame _frame = null;

  private Vector _dataSetList = null;

  /**
   * Integer.MIN_VALUE marks a position or size as not set yet. setSizeAndLoc applies a pair only
   * when both of its values have been set.
   */
  private int _x = Integer.MIN_VALUE;
  private int _y = Integer.MIN_VALUE;
  private int _width = Integer.MIN_VALUE;
  private int _height = Integer.MIN_VALUE;

  private String _timeWindow = null;

  public Tabulate() {
  }

  public Tabulate(String title) {
    _title = title;
  }

  public static HecDataTableFrame newTable() {
    HecDataTableFrame table = new HecDataTableFrame(null);
    // The table's save actions are routed through SavableDSSFile, which writes to DSS files.
    table.setParent(new SavableDSSFile());

    return table;
  }

  /**
   * Create a new table frame with the given title.
   *
   * @param title    the title
   * @return        a new HecDataTableFrame
   */


  public static HecDataTableFrame newTable(String title) {

    HecDataTableFrame retval = newTable();
    retval.setTitle(title);
    return retval;
  }

  public static TableExportOptions exportOptions() {
    return new TableExportOptions();
  }

  /**
   * Set window title.
   * @param title window title
   */
  public void setTitle(String title) {
    _title = title;
    if (_frame != null) {
      _frame.setTitle(title);
    }
  }

  /**
   * Set the time window as "start;end".
   * <P>
   * Passing null for either time clears an existing time window.
   */

  public void setTimeWindow(String startTime, String endTime) {

    if (startTime != null && endTime != null) {
      // For example, "start" and "end" are stored as "start;end".
      _timeWindow = startTime + ";" + endTime;
    } else {
      _timeWindow = null;
    }

  }

  /**
   * Add a data set name to the data set list.
   * @param source source for the data, either dss or oracle
   * @param path full pathname for the record to get
   */
  public void getData(String source, String path) {
    TsDataSetName dataSet = null;

    // Source names are matched ignoring case. Any other source prints a message and adds nothing,
    // and a null source throws.
    if (source.equalsIgnoreCase("dss")) {
      dataSet = new TsDataSetName(false, path);
    } else if (source.equalsIgnoreCase("oracle")) {
      dataSet = new TsDataSetName(true, path);
    } else {
      System.out.println("Plot.getData: unknown source " + source);
      return;
    }

    if (_dataSetList == null) {
      _dataSetList = new Vector();
    }

    if (dataSet != null) {
      _dataSetList.addElement(dataSet);
    }
  }

  public void hide() {
    if (_frame == null) {
      return;
    }
    _frame.setVisible(false);
  }

  public void show() {
    if (_frame == null) {
      _frame = newTable(_title);
      _frame.setDataSets(_dataSetList, _timeWindow);
      setSizeAndLoc();
    }

    _frame.setVisible(true);
  }

  public void close() {
    hide();
    // After this, hide does nothing and show makes a new frame.
    _frame = null;
  }

  /**
   * Set the location of the window.
   * @param x horizontal location of upper left hand corner
   * @param y vertical location of upper left hand corner
   */
  public void setLocation(int x, int y) {
    _x = x;
    _y = y;

    if (_frame != null) {
      _frame.setLocation(x, y);
    }
  }

  /**
   * Set the size of the window.
   * @param height height in pixels
   * @param width width in pixels
   */
  public void setSize(int width, int height) {
    _width = width;
    _height = height;

    if (_frame != null) {
      // The layout is redone and repainted so the contents follow the new size right away.
      _frame.setSize(width, height);
      //Make it refresh the size
      _frame.invalidate();
      _frame.validate();
      _frame.repaint();
    }
  }

  private void setSizeAndLoc() {
    if (_frame == null) {
      return;
    }

    if (_x != Integer.MIN_VALUE && _y != Integer.MIN_VALUE) {
      _frame.setLocation(_x, _y);
    }

    if (_width != Integer.MIN_VALUE && _height != Integer.MIN_VALUE) {
      _frame.setSize(_width, _height);
      //Make it refresh the size
      _frame.invalidate();
      _frame.validate();
      _frame.repaint();
    }
  }

  /**
   * Get the HecDataTableFrame object for the Tabulate window.
   * @return the HecDataTableFrame object for the Tabulate window
   */
  public HecDataTableFrame getWindow() {
    return _frame;
  }

  private static class SavableDSSFile implements SavableDataFrame {

    /**
     * @inheritDoc
     */
    public boolean save(DataContainer dataContainer) {

      boolean success = true;
      String error = "";
      // Any exception from the write is caught and reported in the dialog instead of being thrown
      // to the caller.
      DSSFile dssFile = DSS.open(dataContainer.fileName);
      try {
        dssFile.write(dataContainer);
      } catch (Exception e) {
        success = false;
        error = e.toString();

      }

      StringBuilder message = new StringBuilder();
      if (success) {
        message.append("Saved record:  ");
      } else {
        message.append("Error in saving record: ");
      }
      message.append(dataContainer.fullName);
      message.append("\nTo file ");
      message.append(dataContainer.fileName);
      if (!success) {
        message.append("\n" + error);
      }

      // The dialog appears after both success and failure and blocks until it is dismissed.
      JOptionPane.showMessageDialog(null, message.toString(), "Saved Data Set", JOptionPane.INFORMATION_MESSAGE);

      return success;

    }

    /**
     * @inheritDoc
     */
    public boolean saveAs(DataContainer dataContainer) {
      SaveAs saveas = new SaveAs();
      // The file browser is turned off, so only the pathname can change and the record is still
      // written to dataContainer.fileName.
      saveas.setPathname(dataContainer.fullName);
      saveas.disableFileBrowser();
      saveas.setVisible(true);
      if (saveas.canceled()) {
        return false;
      }
      // This changes the caller's container, so the new pathname stays on it even if the write
      // then fails.
      dataContainer.fullName = saveas.getPathname().toString();
      return save(dataContainer);
    }

    /**
     * @inheritDoc
     */
    public int save(Vector dataContainers) {
      // This stops at the first failure and returns -1, but records already written stay in the
      // file. An empty vector returns 0.
      for (int i = 0; i < dataContainers.size(); i++) {
        Object obj = dataContainers.elementAt(i);
        if (!(obj instanceof DataContainer)) // should never happen
        {
          return -1;
        }
        boolean success = save((DataContainer) obj);
        if (!success) {
          return -1;
        }
      }
      return 0;
    }

    /**
     * @inheritDoc
     */
    public boolean saveAs(Vector dataContainers) {
      // A cancelled dialog counts as a failure and skips the remaining containers. An empty vector
      // returns true.
      for (int i = 0; i < dataContainers.size(); i++) {
        Object obj = dataContainers.elementAt(i);
        if (!(obj instanceof DataContainer)) // should never happen
        {
          return false;
        }
        boolean success = saveAs((DataContainer) obj);
        if (!success) {
          return success;  // bail out on first failed file
        }
      }
      return true;
    }


  }
}
