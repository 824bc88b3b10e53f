/*
 * Keeps bytes in a table of 8192-byte buffers addressed by one flat int position, where position /
 * BUFFER_SIZE picks the buffer and the remainder picks the byte. Reads are checked against the
 * inherited nextAvailable, one past the highest byte written, and throw a TException beyond it.
 * setData is the only method here that creates buffers, raising the inherited memSize and
 * nextAvailable. The multi-byte getters and setters work directly on one buffer, most significant
 * byte first, when the value fits inside it, and otherwise defer to the TStorage versions. open
 * must run first, since close drops the whole table.
 */
package com.quatetro.storage;

import com.quatetro.util.TException;
import com.quatetro.util.TString;

/**
 * A <em>TStorage</em> held entirely in memory, growing by fixed-size
 * buffers as data is written.
 */
public class TMemoryStorage extends TStorage {

    // Buffer size and growth
    // -------------------------------------------------------------------
    private static final int     BUFFER_SIZE           = 8192;
    private static final int     BUFFER_GROWTH         = 16;

    // Variables
    // -------------------------------------------------------------------
    private byte    [/*These will be added*/][/*BUFFER_SIZE items*/] buffers;

    // Methods
    // -----------------------------------------------------------------
    @Override
    public void open() {
        // The table starts with sixteen null slots; setData creates the buffers themselves when a
        // write first reaches them.
        buffers = new byte[BUFFER_GROWTH][];
    }

    @Override
    public void close() {
        buffers = null;
    }

    /**
     * Tells whether the storage is open.
     *
     * @return Returns true if the storage is <em>open</em>, false
     *      otherwise.
     */
    @Override
    public boolean isOpen() {
        return (buffers != null);
    }

    @Override
    public int getData(int addr, int offset) throws TException {
        // The offset is folded in so the range check and the buffer split both use the absolute
        // position, e.g. 8200 gives buffer 1, byte 8.
        addr += offset;

        if(addr < nextAvailable) {
            return (buffers[addr / BUFFER_SIZE][addr % BUFFER_SIZE] & 0x000000FF);
        } else {
            throwBadGetAddr(addr);
            // throwBadGetAddr always throws, so this return only satisfies the compiler.
            return 0;
        }
    }

    @Override
    public char getChar(int addr, int offset) throws TException {
        if((addr + offset) < nextAvailable) {
            int position = (addr + offset) % BUFFER_SIZE;
            // Both bytes must lie in the same buffer; at position 8191 the char would straddle two
            // buffers, so the TStorage path is taken instead.
            if(position <= (BUFFER_SIZE - 2)) {
                final byte[/*This one can change*/] buf =
                    buffers[(addr + offset) / BUFFER_SIZE];
                return (char) (((buf[position + 0] & 0x000000FF) << 8) +
                               ((buf[position + 1] & 0x000000FF) << 0));
            } else {
                return super.getChar(addr, offset);
            }
        } else {
            throwBadGetAddr(addr + offset);
            return (char) 0;
        }
    }

    @Override
    public int getInt(int addr, int offset) throws TException {
        if((addr + offset) < nextAvailable) {
            int position = (addr + offset) % BUFFER_SIZE;
            // All four bytes must lie in one buffer, e.g. position 8190 fails because bytes 8190
            // to 8193 cross into the next buffer.
            if(position <= (BUFFER_SIZE - 4)) {
                final byte[/*This one can change*/] buf =
                    buffers[(addr + offset) / BUFFER_SIZE];
                return ((buf[position + 0] & 0x000000FF) << 24) +
                       ((buf[position + 1] & 0x000000FF) << 16) +
                       ((buf[position + 2] & 0x000000FF) << 8) +
                       ((buf[position + 3] & 0x000000FF) << 0);
            } else {
                return super.getInt(addr, offset);
            }
        } else {
            throwBadGetAddr(addr + offset);
            return 0;
        }
    }

    @Override
    public long getLong(int addr, int offset) throws TException {
        if((addr + offset) < nextAvailable) {
            int position = (addr + offset) % BUFFER_SIZE;

            if(position <= (BUFFER_SIZE - 8)) {
                final byte[/*This one can change*/] buf =
                    buffers[(addr + offset) / BUFFER_SIZE];
                // Each masked byte is cast to long before shifting, because an int shift by 32 or
                // more would wrap and lose the high bytes.
                return (((long)(buf[position + 0] & 0x000000FF) << 56) +
                        ((long)(buf[position + 1] & 0x000000FF) << 48) +
                        ((long)(buf[position + 2] & 0x000000FF) << 40) +
                        ((long)(buf[position + 3] & 0x000000FF) << 32) +
                        ((long)(buf[position + 4] & 0x000000FF) << 24) +
                        ((long)(buf[position + 5] & 0x000000FF) << 16) +
                        ((long)(buf[position + 6] & 0x000000FF) <<  8) +
                        ((long)(buf[position + 7] & 0x000000FF) <<  0));
            } else {
                return super.getLong(addr, offset);
            }
        } else {
            throwBadGetAddr(addr + offset);
            return 0L;
        }
    }

    @Override
    public void setData(int addr, int offset, int data) throws TException {
        addr += offset;
        int bufferIdx = addr / BUFFER_SIZE;
        int bufferOffset = addr % BUFFER_SIZE;

        // Growth happens only for writes at or past nextAvailable; memSize marks the end of the
        // buffers created so far.
        if(addr >= nextAvailable) {
            if(addr >= memSize) {
                // Check if the buffer table is big enough
                if(buffers.length <= bufferIdx) {
                    // The table is widened to bufferIdx + 16 slots so the target index fits with
                    // room to spare, e.g. a write at 200000 has bufferIdx 24 and the table grows
                    // to 40 slots.
                    byte [][] newBuffers = new byte[bufferIdx + BUFFER_GROWTH][];
                    System.arraycopy(buffers, 0, newBuffers, 0, buffers.length);
                    buffers = newBuffers;
                }

                // Every buffer from the first one past memSize up to bufferIdx is created, so
                // positions skipped by a far write also get arrays; in the example memSize becomes
                // 25 * 8192 = 204800.
                for (int i = (memSize / BUFFER_SIZE); i <= bufferIdx; i++)
                    buffers[i] = new byte[BUFFER_SIZE];
                memSize = (bufferIdx + 1) * BUFFER_SIZE;
            }
            // Moving nextAvailable one past this byte makes it, and any earlier byte, readable by
            // the getters.
            nextAvailable = addr + 1;
        }
        buffers[bufferIdx][bufferOffset] = (byte) data;
    }

    @Override
    public int setInt(int addr, int offset, int data) throws TException {
        // The fast path needs the start position inside buffers that already exist; it never
        // creates buffers, so a start at or beyond memSize goes to TStorage.
        if((addr + offset) < memSize) {
            int position = (addr + offset) % BUFFER_SIZE;
            if(position <= (BUFFER_SIZE - 4)) {
                final byte[/*This one can change*/] buf =
                            buffers[(addr + offset) / BUFFER_SIZE];
                buf[position + 0] = (byte) ((data >>> 24) & 0xFF);
                buf[position + 1] = (byte) ((data >>> 16) & 0xFF);
                buf[position + 2] = (byte) ((data >>>  8) & 0xFF);
                buf[position + 3] = (byte) ((data >>>  0) & 0xFF);
                // nextAvailable only ever rises here, to the end of the value just written.
                if((addr + offset + 4) > nextAvailable)
                    nextAvailable = addr + offset + 4;
                // The offset is returned advanced past the int, so callers can chain writes of
                // consecutive fields.
                return offset + 4;
            } else {
                return super.setInt(addr, offset, data);
            }
        } else {
            return super.setInt(addr, offset, data);
        }
    }

    @Override
    public int setLong(int addr, int offset, long data) throws TException {
        // Same rule as setInt, for eight bytes: the start must lie below memSize and all eight
        // bytes must lie in one buffer.
        if((addr + offset) < memSize) {
            int position = (addr + offset) % BUFFER_SIZE;
            if(position <= (BUFFER_SIZE - 8)) {
                final byte[/*This one can change*/] buf =
                            buffers[(addr + offset) / BUFFER_SIZE];
                buf[position + 0] = (byte) ((data >>> 56) & 0xFF);
                buf[position + 1] = (byte) ((data >>> 48) & 0xFF);
                buf[position + 2] = (byte) ((data >>> 40) & 0xFF);
                buf[position + 3] = (byte) ((data >>> 32) & 0xFF);
                buf[position + 4] = (byte) ((data >>> 24) & 0xFF);
                buf[position + 5] = (byte) ((data >>> 16) & 0xFF);
                buf[position + 6] = (byte) ((data >>>  8) & 0xFF);
                buf[position + 7] = (byte) ((data >>>  0) & 0xFF);
                if((addr + offset + 8) > nextAvailable)
                    nextAvailable = addr + offset + 8;
                return offset + 8;
            } else {
                return super.setLong(addr, offset, data);
            }
        } else {
            return super.setLong(addr, offset, data);
        }
    }

    private void throwBadGetAddr(int addr) throws TException {
        // The message slots %1, %2 and %3 get the bad address, nextAvailable and memSize as
        // strings, in that order.
        throw new TException("Accessing a non allocated address %1 " +
                                       "(available=%2, memSize=%3)",
                                       TString.toString(addr),
                                       TString.toString(nextAvailable),
                                       TString.toString(memSize));
    }
}
