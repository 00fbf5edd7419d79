/*
 * Holds one immutable table row, a path and a Double size, which the controller tests read back
 * and compare as megabytes.
 */
package helpers;

public class DirectoryRow {

    private final String directoryPath;
    private final Double directorySize;

    public DirectoryRow(String directoryPath, Double directorySize) {
        this.directoryPath = directoryPath;
        this.directorySize = directorySize;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public Double getDirectorySize() {
        return directorySize;
    }
}
