/*
 * Shows a modal dialog that collects a record pathname and a file, either typed or picked with a
 * save chooser, and reports whether the user confirmed. The caller sets the pathname with
 * setPathname and may call disableFileBrowser. It then makes the dialog visible, which blocks
 * because the dialog is modal, and reads canceled and getPathname once the dialog hides. _canceled
 * starts true and only OK clears it, so Cancel and the window's close box both read as canceled.
 */
package hec.dssgui;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for the pathname (and, unless the file browser is disabled, the file)
 * to save a record under. OK keeps what was typed; Cancel or closing the dialog cancels.
 */
public class SaveAs extends JDialog
{
  private final JTextField _pathnameFld = new JTextField(40);
  private final JTextField _fileFld = new JTextField(40);
  private final JButton _browseButton = new JButton("Browse...");
  /**
   * Only the OK listener sets this false, and no code here sets it back to true.
   */
  private boolean _canceled = true;

  public SaveAs()
  {
    // A null owner with modal true makes setVisible(true) block the caller until OK, Cancel or the
    // close box hides the dialog.
    super((Frame)null, "Save As", true);
    JPanel fields = new JPanel(new GridLayout(0, 1));
    fields.add(new JLabel("Pathname:"));
    fields.add(_pathnameFld);
    fields.add(new JLabel("File:"));
    JPanel file = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    file.add(_fileFld);
    file.add(_browseButton);
    fields.add(file);
    _browseButton.addActionListener(e -> {
      JFileChooser chooser = new JFileChooser();
      if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        _fileFld.setText(chooser.getSelectedFile().getPath());
      }
    });

    JButton ok = new JButton("OK");
    ok.addActionListener(e -> {
      _canceled = false;
      setVisible(false);
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> setVisible(false));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);

    getContentPane().add(fields, "Center");
    getContentPane().add(buttons, "South");
    // Pressing Enter in either text field presses OK, which confirms whatever was typed.
    getRootPane().setDefaultButton(ok);
    pack();
    setLocationRelativeTo(null);
  }

  public void setPathname(String pathname)
  {
    _pathnameFld.setText(pathname);
  }

  /** Turns off choosing another file. */
  public void disableFileBrowser()
  {
    _fileFld.setEnabled(false);
    _browseButton.setEnabled(false);
  }

  public boolean canceled()
  {
    return _canceled;
  }

  public String getPathname()
  {
    // Trimmed so that spaces typed around the pathname do not become part of it.
    return _pathnameFld.getText().trim();
  }
}
