package rma.swing.table;

/**
 * Stand-in for the maker's table export options; scripts create one and the parts call none of
 * its members.
 */
public class TableExportOptions
{
}
