package hec.util;

/**
 * Stand-in for the maker's observable helper; the plug-ins create one and call none of its
 * members.
 */
public class ObservableClass
{
}
