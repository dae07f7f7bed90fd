/*
 * Runs UpdateDialog end to end against a server directory on disk that holds a manifest. It checks
 * what the dialog shows when an update exists, when the version is current and when the channel is
 * absent. check builds the dialog on the event thread, then polls its text until the checking
 * message is gone. The check must therefore run off the event thread and replace that message.
 * texts flattens the dialog's visible text into one string that the asserts search with contains.
 */
package hec.appupdater;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateDialogTest {

    /**
     * Resolved against the working directory, so the tests must run from the directory that holds
     * stubs/.
     */
    private static final String UPDATER = Path.of("stubs/Utility.Process.exe").toAbsolutePath().toString();

    /** Runs the check against the stand-in updater and returns the dialog's texts once it is done. */
    private static String check(Path server, String version, String channel) throws Exception {
        UpdateConfig config = new UpdateConfig(server.toString(), "bucket", version)
            .setUpdaterPath(UPDATER).setChannel(channel);
        // One-element arrays carry results out of lambdas run by invokeAndWait, because a lambda
        // can capture only effectively final locals.
        UpdateDialog[] made = new UpdateDialog[1];
        SwingUtilities.invokeAndWait(() -> made[0] = new UpdateDialog(null, config));
        UpdateDialog dialog = made[0];
        try {
            // At most 100 polls, 100 ms apart, so the check gets about ten seconds before the test
            // fails.
            for (int i = 0; i < 100; i++) {
                String[] text = new String[1];
                // Read on the event thread, where Swing components are meant to be accessed.
                SwingUtilities.invokeAndWait(() -> text[0] = texts(dialog.getContentPane()));
                if (!text[0].contains("Checking for updates...")) {
                    return text[0];
                }
                Thread.sleep(100);
            }
            throw new AssertionError("the check did not finish");
        } finally {
            // Disposed whether the check finished, threw or timed out.
            dialog.dispose();
        }
    }

    /**
     * Text components add their text followed by '|', and enabled buttons with a non-empty label
     * add "[label]|". A disabled or missing button therefore leaves no trace, which is how the
     * latest-version case shows that Install Update is absent. The walk recurses depth first in
     * component order.
     */
    private static String texts(Container container) {
        StringBuilder sb = new StringBuilder();
        for (Component c : container.getComponents()) {
            if (c instanceof JTextComponent) {
                sb.append(((JTextComponent) c).getText()).append('|');
            } else if (c instanceof AbstractButton && c.isEnabled() && !((AbstractButton) c).getText().isEmpty()) {
                sb.append('[').append(((AbstractButton) c).getText()).append("]|");
            }
            if (c instanceof Container) {
                sb.append(texts((Container) c));
            }
        }
        return sb.toString();
    }

    @Test
    void checkShowsUpdateLatestOrError(@TempDir Path server) throws Exception {
        Files.createDirectories(server.resolve("bucket"));
        Files.writeString(server.resolve("bucket/globalmanifest.json"), "{\n"
            + "  \"official\": {\"version\": \"1.10.0\", \"manifestKey\": \"releases/1.10.0\", \"name\": \"Spring\","
            + " \"releaseDate\": \"2026-12-01\", \"releaseNotesUrl\": \"http://127.0.0.1/notes\","
            + " \"releaseNotesSummary\": \"Faster plots.\"}\n}\n");

        // Version 1.9.2 must count as older than 1.10.0, which needs a numeric comparison of each
        // part: compared as strings, "1.9.2" would sort after "1.10.0".
        String available = check(server, "1.9.2", "official");
        assertTrue(available.contains("Update available!"), available);
        assertTrue(available.contains("Current: 1.9.2  ->  New: 1.10.0"), available);
        assertTrue(available.contains("Spring|Released: 2026-12-01|Faster plots.|[View Release Notes]"), available);
        assertTrue(available.contains("[Install Update]"), available);

        String latest = check(server, "1.10.0", "official");
        assertTrue(latest.contains("You have the latest version."), latest);
        assertFalse(latest.contains("[Install Update]"), latest);

        // A channel key missing from the manifest shows up as the dialog's error text, not as an
        // exception.
        String error = check(server, "1.0.0", "beta");
        assertTrue(error.contains("Failed to check for updates: Channel not found in manifest: beta"), error);
    }
}
