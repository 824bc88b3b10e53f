package com.quatetro.io;

import java.io.IOException;
import java.io.Writer;

/**
 * Class for using socket style blocking transfer.
 * <br>
 * Each block is composed by:
 * <ul>
 *   <li> one flag char: <b>0</b> for the last block, <b>1</b> otherwise
 *   <li> 10 chars composed by the size of the data
 *   <li> N chars of data
 * </ul>
 */
public class SocketBlockWriter extends BlockWriter {
   Writer out;

   /**
    * Constructor
    * @param block_size
    * @param out
    */
   public SocketBlockWriter(int block_size, Writer out) {
      // 11 leading chars are reserved: 1 flag char plus 10 length digits.
      super(11, block_size, 0);
      this.out = out;
   }

   /**
    * Do all stuff to send a block of data
    * @throws IOException if a problem occurs during writes
    */
   @Override
   public void doSend(boolean last_block) throws IOException {
      // Add type of block
      if (last_block) {
         block[0] = '0';
      }
      else {
         block[0] = '1';
      }

      // Now add of size of data
      char[] lengthChars = Integer.toString(nbChars).toCharArray();
      int p = 1;
      // The size is left-padded with zeros to 10 digits, e.g. 42 becomes "0000000042", matching
      // what SocketBlockReader parses.
      for(int i = 0; i < 10 - lengthChars.length; i++) {
         block[p++] = '0';
      }
      for(int i = 0; i < lengthChars.length; i++) {
         block[p++] = lengthChars[i];
      }

      // Send it
      out.write(block, 0, leftSize + nbChars);
      out.flush();
   }
}
