package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import helpers.DirectoryRow;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.framework.junit5.ApplicationTest;
import org.testfx.util.WaitForAsyncUtils;

public class ControllerTest extends ApplicationTest {

    @TempDir
    Path folder;

    private Controller controller;

    @Override
    public void start(Stage stage) throws Exception {
        FXMLLoader loader = new FXMLLoader(Main.class.getResource("sample.fxml"));
        stage.setScene(new Scene(loader.load(), 700, 400));
        controller = loader.getController();
        stage.show();
    }

    private File file(String name, long bytes) throws Exception {
        File file = folder.resolve(name).toFile();
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        return file;
    }

    private void scan(int expectedRows) throws Exception {
        Method scanFolder = Controller.class.getDeclaredMethod("scanFolder", File.class);
        scanFolder.setAccessible(true);
        interact(() -> scanFolder.invoke(controller, folder.toFile()));
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> controller.directoryTable.getItems().size() == expectedRows);
    }

    private Button rowButton(TableColumn<?, ?> column, int row) {
        return lookup(".table-cell").match((TableCell<?, ?> cell) -> cell.getTableColumn() == column && cell.getIndex() == row)
                .lookup(".button").query();
    }

    @Test
    public void scanListsEveryFileInAllSubfoldersWithItsSizeInMB() throws Exception {
        File big = file("big.bin", 5_767_168);
        File nested = file("sub/deep/one.bin", 1_048_576);
        scan(2);
        Map<String, Double> sizes = controller.directoryTable.getItems().stream()
                .collect(Collectors.toMap(DirectoryRow::getDirectoryPath, DirectoryRow::getDirectorySize));
        assertEquals(Map.of(big.getPath(), 5.5, nested.getPath(), 1.0), sizes);
    }

    @Test
    public void deleteRemovesTheFileAndItsRowButKeepsARowThatCannotBeDeleted() throws Exception {
        File first = file("first.txt", 10);
        File second = file("second.txt", 10);
        scan(2);
        int firstRow = controller.directoryTable.getItems().get(0).getDirectoryPath().equals(first.getPath()) ? 0 : 1;

        clickOn(rowButton(controller.deleteCol, firstRow));
        assertTrue(lookup("Are you sure?").tryQuery().isPresent());
        clickOn("OK");
        assertFalse(first.exists());
        assertTrue(lookup("File deleted").tryQuery().isPresent());
        assertEquals(1, controller.directoryTable.getItems().size());

        assertTrue(second.delete());
        clickOn(rowButton(controller.deleteCol, 0));
        clickOn("OK");
        assertEquals(second.getPath(), controller.directoryTable.getItems().get(0).getDirectoryPath());
    }

    @Test
    public void clearHistoryEmptiesTheList() {
        interact(() -> controller.previousViewLV.getItems().addAll("/one", "/two"));
        clickOn("Clear history");
        assertTrue(controller.previousViewLV.getItems().isEmpty());
    }
}
