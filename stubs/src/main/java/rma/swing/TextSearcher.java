/*
 * Shows a find dialog, built on the first call and reused, whose buttons search the text area
 * forward or backward from its caret with SearchEngine; search() goes forward.
 */
package rma.swing;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.fife.ui.rtextarea.RTextArea;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;

/**
 * Stand-in for the maker's text searcher: a non-modal find dialog for a text area. The searches
 * go from the caret and select the match, through the text area's own SearchEngine.
 */
public class TextSearcher
{
	private final RTextArea _textArea;
	private final JTextField _findFld = new JTextField(20);
	private final JCheckBox _matchCaseBox = new JCheckBox("Match case");
	private JDialog _dialog;

	public TextSearcher(RTextArea textArea)
	{
		_textArea = textArea;
	}

	public void displayFindDialog()
	{
		if (_dialog == null)
		{
			_dialog = new JDialog(SwingUtilities.getWindowAncestor(_textArea), "Find");
			_dialog.getContentPane().setLayout(new FlowLayout());
			_dialog.add(_findFld);
			_dialog.add(_matchCaseBox);
			JButton next = new JButton("Find Next");
			next.addActionListener(e -> searchNext());
			_dialog.add(next);
			JButton previous = new JButton("Find Previous");
			previous.addActionListener(e -> searchPrevious());
			_dialog.add(previous);
			_dialog.getRootPane().setDefaultButton(next);
			_dialog.pack();
			_dialog.setLocationRelativeTo(_textArea);
		}
		_dialog.setVisible(true);
	}

	public boolean search()
	{
		return searchNext();
	}

	public boolean searchNext()
	{
		return find(true);
	}

	public boolean searchPrevious()
	{
		return find(false);
	}

	private boolean find(boolean forward)
	{
		SearchContext context = new SearchContext(_findFld.getText(), _matchCaseBox.isSelected());
		context.setSearchForward(forward);
		return SearchEngine.find(_textArea, context).wasFound();
	}
}
