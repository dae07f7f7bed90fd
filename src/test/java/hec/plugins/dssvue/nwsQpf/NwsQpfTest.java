/*
 * Tests NwsQpf, which reads a forecast text page from a URL and stores its QPF line as a
 * twelve-hour time series in a data file. The first test fetches the resource page by file URI and
 * checks each field of the stored record. The other tests call parseContents, determineEnds and
 * determineFields directly on an NwsQpf built with two nulls.
 */
package hec.plugins.dssvue.nwsQpf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.dss.HecDss;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.util.FortranField;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NwsQpfTest {

    private static final Path FORECAST = Path.of("src/test/resources/forecast.txt");

    @Test
    void retrieveDataStoresTheQpfLine(@TempDir Path dir) throws Exception {
        String file = dir.resolve("forecast.dss").toString();
        assertTrue(new NwsQpf(HecDss.open(file), FORECAST.toUri().toString()).retrieveData());

        TimeSeriesContainer tsc = (TimeSeriesContainer) HecDss.open(file).get("//SPRINGFIELD TN/QPF 12HR//12HOUR//");
        assertEquals(file, tsc.fileName);
        int first = new HecTime("12/17/2024", "1800").value();
        // Times step by 720 minutes (twelve hours), so five values span 2880 minutes and endTime
        // equals the last time.
        assertArrayEquals(new int[] {first, first + 720, first + 1440, first + 2160, first + 2880}, tsc.times);
        assertEquals("12/18/2024 0600", new HecTime(tsc.times[1]).toString());
        assertArrayEquals(new double[] {0.10, 0.25, 0, 0.05, 0}, tsc.values);
        assertEquals(5, tsc.numberValues);
        assertEquals(720, tsc.interval);
        assertEquals(first + 2880, tsc.endTime);
        assertEquals("CST", tsc.timeZoneID);
        // The raw offset is in milliseconds: -6 × 3600 × 1000 = -21,600,000 for CST. The daylight
        // test expects -5 hours for CDT, so the offset follows the zone label on the page.
        assertEquals(-6 * 3600 * 1000, tsc.timeZoneRawOffset);
        assertEquals("INCHES PER-CUM", tsc.units + " " + tsc.type);
    }

    @Test
    void daylightTimePageKeepsItsOffset() throws Exception {
        // Swaps the zone label in the resource page and splits the page into lines, the form that
        // parseContents takes.
        String[] page = Files.readString(FORECAST).replace("CST 3HRLY", "CDT 3HRLY").split("\n");
        TimeSeriesContainer tsc = new NwsQpf(null, null).parseContents(page).get(0);
        assertEquals("CDT", tsc.timeZoneID);
        assertEquals(-5 * 3600 * 1000, tsc.timeZoneRawOffset);
    }

    @Test
    void unreadableUrlGivesFalse(@TempDir Path dir) throws Exception {
        HecDss dss = HecDss.open(dir.resolve("f.dss").toString());
        Path empty = Files.createFile(dir.resolve("empty.txt"));
        // A malformed URL, a missing file and an empty file each give false, and none of them
        // creates the data file.
        for (String url : List.of("no such url", dir.resolve("missing.txt").toUri().toString(), empty.toUri().toString())) {
            assertFalse(new NwsQpf(dss, url).retrieveData(), url);
        }
        assertFalse(Files.exists(dir.resolve("f.dss")));
    }

    @Test
    void fieldsEndAtTheLastNonBlankOfEachItem() {
        NwsQpf qpf = new NwsQpf(null, null);
        // Ends are the indexes of each item's last non-blank character, and trailing blanks add
        // nothing. In "  0.10  0.25" the two numbers end at 5 and 11, and the line's leading
        // blanks add a 0 first.
        assertEquals(List.of(0, 5, 11), qpf.determineEnds("  0.10  0.25"));
        assertEquals(List.of(1, 5), qpf.determineEnds("ab  cd  "));
        // The fields cut the line at those ends, so each field after the first keeps the blanks
        // before its item: "ab" and "  cd".
        FortranField[] fields = qpf.determineFields("ab  cd");
        assertArrayEquals(new String[] {"ab", "  cd"}, FortranField.parseFixedFormat("ab  cd", fields));
    }
}
