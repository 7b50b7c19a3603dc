package net.galnevel.measurement.file;

/**
 * One row of the file list: the file's name, its formatted date, its last modified time, and
 * whether it is the chosen row.
 */
public class FileData {

    public String fileName = null;
    public String fileDate = null;
    /**
     * lastModified has a setter but no getter, so it is read through the public field.
     */
    public long lastModified = 0;
    /**
     * The fields are public, so callers may bypass the accessors. A new row starts unnamed,
     * undated and not chosen.
     */
    public boolean choice = false;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileDate() {
        return fileDate;
    }

    public void setFileDate(String fileDate) {
        this.fileDate = fileDate;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }
}
