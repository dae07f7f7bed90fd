/*
 * Tests three static helpers of AutoUpdateSupport: adding the update menu item, resolving a server
 * address through a link page, and finding the updater program. Two system properties steer the
 * helpers, and clearProperties removes both after each test so one test's settings do not carry
 * into the next. The link test runs a local HTTP server on a free port and stops it in a finally
 * block, even when an assertion fails.
 */
package hec.appupdater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoUpdateSupportTest {

    @AfterEach
    void clearProperties() {
        System.clearProperty("hec.autoupdate.enabled");
        System.clearProperty("hec.update.updaterpath");
    }

    @Test
    void menuItemOnlyWhenEnabled() {
        JMenu menu = new JMenu("Help");
        // With hec.autoupdate.enabled unset, the menu stays empty.
        AutoUpdateSupport.addUpdateMenuItem(null, menu, "1.0.0");
        assertEquals(0, menu.getMenuComponentCount());

        System.setProperty("hec.autoupdate.enabled", "TRUE");
        AutoUpdateSupport.addUpdateMenuItem(null, menu, "1.0.0");
        // Two components are added once the property is set, and the item sits at index 1, so
        // another component comes before it.
        assertEquals(2, menu.getMenuComponentCount());
        assertEquals("Check for Updates...", ((JMenuItem) menu.getMenuComponent(1)).getText());
    }

    @Test
    void resolveServerFollowsFwlinkOnly() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress when the
        // base URL is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/fwlink/", exchange -> {
            // Only the exact query linkid=7&type=string gets 200, and any other query gets 404
            // with the same body. The asserts below therefore show that resolveServer adds
            // type=string when it is absent and does not add it twice. They also show that it
            // returns the first line of a 200 body, trimmed, and returns its input unchanged on a
            // 404.
            boolean known = exchange.getRequestURI().getQuery().equals("linkid=7&type=string");
            byte[] body = " https://updates.example/real \nsecond".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/fwlink/?linkid=";
            assertEquals("https://updates.example/real", AutoUpdateSupport.resolveServer(base + "7"));
            assertEquals("https://updates.example/real",
                AutoUpdateSupport.resolveServer(base + "7&type=string"));
            assertEquals(base + "8", AutoUpdateSupport.resolveServer(base + "8"));
            // A value that is not a link URL comes back as it is, and null stays null.
            assertEquals("s3.local", AutoUpdateSupport.resolveServer("s3.local"));
            assertNull(AutoUpdateSupport.resolveServer(null));
        } finally {
            http.stop(0);
        }
    }

    @Test
    void findUpdaterPathTakesExistingExplicitPath(@TempDir Path dir) throws Exception {
        Path updater = Files.createFile(dir.resolve("Utility.Process.exe"));
        System.setProperty("hec.update.updaterpath", updater.toString());
        assertEquals(updater.toString(), AutoUpdateSupport.findUpdaterPath());

        // The property must name an existing file: the same property pointing at a missing file
        // yields null instead of the path.
        System.setProperty("hec.update.updaterpath", dir.resolve("missing.exe").toString());
        assertNull(AutoUpdateSupport.findUpdaterPath());
    }
}
