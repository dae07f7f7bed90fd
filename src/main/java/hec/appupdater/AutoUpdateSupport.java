/*
 * Adds an optional "Check for Updates..." menu item to a Swing menu and, when it is chosen, builds
 * an UpdateConfig from system properties and opens UpdateDialog with it. showUpdateDialog first
 * requires the server and bucket properties. It then passes the server through resolveServer,
 * which may replace an fwlink-style address with the first line of text fetched from it, and
 * locates the updater executable with findUpdaterPath. If a required property or the executable is
 * missing, the flow stops with an error dialog. Optional settings fall back to fixed defaults
 * before going to the config's chained setters, and every property is read again on each click.
 */
package hec.appupdater;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Central entry point for auto-update functionality.
 *
 * <p>All values are resolved from Java System Properties:</p>
 * <ul>
 *   <li>{@code hec.autoupdate.enabled} — "true" to show Check for Updates menu item</li>
 *   <li>{@code hec.update.server} — update server</li>
 *   <li>{@code hec.update.bucket} — bucket name</li>
 *   <li>{@code hec.update.channel} — patch channel (default: official)</li>
 *   <li>{@code hec.update.appname} — application name for display (default: "Application")</li>
 *   <li>{@code hec.update.restart} — command to restart after update</li>
 *   <li>{@code hec.update.manifest} — global manifest name (default: globalmanifest.json)</li>
 *   <li>{@code hec.update.updaterpath} — explicit path to Utility.Process.exe</li>
 * </ul>
 */
public class AutoUpdateSupport {

    private static final Logger LOGGER = Logger.getLogger(AutoUpdateSupport.class.getName());
    /**
     * File name looked for in every candidate directory that findUpdaterPath checks.
     */
    private static final String UPDATER_EXE = "Utility.Process.exe";

    /**
     * Boolean.getBoolean is true only when the property exists and equals "true" in any letter
     * case, so an unset property leaves the feature off.
     */
    public static boolean isEnabled() {
        return Boolean.getBoolean("hec.autoupdate.enabled");
    }

    /**
     * Returns without touching the menu when disabled, so callers can call it unconditionally. The
     * listener calls showUpdateDialog, so the settings are read at click time, not when the item
     * is added.
     */
    public static void addUpdateMenuItem(Frame frame, JMenu menu, String currentVersion) {
        if (!isEnabled()) return;
        menu.addSeparator();
        JMenuItem item = new JMenuItem("Check for Updates...");
        item.addActionListener(e -> showUpdateDialog(frame, currentVersion));
        menu.add(item);
    }

    public static void showUpdateDialog(Frame frame, String currentVersion) {
        String server = System.getProperty("hec.update.server");
        String bucket = System.getProperty("hec.update.bucket");

        // Neither value has a default; without both, only an error dialog appears and no updater
        // process is started.
        if (server == null || bucket == null) {
            JOptionPane.showMessageDialog(frame,
                "Auto-update is not configured.\n\n" +
                "Set hec.update.server and hec.update.bucket in your application config.",
                "Update Not Configured",
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Runs on the caller's thread; for an fwlink address this can wait up to the 5 s connect
        // plus 5 s read timeouts set in resolveServer.
        server = resolveServer(server);

        String updaterPath = findUpdaterPath();
        if (updaterPath == null) {
            JOptionPane.showMessageDialog(frame,
                "Utility.Process.exe not found.\n\n" +
                "The updater executable is missing from the installation.\n" +
                "Set hec.update.updaterpath to specify the location.",
                "Updater Not Found",
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        // These defaults match UpdateConfig's field initialisers, so an unset property gives the
        // same value as never calling the setter.
        String channel = System.getProperty("hec.update.channel", "official");
        String appName = System.getProperty("hec.update.appname", "Application");
        String restartCommand = System.getProperty("hec.update.restart", "Application.exe");
        String manifest = System.getProperty("hec.update.manifest", "globalmanifest.json");

        UpdateConfig config = new UpdateConfig(server, bucket, currentVersion)
            .setApplicationName(appName)
            .setRestartCommand(restartCommand)
            .setUpdaterPath(updaterPath)
            .setChannel(channel)
            .setGlobalManifest(manifest);

        UpdateDialog.show(frame, config);
    }

    /**
     * Resolves indirect fwlink-style server URLs to the actual server.
     * Returns the original server if it's not a fwlink or if resolution fails.
     */
    static String resolveServer(String server) {
        // Only values containing the fwlink query marker are fetched; any other value, including
        // null, is returned unchanged without network access.
        if (server == null || !server.contains("/fwlink/?linkid=")) {
            return server;
        }

        String resolveUrl = server + (server.contains("&type=string") ? "" : "&type=string");

        HttpURLConnection conn = null;
        try {
            URL url = new URL(resolveUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Redirects are followed, so the body read below comes from the final target, not from
            // an intermediate redirect response.
            conn.setInstanceFollowRedirects(true);

            int code = conn.getResponseCode();
            // Any status other than 200 is logged and the caller keeps the unresolved address.
            if (code != HttpURLConnection.HTTP_OK) {
                LOGGER.warning("fwlink resolve returned HTTP " + code + " for " + resolveUrl);
                return server;
            }

            try (BufferedReader r = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), StandardCharsets.UTF_8))) {
                // Only the first line of the body is used, trimmed; an empty body or empty first
                // line falls through to return the original server.
                String line = r.readLine();
                if (line != null && !line.isEmpty()) {
                    return line.trim();
                }
            }
        } catch (Exception e) {
            // Malformed URLs, timeouts and I/O failures all end here and lead to the original
            // server being returned.
            LOGGER.log(Level.WARNING, "Failed to resolve fwlink: " + resolveUrl, e);
        } finally {
            // Runs on every path, including the early returns inside the try block.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return server;
    }

    /**
     * Checks candidates in a fixed order: the explicit property, each java.library.path entry and
     * its parent, the directory of this class's code source and its parent, then the working
     * directory. The first existing file wins, and null means none was found. An explicit path
     * that does not exist is ignored, and the search continues.
     */
    public static String findUpdaterPath() {
        String explicitPath = System.getProperty("hec.update.updaterpath");
        if (explicitPath != null && Files.exists(Paths.get(explicitPath))) {
            return explicitPath;
        }

        String libraryPath = System.getProperty("java.library.path", "");
        if (!libraryPath.isEmpty()) {
            // Entries are split on the platform separator, ";" on Windows, and each entry is tried
            // in listed order.
            String[] paths = libraryPath.split(File.pathSeparator);
            for (String path : paths) {
                Path libDir = Paths.get(path);
                // Check in same directory as lib
                Path inSame = libDir.resolve(UPDATER_EXE);
                if (Files.exists(inSame)) {
                    return inSame.toString();
                }
                // Check in parent directory
                Path parentDir = libDir.getParent();
                if (parentDir != null) {
                    Path inParent = parentDir.resolve(UPDATER_EXE);
                    if (Files.exists(inParent)) {
                        return inParent.toString();
                    }
                }
            }
        }

        try {
            // The location is a jar file or a classes directory; for a jar, the directory holding
            // it is used below. A null code source or a non-file URI throws, and the exception is
            // logged before the working-directory check.
            URL codeBase = AutoUpdateSupport.class.getProtectionDomain()
                    .getCodeSource().getLocation();
            Path appPath = Paths.get(codeBase.toURI());
            Path appDir = Files.isDirectory(appPath) ? appPath : appPath.getParent();
            if (appDir != null) {
                Path inJarDir = appDir.resolve(UPDATER_EXE);
                if (Files.exists(inJarDir)) return inJarDir.toString();
                Path parentDir = appDir.getParent();
                if (parentDir != null) {
                    Path inParent = parentDir.resolve(UPDATER_EXE);
                    if (Files.exists(inParent)) return inParent.toString();
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error finding updater path", e);
        }

        // A relative File resolves against the working directory, user.dir.
        File cwd = new File(UPDATER_EXE);
        if (cwd.exists()) return cwd.getAbsolutePath();

        return null;
    }
}
