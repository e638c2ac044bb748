/*
 * Deletes files under the app's storage folders by age, by folder or recursively, and zips a
 * single log file for sending. The purge methods share one cut-off, seven days before now, and
 * compare it with each file's last-modified time. Every delete result is ignored, so a file that
 * cannot be removed simply stays.
 */
package com.zalrorix.ptransport.utils;

import com.zalrorix.ptransport.PdaApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers: purges of old logs, zips and media, deletes, and zipping a log file to send.
 */
public class FileUtils {
    // The same seven days that old checks, runs and shifts are kept, and that log requests cover.
    private static final int KEEP_FILES_DAYS = 7;

    private static long getPurgeCutOff() {
        Calendar cal = Calendar.getInstance();
        // Counts calendar days in local time, e.g. run at 14:00 on the 10th it gives 14:00 on the
        // 3rd, as epoch milliseconds.
        cal.add(Calendar.DATE, -KEEP_FILES_DAYS);
        return cal.getTimeInMillis();
    }

    public static void PurgeLogAndZipFiles() {
        long minCreationDate = getPurgeCutOff();
        // Only the root's direct entries are checked, and names are matched in lower case.
        // listFiles gives null when the folder is missing or unreadable.
        File[] files = PdaApp.STORAGE_ROOT_FILE.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isFile() && (name.endsWith("_log.txt") || name.endsWith(".zip")) && f.lastModified() < minCreationDate) {
                f.delete();
            }
        }
    }

    public static void PurgeMediaFiles() {
        long minCreationDate = getPurgeCutOff();
        deleteFiles(PdaApp.STORAGE_FUEL_ENTRY_IMAGE_FOLDER, minCreationDate);
        deleteFiles(PdaApp.STORAGE_DNR_IMAGE_FOLDER, minCreationDate);
        deleteFiles(PdaApp.STORAGE_INVENTORYIMAGES_FOLDER, minCreationDate);
    }

    // minCreationDate is epoch ms; sub-folders left empty go too, .nomedia markers stay.
    public static void deleteFiles(File folder, long minCreationDate) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                // Depth first, so a sub-folder is tested for emptiness only after its own old
                // files are gone. The folder passed in is never removed itself.
                deleteFiles(f, minCreationDate);
                String[] left = f.list();
                if (left != null && left.length == 0) f.delete();
            } else if (f.lastModified() < minCreationDate && !f.getName().equals(".nomedia")) {
                f.delete();
            }
        }
    }

    public static void DeleteFiles(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File f : files) {
            // Deletes only direct files, whatever their age; sub-folders and their contents stay.
            if (f.isFile()) f.delete();
        }
    }

    public static void deleteDirectoryAndContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // For a plain file listFiles is null, so the recursion ends at the delete below.
                deleteDirectoryAndContents(f);
            }
        }
        dir.delete();
    }

    public static File GetZipFileFromLogFile(File logFile) {
        String name = logFile.getName();
        int dot = name.lastIndexOf('.');
        // Uses the name up to its last dot plus ".zip", so "run_log.txt" becomes "run_log.zip" and
        // ".log" becomes ".log.zip". An existing zip of that name is overwritten.
        File zipFile = new File(logFile.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".zip");
        try (InputStream in = new FileInputStream(logFile);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            out.putNextEntry(new ZipEntry(name));
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of file, which ends the copy.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.closeEntry();
        } catch (Exception e) {
            PdaApp.logToLogFile("Exception: GetZipFileFromLogFile() - " + e.getMessage());
            // Both streams are already closed here, so the partial zip can be removed. Callers get
            // null on any failure.
            zipFile.delete();
            return null;
        }
        return zipFile;
    }
}
