package com.quatetro.storage;

import com.quatetro.util.TException;

/**
 * All elements in here are mapped with <em>int</em>s, but they are not
 * stored in <em>memory</em>, but rather via a <em>bytes[]</em>.
 * It's completely held in memory, and it grows by adding new buffers.<BR>
 *
 * This class also implements <b>alloc()</b> and <b>free()</b>.
 * This implementation of alloc is not based on pointers but on integer
 * addresses inside the <em>buffers[]</em>.
 */
public class TAllocMemoryStorage extends TStorage {

    // -------------------------------------------------------------------
    private static final int  INT_SIZE              = 4;
    /**
     * Every block starts and ends with a 4-byte size word, so a block carries 8 bytes of overhead
     * beyond the caller's data.
     */
    private static final int  BLOCK_SIZE_SIZE       = INT_SIZE;
    private static final boolean ENABLE_ASSERTS     = false;

    // Buffer size and growth
    // -------------------------------------------------------------------
    private static final int  BUFFER_SIZE           = 8192;
    private static final int  BUFFER_GROWTH         = 16;

    // Free list stuff
    // -------------------------------------------------------------------
    private static final int  MIN_BLOCK_SIZE        = 16;
    /**
     * The free-list headers sit at address 0 of the first buffer, one 16-byte slot per category,
     * so a category is addressed exactly like a block: size word, previous link at +4, next link
     * at +8.
     */
    private static final int  CATEGORY_LIST         = 0;
    private static final int  CATEGORY_SIZE         = 16;
    private static final int  CATEGORY_NUMBER       = 120;
    /**
     * 120 categories of 16 bytes give a 1920-byte header; the first real block therefore starts at
     * address 1920, which getPrevBlock relies on.
     */
    private static final int  HEADER_SIZE           =
                            CATEGORY_NUMBER * CATEGORY_SIZE;

    // Variables
    // -------------------------------------------------------------------
    private byte [/*These will be added*/][/*BUFFER_SIZE items*/] buffers;
    private int        allocatedBuffers     = 0;
    private int        allocatedSpace       = 0;
    private int        maxUsedCategory      = 0;

    // Methods
    // -----------------------------------------------------------------

    public final void open() {
        buffers = new byte[BUFFER_GROWTH][];
        buffers[0] = new byte[BUFFER_SIZE];
        allocatedBuffers = 1;
        // Space below allocatedSpace is already handed out as header or blocks; everything from
        // here to the end of the buffers becomes the first free block.
        allocatedSpace = HEADER_SIZE;

        //Initialize categories
        for(int i = 0; i < CATEGORY_NUMBER; i++) {
            // Each category header is an empty circular list whose previous and next links point
            // to itself; a list is empty exactly when its next link equals its own address.
            int addr = CATEGORY_LIST + CATEGORY_SIZE * i;
            setBlockSize(addr, CATEGORY_SIZE, true);
            setPreviousBlockInList(addr, addr);
            setNextBlockInList(addr, addr);
        }

        //Create and free the available space
        final int freeSpaceBlock = makeNewBlockWithFreeSpace();

        // Linking only happens after the category lists are initialized, because linkAsLast reads
        // the tail of the target list.
        linkAsLast(freeSpaceBlock);
    }

    public final void close() throws TException {
        allocatedBuffers = 0;
        allocatedSpace = 0;
        maxUsedCategory = 0;
        buffers = null;
    }

    public final boolean isOpen() {
        return buffers != null;
    }

    public final int getData(final int addr, final int offset) {
        return readByte(addr + offset);
    }

    private final int readByte(final int position) {
        // Addresses are flat integers over all buffers, for example position 8200 maps to buffer
        // 1, offset 8.
        final int bufferNumber = position / BUFFER_SIZE;
        final int offset = position % BUFFER_SIZE;
        return (buffers[bufferNumber][offset] & 0x000000FF);
    }

    public final int getInt(final int addr, final int offset) {
        return readInt(addr + offset);
    }

    public final int readInt(final int position) {
        final int offset = position % BUFFER_SIZE;
        // A value that straddles two buffers cannot be read from one array, so it falls back to
        // four single-byte reads; the byte order is big-endian either way.
        if(offset + INT_SIZE <= BUFFER_SIZE) {
            final byte[/*This one can change*/] aBuffer =
                                        buffers[position / BUFFER_SIZE];
            return ((aBuffer[offset + 0] & 0x000000FF) << 24) +
                   ((aBuffer[offset + 1] & 0x000000FF) << 16) +
                   ((aBuffer[offset + 2] & 0x000000FF) << 8) +
                   ((aBuffer[offset + 3] & 0x000000FF) << 0);
        } else {
            return  (readByte(position + 0) << 24) +
                    (readByte(position + 1) << 16) +
                    (readByte(position + 2) << 8) +
                    (readByte(position + 3) << 0);
        }
    }

    public final void setData(final int addr, final int offset,
                                  final int data) {
        writeByte(addr + offset, data);
    }

    public final void writeByte(final int position, final int data) {
        final int bufferNumber = position / BUFFER_SIZE;
        final int offset = position % BUFFER_SIZE;
        buffers[bufferNumber][offset] = (byte) data;
    }

    public final int setInt(final int addr, final int offset, final int data) {
        writeInt(addr + offset, data);
        return offset + INT_SIZE;
    }

    public final void writeInt(final int position, final int data) {
        final int offset = position % BUFFER_SIZE;
        // Same split as readInt: a write crossing a buffer boundary is done byte by byte so each
        // byte lands in the right buffer.
        if(offset + INT_SIZE <= BUFFER_SIZE) {
            final byte[/*This one can change*/] aBuffer =
                                            buffers[position / BUFFER_SIZE];
            aBuffer[offset + 0] = (byte) ((data >>> 24) & 0xFF);
            aBuffer[offset + 1] = (byte) ((data >>> 16) & 0xFF);
            aBuffer[offset + 2] = (byte) ((data >>>  8) & 0xFF);
            aBuffer[offset + 3] = (byte) ((data >>>  0) & 0xFF);
        } else {
            writeByte(position + 0, (byte) ((data >>> 24) & 0xFF));
            writeByte(position + 1, (byte) ((data >>> 16) & 0xFF));
            writeByte(position + 2, (byte) ((data >>>  8) & 0xFF));
            writeByte(position + 3, (byte) ((data >>>  0) & 0xFF));
        }
    }

    private final void allocateNewBuffers(int count) {

        // Allocate all new buffers
        while(count != 0) {
            // Check if the buffer table is big enough
            if(allocatedBuffers == buffers.length) {
                // When the table is full it grows by a multiple of 16 that is strictly larger than
                // the remaining count, so one resize is enough for the whole loop.
                int increment = BUFFER_GROWTH;
                while(increment <= count){increment += BUFFER_GROWTH;}
                final byte [][] newBuffers =
                    new byte[buffers.length + increment][];
                System.arraycopy(buffers, 0, newBuffers, 0, buffers.length);
                buffers = newBuffers;
            }

            // A new buffer is appended at the end of the table, and the free space it adds is only
            // claimed later by makeNewBlockWithFreeSpace.
            buffers[allocatedBuffers++] = new byte[BUFFER_SIZE];
            count--;
        }
    }

    /**
     * Finds a block of the requested size in the given category. If the
     * block is not found, adjacent free blocks are merged with the blocks
     * of the category. If a merged block is big enough it is used,
     * otherwise it is relinked in its new category.</BR>
     *
     * @param category The category to find free space in.
     * @param requiredSize The minimum size that the free space must be.
     *
     * @return The address of the block found, marked as used and unlinked
     *      from its category list, or 0 if a free space big enough is not
     *      found.
     */
    private final int findAndConsolidateCategory(final int category,
                                                 final int requiredSize) {
        // Walks the circular list starting at the category header and stops when it wraps back to
        // the header.
        for(int addr = getNextBlockInList(category);
            addr != category;
            addr = getNextBlockInList(addr))
        {
            int size = getBlockSize(addr);
            if(size >= requiredSize) {
                discardBlock(addr);
                return splitBlockAndSetUsed(addr, size, requiredSize);
            }

            //Try to merge with the previous ones
            boolean consolidated = false;
            // A free block is coalesced with free neighbours in memory; each merged neighbour is
            // unlinked first so no list still points into the middle of the merged block.
            for(int leftBlock = getPrevBlock(addr);
                leftBlock != 0 && isEmptyBlock(leftBlock);
                leftBlock = getPrevBlock(addr))
            {
                // The block being absorbed is the current addr, which becomes the right half of
                // leftBlock; leftBlock stays linked under its old category until it is relinked or
                // allocated below.
                discardBlock(addr);
                size += getBlockSize(leftBlock);
                setBlockSize(leftBlock, size, true);
                consolidated = true;
                addr = leftBlock;
            }

            //Try to merge with the next ones
            for(int rightBlock = getNextBlock(addr);
                rightBlock != 0 && isEmptyBlock(rightBlock);
                rightBlock = getNextBlock(addr))
            {
                // The right neighbour is unlinked before its size is folded in, because after
                // setBlockSize its header is no longer a block boundary.
                discardBlock(rightBlock);
                size += getBlockSize(rightBlock);
                setBlockSize(addr, size, true);
                consolidated = true;
            }

            if(consolidated) {
                if(size >= requiredSize) {
                    discardBlock(addr);
                    return splitBlockAndSetUsed(addr, size, requiredSize);
                } else {
                    //Link the found free space in its new category
                    discardBlock(addr);
                    // A merged block that is still too small is moved into the category its new
                    // size belongs to, which may be a different list from the one being walked,
                    // so the walk restarts from this category's header.
                    linkAsLast(addr);
                    addr = category;
                }
            }
        }
        // Reached only when no block in the list fits.
        setEmpty(category, false);

        return 0;
    }

    /**
     * Contructs a new block of the requested size.</BR>
     *
     * @param requiredSize The size the block must have.
     *
     * @return The address of its first byte.
     */
    public final int alloc(int requiredSize) {
        // Adds room for the two size words. For example, a request of 20 bytes becomes 28 and is
        // then rounded up to 32.
        requiredSize += INT_SIZE * 2;
        //Align its size to 'MIN_BLOCK_SIZE' bytes
        if((requiredSize % MIN_BLOCK_SIZE) != 0) {
            requiredSize += MIN_BLOCK_SIZE - (requiredSize % MIN_BLOCK_SIZE);
        }

        // Find the new block in the same category
        final int category = getCategory(requiredSize);
        // First try the exact-size category, merging free neighbours while walking it.
        final int foundBlock = findAndConsolidateCategory(category,
                                                          requiredSize);
        if(foundBlock != 0) {
            // The caller receives the address just past the leading size word, and free()
            // subtracts it again.
            return foundBlock + INT_SIZE;
        }

        // Find the new block in higher categories (up to maxUsedCategory)
        int addr = 0;
        // Every block in a higher category is at least as large as requiredSize, so the head of
        // the first non-empty list can be split and used without a size check.
        for(int otherCategory = category + CATEGORY_SIZE;
            otherCategory <= maxUsedCategory;
            otherCategory += CATEGORY_SIZE)
        {
            addr = getNextBlockInList(otherCategory);
            if(addr != otherCategory) {
                discardBlock(addr);
                return splitBlockAndSetUsed(addr, requiredSize) + INT_SIZE;
            }
        }

        //Lower maxUsedCategory to the highest category that is not empty
        int unusedCategory;
        // Shrinks maxUsedCategory past trailing empty lists so later searches start from a
        // non-empty list; the result can be below 0 when every list is empty.
        for(unusedCategory = maxUsedCategory;
            unusedCategory >= 0 &&
               (getNextBlockInList(unusedCategory) == unusedCategory);
            unusedCategory -= CATEGORY_SIZE);
        maxUsedCategory = unusedCategory;

        // Search all categories downwards (to CATEGORY_LIST), merging
        // adjacent free blocks
        for(int otherCategory = maxUsedCategory;
            otherCategory >= CATEGORY_LIST;
            otherCategory -= CATEGORY_SIZE)
        {
            if(isEmptyBlock(otherCategory)) {
                continue;
            }
            final int block = findAndConsolidateCategory(otherCategory,
                                                         requiredSize);
            if(block != 0) {
                return block + INT_SIZE;
            }
        }

        // Make a new space, of sure big enough and return it
        allocateNewBuffers(requiredSize / BUFFER_SIZE + 1);
        // The new free block covers every byte from the old end of allocated space to the end of
        // the buffers, including any leftover tail that was never linked.
        final int newBlock = makeNewBlockWithFreeSpace();
        return splitBlockAndSetUsed(newBlock, requiredSize) + INT_SIZE;
    }

    /**
     * The block passed as the parameter <em>blockAddr</em> is marked as
     * used, and if its size is big enough, a new free space block is
     * created from the remaining space and linked in the correct
     * category list. No other link modification in any category list is
     * performed during this function.<BR>
     *
     * The size of the current block is read from its header.<BR>
     *
     * This method DOESN'T check that the block is really not linked.
     * The block is then simply marked as used.
     *
     * @param blockAddr The address of the block to allocate.
     * @param requiredSize The minimum size of the newly used block.
     *
     * @return Returns <em>blockAddr</em>.
     */
    private final int splitBlockAndSetUsed(final int blockAddr,
                                           final int requiredSize) {
        return splitBlockAndSetUsed(blockAddr, getBlockSize(blockAddr),
                                    requiredSize);
    }

    /**
     * The block passed as the parameter <em>blockAddr</em> is marked as
     * used, and if its size is big enough, a new free space block is
     * created from the remaining space and linked in the correct
     * category list. No other link modification in any category list is
     * performed during this function.<BR>
     *
     * The current block is passed with its address and length.<BR>
     *
     * This method DOESN'T check that the block is really not linked.
     * The block is then simply marked as used.
     *
     * @param blockAddr The address of the block to allocate.
     * @param blockSize The size of the current block.
     * @param requiredSize The minimum size of the newly used block.
     *
     * @return Returns <em>blockAddr</em>.
     */
    private final int splitBlockAndSetUsed(final int blockAddr,
                                           final int blockSize,
                                           final int requiredSize) {
        final int remainSize = blockSize - requiredSize;
        // The block is split only when more than 16 bytes would remain, so the free remainder can
        // hold its size words and both list links; otherwise the caller keeps the slack.
        if(remainSize > MIN_BLOCK_SIZE) {
            setBlockSize(blockAddr, requiredSize, false);

            // After setBlockSize shrinks the block, getNextBlock yields the address just past the
            // used part, where the remainder starts.
            final int nextBlock = getNextBlock(blockAddr);
            setBlockSize(nextBlock, remainSize, true);
            linkAsLast(nextBlock);
        } else {
            setEmpty(blockAddr, false);
        }
        return blockAddr;
    }

    /**
     * Frees the allocated block having the specified address 'blockAddr'.
     *
     * @param blockAddr The address of the block.
     */
    public final void free(int blockAddr) {
        blockAddr -= INT_SIZE;
        setEmpty(blockAddr, true);
        // Freed blocks are pushed to the front of their list and are not merged right away;
        // merging is deferred to the next search through that list.
        linkAsFirst(blockAddr);
    }

    private final int makeNewBlockWithFreeSpace() {
        final int bufferRealSize = allocatedBuffers * BUFFER_SIZE;
        // Everything from the current end of allocated space to the end of the buffers becomes one
        // free block.
        final int freeSpaceSize  = bufferRealSize  - allocatedSpace;
        final int freeSpaceBlock = allocatedSpace;
        setBlockSize(freeSpaceBlock, freeSpaceSize, true);
        allocatedSpace = bufferRealSize;
        return freeSpaceBlock;
    }

    /**
     * Returns the category of a free block having the size passed as
     * the parameter.
     *
     * @param size The size of the free block.
     *
     * @return The address of the list category for that block.
     */
    private final int getCategory(int size) {
        int category = 0;
        // Sizes below 32 map directly in 4-byte steps. Each halving of a larger size adds 4
        // categories, so 16 gives category 0, 32 gives 4 and 64 gives 8; the category is then
        // multiplied by 16 to get the header address.
        while(size >= (MIN_BLOCK_SIZE * 2)) {
            category += CATEGORY_SIZE / 4;
            size /= 2;
        }
        category += (size - MIN_BLOCK_SIZE) >> 2;
        return CATEGORY_LIST + (category * CATEGORY_SIZE);
    }

    //Block linking/sizing functions
    // ----------------------------------------------------------------------
    private final void discardBlock(final int blockAddr) {
        final int previousBlock = getPreviousBlockInList(blockAddr);
        final int nextBlock = getNextBlockInList(blockAddr);
        // Unlinking splices the neighbours together but leaves the block's own links unchanged.
        setNextBlockInList(previousBlock, nextBlock);
        setPreviousBlockInList(nextBlock, previousBlock);
    }

    /**
     * The passed block is linked as the first block in its proper category
     * list.</BR>
     * This method also clears the empty flag in the first byte of the
     * category header.
     *
     * @param blockAddr The address of the block to link.
     */
    private final void linkAsFirst(final int blockAddr) {
        final int category = getCategory(getBlockSize(blockAddr));
        final int nextBlock = getNextBlockInList(category);
        setPreviousBlockInList(blockAddr, category);
        setNextBlockInList(blockAddr, nextBlock);
        setPreviousBlockInList(nextBlock, blockAddr);
        setNextBlockInList(category, blockAddr);
        if(category > maxUsedCategory) {
            maxUsedCategory = category;
        }

        // The category header's top bit is cleared here, matching the flag used by the downward
        // search in alloc.
        setEmpty(category, false);
    }

    /**
     * The passed block is linked as the last block in its proper category
     * list.
     *
     * @param blockAddr The address of the block to link.
     */
    private final void linkAsLast(final int blockAddr) {
        final int category = getCategory(getBlockSize(blockAddr));
        final int previousBlock = getPreviousBlockInList(category);
        setPreviousBlockInList(blockAddr, previousBlock);
        setNextBlockInList(blockAddr, category);
        setPreviousBlockInList(category, blockAddr);
        setNextBlockInList(previousBlock, blockAddr);
        if(category > maxUsedCategory) {
            maxUsedCategory = category;
        }
    }

    // Block inspection functions
    // ----------------------------------------------------------------------
    private final int getBlockSize(final int blockAddr) {
        // Mask out the top bit, which is used for storing the empty
        // flag. Otherwise, if the empty flag is set, the block size
        // that gets returned would be negative.
        return ( ((readByte(blockAddr + 0) & 0x7F)  << 24) +
                  (readByte(blockAddr + 1) << 16) +
                  (readByte(blockAddr + 2) << 8) +
                  (readByte(blockAddr + 3) << 0));
    }

    private final boolean isEmptyBlock(final int blockAddr) {
        return (readByte(blockAddr) & 0x00000080) != 0;
    }

    private final void setBlockSize(final int blockAddr,
                                    final int blockSize,
                                    final boolean setEmpty) {
        //The size is written both at the start and at the end of the block
        int sizeToWrite = blockSize;
        if(setEmpty) {
            // The top bit of the size word is the free flag. Adding 0x80000000 sets it because
            // sizes never use that bit.
            sizeToWrite += 0x80000000;
        }
        writeInt(blockAddr, sizeToWrite);
        // The trailing copy lets getPrevBlock find the start of the block before it in memory by
        // reading the 4 bytes just below the current address.
        writeInt(blockAddr + blockSize - INT_SIZE, sizeToWrite);
    }

    private final void setEmpty(final int blockAddr, final boolean setEmpty) {
        final int attribute = readByte(blockAddr);
        if(setEmpty) {
            writeByte(blockAddr, attribute | 0x00000080);
        } else {
            // The top bit is cleared and the other bits are kept, so a flag that is already clear
            // stays clear.
            writeByte(blockAddr, attribute & 0x0000007F);
        }
    }

    /**
     * Returns the address of the previous block in memory.
     *
     * @param blockAddr The address of the current block.
     *
     * @return Returns the address of the previous block in memory. If the
     *      passed block is the first one, this function returns 0.
     */
    private final int getPrevBlock(final int blockAddr) {
        // The first block in memory sits right after the category header at address 1920, so
        // nothing before it is a block.
        if(blockAddr == HEADER_SIZE) {
            return 0;
        } else {
            // The block before this one ends at blockAddr, and its trailing size word occupies the
            // last 4 bytes.
            return blockAddr - getBlockSize(blockAddr - INT_SIZE);
        }
    }

    /**
     * Returns the address of the next block in memory.
     *
     * @param blockAddr The address of the current block.
     *
     * @return Returns the address of the next block in memory. If the
     *      passed block is the last one, this function returns 0.
     */
    private final int getNextBlock(final int blockAddr) {
        final int nextBlockAddr = (blockAddr + getBlockSize(blockAddr));
        // A block ending at the end of the last buffer has no successor, so 0 is returned, and 0
        // can never be a real block address because the header occupies it.
        if(nextBlockAddr >= (BUFFER_SIZE * allocatedBuffers)) {
            return 0;
        } else {
            return nextBlockAddr;
        }
    }

    private final int getPreviousBlockInList(final int blockAddr) {
        return readInt(blockAddr + INT_SIZE);
    }

    private final void setPreviousBlockInList(final int blockAddr,
                                              final int previousBlockAddr) {
        writeInt(blockAddr + INT_SIZE, previousBlockAddr);
    }

    private final int getNextBlockInList(final int blockAddr) {
        return readInt(blockAddr + INT_SIZE * 2);
    }

    private final void setNextBlockInList(final int blockAddr,
                                          final int nextBlockAddr) {
        writeInt(blockAddr + INT_SIZE * 2, nextBlockAddr);
    }

}
