/*
 * Tests the Tabulate script class and its inner save target against a temporary data file holding
 * two four-value hourly records, FLOW and STAGE. Before each test, writeRecords stores the records
 * and points hec.dataTable.file at the file, which the table frame reads. After each test,
 * closeWindows disposes every window. Saves open modal dialogs that would block the test, so
 * Answerer watches for them on its own thread, keeps their titles and answers them in turn.
 * savable reaches the private inner class SavableDSSFile through reflection.
 */
package hec.dssgui.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.dataTable.HecDataTableFrame;
import hec.dataTable.SavableDataFrame;
import hec.heclib.dss.HecDss;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.model.TsDataSetName;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TabulateTest {

    private static final String FLOW = "//B/FLOW//1HOUR//";
    private static final String STAGE = "//B/STAGE//1HOUR//";
    /**
     * Time values count minutes, so T0 + 60 is one hour later, and record uses steps of 60.
     */
    private static final int T0 = new HecTime("01/02/2024", "0100").value();

    @TempDir
    Path dir;
    private String file;

    @BeforeEach
    void writeRecords() {
        file = dir.resolve("data.dss").toString();
        System.setProperty("hec.dataTable.file", file);
        HecDss dss = HecDss.open(file);
        dss.put(record(FLOW, 10));
        dss.put(record(STAGE, 20));
        dss.done();
    }

    @AfterEach
    void closeWindows() {
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    /**
     * Values run from first to first+3 at T0 and the next three hours, so FLOW holds 10, 11, 12,
     * 13 and STAGE holds 20, 21, 22, 23.
     */
    private static TimeSeriesContainer record(String pathname, double first) {
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.fullName = pathname;
        tsc.times = new int[] {T0, T0 + 60, T0 + 120, T0 + 180};
        tsc.values = new double[] {first, first + 1, first + 2, first + 3};
        tsc.numberValues = 4;
        return tsc;
    }

    private TimeSeriesContainer read(String pathname) {
        return (TimeSeriesContainer) HecDss.open(file).get(pathname);
    }

    /** The first component of the type, and with the text when text is given. */
    private static <T> T find(Container container, Class<T> type, String text) {
        // Searches depth first. The text check casts to AbstractButton, so text may be given only
        // when type is a button type.
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Answers the modal dialogs that open, in turn, on a thread of its own, and keeps their titles.
     * Closing it stops the answering.
     */
    private static class Answerer implements AutoCloseable {
        /**
         * Copy-on-write because the answering thread adds titles while the test thread reads them.
         */
        final List<String> titles = new CopyOnWriteArrayList<>();
        private final Thread _thread;

        @SafeVarargs
        Answerer(Consumer<JDialog>... answers) {
            _thread = new Thread(() -> {
                try {
                    for (Consumer<JDialog> answer : answers) {
                        JDialog dialog = null;
                        // Polls every 50 ms for any showing modal dialog; if several are showing,
                        // the last one in getWindows order is taken.
                        while (dialog == null) {
                            Thread.sleep(50);
                            for (Window w : Window.getWindows()) {
                                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
                                    dialog = (JDialog) w;
                                }
                            }
                        }
                        titles.add(dialog.getTitle());
                        JDialog shown = dialog;
                        // The answer runs on the event thread, and the thread then waits until the
                        // dialog stops showing, so the next answer is never applied to the same
                        // dialog.
                        SwingUtilities.invokeAndWait(() -> answer.accept(shown));
                        while (shown.isShowing()) {
                            Thread.sleep(50);
                        }
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            // A daemon thread, so a thread still waiting for a dialog that never opens cannot keep
            // the JVM running.
            _thread.setDaemon(true);
            _thread.start();
        }

        @Override
        public void close() throws Exception {
            // The interrupt breaks the sleep with InterruptedException, which the catch swallows
            // to end the loop. The join then makes sure no answer runs after the try block ends.
            _thread.interrupt();
            _thread.join();
        }
    }

    private static final Consumer<JDialog> DISMISS = JDialog::dispose;
    /**
     * If the dialog has no Cancel button, find returns null and this throws.
     */
    private static final Consumer<JDialog> CANCEL = d -> find(d, AbstractButton.class, "Cancel").doClick();

    private static Consumer<JDialog> saveAs(String pathname) {
        return d -> {
            // The first text field in the dialog, which in SaveAs is the pathname field because it
            // is added before the file field.
            find(d, JTextField.class, null).setText(pathname);
            find(d, AbstractButton.class, "OK").doClick();
        };
    }

    private static SavableDataFrame savable() throws Exception {
        // SavableDSSFile is not public, so its no-argument constructor is looked up by binary name
        // and opened with setAccessible.
        Constructor<?> c = Class.forName("hec.dssgui.script.Tabulate$SavableDSSFile").getDeclaredConstructor();
        c.setAccessible(true);
        return (SavableDataFrame) c.newInstance();
    }

    @Test
    void showOpensTheDataSetsInsideTheWindow() throws Exception {
        Tabulate tabulate = new Tabulate("Flows");
        tabulate.setLocation(30, 40);
        tabulate.setSize(500, 300);
        // The window 0200 to 0300 includes both ends, so only two of the four times from 0100 to
        // 0400 become rows. Row 0 therefore holds each record's second value: 11.0 and 21.0.
        tabulate.setTimeWindow("01/02/2024 0200", "01/02/2024 0300");
        tabulate.getData("dss", FLOW);
        // The table ends with three columns: time, FLOW and, at column 2, STAGE read through
        // ORACLE. So the xyz request adds no column.
        tabulate.getData("xyz", FLOW);
        tabulate.getData("ORACLE", STAGE);
        // getWindow stays null until show builds the frame.
        assertNull(tabulate.getWindow());
        tabulate.show();

        HecDataTableFrame frame = tabulate.getWindow();
        assertTrue(frame.isShowing());
        assertEquals("Flows", frame.getTitle());
        assertEquals(new Rectangle(30, 40, 500, 300), frame.getBounds());
        JTable table = find(frame.getContentPane(), JTable.class, null);
        assertEquals(3, table.getColumnCount());
        assertEquals(2, table.getRowCount());
        assertEquals("01/02/2024 0200", table.getValueAt(0, 0));
        assertEquals("11.0", table.getValueAt(0, 1));
        assertEquals("22.0", table.getValueAt(1, 2));

        tabulate.close();
        assertFalse(frame.isShowing());
    }

    @Test
    void saveWritesAnEditedValueAndSaveAsANewRecord() throws Exception {
        HecDataTableFrame frame = Tabulate.newTable("Flows");
        // With a null time window all four times become rows, so row 2 holds the third value.
        frame.setDataSets(new Vector<>(List.of(new TsDataSetName(false, FLOW))), null);
        JTable table = find(frame.getContentPane(), JTable.class, null);
        table.setValueAt("99.5", 2, 1);
        // The frame's first menu item is Save: it stops any edit in progress and hands the records
        // to the parent save target.
        JMenuItem save = frame.getJMenuBar().getMenu(0).getItem(0);
        try (Answerer answerer = new Answerer(DISMISS)) {
            // The confirmation dialog is modal, so invokeAndWait returns only after the Answerer
            // dismisses it.
            SwingUtilities.invokeAndWait(save::doClick);
            assertEquals(List.of("Saved Data Set"), answerer.titles);
        }
        assertEquals(99.5, read(FLOW).values[2]);

        TimeSeriesContainer stage = read(STAGE);
        try (Answerer answerer = new Answerer(saveAs("//B/STAGE//1HOUR/COPY/"), DISMISS)) {
            // The Answerer fills the Save As dialog with the new pathname and then dismisses the
            // confirmation. The copy gets STAGE's values, 22.0 at index 2, and the STAGE record
            // itself keeps its name.
            assertTrue(savable().saveAs(stage));
        }
        assertEquals(22.0, read("//B/STAGE//1HOUR/COPY/").values[2]);
        assertEquals(STAGE, read(STAGE).fullName);

        try (Answerer answerer = new Answerer(CANCEL)) {
            // Cancel in the Save As dialog makes saveAs return false and writes nothing.
            assertFalse(savable().saveAs(stage));
        }
    }

    @Test
    void vectorFormsStopAtTheFirstFailure() throws Exception {
        TimeSeriesContainer flow = read(FLOW);
        TimeSeriesContainer stage = read(STAGE);
        // Both containers now carry one pathname that is not in the file.
        flow.fullName = stage.fullName = "//B/OTHER//1HOUR//";
        // Two CANCEL answers are queued but only one title is expected, so the vector saveAs stops
        // after the first canceled dialog. The 300 ms sleep gives a second dialog time to appear
        // if one were opened.
        try (Answerer answerer = new Answerer(CANCEL, CANCEL)) {
            assertFalse(savable().saveAs(new Vector<>(List.of(flow, stage))));
            Thread.sleep(300);
            assertEquals(List.of("Save As"), answerer.titles);
        }

        // A file in a missing directory makes the first save fail. The -1 result, a single
        // confirmation title and no OTHER record in the test file together show that the second
        // record is never tried.
        flow.fileName = dir.resolve("missing/data.dss").toString();
        try (Answerer answerer = new Answerer(DISMISS, DISMISS)) {
            assertEquals(-1, savable().save(new Vector<>(List.of(flow, stage))));
            Thread.sleep(300);
            assertEquals(List.of("Saved Data Set"), answerer.titles);
        }
        assertNull(read("//B/OTHER//1HOUR//"));
    }
}
