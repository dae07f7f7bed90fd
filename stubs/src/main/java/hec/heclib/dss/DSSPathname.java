package hec.heclib.dss;

/**
 * Stand-in for the maker's pathname class: the parts the plug-ins set, and the pathname
 * "/A/B/C/D/E/F/" they make.
 */
public class DSSPathname
{
 private final String[] _parts = {"", "", "", "", "", ""};

 public void setBPart(String part)
 {
  _parts[1] = part;
 }

 public void setCPart(String part)
 {
  _parts[2] = part;
 }

 public void setEPart(String part)
 {
  _parts[4] = part;
 }

 public String pathname()
 {
  return "/" + String.join("/", _parts) + "/";
 }
}
