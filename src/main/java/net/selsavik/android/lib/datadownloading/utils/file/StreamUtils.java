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
     * Writes data from an inputstream into an ouputstream.
     *
     * @param inputstream
     *            Inputstream containing the data
     * @param ouputstream
     *            Outputstream the data will be stored in
     * @throws FileNotFoundException
     * @throws IOException
     * @throws IllegalStateException
     */
    public static void writeToStream(final InputStream inputstream, final OutputStream ouputstream)
            throws FileNotFoundException, IOException, IllegalStateException {

        BufferedOutputStream bufferedouputstream = new BufferedOutputStream(ouputstream);
        BufferedInputStream bufferedinputstream = new BufferedInputStream(inputstream);


        // Copies until the input ends; if the copy throws, neither stream is closed here.
        IOUtils.copy(bufferedinputstream, bufferedouputstream);
        bufferedouputstream.flush();

        // Both streams are closed on success, which also closes the caller's streams wrapped by
        // these buffers.
        IOUtils.closeQuietly(bufferedinputstream);
        IOUtils.closeQuietly(bufferedouputstream);
    }

}
