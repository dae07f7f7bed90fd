package rma.swing;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Stand-in for the maker's row of command buttons, chosen by flags; only Close (256) is used.
 * A click tells each listener with an ActionEvent whose id is the button's flag.
 */
public class ButtonCmdPanel extends JPanel
{
	public static final int CLOSE_BUTTON = 256;
	private static final int[] FLAGS = {CLOSE_BUTTON};
	private static final String[] LABELS = {"Close"};
	private final List<ButtonCmdPanelListener> _listeners = new ArrayList<>();

	public ButtonCmdPanel(int buttons)
	{
		super(new FlowLayout(FlowLayout.RIGHT));
		for (int i = 0; i < FLAGS.length; i++)
		{
			if ((buttons & FLAGS[i]) != 0)
			{
				int flag = FLAGS[i];
				JButton button = new JButton(LABELS[i]);
				button.addActionListener(e -> fire(new ActionEvent(this, flag, button.getText())));
				add(button);
			}
		}
	}

	public void addCmdPanelListener(ButtonCmdPanelListener listener)
	{
		_listeners.add(listener);
	}

	private void fire(ActionEvent e)
	{
		for (ButtonCmdPanelListener listener : _listeners)
		{
			listener.buttonCmdActionPerformed(e);
		}
	}
}
