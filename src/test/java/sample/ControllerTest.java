/*
 * Drives the real window from sample.fxml through TestFX and checks the controller's scan, delete,
 * history and open actions. Files are built as sized, empty files under a fresh temporary folder.
 * The scan is started by reflection, and each check then polls the table until the expected row
 * count appears. Open actions are checked through the contents of a record file, which is cleared
 * before each test so that only the current test's output is read.
 */
package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import helpers.DirectoryRow;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.input.MouseButton;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.framework.junit5.ApplicationTest;
import org.testfx.robot.BaseRobot;
import org.testfx.util.WaitForAsyncUtils;

public class ControllerTest extends ApplicationTest {

    /**
     * The open tests expect this file to hold exactly one line naming the target that was opened.
     */
    private static final Path RECORD = Path.of("stubs", "opened.txt");

    @TempDir
    Path folder;

    /**
     * Set in start from the FXML loader, so each test reaches the live table, list and columns
     * through it.
     */
    private Controller controller;

    @BeforeEach
    public void forgetWhatWasOpened() throws Exception {
        Files.deleteIfExists(RECORD);
    }

    @Override
    public void start(Stage stage) throws Exception {
        FXMLLoader loader = new FXMLLoader(Main.class.getResource("sample.fxml"));
        stage.setScene(new Scene(loader.load(), 700, 400));
        controller = loader.getController();
        stage.show();
    }

    /**
     * setLength gives the file exactly the requested byte count without writing data, and mkdirs
     * lets names such as sub/deep/one.bin create their folders first.
     */
    private File file(String name, long bytes) throws Exception {
        File file = folder.resolve(name).toFile();
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        return file;
    }

    /**
     * Runs scanFolder on the JavaFX thread, then polls up to 10 seconds for the table to reach
     * expectedRows; a wrong count fails with a timeout rather than a wrong assertion.
     */
    private void scan(int expectedRows) throws Exception {
        Method scanFolder = Controller.class.getDeclaredMethod("scanFolder", File.class);
        scanFolder.setAccessible(true);
        interact(() -> scanFolder.invoke(controller, folder.toFile()));
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> controller.directoryTable.getItems().size() == expectedRows);
    }

    /**
     * Picks the table cell whose column and row index both match, then the button inside it.
     */
    private Button rowButton(TableColumn<?, ?> column, int row) {
        return lookup(".table-cell").match((TableCell<?, ?> cell) -> cell.getTableColumn() == column && cell.getIndex() == row)
                .lookup(".button").query();
    }

    @Test
    public void scanListsEveryFileInAllSubfoldersWithItsSizeInMB() throws Exception {
        // 5_767_168 bytes is 5.5 × 1_048_576, so the row should read 5.5; the nested file of
        // 1_048_576 bytes should read 1.0.
        File big = file("big.bin", 5_767_168);
        File nested = file("sub/deep/one.bin", 1_048_576);
        scan(2);
        Map<String, Double> sizes = controller.directoryTable.getItems().stream()
                .collect(Collectors.toMap(DirectoryRow::getDirectoryPath, DirectoryRow::getDirectorySize));
        assertEquals(Map.of(big.getPath(), 5.5, nested.getPath(), 1.0), sizes);
    }

    @Test
    public void deleteRemovesTheFileOnlyAfterOkAndKeepsARowThatCannotBeDeleted() throws Exception {
        File first = file("first.txt", 10);
        File second = file("second.txt", 10);
        scan(2);
        // The row order after a scan is not fixed, so the test finds which index holds the first
        // file.
        int firstRow = controller.directoryTable.getItems().get(0).getDirectoryPath().equals(first.getPath()) ? 0 : 1;

        // Cancel on the confirmation must leave both the file on disk and its row.
        clickOn(rowButton(controller.deleteCol, firstRow));
        clickOn("Cancel");
        assertTrue(first.exists());
        assertEquals(2, controller.directoryTable.getItems().size());

        clickOn(rowButton(controller.deleteCol, firstRow));
        assertTrue(lookup("Are you sure?").tryQuery().isPresent());
        clickOn("OK");
        assertFalse(first.exists());
        assertTrue(lookup("File deleted").tryQuery().isPresent());
        assertEquals(1, controller.directoryTable.getItems().size());

        // The file is removed behind the controller's back, so confirming the delete cannot remove
        // it, and its row must stay.
        assertTrue(second.delete());
        clickOn(rowButton(controller.deleteCol, 0));
        clickOn("OK");
        assertEquals(second.getPath(), controller.directoryTable.getItems().get(0).getDirectoryPath());
    }

    @Test
    public void clearHistoryEmptiesTheList() {
        // The list belongs to the JavaFX scene, so it is filled on the FX thread.
        interact(() -> controller.previousViewLV.getItems().addAll("/one", "/two"));
        clickOn("Clear history");
        assertTrue(controller.previousViewLV.getItems().isEmpty());
    }

    // A click that does not wait for the JavaFX thread, so that a frozen window fails the test
    // instead of hanging it.
    private void clickWithoutWaiting(Node node) {
        moveTo(node);
        BaseRobot robot = robotContext().getBaseRobot();
        robot.pressMouse(MouseButton.PRIMARY);
        robot.releaseMouse(MouseButton.PRIMARY);
    }

    private void assertOpenedAndResponsive(String expected) throws Exception {
        // The record may be written after the click returns, so the test polls until it exists and
        // is not empty.
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> Files.exists(RECORD) && Files.size(RECORD) > 0);
        assertEquals(List.of(expected), Files.readAllLines(RECORD));
        // An empty task must run on the FX thread within 5 seconds, which shows the window did not
        // freeze.
        WaitForAsyncUtils.asyncFx(() -> { }).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void openShowsTheFolderThatHoldsTheFile() throws Exception {
        File nested = file("sub/one.txt", 10);
        scan(1);
        clickWithoutWaiting(rowButton(controller.goToCol, 0));
        // The expected target is the folder holding the file, not the file itself.
        assertOpenedAndResponsive(nested.getParent());
    }

    @Test
    public void websiteOpensTheMakersAddress() throws Exception {
        clickWithoutWaiting(lookup("Website").query());
        assertOpenedAndResponsive("http://www.samplesoft.example");
    }
}
