package net.selsavik.android.lib.datadownloading.utils.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class StreamUtils {


    /**
     * Writes data from an input stream into an output stream.
     *
     * @param inputStream
     *            Inputstream containing the data
     * @param outputStream
     *            Outputstream the data will be stored in
     * @throws FileNotFoundException
     * @throws IOException
     * @throws IllegalStateException
     */
    public static void writeToStream(final InputStream inputStream, final OutputStream outputStream)
            throws FileNotFoundException, IOException, IllegalStateException {

        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);


        // Copies until the input ends; if the copy throws, neither stream is closed here.
        IOUtils.copy(bufferedInputStream, bufferedOutputStream);
        bufferedOutputStream.flush();

        // Both streams are closed on success, which also closes the caller's streams wrapped by
        // these buffers.
        IOUtils.closeQuietly(bufferedInputStream);
        IOUtils.closeQuietly(bufferedOutputStream);
    }

}
