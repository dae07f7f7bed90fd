package hec.io;

import java.io.Serializable;

/**
 * Stand-in for the maker's record base class: the members the plug-ins use.
 */
public class DataContainer implements Serializable
{
 public String fullName;
 public String fileName;
}
