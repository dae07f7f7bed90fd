import hec.heclib.dss.HecDss;
import hec.plugins.dssvue.nwsQpf.NwsQpf;

/**
 * Does the plug-in loader's part for the forecast plug-in: stores the QPF line of the forecast
 * text at URL in the data file. Usage: NwsQpfExample DATA_FILE URL
 */
public class NwsQpfExample {

    public static void main(String[] args) throws Exception {
        HecDss dss = HecDss.open(args[0]);
        System.out.println("retrieveData: " + new NwsQpf(dss, args[1]).retrieveData());
    }
}
