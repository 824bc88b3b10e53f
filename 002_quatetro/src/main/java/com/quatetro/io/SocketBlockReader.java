/*
 * Receives one framed block from a character stream: a single flag char, a ten-digit zero-padded
 * decimal length, then that many data chars, the layout SocketBlockWriter produces. doReceive
 * fills the inherited block buffer and the nbChars count, reusing the buffer across calls when it
 * is big enough. Its return value reports whether the flag marked the last block, so callers loop
 * until it returns true.
 */
package com.quatetro.io;

import com.quatetro.hrkernel.KERNLLogger;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

/**
 * Class for reading block writen by a SocketBlockWriter
 *
 */
public class SocketBlockReader extends BlockReader {

    /**
     * Input stream
     */
    private Reader in;

    /**
     * Buffer for block length
     */
    private char[] lengthChars = new char[10];

    /**
     * Initial capacity of a newly allocated block buffer, grown as data arrives
     */
    private static final int INITIAL_BLOCK_CAPACITY = 8192;

    public SocketBlockReader(Reader _in) {
        in = _in;
    }

    /**
     * Do all stuff to receive a block of data
     * @return True if it's the last block, else false
     */
    @Override
    public boolean doReceive() throws IOException {
        int i;
        int r = 0;
        char[] flag = new char[1];

       /**
        * Retry in case in is no-blocking and sends 0 char
        */
        i = 0;
        // Up to 99 zero-char reads are tolerated, with a 100 ms pause after each, roughly ten
        // seconds in all; a read of -1 ends the loop at once.
        while (i<99 && r<1) {
            r = in.read(flag, 0, 1);
            if (r < 0) {
               break;
            }
            if (r < 1) {
                // Sleep a bit
                try {
                    Thread.sleep(100);
                }
                catch(InterruptedException e) {
                    /**
                     * On continue
                     */
                }
                i++;
            }
        }

        if (r == -1) {
            throw
                new IOException("Unexpected end of stream, can't read block flag");
        }
        else if (r < 1 || i == 99) {
            throw
                new IOException("Too much low-values in this stream, can't read block flag");
        }
        else {
            // Read the size of the block
            int lengthOffset = 0;
            // A reader may return fewer than ten chars, so the remainder is read in a loop until
            // all ten digits are in place.
            r = in.read(lengthChars, 0, lengthChars.length);
            if (r != lengthChars.length) {
                if (r == -1) {
                    throw new IOException("Unexpected end of stream, can't read block lenght");
                }

                lengthOffset = r;
                while (lengthOffset < lengthChars.length) {
                    r = in.read(lengthChars, lengthOffset, lengthChars.length - lengthOffset);
                    if (r == -1) {
                        throw new IOException("Unexpected end of stream, can't read block lenght");
                    }
                    else {
                        lengthOffset += r;
                    }
                }
            }

            // Convert it
            int len = Integer.parseInt(new String(lengthChars));
            // Digits are parsed as decimal; non-numeric text fails in Integer.parseInt with a
            // NumberFormatException, which is not wrapped in an IOException.
            if (len < 0) {
                throw new IOException("Invalid block length <" + new String(lengthChars) + ">");
            }
            int total = len;

            // Now read the data
            if (block == null || block.length < total) {
                // Allocation is capped at 8192 so a large announced length does not reserve memory
                // up front; for a length of 20000 the buffer goes 8192, 16384, then min(20000,
                // 32768) = 20000.
                block = new char[Math.min(total, INITIAL_BLOCK_CAPACITY)];
            }
            // nbChars, not block.length, tells how many chars are valid, since a reused buffer may
            // be longer than this block.
            nbChars = total;

            if (nbChars == 0) {
              KERNLLogger.main.debug("Warning: receive  flag=" + new String(flag) + "  block length=" + new String(lengthChars));
            }

            int off = 0;
            while(len > 0) {
                if (off == block.length) {
                    block = Arrays.copyOf(block, (int) Math.min((long) total, 2L * block.length));
                }
                r = in.read(block, off, Math.min(len, block.length - off));
                if (r == -1) {
                    throw
                        new IOException("Unexpected end of stream");
                }
                else {
                    len -= r;
                    off += r;
                }
            }
            // Flag '0' marks the final block; any other char means more blocks follow.
            if (flag[0] == '0') {
                return true;
            }
            else {
                return false;
            }
        }
    }
}
