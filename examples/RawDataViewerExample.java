import hec.heclib.dss.HecDss;
import hec.plugins.dssvue.rawDataViewer.RawDataViewer;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Does the host program's part for the raw data viewer: opens it on one record and exits when it
 * is hidden. Usage: RawDataViewerExample DATA_FILE PATHNAME
 */
public class RawDataViewerExample {

    public static void main(String[] args) throws Exception {
        RawDataViewer viewer = new RawDataViewer(null, HecDss.open(args[0]).get(args[1]));
        viewer.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                System.exit(0);
            }
        });
        viewer.setVisible(true);
    }
}
