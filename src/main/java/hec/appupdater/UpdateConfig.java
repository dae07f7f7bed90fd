/*
 * Holds the settings that UpdateDialog passes as arguments to the updater executable. Server,
 * bucket and current version are fixed at construction. Channel, manifest name, updater path,
 * display name and restart command start with defaults and can be replaced through setters that
 * return this, so calls can be chained as AutoUpdateSupport does. No value is checked, so whatever
 * is set here goes straight into the command lines.
 */
package hec.appupdater;

public class UpdateConfig {

    /**
     * Final and sent as the -s, -b and -v values of the check-update command; server and bucket
     * are also reused by the pull command.
     */
    private final String server;
    private final String bucket;
    private final String currentVersion;
    private String channel = "official";
    private String globalManifest = "globalmanifest.json";
    private String updaterPath = "Utility.Process.exe";
    private String applicationName = "Application";
    private String restartCommand = "Application.exe";

    public UpdateConfig(String server, String bucket, String currentVersion) {
        this.server = server;
        this.bucket = bucket;
        this.currentVersion = currentVersion;
    }

    public String getServer() {
        return server;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getChannel() {
        return channel;
    }

    public String getGlobalManifest() {
        return globalManifest;
    }

    public String getUpdaterPath() {
        return updaterPath;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getRestartCommand() {
        return restartCommand;
    }

    /**
     * Each setter overwrites one field and returns the same instance, so later calls in a chain
     * win over earlier ones.
     */
    public UpdateConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public UpdateConfig setGlobalManifest(String globalManifest) {
        this.globalManifest = globalManifest;
        return this;
    }

    public UpdateConfig setUpdaterPath(String updaterPath) {
        this.updaterPath = updaterPath;
        return this;
    }

    public UpdateConfig setApplicationName(String applicationName) {
        this.applicationName = applicationName;
        return this;
    }

    public UpdateConfig setRestartCommand(String restartCommand) {
        this.restartCommand = restartCommand;
        return this;
    }
}
