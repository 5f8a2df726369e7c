package mic.app.gastosdiarios.models;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A backup file, either on the device (a File) or on Dropbox (its name only).
 */
public class ModelFileBackup {

    private File file;
    private String fileName;
    private String fileDate;
    private String fileSize;
    private String fileFormat;

    /** Local backup file with its label ("user sqlite", "automatic"...). */
    public ModelFileBackup(File file, String fileFormat) {
        this.file = file;
        this.fileName = file.getName();
        this.fileDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(file.lastModified()));
        this.fileSize = (file.length() / 1024) + " KB";
        this.fileFormat = fileFormat;
    }

    /** Remote backup file: name, date yyyy-MM-dd (or ""), size text (or "") and label. */
    public ModelFileBackup(String fileName, String fileDate, String fileSize, String fileFormat) {
        this.file = null;
        this.fileName = fileName;
        this.fileDate = fileDate == null ? "" : fileDate;
        this.fileSize = fileSize == null ? "" : fileSize;
        this.fileFormat = fileFormat;
    }

    /** The local file, or null for a remote entry. */
    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileDate() {
        return fileDate;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileFormat() {
        return fileFormat;
    }
}
