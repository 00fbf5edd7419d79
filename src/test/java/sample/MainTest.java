/*
 * Starts the application through Main on the TestFX stage. It then checks the title, the 700 by
 * 400 scene, and the four-column table. Both the file table and the history list must start empty.
 */
package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.testfx.framework.junit5.ApplicationTest;

public class MainTest extends ApplicationTest {

    private Stage stage;

    @Override
    public void start(Stage stage) throws Exception {
        this.stage = stage;
        new Main().start(stage);
    }

    @Test
    public void startShowsTheEmptyTableAndHistory() {
        assertEquals("Sample Soft Big File Finder", stage.getTitle());
        assertEquals(700, stage.getScene().getWidth());
        assertEquals(400, stage.getScene().getHeight());
        // The table and list are found by their fx:id values, so renaming them in the FXML breaks
        // these lookups.
        TableView<?> table = lookup("#directoryTable").queryTableView();
        assertEquals(4, table.getColumns().size());
        assertTrue(table.getItems().isEmpty());
        assertTrue(lookup("#previousViewLV").queryListView().getItems().isEmpty());
    }
}
