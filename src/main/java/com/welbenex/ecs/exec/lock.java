/*
 * Describes a locked address range from address to endAddress inclusive, optionally tied to its
 * owning thread. Each lock takes a handle from a counter shared by all instances, and lockManager
 * compares these ranges to decide which threads must wait.
 */
package com.welbenex.ecs.exec;

class lock {

   private static int handles = 0;
   private int handle;
   private long address;
   private int length;
   private long endAddress;
   private Thread thread;

   lock(final Thread thread, final long address, final int length) {
      this.thread = thread;
      this.address = address;
      this.length = length;
      // The end is inclusive: address 100 with length 10 gives 109.
      this.endAddress = address + length - 1;
      this.handle = handles;
      handles++;
   }

   lock(final long address, final int length) {
      this.address = address;
      this.length = length;
      this.endAddress = address + length - 1;
      this.thread = null;
      handle = handles;
      handles++;
   }


   final int getHandle() {
      return handle;
   }

   final long getAddress() {
      return address;
   }

   final int getLength() {
      return length;
   }

   final long getEndAddress() {
      return endAddress;
   }

   final Thread getThread() {
      return thread;
   }

   /**
    * True when the ranges share at least one address: [100,109] and [105,120] overlap, while
    * [100,109] and [110,120] do not.
    */
   final boolean overlaps(final lock r) {
      if (address <= r.address) {
         if (endAddress >= r.endAddress) {
            return true;
         }
         if (endAddress >= r.address) {
            return true;
         }
      }
      if (r.address <= address) {
         if (r.endAddress >= endAddress) {
            return true;
         }
         if (r.endAddress >= address) {
            return true;
         }
      }
      return false;
   }

   final boolean equals(final lock r) {
      return (address == r.address) && (this.length == r.length) && (this.thread == r.thread);
   }

   final boolean equalsIgnoreThread(final lock r) {
      return (address == r.address) && (length == r.length);
   }
}
