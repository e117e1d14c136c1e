/*
 * Keeps one process-wide account-file path and runs file operations on it: saving bytes (first
 * creating the file and any missing parent folders), reading all bytes, and deleting the file
 * along with its parent folder. An empty path means no file is configured, so save and delete
 * return false and read returns an empty array. Read turns every failure into an empty array, and
 * save and delete report success as a boolean. The path is a plain field of the singleton, so
 * setAcctPath affects every caller that shares the instance.
 */
package com.ti.et.phoenix.license.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TILicenseFileManagement {

    private static final Logger LOG = Logger.getLogger(TILicenseFileManagement.class.getName());
    private static final TILicenseFileManagement INSTANCE = new TILicenseFileManagement();
    /**
     * An empty string means no path is set, and createFileObject returns null in that case.
     */
    private String acctPath = "";

    private TILicenseFileManagement() {
    }

    public static TILicenseFileManagement getInstance() {
        return INSTANCE;
    }

    /**
     * Method defined to reset the internal parameter used to define the path.
     */
    protected void clearAcctPath() {
        acctPath = "";
    }

    /**
     * Code used to create a File object; null when no path is defined.
     */
    protected File createFileObject() {
        File file = null;
        if (!acctPath.isEmpty()) {
            file = new File(acctPath);
        }
        return file;
    }

    protected boolean createDirectory(File folder) {
        // An existing path counts as success even if it is a regular file rather than a folder.
        boolean created = true;
        if (!folder.exists()) {
            // mkdirs also creates any missing parent folders
            LOG.log(Level.FINEST, "Creating directory");
            if (!folder.mkdirs()) {
                LOG.log(Level.FINEST, "Unable to create directory");
                created = false;
            }
        }
        return created;
    }

    protected boolean createAcctFile(File acctFile) throws IOException {
        boolean created = false;
        File parent = acctFile.getParentFile();
        // A bare file name such as "lic.dat" has no parent, so nothing is created here, and
        // saveAcctFile falls back to checking that the file already exists.
        if ((parent != null) && createDirectory(parent)) {
            // createNewFile returns false when the file already exists, which is why saveAcctFile
            // also checks exists().
            created = acctFile.createNewFile();
        }
        LOG.log(Level.FINEST, "File created: " + created);
        return created;
    }

    /* User methods */
    public void setAcctPath(String path) {
        acctPath = path;
    }

    public boolean saveAcctFile(byte[] data) {
        boolean saved = false;
        File acctFile = this.createFileObject();
        if (acctFile != null) {
            try {
                if (createAcctFile(acctFile) || acctFile.exists()) {
                    LOG.log(Level.FINEST, "Trying to save data");
                    if (acctFile.canWrite()) {
                        // FileOutputStream truncates the file, so the new data replaces any
                        // earlier content completely.
                        try (FileOutputStream fos = new FileOutputStream(acctFile)) {
                            fos.write(data);
                        }
                        saved = true;
                    } else {
                        LOG.log(Level.FINEST, "Cannot write data in file");
                    }
                } else {
                    LOG.log(Level.FINEST, "File does not exist");
                }
            } catch (IOException ex) {
                LOG.log(Level.FINEST, "Cannot create file: " + ex.getMessage());
            }
        }
        return saved;
    }

    public boolean deleteAcctFile() {
        boolean deleted = false;
        File acctFile = this.createFileObject();
        if (acctFile != null && acctFile.exists()) {
            if (acctFile.delete()) {
                deleted = true;
                File parent = acctFile.getParentFile();
                if (parent != null) {
                    LOG.log(Level.FINEST, "Parent folder: " + parent.toString());
                    // Deleting a directory succeeds only if it is empty, so the folder is removed
                    // only when the account file was its last entry; a failure here still leaves
                    // the result true.
                    if (!parent.delete()) {
                        LOG.log(Level.FINEST, "Unable to delete parent folder");
                    }
                } else {
                    LOG.log(Level.FINEST, "Unable to detect parent folder");
                }
            }
        }
        LOG.log(Level.FINEST, "File deleted: " + deleted);
        return deleted;
    }

    public byte[] readAcctFile() {
        byte[] data = null;
        File acctFile = this.createFileObject();
        if (acctFile != null) {
            LOG.log(Level.FINEST, "Trying to read data");
            // canRead is false for a missing file, so a file that was never saved gives an empty
            // array.
            if (acctFile.canRead()) {
                try {
                    data = Files.readAllBytes(acctFile.toPath());
                } catch (IOException ex) {
                    LOG.log(Level.FINEST, "Unable to read the file: " + ex.getMessage());
                    data = new byte[0];
                }
            } else {
                LOG.log(Level.FINEST, "Cannot read the file");
                data = new byte[0];
            }
        } else {
            LOG.log(Level.FINEST, "File path need to be defined");
            data = new byte[0];
        }
        return data;
    }
}
