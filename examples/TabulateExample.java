import hec.dssgui.script.Tabulate;

import javax.swing.JFrame;

/**
 * Does a script's part for Tabulate: a table window of the given records inside a time window.
 * Usage: TabulateExample START END PATHNAME... with times as "MM/DD/YYYY HHMM"; the data file is
 * named by the system property hec.dataTable.file.
 */
public class TabulateExample {

    public static void main(String[] args) {
        Tabulate tabulate = new Tabulate("Tabulate example");
        tabulate.setLocation(100, 50);
        tabulate.setSize(700, 300);
        tabulate.setTimeWindow(args[0], args[1]);
        for (int i = 2; i < args.length; i++) {
            tabulate.getData("dss", args[i]);
        }
        tabulate.show();
        tabulate.getWindow().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
}
