package rma.swing;

import javax.swing.JTextField;

/**
 * Stand-in for the maker's text field: a plain JTextField.
 */
public class RmaJTextField extends JTextField
{
}
