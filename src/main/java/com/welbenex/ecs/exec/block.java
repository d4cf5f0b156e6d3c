/*
 * Holds one storage record: a 32-byte header with next and last block numbers, an index and a
 * status, followed by a data payload. It also holds cache bookkeeping (dirty flag, location,
 * priority, reference count) that is never serialized. setBlock parses a raw record into the
 * fields, and getBlock rebuilds it, both little-endian, so a record from getBlock reads back
 * unchanged. The priority and reference counters rise with use, and their decrease methods report
 * when a block has fallen to zero.
 */
package com.welbenex.ecs.exec;

public class block {

   public static final boolean debugMode = false;
   public static final int minHeaderSize = 32;
   /**
    * Default payload of 480 bytes, so header plus data fill a 512-byte record.
    */
   public static final int minDataSize = (512 - minHeaderSize);

   protected long nextBlock = -1;
   protected long lastBlock = -1;
   protected int  index = 0;
   protected int  status = 0;
   protected long reserved = 0;
   protected byte[] data = null;
   protected boolean isDirty = false;
   /**
    * Reused output buffer for getBlock; callers get this same array each time, so its contents
    * change on the next getBlock call.
    */
   protected byte tempBlock[] = null;

   public block () {
      data = new byte[minDataSize];
      tempBlock = new byte[512];
   }

   /**
    * Sizes the payload to sz and the raw buffer to sz + 32, so block(480) matches the default
    * layout.
    */
   public block(int sz) {
      data = new byte[sz];
      tempBlock = new byte[sz + minHeaderSize];
   }

   public void setNextBlock(long r) {
      nextBlock = r;
   }

   public long getNextBlock() {
      return nextBlock;
   }

   public void setLastBlock(long r) {
      lastBlock = r;
   }

   public long getLastBlock() {
      return lastBlock;
   }

   public void setIndex(int i) {
      index = i;
   }

   public int getIndex() {
      return index;
   }

   public void setStatus(int s) {
      status = s;
   }

   public int getStatus() {
      return status;
   }

   /**
    * Decodes the header little-endian: bytes 0–7 nextBlock, 8–15 lastBlock, 16–19 index and 20–23
    * status, while bytes 24–31 are skipped. Masking each byte with 0xFF stops sign extension, so a
    * byte 0xFF adds 255, not -1.
    */
   public void setBlock(byte[] b) {

      nextBlock =  ((b[7] & 0xFFl) << 56);
      nextBlock |= ((b[6] & 0xFFl) << 48);
      nextBlock |= ((b[5] & 0xFFl) << 40);
      nextBlock |= ((b[4] & 0xFFl) << 32);
      nextBlock |= ((b[3] & 0xFFl) << 24);
      nextBlock |= ((b[2] & 0xFFl) << 16);
      nextBlock |= ((b[1] & 0xFFl) << 8);
      nextBlock |= (b[0] & 0xFFl);

      lastBlock =  ((b[15] & 0xFFl) << 56);
      lastBlock |= ((b[14] & 0xFFl) << 48);
      lastBlock |= ((b[13] & 0xFFl) << 40);
      lastBlock |= ((b[12] & 0xFFl) << 32);
      lastBlock |= ((b[11] & 0xFFl) << 24);
      lastBlock |= ((b[10] & 0xFFl) << 16);
      lastBlock |= ((b[9] & 0xFFl) << 8);
      lastBlock |= (b[8] & 0xFFl);

      index =  ((b[19] & 0xFF) << 24);
      index |= ((b[18] & 0xFF) << 16);
      index |= ((b[17] & 0xFF) << 8);
      index |= (b[16] & 0xFF);

      status =  ((b[23] & 0xFF) << 24);
      status |= ((b[22] & 0xFF) << 16);
      status |= ((b[21] & 0xFF) << 8);
      status |= (b[20] & 0xFF);

      // The rest of b from offset 32 becomes the payload, cut to its capacity; a 512-byte b fills
      // all 480 default data bytes.
      setData(b, minHeaderSize, b.length - minHeaderSize);
   }

   /**
    * Writes each field at the offsets setBlock reads, low byte first: nextBlock 258 gives byte 0 =
    * 2, byte 1 = 1 and the rest 0. Bytes 24–31 are not written and keep their old contents.
    */
   public byte[] getBlock() {
      // next block
      tempBlock[0] = (byte)(nextBlock & 0xFFl);
      tempBlock[1] = (byte)((nextBlock >> 8) & 0xFFl);
      tempBlock[2] = (byte)((nextBlock >> 16) & 0xFFl);
      tempBlock[3] = (byte)((nextBlock >> 24) & 0xFFl);
      tempBlock[4] = (byte)((nextBlock >> 32) & 0xFFl);
      tempBlock[5] = (byte)((nextBlock >> 40) & 0xFFl);
      tempBlock[6] = (byte)((nextBlock >> 48) & 0xFFl);
      tempBlock[7] = (byte)((nextBlock >> 56) & 0xFFl);

      // last block
      tempBlock[8] = (byte)(lastBlock & 0xFFl);
      tempBlock[9] = (byte)((lastBlock >> 8) & 0xFFl);
      tempBlock[10] = (byte)((lastBlock >> 16) & 0xFFl);
      tempBlock[11] = (byte)((lastBlock >> 24) & 0xFFl);
      tempBlock[12] = (byte)((lastBlock >> 32) & 0xFFl);
      tempBlock[13] = (byte)((lastBlock >> 40) & 0xFFl);
      tempBlock[14] = (byte)((lastBlock >> 48) & 0xFFl);
      tempBlock[15] = (byte)((lastBlock >> 56) & 0xFFl);

      // index
      tempBlock[16] = (byte)(index & 0xFF);
      tempBlock[17] = (byte)((index >> 8) & 0xFF);
      tempBlock[18] = (byte)((index >> 16) & 0xFF);
      tempBlock[19] = (byte)((index >> 24) & 0xFF);

      // status
      tempBlock[20] = (byte)(status & 0xFF);
      tempBlock[21] = (byte)((status >> 8) & 0xFF);
      tempBlock[22] = (byte)((status >> 16) & 0xFF);
      tempBlock[23] = (byte)((status >> 24) & 0xFF);

      System.arraycopy(data, 0, tempBlock, minHeaderSize, data.length);
      return tempBlock;
   }


   /**
    * Copies up to sz bytes from b at start into the front of the payload. The count is trimmed
    * first to what b holds past start, then to the payload size, and payload bytes past the count
    * keep old values. Example: a 100-byte b with start 32 and sz 480 copies 68 bytes.
    */
   public void setData(byte[] b, int start, int sz) {
      if ((sz + start) > b.length) {
         sz = b.length - start;
      }
      if (sz > data.length) {
         sz = data.length;
      }
      System.arraycopy(b, start, data, 0, sz);
   }

   /**
    * Returns a fresh copy with the end clamped to the payload. A start past the payload makes sz
    * negative, and the allocation then throws.
    */
   public byte[] getData(int start, int sz) {
      if (data == null) {
         return null;
      }
      if ((start + sz) > data.length) {
         sz = data.length - start;
      }

      byte[] part = new byte[sz];
      System.arraycopy(data, start, part, 0, sz);
      return part;
   }

   public byte[] getData() {
      return getData(0, data.length);
   }


   public int getDataLength() {
      if (data == null) {
         return 0;
      }

      return data.length;
   }

   /**
    * Duplicates the header fields, reserved, the dirty flag and both arrays. location, priority
    * and referenceCount start at zero in the copy.
    */
   public block copy() {
      block myBlock = new block(data.length);
      myBlock.nextBlock = nextBlock;
      myBlock.lastBlock = lastBlock;
      myBlock.index = index;
      myBlock.status = status;
      myBlock.reserved = reserved;
      System.arraycopy(data, 0, myBlock.data, 0, data.length);
      System.arraycopy(tempBlock, 0, myBlock.tempBlock, 0, tempBlock.length);
      myBlock.isDirty = isDirty;
      return myBlock;
   }

   /**
    * Installs a new zeroed payload of the same size; reserved and tempBlock are left unchanged.
    */
   public void clear() {
      nextBlock = -1;
      lastBlock = -1;
      index = 0;
      status = 0;
      data = new byte[data.length];
      isDirty = false;
      priority = 0;
      location = 0;
      referenceCount = 0;
   }

   public void clearDirty() {
      isDirty = false;
   }

   public void setDirty(boolean flag) {
      isDirty = flag;
   }

   public boolean isDirty() {
      return isDirty;
   }

   public String toString() {
      String text = "";
      String lineSep = RuntimeEnvironment.getGlobalParameter("line.separator");

      text += "Dirty bit set? " + isDirty + lineSep;
      text += "Next block=" + nextBlock + lineSep;
      text += "Last block=" + lastBlock + lineSep;
      text += "Index=" + index + lineSep;
      text += "Status=" + status + lineSep;
      text += "Data address: " + data + lineSep;
      return text;
   }

   protected long location = 0;
   protected int referenceCount = 0;
   protected int priority = 0;

   public void setLocation(long loc) {
      location = loc;
   }

   public long getLocation() {
      return location;
   }

   // Priority is a value between 0 and 500,000.
   // Like a temperature, a higher value means it is more important.

   public int getPriority() {
      return priority;
   }

   public void setPriority(int val) {
      priority = val;
   }

   private static final int MAX_PRIORITY = 500000;

   // The less a block is used, the lower its priority becomes
   // the higher its priority, the less likely it will be
   // paged out of memory and onto disk.
   // These methods adjust its priority a little.

   public void increasePriority() {
      // Caps growth at 500,000.
      if (priority < MAX_PRIORITY) {
         priority++;
      }
   }

   // When this returns true, its an indicator to remove the
   // block from the cache.
   public boolean decreasePriority() {
      // At zero it reports removal without going negative. Otherwise it decrements first, so
      // priority 2 gives 1 and false, and the next call gives 0 and true.
      if (priority == 0) {
         return true;
      }
      // if the priority goes to zero, throw this block away.
      return (--priority <= 0);
   }

   // The reference count is used to keep track of how many uses
   // a block has had lately. The more uses, the less likely
   // that block will get paged. So get references count are
   // merely an indicator to not remove that block yet.

   public int getReferenceCount() {
      return referenceCount;
   }

   public void setReferenceCount(int count) {
      referenceCount = count;
   }

   public void increaseReferenceCount() {
      referenceCount++;
   }

   public boolean decreaseReferenceCount() {
      // A count of 1 drops to 0 and returns true; a count already at 0 stays there.
      if (referenceCount == 0) {
         return true;
      }
      return (--referenceCount <= 0);
   }
}
