/*
 * Modal dialog that drives the external updater in two phases: a check queued right after
 * construction, and an install started by the Install Update button. Each phase starts the updater
 * as a child process on a new thread, reads its merged output to the end, then waits for its exit
 * code. Every widget change is sent back to the event thread with SwingUtilities.invokeLater. The
 * check output is scanned with regular expressions and fills latestVersion and manifestKey, which
 * the install needs to pull the right manifest. The install downloads into a temp directory, runs
 * a copied updater to apply the files to the working directory, then exits the JVM.
 */
package hec.appupdater;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

public class UpdateDialog extends JDialog {

    private static final Logger LOGGER = Logger.getLogger(UpdateDialog.class.getName());

    private final UpdateConfig config;
    private JTextField statusField;
    private JTextField versionField;
    private JPanel detailsPanel;
    private JProgressBar progressBar;
    private JButton updateButton;
    private JButton closeButton;

    /**
     * Written by the check thread and read later by the install thread. The Install button stays
     * disabled until a check reports an update, so manifestKey is set before installUpdate can use
     * it.
     */
    private String latestVersion;
    private String manifestKey;

    public UpdateDialog(Frame owner, UpdateConfig config) {
        super(owner, "Check for Updates", true);
        this.config = config;

        initUI();
        setSize(400, 200);
        setLocationRelativeTo(owner);

        // show() then blocks in the modal setVisible, whose event loop runs this queued check
        // while the dialog is open; the check immediately moves its work to a new thread.
        SwingUtilities.invokeLater(this::checkForUpdates);
    }

    private void initUI() {
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(new EmptyBorder(20, 20, 20, 20));

        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.Y_AXIS));

        statusField = createSelectableLabel("Checking for updates...");
        statusField.setAlignmentX(Component.LEFT_ALIGNMENT);
        versionField = createSelectableLabel("Current version: " + config.getCurrentVersion());
        versionField.setAlignmentX(Component.LEFT_ALIGNMENT);

        detailsPanel = new JPanel();
        detailsPanel.setLayout(new BoxLayout(detailsPanel, BoxLayout.Y_AXIS));
        detailsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        progressBar.setAlignmentX(Component.LEFT_ALIGNMENT);

        statusPanel.add(statusField);
        statusPanel.add(Box.createVerticalStrut(10));
        statusPanel.add(versionField);
        statusPanel.add(Box.createVerticalStrut(10));
        statusPanel.add(detailsPanel);
        statusPanel.add(Box.createVerticalStrut(15));
        statusPanel.add(progressBar);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        updateButton = new JButton("Install Update");
        // Enabled only in checkForUpdates' update-available branch.
        updateButton.setEnabled(false);
        updateButton.addActionListener(e -> installUpdate());

        closeButton = new JButton("Close");
        closeButton.addActionListener(e -> dispose());

        buttonPanel.add(updateButton);
        buttonPanel.add(closeButton);

        panel.add(statusPanel, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        setContentPane(panel);
    }

    private void checkForUpdates() {
        new Thread(() -> {
            try {
                // With defaults this runs, for example: Utility.Process.exe check-update -s
                // <server> -b <bucket> -v 1.0 -g globalmanifest.json --channel official --json.
                ProcessBuilder pb = new ProcessBuilder(
                    config.getUpdaterPath(),
                    "check-update",
                    "-s", config.getServer(),
                    "-b", config.getBucket(),
                    "-v", config.getCurrentVersion(),
                    "-g", config.getGlobalManifest(),
                    "--channel", config.getChannel(),
                    "--json"
                );
                // Stderr is merged into stdout, so one read drains both and any error text ends up
                // in the message shown to the user.
                pb.redirectErrorStream(true);
                Process process = pb.start();

                // Output is read to the end before waitFor, so the child is never left blocked
                // writing to a pipe that nobody reads.
                String output = readOutput(process);
                int exitCode = process.waitFor();

                // Only exit code 1 is handled as failure here. Any other code goes on to parsing,
                // where a missing key reads as false or as an empty string.
                if (exitCode == 1) {
                    showError("Failed to check for updates:\n" + output.trim());
                    return;
                }

                boolean updateAvailable = parseBoolean(output, "updateAvailable");
                latestVersion = parseString(output, "latestVersion");
                manifestKey = parseString(output, "manifestKey");

                String latestName = parseString(output, "latestName");
                String releaseDate = parseString(output, "releaseDate");
                String releaseNotesUrl = parseString(output, "releaseNotesUrl");
                String releaseNotesSummary = parseString(output, "releaseNotesSummary");

                // Uses the local updateAvailable and parsed strings captured from this thread, so
                // the event thread sees finished values.
                SwingUtilities.invokeLater(() -> {
                    progressBar.setVisible(false);
                    if (updateAvailable) {
                        statusField.setText("Update available!");
                        versionField.setText(String.format("Current: %s  ->  New: %s",
                            config.getCurrentVersion(), latestVersion));
                        populateDetails(latestName, releaseDate, releaseNotesSummary, releaseNotesUrl);
                        updateButton.setEnabled(true);
                        // pack fits the dialog to the new details, then the width is raised back
                        // to at least 400 if packing made it narrower.
                        pack();
                        setSize(Math.max(getWidth(), 400), getHeight());
                    } else {
                        statusField.setText("You have the latest version.");
                        if (latestVersion != null && !latestVersion.isEmpty()) {
                            versionField.setText("Current version: " + config.getCurrentVersion());
                        }
                    }
                });
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Auto-update error", e);
                showError("Error: " + e.getMessage());
            }
        }).start();
    }

    private void installUpdate() {
        // Both buttons stay disabled while the install runs. Only showError enables Close again,
        // and Install Update stays off after a failure.
        updateButton.setEnabled(false);
        closeButton.setEnabled(false);
        statusField.setText("Downloading update...");
        progressBar.setVisible(true);

        new Thread(() -> {
            try {
                // Fresh directory that receives the pulled files and is then passed as the -s
                // source to apply-update together with --cleanup.
                Path tempDir = Files.createTempDirectory("update_");

                ProcessBuilder downloadPb = new ProcessBuilder(
                    config.getUpdaterPath(),
                    "pull",
                    "-s", config.getServer(),
                    "-b", config.getBucket(),
                    "-m", manifestKey,
                    "-d", tempDir.toString(),
                    "--force"
                );
                downloadPb.redirectErrorStream(true);
                Process downloadProcess = downloadPb.start();

                String downloadOutput = readOutput(downloadProcess);
                int downloadExit = downloadProcess.waitFor();

                // Unlike the check, any non-zero exit code counts as a failed download here.
                if (downloadExit != 0) {
                    showError("Failed to download update:\n" + downloadOutput.trim());
                    return;
                }

                SwingUtilities.invokeLater(() -> statusField.setText("Installing update..."));

                // The target is the JVM's working directory, not the directory where the updater
                // or this code was found.
                String appDir = getAppDirectory();
                long pid = ProcessHandle.current().pid();

                Path updaterPath = Paths.get(config.getUpdaterPath());
                // The copy in its own new temp directory is what runs, so the updater file at the
                // configured path is not the executable in use while apply-update works on appDir.
                // The directory is new, so the copy cannot clash with an existing file.
                Path tempUpdater = Files.createTempDirectory("updater_").resolve(updaterPath.getFileName());
                Files.copy(updaterPath, tempUpdater);

                LOGGER.info("appDir: " + appDir);
                LOGGER.info("restart: " + config.getRestartCommand());
                LOGGER.info("updater (temp): " + tempUpdater);
                LOGGER.info("pid: " + pid);

                File updateLog = new File(appDir, "update.log");
                LOGGER.info("Update log: " + updateLog.getAbsolutePath());

                // This JVM's pid and the restart command go to the updater with -p and -r.
                ProcessBuilder applyPb = new ProcessBuilder(
                    tempUpdater.toString(),
                    "apply-update",
                    "-s", tempDir.toString(),
                    "-d", appDir,
                    "-p", String.valueOf(pid),
                    "-r", config.getRestartCommand(),
                    "--cleanup"
                );
                // Output is appended to update.log in appDir rather than piped, so nothing is lost
                // when this JVM exits without reading it, and earlier runs' logs are kept.
                applyPb.redirectOutput(ProcessBuilder.Redirect.appendTo(updateLog));
                applyPb.redirectErrorStream(true);
                // The process is not waited on; System.exit below ends this JVM while the child
                // keeps running.
                applyPb.start();

                Thread.sleep(500);
                System.exit(0);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Auto-update error", e);
                showError("Error: " + e.getMessage());
            }
        }).start();
    }

    private void populateDetails(String name, String date, String summary, String url) {
        // Clearing first means repeated calls replace the details instead of stacking them.
        detailsPanel.removeAll();

        if (notEmpty(name)) {
            JTextField nameLabel = createSelectableLabel(name);
            nameLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
            detailsPanel.add(nameLabel);
        }

        if (notEmpty(date)) {
            JTextField dateLabel = createSelectableLabel("Released: " + date);
            dateLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            detailsPanel.add(dateLabel);
        }

        if (notEmpty(summary)) {
            // Spacers are added only after an earlier item, e.g. with only a URL the button is
            // added with no strut above it.
            if (detailsPanel.getComponentCount() > 0) {
                detailsPanel.add(Box.createVerticalStrut(8));
            }
            JTextArea summaryArea = new JTextArea(summary);
            summaryArea.setEditable(false);
            summaryArea.setLineWrap(true);
            summaryArea.setWrapStyleWord(true);
            // Label font and panel background make the read-only area look like plain label text.
            summaryArea.setFont(UIManager.getFont("Label.font"));
            summaryArea.setBackground(detailsPanel.getBackground());
            summaryArea.setBorder(new EmptyBorder(4, 4, 4, 4));
            JScrollPane scroll = new JScrollPane(summaryArea,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            // Fixed at 380x90. Line wrapping removes the need for horizontal scrolling, and longer
            // summaries scroll vertically.
            scroll.setPreferredSize(new Dimension(380, 90));
            scroll.setAlignmentX(Component.LEFT_ALIGNMENT);
            detailsPanel.add(scroll);
        }

        if (notEmpty(url)) {
            if (detailsPanel.getComponentCount() > 0) {
                detailsPanel.add(Box.createVerticalStrut(6));
            }
            JButton linkButton = new JButton("View Release Notes");
            linkButton.setAlignmentX(Component.LEFT_ALIGNMENT);
            linkButton.addActionListener(e -> openUrl(url));
            detailsPanel.add(linkButton);
        }

        // Only revalidates; the caller then packs the dialog to the new content.
        detailsPanel.revalidate();
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    /**
     * Falls back to a message dialog showing the URL when browsing is unsupported or throws, e.g.
     * on a URL that is not valid URI syntax.
     */
    private void openUrl(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Could not open browser for " + url, ex);
        }
        JOptionPane.showMessageDialog(this,
            "Could not open browser. URL:\n" + url,
            "Release Notes", JOptionPane.INFORMATION_MESSAGE);
    }

    private void showError(String message) {
        // All work is queued to the event thread, so background threads call this directly.
        SwingUtilities.invokeLater(() -> {
            progressBar.setVisible(false);
            // The field is a single line: it shows newlines as spaces, and pack() widens the dialog
            // to the whole message.
            statusField.setText(message);
            pack();
            // Keeps the packed dialog at least 400 wide and 250 tall.
            setSize(Math.max(getWidth(), 400), Math.max(getHeight(), 250));
            closeButton.setEnabled(true);
        });
    }

    /**
     * Blocks until the child closes its output; the default charset decodes the text, and each
     * line is re-terminated with "\n".
     */
    private String readOutput(Process process) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Searches the raw text instead of parsing JSON: the first match of "key": true or false
     * anywhere wins. There may be no space between the closing quote and the colon, and a missing
     * key gives false.
     */
    private boolean parseBoolean(String json, String key) {
        Pattern p = Pattern.compile("\"" + key + "\":\\s*(true|false)");
        Matcher m = p.matcher(json);
        return m.find() && Boolean.parseBoolean(m.group(1));
    }

    private String parseString(String json, String key) {
        // Captures the text between the quotes of the first match, e.g. "latestVersion": "2.1.0"
        // gives 2.1.0. Backslash escapes are not decoded, and a missing key gives "".
        Pattern p = Pattern.compile("\"" + key + "\":\\s*\"([^\"]*)\"");
        Matcher m = p.matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private String getAppDirectory() {
        // The install step's apply target, passed as -d, and where update.log is written.
        return System.getProperty("user.dir");
    }

    /**
     * A read-only, borderless, transparent text field that looks like a label but lets the user
     * select and copy its text. The caret is hidden while the selection stays visible, selected
     * text keeps the normal foreground colour, and losing focus clears the selection.
     */
    private JTextField createSelectableLabel(String text) {
        JTextField field = new JTextField(text);
        field.setEditable(false);
        field.setBorder(null);
        field.setOpaque(false);
        field.setFont(UIManager.getFont("Label.font"));
        field.setSelectedTextColor(UIManager.getColor("TextField.foreground"));
        field.setCaret(new DefaultCaret() {
            @Override
            public boolean isVisible() {
                return false;
            }

            @Override
            public boolean isSelectionVisible() {
                return true;
            }
        });
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                field.select(0, 0);
            }
        });
        return field;
    }

    public static void show(Frame owner, UpdateConfig config) {
        // setVisible on the modal dialog blocks the caller until the dialog is closed.
        new UpdateDialog(owner, config).setVisible(true);
    }
}
