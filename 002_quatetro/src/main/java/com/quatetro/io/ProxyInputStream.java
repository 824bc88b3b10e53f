package com.quatetro.io;

import com.quatetro.wutil.WFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Simple InputStream proxy.
 */

public class ProxyInputStream extends InputStream {

	/**
	 * The underlying inputstream 'state'
	 */
   private static final int RAW = 0, USED = 1;

   /**
    * Underlying stream
    */
   private InputStream inputStream;

   /**
    * State of this wrapper.
    */
   private int state = RAW;

	/**
	 * used to create a local copy of the underlying inputstream upon request
	 */
   private File file = null;

   /**
    * Construct the wrapper object
    * @param inputStream the underlying stream
    */
   public ProxyInputStream(InputStream inputStream) {
      this.inputStream = inputStream;
   }

   /**Returns the length of this inputstream in bytes. This method can only be called
    * on a 'raw' stream.
    * @exception IOException if an I/O error occurs.
    * @exception IllegalStateException if the underlying inputstream is also being used when this method is called.
    */
   public synchronized long length() throws IOException {
      // Once any read, skip, mark or available call has run, bytes may already be consumed, so a
      // length taken then would be wrong.
      if (state != RAW) {
         throw new IllegalStateException("Underlying inputstream is being used, this method must be called with a 'raw' stream");
      }
      long length = -1;
		if (inputStream instanceof ProxyInputStream) {
			// delegate
			length = ((ProxyInputStream)inputStream).length();
		} else {
         InputStream stream = inputStream;

         // copy the inputstream to local file
			if (file == null) {
				FileOutputStream fileOutputStream = null;
				try {
					file = WFile.createTempFile("proxy-is-", ".tmp");
					// This is a fallback only; close() removes the file sooner.
					file.deleteOnExit();

					fileOutputStream = new FileOutputStream(file);
					copyWithBuffer(stream, fileOutputStream);

					// The copy is closed and flushed before file.length() is read. Nulling it
					// keeps the finally block from closing it again.
					fileOutputStream.close();
					fileOutputStream = null;

					// reset underlying input stream
					inputStream = new FileInputStream(file);
				} finally {
					if (stream != null) {
						stream.close();
					}
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				}
			}
			length = file.length();
		}

      return length;
   }

   @Override
   public int available() throws IOException {
      // Every delegating method marks the stream USED first, which blocks length() from then on.
      setUsedState();
      return inputStream.available();
   }

   private synchronized void setUsedState() {
      state = USED;
   }

   @Override
   public void close() throws IOException {
		try {
			setUsedState();
			inputStream.close();
		} finally {
			// deletes underlying temp file
			if (file != null) {
				file.delete();
			}
		}
   }

   @Override
   public void mark(int readlimit) {
      setUsedState();
      inputStream.mark(readlimit);
   }

   @Override
   public boolean markSupported() {
      setUsedState();
      return inputStream.markSupported();
   }

   @Override
   public int read() throws IOException {
      setUsedState();
      return inputStream.read();
   }

   @Override
   public int read(byte[] b) throws IOException {
      setUsedState();
      return inputStream.read(b);
   }

   @Override
   public int read(byte[] b, int off, int len) throws IOException {
      setUsedState();
      return inputStream.read(b, off, len);
   }

   @Override
   public void reset() throws IOException {
      setUsedState();
      inputStream.reset();
   }

   @Override
   public long skip(long n) throws IOException {
      setUsedState();
      return inputStream.skip(n);
   }

   /**Copy an input stream to an outputstream. Both streams are not closed after the copy.
    * @return total number of bytes copied.
    */
   private static int copy(InputStream input, OutputStream output) throws IOException {
      byte[] buffer = new byte[4096];
      int n = 0;
      int count = 0;
      // count is an int, so it wraps past Integer.MAX_VALUE bytes. length() ignores this return
      // value.
      while (-1 != (n = input.read(buffer))) {
         output.write(buffer, 0, n);
         count += n;
      }
      return count;
   }

   /**Copy an input stream to an outputstream. Both streams are closed.*/
   private static int copyWithBuffer(InputStream input, OutputStream output) throws IOException {
      BufferedInputStream bufferedInputStream = null;
      BufferedOutputStream bufferedOutputStream = null;
      int count = 0;
      try {
         bufferedInputStream = new BufferedInputStream(input);
         bufferedOutputStream = new BufferedOutputStream(output);
         count = copy(bufferedInputStream, bufferedOutputStream);
      } finally {

         // Closing the buffered wrappers also closes the streams passed in.
         if (bufferedInputStream != null) {
            bufferedInputStream.close();
         }
         if (bufferedOutputStream != null) {
            bufferedOutputStream.close();
         }
      }
      return count;
   }

}
