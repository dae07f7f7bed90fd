import hec.appupdater.AutoUpdateSupport;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * Does the host program's part for the auto-update library: a window with a Help menu that gets
 * the update item. Usage: AutoUpdateExample CURRENT_VERSION
 */
public class AutoUpdateExample {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Auto-update example " + args[0]);
            JMenu help = new JMenu("Help");
            AutoUpdateSupport.addUpdateMenuItem(frame, help, args[0]);
            JMenuBar bar = new JMenuBar();
            bar.add(help);
            frame.setJMenuBar(bar);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(400, 200);
            frame.setVisible(true);
        });
    }
}
