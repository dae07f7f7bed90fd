/*
 * Tests RawDataViewer, a window that lists a data container's public fields as text in an
 * RSyntaxTextArea, with font sizing, find and close. GridRecord adds a 2-D double array, a ragged
 * int array and a String array holding a null, which pins down the text format for nested arrays.
 * Every viewer is built and used on the event thread through invokeAndWait. find and textOf locate
 * components by walking the content tree depth first.
 */
package hec.plugins.dssvue.rawDataViewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.io.DataContainer;
import hec.io.TimeSeriesContainer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.Test;

class RawDataViewerTest {

    public static class GridRecord extends DataContainer {
        /**
         * The three fields cover a rectangular 2-D array, a ragged one whose rows differ in
         * length, and an array holding a null.
         */
        public double[][] grid = {{1.5, 2.5}};
        public int[][] counts = {{1, 2}, {3}};
        public String[] labels = {"a", null};
    }

    private static <T> T find(Container container, Class<T> type, String text) {
        for (Component c : container.getComponents()) {
            // The text check casts to AbstractButton, so text may be given only when type is a
            // button type.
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

    private static RSyntaxTextArea textOf(RawDataViewer viewer) {
        return find(viewer.getContentPane(), RSyntaxTextArea.class, null);
    }

    @Test
    void showsEveryPublicField() throws Exception {
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.fullName = "//B/FLOW//1HOUR//";
        tsc.numberValues = 2;
        tsc.times = new int[] {60, 120};
        tsc.values = new double[] {1.5, 2.5};
        String[] texts = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            texts[0] = textOf(new RawDataViewer(null, tsc)).getText();
            texts[1] = textOf(new RawDataViewer(null, new GridRecord())).getText();
        });
        String text = texts[0];
        // The text opens with the class name and a blank line. A null field prints as -null-, and
        // each array prints its length and then one indexed line per element.
        assertTrue(text.startsWith("hec.io.TimeSeriesContainer\n\n"), text);
        assertTrue(text.contains("\nnumberValues:2\n"), text);
        assertTrue(text.contains("\nunits:-null-\n"), text);
        assertTrue(text.contains("\ntimes:\n Length:2\n [0]=60\n [1]=120\n"), text);
        assertTrue(text.contains("\nvalues:\n Length:2\n [0]=1.5\n [1]=2.5\n"), text);

        String grid = texts[1];
        // Double grids and int rows print differently. A double row nests as "[0]Length:2"
        // followed by "[0][1]=2.5" lines. An int row prints its length, then all its "[i]=v, "
        // entries on one line.
        assertTrue(grid.contains("grid:\n Length:1\n [0]\n  [0]Length:2\n  [0][0]=1.5\n  [0][1]=2.5\n"), grid);
        assertTrue(grid.contains("counts:\n Length:2\n [0]\n  Length:2\n  [0]=1,   [1]=2, \n [1]\n  Length:1\n  [0]=3, \n"), grid);
        // A null array element prints as <null>, unlike the -null- printed for a null field.
        assertTrue(grid.contains("labels:\n Length:2\n [0]=a\n [1]=<null>\n"), grid);
    }

    @Test
    void fontSizeChangesButNotBelowOne() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            RawDataViewer viewer = new RawDataViewer(null, new GridRecord());
            RSyntaxTextArea area = textOf(viewer);
            int size = area.getFont().getSize();
            // After +2, adding -size-1 lands exactly on 1: for a size of 12, that is 14 - 13 = 1.
            // A further -1 would give 0, but the size stays at 1.
            viewer.changeFont(2);
            assertEquals(size + 2, area.getFont().getSize());
            viewer.changeFont(-size - 1);
            assertEquals(1, area.getFont().getSize());
            viewer.changeFont(-1);
            assertEquals(1, area.getFont().getSize());
            viewer.dispose();
        });
    }

    @Test
    void closeHidesAndSearchSelectsTheNextMatch() throws Exception {
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        SwingUtilities.invokeAndWait(() -> {
            RawDataViewer viewer = new RawDataViewer(null, tsc);
            viewer.setVisible(true);
            viewer.displayFindDialog();
            // After displayFindDialog, the find dialog is the viewer's first owned window.
            Window findDialog = viewer.getOwnedWindows()[0];
            assertTrue(findDialog.isShowing());
            find(findDialog, JTextField.class, null).setText("values");
            RSyntaxTextArea area = textOf(viewer);
            String text = area.getText();
            // Matching ignores case. The first hit for "values" is "Values" at its first index in
            // the text. The next call moves on to the values field line, one past that line's
            // leading newline.
            viewer.searchNext();
            assertEquals(text.indexOf("Values"), area.getSelectionStart());
            viewer.searchNext();
            assertEquals("values", area.getSelectedText());
            assertEquals(text.indexOf("\nvalues:") + 1, area.getSelectionStart());

            // Close leaves the viewer hidden; dispose follows to release it.
            find(viewer.getContentPane(), AbstractButton.class, "Close").doClick();
            assertFalse(viewer.isVisible());
            viewer.dispose();
        });
    }
}
