package rma.swing;

import java.awt.event.ActionEvent;

/**
 * Stand-in for the maker's listener of a ButtonCmdPanel: the event's id is the clicked button's
 * flag.
 */
public interface ButtonCmdPanelListener
{
	void buttonCmdActionPerformed(ActionEvent e);
}
