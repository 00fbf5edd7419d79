/*
 * Shows the files found under a folder the user picks, with each file's size in megabytes, and
 * lets the user open a row's containing folder or delete the row's path. FXMLLoader fills the
 * annotated fields and then calls initialize, which installs the column cell factories.
 * selectFolder records the chosen path in the history list and passes it to scanFolder. scanFolder
 * builds rows on a daemon background Task and puts them into the table only when that Task
 * succeeds. The per-row buttons read the row's item when clicked, and a successful delete also
 * removes that row from the table.
 */
package sample;

import helpers.DirectoryRow;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Locale;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.stage.DirectoryChooser;
import javafx.util.Callback;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.controlsfx.control.Notifications;
import org.controlsfx.dialog.ProgressDialog;

public class Controller {

    /**
     * Its items list is replaced on every successful scan.
     */
    @FXML
    TableView<DirectoryRow> directoryTable;

    @FXML
    TableColumn<DirectoryRow,String> pathCol;

    @FXML
    TableColumn<DirectoryRow, String> deleteCol;

    /**
     * Holds sizes in megabytes, rounded to at most three decimals by scanFolder.
     */
    @FXML
    TableColumn<DirectoryRow, Double> sizeCol;

    /**
     * goToCol and deleteCol get no cell value factory, so their item is always null; their cells
     * draw a button whenever the row is non-empty.
     */
    @FXML
    TableColumn<DirectoryRow, String> goToCol;

    @FXML
    BorderPane pane;

    /**
     * One entry per chosen folder, in the order chosen; choosing a folder again adds a duplicate.
     */
    @FXML
    ListView<String> previousViewLV;


    @FXML
    public void initialize() {
        prepareTable();
    }


    private void prepareTable() {
        System.out.println("preparing table");
        // Shows the path as text and switches the cell to a TextField editor if the table is put
        // in editing mode.
        pathCol.setCellFactory(TextFieldTableCell.forTableColumn());
        // PropertyValueFactory finds directoryPathProperty() or getDirectoryPath() on DirectoryRow
        // by reflection.
        pathCol.setCellValueFactory(new PropertyValueFactory<DirectoryRow, String>("directoryPath"));

        sizeCol.setCellValueFactory(new PropertyValueFactory<DirectoryRow, Double>("directorySize"));

        goToCol.setCellFactory(
                new Callback<TableColumn<DirectoryRow, String>, TableCell<DirectoryRow, String>>() {
                    @Override
                    public TableCell<DirectoryRow, String> call(TableColumn<DirectoryRow, String> param) {
                        return new TableCell<DirectoryRow, String>() {
                            protected void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);
                                // Cells are reused as the table scrolls, so an empty row must drop
                                // any button left from the row it showed before.
                                if (empty) {
                                    setGraphic(null);
                                } else {
                                    // The icon is loaded from the classpath root each time the
                                    // cell is updated with a non-empty row.
                                    Image openImage = new Image(getClass().getResourceAsStream("/resources/image/open.png"));
                                    ImageView imageView = new ImageView(openImage);
                                    imageView.setFitWidth(16);
                                    imageView.setFitHeight(16);
                                    Button openButton = new Button("", imageView);
                                    setGraphic(openButton);
                                    openButton.setOnAction(new EventHandler<ActionEvent>() {
                                        @Override
                                        public void handle(ActionEvent event) {
                                            System.out.println("mouse liickc");
                                            if (Desktop.isDesktopSupported()) {
                                                System.out.println("ok click");
                                                // The row is looked up at click time, not when the
                                                // button was made, because the cell may since have
                                                // been reused for another row. For "/a/b/c.txt" this
                                                // opens "/a/b".
                                                File parentDirectory  = new File(getTableRow().getItem().getDirectoryPath()).getParentFile();
                                                // The Desktop call runs on a thread of its own: on Linux
                                                // AWT's GTK call waits for a lock that the JavaFX thread
                                                // holds while it handles this click.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // Opens the folder with the platform's default
                                                            // handler; an IOException, such as when there is no
                                                            // handler, is only printed.
                                                            Desktop.getDesktop().open(parentDirectory);

                                                            System.out.println("OK");
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).start();
                                            } else  {
                                                // Where Desktop is unavailable the click only logs
                                                // and does nothing else.
                                                System.out.println("Desktop not supported");
                                            }
                                        }
                                    });

                                }
                            }
                        };
                    }

                });


        // Same reuse-safe pattern as goToCol: a 16×16 icon button on every non-empty row, with the
        // row read at click time.
        deleteCol.setCellFactory(
                        new Callback<TableColumn<DirectoryRow, String>, TableCell<DirectoryRow, String>>() {
                    @Override
                    public TableCell<DirectoryRow, String> call(TableColumn<DirectoryRow, String> param) {
                        return new TableCell<DirectoryRow, String>() {
                              protected void updateItem(String item, boolean empty) {
                                    super.updateItem(item, empty);
                                    if (empty) {
                                        setGraphic(null);
                                    } else {
                                        Image trashImage = new Image(getClass().getResourceAsStream("/resources/image/rubbish-bin.png"));
                                        ImageView imageView = new ImageView(trashImage);
                                        imageView.setFitWidth(16);
                                        imageView.setFitHeight(16);
                                          Button trashButton = new Button("", imageView);
                                          setGraphic(trashButton);
                                          trashButton.setOnAction(new EventHandler<ActionEvent>() {
                                              @Override
                                              public void handle(ActionEvent event) {
                                                  // The path shown in the dialog is the same one
                                                  // passed to the delete below.
                                                  String filePath = getTableRow().getItem().getDirectoryPath();
                                                  Alert alert = new Alert(Alert.AlertType.WARNING);
                                                  alert.setTitle("Confirm delete");
                                                  alert.setHeaderText("You are going to delete: \n" + filePath);
                                                  alert.setContentText("Are you sure?");
                                                  // Cancel lets the user decline; closing the alert also counts as Cancel.
                                                  alert.getButtonTypes().add(ButtonType.CANCEL);

                                                  // showAndWait blocks this handler until the dialog
                                                  // closes, while a nested event loop keeps the window
                                                  // responsive.
                                                  Optional<ButtonType> result = alert.showAndWait();
                                                  // Only OK deletes; any other choice falls to the
                                                  // else branch.
                                                  if (result.get() == ButtonType.OK){
                                                      // deleteQuietly removes a file, or a folder with all
                                                      // its contents, and returns false instead of
                                                      // throwing, so the row stays and no notice appears
                                                      // when deletion fails.
                                                      boolean deleted =   FileUtils.deleteQuietly(new File(filePath));
                                                      if (deleted) {
                                                          Notifications.create().title("Success").text("File deleted").showInformation();
                                                          // Removes the item from the list the table is
                                                          // showing, which makes the row disappear.
                                                          getTableView().getItems().remove(getTableRow().getItem());
                                                      }
                                                  } else {
                                                      alert.close();
                                                  }
                                              }
                                          });

                                    }
                              }
                        };

                      }
                });
    }

    /**
     * A null result means the chooser was cancelled, and then neither the history nor the table
     * changes.
     */
    public void selectFolder() {
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle("Select a folder");
        // Passing the main window as owner makes the chooser modal to it.
        File file  = chooser.showDialog(pane.getScene().getWindow());
        if (file == null)  {
            System.out.println("folder is null");
            return;
        }
        // The path enters the history before scanning starts, so it is listed even if the scan
        // finds nothing.
        previousViewLV.getItems().add(file.getPath());
        scanFolder(file);
    }



    private void scanFolder(File file) {
        System.out.println("i am called");

        // The list is filled off the JavaFX thread but is attached to the table only in
        // onSucceeded, so no control reads it while it grows.
        ObservableList<DirectoryRow> rows = FXCollections.observableArrayList();

        Task<Void> reportFileSize = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                try {
                    // TrueFileFilter as the directory filter makes listFiles descend into every
                    // subfolder.
                    Collection<File> allFiles = FileUtils.listFiles(file, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
                    for (File x : allFiles) {
                        // sizes are shown in MB, rounded to three decimals; the format must be parseable by Double
                        if(x.isDirectory()) {
                            try {
                                // Bytes are divided by 1048576; for 1,000,000 bytes that gives
                                // 0.9536…, which formats as ".954" and parses back as 0.954.
                                rows.add(new DirectoryRow(x.getPath(), Double.parseDouble(new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(FileUtils.sizeOfDirectory(x) / (1024.0 * 1024.0)))));
                            } catch (Exception ex) { ex.printStackTrace(); }
                        } else {
                            try {
                                rows.add(new DirectoryRow(x.getPath(), Double.parseDouble(new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(FileUtils.sizeOf(x) / (1024.0 * 1024.0)))));
                            } catch (Exception ex) { ex.printStackTrace(); }
                        }
                    }

                } catch (Exception ex) {
                    // If the listing itself fails, call still returns normally, so the Task
                    // succeeds with whatever rows were added, possibly none.
                    ex.printStackTrace();
                }

                return null;
            }


        };


        // onSucceeded runs on the JavaFX thread, so the table can be changed here.
        reportFileSize.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                System.out.println("task success");
                // Clears the previous scan's list before the new list replaces it.
                directoryTable.getItems().clear();
                directoryTable.setItems(rows);

            }
        });

        // The ControlsFX dialog follows the task's state, showing while it runs and closing when
        // it ends.
        ProgressDialog dialog = new ProgressDialog(reportFileSize);
        dialog.setTitle("Please wait");
        dialog.setContentText("Scanning directory...");

        Thread t = new Thread(reportFileSize);
        // A daemon thread does not keep the JVM alive, so closing the window mid-scan still lets
        // the program exit.
        t.setDaemon(true);
        t.start();

        System.out.println("called finished");

    }

    public void clearPreviousFolder() {
        // Empties only the history list; the table keeps its current rows.
        previousViewLV.getItems().clear();
    }


    public void openWebsite() {
        if (Desktop.isDesktopSupported()) {
            // Off the JavaFX thread, for the same reason as the Open button.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The URI constructor declares URISyntaxException, which is why it is
                        // caught alongside IOException.
                        Desktop.getDesktop().browse(new URI("http://www.samplesoft.example"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
     
        }
    }
}
