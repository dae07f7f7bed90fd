/*
 * A non-modal dialog that lists every public field of a DataContainer as plain text in a read-only
 * syntax text area, and shows the container's fullName in a read-only field and in the title. The
 * constructor builds the components, binds the keys, fills the text, and only then sizes the
 * dialog. fillForm reads fields by reflection and hands arrays to addArray. addArray sends
 * one-dimensional primitive arrays to addPrimativeArray, and arrays of arrays or objects to
 * addDimensionalArray. The keys are Ctrl+F (find), F3 (find next), Ctrl+L (go to line), and Ctrl+=
 * / Ctrl+- (font size); the TextSearcher behind the find keys is created on first use.
 */
package hec.plugins.dssvue.rawDataViewer;

import hec.io.DataContainer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTextField;
import rma.swing.TextSearcher;

public class RawDataViewer extends RmaJDialog
{
	/**
	 * The container whose public fields are shown; it is set once in the constructor and read by
	 * fillForm.
	 */
	private DataContainer _dc;
	private RmaJTextField _pathnameFld;
	private RSyntaxTextArea _rawDataFld;
	private ButtonCmdPanel _cmdPanel;
	/**
	 * Stays null until displayFindDialog creates it, and the search methods return early while it
	 * is null.
	 */
	private TextSearcher _searcher;
	
	public RawDataViewer(Frame parent, DataContainer dc)
	{
		// The false argument makes the dialog non-modal, so the parent window stays usable while
		// it is open.
		super(parent,false);
		_dc = dc;
		// The order matters: addListeners and fillForm both write to components that buildControls
		// creates, and would fail on null fields if called first.
		buildControls();
		addListeners();
		fillForm();
		pack();
		// This size overrides whatever pack computed, so the dialog always opens at 400x400 even
		// though the text area asks for a 500x500 viewport.
		setSize(400,400);
		setLocationRelativeTo(parent);
	}
	
	private void buildControls()
	{
		getContentPane().setLayout(new GridBagLayout());
		
		// *** pathname fields and label
		JLabel label = new JLabel("Pathname:");
		// RELATIVE placement with REMAINDER on the last item of each row gives three rows: label
		// plus pathname field, then the text area, then the button panel.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		getContentPane().add(label,gbc);
		
		_pathnameFld = new RmaJTextField();
		_pathnameFld.setEditable(false);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		getContentPane().add(_pathnameFld,gbc);
		
		// *** raw data fields
		_rawDataFld = new RSyntaxTextArea()
		{
			// Returning a fixed 500x500 keeps pack from sizing the scroll viewport to the full
			// length of the text.
			@Override
			public Dimension getPreferredScrollableViewportSize()
			{
				Dimension d= new Dimension();
				d.height = 500;
				d.width = 500;
				return d;
			}
		};
		_rawDataFld.setEditable(false);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.;
		// This is the only component with a nonzero weighty, so the text area takes all extra
		// vertical space when the dialog is resized.
		gbc.weighty = 1.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		getContentPane().add(new RTextScrollPane(_rawDataFld),gbc);
		
		// *** button command panel
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.CLOSE_BUTTON);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.;
		gbc.weighty = 0.;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5555;
		getContentPane().add(_cmdPanel,gbc);
	}
	
	private void addListeners()
	{
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
		{
			@Override
			public void buttonCmdActionPerformed(ActionEvent e)
			{
				// The event ID is compared with ButtonCmdPanel.CLOSE_BUTTON. Close only hides the
				// dialog rather than disposing it, so showing it again shows the same content.
				switch(e.getID())
				{
					case ButtonCmdPanel.CLOSE_BUTTON: // close button
						setVisible(false);
						break;
				}
			}
		});
		
		// search actions
		InputMap imap = ((JComponent)this.getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW); // note WnF and IfW are different
		ActionMap amap = ((JComponent)this.getContentPane()).getActionMap();
		
		AbstractAction findAction = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				displayFindDialog();
			}
		};
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "find");
		amap.put("find", findAction);
		
		AbstractAction findAgainAction = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				searchNext();
			}
		};
		// Until Ctrl+F has created the searcher, F3 reaches searchNext, which returns without
		// doing anything.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "findNext");
		amap.put("findNext", findAgainAction);
		
		// goto line
		Action goToLineAction = new AbstractAction("GoToLine")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{				
				gotoLineAction();
			}
		};
		
		_rawDataFld.getActionMap().put("GoToLine",goToLineAction);
		// The no-argument getInputMap is the WHEN_FOCUSED map, so Ctrl+L works only while the text
		// area itself has focus.
		_rawDataFld.getInputMap().put(KeyStroke.getKeyStroke("control L"), "GoToLine");
		
		// change font size
		Action increaseFontSize = new AbstractAction("IncreaseFont")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				changeFont(1);
			}
		};
		
		Action decreaseFontSize = new AbstractAction("DecreaseFont")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				changeFont(-1);
			}
		};
		
		_rawDataFld.getActionMap().put("IncreaseFontSize", increaseFontSize);
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires when the text area or anything inside it has
		// focus.
		_rawDataFld.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS,InputEvent.CTRL_MASK), "IncreaseFontSize");
		
		_rawDataFld.getActionMap().put("DecreaseFontSize", decreaseFontSize);
		_rawDataFld.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,InputEvent.CTRL_MASK), "DecreaseFontSize");
	}
	
	protected void changeFont(int sizeChange)
	{
		// Builds a new Font with the same name and style, with the size shifted by sizeChange. A
		// result below 1 is ignored; for example, size 1 with -1 gives 0 and leaves the font
		// unchanged.
		Font f = _rawDataFld.getFont();
		int newSize = f.getSize() + sizeChange;
		if (newSize < 1)
		{
			return;
		}
		f = new Font(f.getFontName(), f.getStyle(), newSize);
		_rawDataFld.setFont(f);
		// Revalidates so the layout is recomputed for the new font metrics.
		revalidate();
	}
	
	protected void gotoLineAction()
	{
		// The prompt shows a 1-based range; showInputDialog returns null when the user cancels,
		// and then nothing happens.
		String line = JOptionPane.showInputDialog(this, "Enter line-number to (1.."+_rawDataFld.getLineCount()+")", "Go To Line", JOptionPane.PLAIN_MESSAGE);
		if (line != null)
		{
			try
			{
				int ln = Integer.parseInt(line)-1;
				if (ln >= 0 && ln < _rawDataFld.getLineCount())
				{
					// Scrolls the start of the line into view first, then moves the caret there.
					_rawDataFld.scrollRectToVisible(_rawDataFld.modelToView(_rawDataFld.getLineStartOffset(ln)));
					_rawDataFld.setCaretPosition(_rawDataFld.getLineStartOffset(ln));
				}
			}
			catch(Exception e)
			{
				// do not update
			}
		}
	}

	private void fillForm()
	{
		_pathnameFld.setText(_dc.fullName);
		setTitle(_dc.fullName);
		fillForm(_dc);
		// Puts the caret back at offset 0 so the view starts at the top of the freshly set text.
		_rawDataFld.setCaretPosition(0);
	}
	
	/**
	 * Reflects the fields of the dc object
	 * @param dc
	 */
	private void fillForm(DataContainer dc)
	{
		StringBuilder builder = new StringBuilder();
		// getFields returns only public fields, inherited ones included. The text is the class
		// name, a blank line, then one "name:value" line per field.
		Field[] fields = dc.getClass().getFields();
		builder.append(dc.getClass().getName());
		builder.append("\n");
		builder.append("\n");
		for(int i=0; i<fields.length; i++)
		{
			Field f = fields[i];
			builder.append(f.getName());
			builder.append(":");
			f.setAccessible(true);
			Object obj;
			try
			{
				// If a field cannot be read, an error line takes the place of its value and the
				// loop moves on to the next field.
				obj = f.get(dc);
			}
			catch(IllegalArgumentException | IllegalAccessException e)
			{
				System.out.println("fillForm:"+e);
				builder.append("-Unabled to retrieve Field Information for "+f.getName());
				builder.append("\n");
				continue;
			}
			// A null value prints as "-null-", arrays go through addArray, and everything else
			// uses toString.
			if (obj == null)
			{
				builder.append("-null-");
			}
			else if (obj.getClass().isArray())
			{
				addArray(builder, obj);
			}
			else
			{
				builder.append(obj.toString());
			}
			
			builder.append("\n");
		}
		
		_rawDataFld.setText(builder.toString());
	}

	private void addArray(StringBuilder builder, Object obj)
	{
		// Example: an int[] {4,7} field appends a newline, then " Length:2\n [0]=4\n [1]=7\n", and
		// fillForm then adds one more newline.
		Class c = obj.getClass();
		Class type = c.getComponentType();
		if (type.isPrimitive())
		{
			builder.append("\n");
			addPrimativeArray(builder,obj,"\n"," ");
		}
		else if (type.isArray())
		{
			addDimensionalArray(builder, obj);
		}
		else if(c.isArray()) // this catches a one-dimensional array of objects ie String[]
		{
			addDimensionalArray(builder, obj);
		}
	}
	
	private void addDimensionalArray(StringBuilder builder, Object obj)
	{
		Class c = obj.getClass();
		Class type = c.getComponentType();
		// For two-dimensional primitive arrays, a " Length:n" header is followed by a "[i]" header
		// per row, then that row via addPrimativeArray. Double rows put each value on its own
		// line, indented "  [i]". Other types put the values on one line separated by ", ". For
		// example, int[][] {{1,2}} gives the row "  Length:2\n  [0]=1,   [1]=2, ".
		if (type == double[].class)
		{
			double[][] array = (double[][])obj;
			builder.append("\n Length:");
			builder.append(array.length);
			for (int i=0; i<array.length; i++)
			{
				obj = array[i]; // note reusing obj
				builder.append("\n [");
				builder.append(i);
				builder.append("]\n");
				addPrimativeArray(builder, obj, "\n", "  ["+i+"]");
			}
		}
		else if (type == int[].class)
		{
			int[][] array = (int[][])obj;
			builder.append("\n Length:");
			builder.append(array.length);
			for (int i=0; i<array.length; i++)
			{
				obj = array[i]; // note reusing obj
				builder.append("\n [");
				builder.append(i);
				builder.append("]\n");

				addPrimativeArray(builder, obj, ", ", "  ");
			}
		}
		else if (type == short[].class)
		{
			short[][] array = (short[][])obj;
			builder.append("\n Length:");
			builder.append(array.length);
			for (int i=0; i<array.length; i++)
			{
				obj = array[i]; // note reusing obj
				builder.append("\n [");
				builder.append(i);
				builder.append("]\n");

				addPrimativeArray(builder, obj, ", ", "  ");
			}
		}
		else if (type == char[].class)
		{
			char[][] array = (char[][])obj;
			builder.append("\n Length:");
			builder.append(array.length);
			for (int i=0; i<array.length; i++)
			{
				obj = array[i]; // note reusing obj
				builder.append("\n [");
				builder.append(i);
				builder.append("]\n");

				addPrimativeArray(builder, obj, ", ", "  ");
			}
		}
		else if (type == long[].class)
		{
			long[][] array = (long[][])obj;
			builder.append("\n Length:");
			builder.append(array.length);
			for (int i=0; i<array.length; i++)
			{
				obj = array[i]; // note reusing obj
				builder.append("\n [");
				builder.append(i);
				builder.append("]\n");

				addPrimativeArray(builder, obj, ", ", "  ");
			}
		}
		else if (type == byte[].class)
		{
			byte[][] array = (byte[][])obj;
			builder.append("\n Length:");
			builder.append(array.length);
			for (int i=0; i<array.length; i++)
			{
				obj = array[i]; // note reusing obj
				builder.append("\n [");
				builder.append(i);
				builder.append("]\n");

				addPrimativeArray(builder, obj, ", ", "  ");
			}
		}
		else if (type == float[].class)
		{
			float[][] array = (float[][])obj;
			builder.append("\n Length:");
			builder.append(array.length);
			for (int i=0; i<array.length; i++)
			{
				obj = array[i]; // note reusing obj
				builder.append("\n [");
				builder.append(i);
				builder.append("]\n");

				addPrimativeArray(builder, obj, ", ", "  ");
			}
		}
		else
		{
			// Any component type not matched above lands here. That includes boolean[] rows and
			// arrays of three or more dimensions, and each element is printed with its own
			// toString. Null elements print as "<null>".
			Object[] array = (Object[])obj;
			int length = array.length;
			builder.append("\n Length:");
			builder.append(array.length);
			builder.append("\n");
			for (int i=0; i<length; i++)
			{
				obj = array[i];
				builder.append(" [");
				builder.append(i);
				builder.append("]=");
				if (obj == null)
				{
					obj = "<null>";
				}
				builder.append(obj.toString());
				builder.append("\n");
			}
			
		}
	}

	/**
	 * Dispatches on the primitive component type; all eight primitives have a branch. Each branch
	 * writes indent + "Length:n\n", then indent + "[i]=value" + itemSep for each element, so the
	 * caller chooses newline or comma layout.
	 */
	private void addPrimativeArray(StringBuilder builder, Object obj, String itemSep, String indent )
	{
		Class c = obj.getClass();
		Class type = c.getComponentType();
		if (type == int.class)
		{
			int[] array = (int[])obj;
			int length = array.length;
			builder.append(indent);
			builder.append("Length:");
			builder.append(length);
			builder.append("\n");
			for (int i=0; i<length; i++)
			{
				builder.append(indent);
				builder.append("[");
				builder.append(i);
				builder.append("]=");
				builder.append(array[i]);
				builder.append(itemSep);
			}
		}
		else if (type == byte.class)
		{
			byte[] array = (byte[])obj;
			int length = array.length;
			builder.append(indent);
			builder.append("Length:");
			builder.append(length);
			builder.append("\n");
			for (int i=0; i<length; i++)
			{
				builder.append(indent);
				builder.append("[");
				builder.append(i);
				builder.append("]=");
				// The byte is widened and printed as its signed numeric value.
				builder.append(array[i]);
				builder.append(itemSep);
			}
		}
		else if (type == float.class)
		{
			float[] array = (float[])obj;
			int length = array.length;
			builder.append(indent);
			builder.append("Length:");
			builder.append(length);
			builder.append("\n");
			for (int i=0; i<length; i++)
			{
				builder.append(indent);
				builder.append("[");
				builder.append(i);
				builder.append("]=");
				builder.append(array[i]);
				builder.append(itemSep);
			}
		}
		else if (type == double.class)
		{
			double[] array = (double[])obj;
			int length = array.length;
			builder.append(indent);
			builder.append("Length:");
			builder.append(length);
			builder.append("\n");
			for (int i=0; i<length; i++)
			{
				builder.append(indent);
				builder.append("[");
				builder.append(i);
				builder.append("]=");
				builder.append(array[i]);
				builder.append(itemSep);
			}
		}
		else if (type == long.class)
		{
			long[] array = (long[])obj;
			int length = array.length;
			builder.append(indent);
			builder.append("Length:");
			builder.append(length);
			builder.append("\n");
			for (int i=0; i<length; i++)
			{
				builder.append(indent);
				builder.append("[");
				builder.append(i);
				builder.append("]=");
				builder.append(array[i]);
				builder.append(itemSep);
			}
		}
		else if (type == short.class)
		{
			short[] array = (short[])obj;
			int length = array.length;
			builder.append(indent);
			builder.append("Length:");
			builder.append(length);
			builder.append("\n");
			for (int i=0; i<length; i++)
			{
				builder.append(indent);
				builder.append("[");
				builder.append(i);
				builder.append("]=");
				builder.append(array[i]);
				builder.append(itemSep);
			}
		}
		else if (type == char.class)
		{
			char[] array = (char[])obj;
			int length = array.length;
			builder.append(indent);
			builder.append("Length:");
			builder.append(length);
			builder.append("\n");
			for (int i=0; i<length; i++)
			{
				builder.append(indent);
				builder.append("[");
				builder.append(i);
				builder.append("]=");
				// The char is appended as the character itself, not its numeric code.
				builder.append(array[i]);
				builder.append(itemSep);
			}
		}
		else if (type == boolean.class)
		{
			boolean[] array = (boolean[])obj;
			int length = array.length;
			builder.append(indent);
			builder.append("Length:");
			builder.append(length);
			builder.append("\n");
			for (int i=0; i<length; i++)
			{
				builder.append(indent);
				builder.append("[");
				builder.append(i);
				builder.append("]=");
				builder.append(array[i]);
				builder.append(itemSep);
			}
		}
	}

	public void displayFindDialog()
	{
		// Created on the first call and reused afterwards, so later searches keep the same
		// searcher instance.
		if (_searcher == null)
		{
			_searcher = new TextSearcher(_rawDataFld);
		}
		_searcher.displayFindDialog();
	}
	
	public void search()
	{
		// Returns without searching if no find dialog has been opened yet.
		if (_searcher == null)
		{
			return;
		}
		_searcher.search();
	}
	
	public void searchNext()
	{
		if (_searcher == null)
		{
			return;
		}
		_searcher.searchNext();
	}
	
	public void searchPrevious()
	{
		if (_searcher == null)
		{
			return;
		}
		_searcher.searchPrevious();
	}
	
}
