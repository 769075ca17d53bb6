package de.brareza.app.utilities;

import android.content.Context;
import android.os.Environment;

import de.brareza.app.Lotto24Application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Directories are held in static fields that are set only when createInstance runs. Until then
 * every getter throws NullPointerException.
 */
public class Storage {

    public static final String DIRECTORY_XML = "xml";
    public static final String DIRECTORY_ENCRYPTED = "enc";
    public static final String DIRECTORY_DATA = "data";
    public static final String CONFIGURATION_DATA = "Lotto24Config/";

    private static File mCacheDir;
    private static File mHome;
    private static File mDataDir;
    private static File mXmlDir;
    private static File mEncDataDir;
    private static File configDir;

    private Storage(boolean useExternalStorage) {
        final Context context = Lotto24Application.getStaticApplicationContext();

        if (useExternalStorage) {
            setUpExternalStorageDirs(context);
        } else {
            setUpInternalStorageDirs(context);
        }

        setUpCommonDirs(context);
    }

    public static Storage createInstance() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;

        // The mount state is read, but the result is overridden below.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        // External storage is always disabled
        mExternalStorageAvailable = false;
        mExternalStorageWriteable = false;

        // The argument is always false, so the internal app directories are always used.
        return new Storage(mExternalStorageAvailable && mExternalStorageWriteable);
    }

    public static File getHomeDir() {
        return mHome.getAbsoluteFile();
    }

    public static File getDataDir() {
        return mDataDir.getAbsoluteFile();
    }

    public static File getEncDataDir() {
        return mEncDataDir.getAbsoluteFile();
    }

    public void deleteDataDir() {
        // listFiles returns null if the directory is missing, and the loop then throws. Only files
        // directly inside enc are deleted, not nested directories.
        File files[] = mEncDataDir.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

    public static File getXmlDir() {
        return mXmlDir.getAbsoluteFile();
    }

    public static File getCacheDir() {
        return mCacheDir.getAbsoluteFile();
    }

    public static File getConfigDir() {
        return configDir.getAbsoluteFile();
    }

    /**
     * Saves byte array to a file.
     *
     * @param bytes Data to be saved
     * @param file  File where bytes will be stored
     * @throws Exception On error
     */
    public static void byteToFile(byte[] bytes, File file) throws Exception {
        // The stream is not closed if write throws.
        FileOutputStream fos = null;

        fos = new FileOutputStream(file);
        fos.write(bytes);
        fos.close();
    }

    /**
     * Reads a file from the data directory and returns its content as a
     * string.
     *
     * @param file Holds the name of the file, the 'data' directory is used.
     * @return content of a file as a string.
     */
    public String readDataFileToString(final String file) {
        // Returns null if the file is missing. On a read error it returns whatever was read so
        // far.
        File input = new File(getDataDir(), file);

        if (!input.exists()) {
            return null;
        }

        StringBuilder result = new StringBuilder();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(input));

            String line = null; // not declared within while loop
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets a line separator added, so the result
                // always ends with one when the file is not empty.
                result.append(line).append(System.getProperty("line.separator"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {

                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result.toString();
    }

    /**
     * Saves a string to a file and creates the directories as needed.
     *
     * @param aFile       path of the file to be stored
     * @param aFileString string to be saved
     */
    public void saveStringDataToFile(final String aFile, final String aFileString) {
        // aFile must contain a '/'. Otherwise lastIndexOf returns -1 and substring throws. For
        // example, "a/b.txt" gives directory data/a and file b.txt.
        File orgDir = new File(getDataDir(), aFile.substring(0, aFile.lastIndexOf("/")));
        if (orgDir.exists() || orgDir.mkdirs()) {
            File output = new File(orgDir, aFile.substring(aFile.lastIndexOf('/') + 1));
            BufferedWriter writer = null;
            try {
                // FileWriter overwrites any existing file. Write errors are only printed, never
                // reported to the caller.
                writer = new BufferedWriter(new FileWriter(output));
                writer.write(aFileString);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only the characters *, ? and \ are removed. A forward slash is kept.
     */
    public static String stripPath(String file) {
        file = file.replace("*", "");
        file = file.replace("?", "");
        file = file.replace("\\", "");
        return file;
    }

    private void setUpInternalStorageDirs(final Context appContext) {
        mHome = appContext.getFilesDir();
        // getDir creates the directory if needed and names it with an "app_" prefix inside the
        // app's data directory.
        mXmlDir = appContext.getDir(DIRECTORY_XML, Context.MODE_PRIVATE);
        mEncDataDir = appContext.getDir(DIRECTORY_ENCRYPTED, Context.MODE_PRIVATE);
        mDataDir = appContext.getDir(DIRECTORY_DATA, Context.MODE_PRIVATE);
    }

    private void setUpExternalStorageDirs(final Context appContext) {
        mHome = appContext.getExternalFilesDir(null);
        mXmlDir = appContext.getExternalFilesDir(DIRECTORY_XML + File.separator);
        mEncDataDir = appContext.getExternalFilesDir(DIRECTORY_ENCRYPTED + File.separator);
        mDataDir = appContext.getExternalFilesDir(DIRECTORY_DATA + File.separator);
    }

    private void setUpCommonDirs(final Context appContext) {
        mCacheDir = appContext.getCacheDir(); // never on sdcard - deleted on
        // uninstall
        configDir = new File(Environment.getExternalStorageDirectory(), CONFIGURATION_DATA);
    }

    /**
     * Deletes depth first and stops at the first failure. For a null dir, dir.delete() throws
     * NullPointerException.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

}
