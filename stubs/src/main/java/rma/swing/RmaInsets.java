package rma.swing;

import java.awt.Insets;

/**
 * Stand-in for the maker's shared insets, named by top, left, bottom and right.
 */
public class RmaInsets
{
	public static final Insets INSETS5505 = new Insets(5, 5, 0, 5);
	public static final Insets INSETS5555 = new Insets(5, 5, 5, 5);
}
