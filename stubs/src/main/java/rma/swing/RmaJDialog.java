package rma.swing;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Stand-in for the maker's dialog base class: a plain JDialog.
 */
public class RmaJDialog extends JDialog
{
	public RmaJDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
	}
}
