package com.welbenex.ecs.exec;

import com.welbenex.ecs.util.MultiMap;

import java.util.Map;

/**
 * Reusable instance manager to resolve subscripted variables
 * 
 *
 */
public abstract class Subscript {
	/**
	 * Per-thread flush pass number. Every Subscript sharing a pass compares against it to flush
	 * only once.
	 */
	private static ThreadLocal<Long>MODIFY_ONCE = ThreadLocal.withInitial(() -> 0L);

	private long mapModifyOnce;
	private Variable base;
	private Variable reusableInstance;
	private int[] offsets;   
	private int[] indices;   
	private MultiMap    proxy;

	public Subscript(Variable orig, int[] maxIndexes, int[] sizes) {
		this.base = orig;
		// Make reusable instance to resolve subscripted references
		this.reusableInstance = (Variable) base.clone();
		// The reusable instance views a single element, which is moved around by
		// resetMemoryAndAddressIfNeeded.
		this.reusableInstance.maxIndex = 1;
		this.proxy = new MultiMap(true, maxIndexes);
		this.offsets = new int[sizes.length];
		this.indices = new int[maxIndexes.length];
		
		// Both arrays are stored in reverse order. Indices holds maxIndexes minus 1, so maxIndexes
		// {3,4} gives elements() = 3*2 = 6. Sizes must not be longer than maxIndexes.
		for (int i = 0; i < sizes.length; i++) {
			offsets[offsets.length - i - 1] = sizes[i];
			indices[maxIndexes.length - i - 1] = maxIndexes[i] - 1;
		}
	}
	
	public abstract Variable gett(int... subscripts);

	public abstract Variable get(int...subscripts);
	
	protected abstract Variable put(int... subscripts);

	public int elements() {
		int count = 1;
		for (int i = 0; i < indices.length; i++) {
			count *= indices[i];
		}
		return count;
	}
	
	private void flushIt(Map<Integer,Object> m) {
        if (m == null) {
            return;
        }
        // Only keys 1..size are visited, and nested maps are flushed recursively. Null entries are
        // skipped.
        for (int i = 1; i <= m.size(); i++) {
            Object entry = m.get(i);
            if (entry instanceof Map) {
                flushIt((Map<Integer,Object>) entry);
            } else {
                Variable element = (Variable) entry;
                if (element != null) {
					element.flushToMemory();
                }
            }
        }		
	}
	
	/**
	 * Utility method for setting the appropriate memory and address for reusable instance
	 * 
	 * @param prx			Reusable instance proxy
	 * @param dims			Subscript values, one per dimension
	 */
	protected void resetMemoryAndAddressIfNeeded(Variable prx, int... dims) {
		Variable baseObject = getBase();
		int baseAddress = baseObject.getAddress();
		Memory baseMemory = baseObject.getMemory();
		
		// Calculate the overall offset into the object
		int ptrAddr = baseAddress;
		
		// Calculate the subscript offset into the object
		for (int i = 0; i < dims.length; i++) {
			// Subscripts are 1-based. For offsets {10,2} and dims {3,2} the address is base + 10*2
			// + 2*1 = base + 22.
			ptrAddr += offsets[i] * (dims[i] - 1);
		}

		// Change memory/address if needed
		if ((prx.getMemory() != baseMemory) || (prx.getAddress() != ptrAddr)) {
    		prx.setMemoryOld(baseMemory);
    		prx.setAddress(ptrAddr);
    		prx.valid = false;
    		prx.dirty = false;
		}
	}
	
    /**
     * Flushes the base, the reusable instance and all cached proxies to underlying Memory
    */
    protected void flushAll() {
        // Starts a new pass on the shared counter. Nested flushAllContinue calls in the same pass
        // then return at once, so each Subscript is flushed once.
        long localModify = Variable.ModifyOnce.get()+1L;
        Variable.ModifyOnce.set(localModify);
        MODIFY_ONCE.set(Variable.ModifyOnce.get());
        flushAllContinue();
    }

    protected void flushAllContinue() {

		// Shortcircuit if we have already flushed it
        if (mapModifyOnce==MODIFY_ONCE.get()) {
            return;
        }
        
        // Remember that this pass has been flushed
        mapModifyOnce=MODIFY_ONCE.get();

        // Flush this node to underlying memory
        this.getBase().flushToMemory();
        this.getReusableInstance().flushToMemory();
        
        // Now loop through and flush all children
        flushIt(this.getProxy().getMap());
    }
    
	/**
	 * The flush must come before clear, or cached proxies are dropped without being written to
	 * memory.
	 */
	public void finished() {
		flushAll();
		clear();
	}
	
	/**
	 * Returns proxy of object to cache instances
	 * 
	 * @return
	 */
	public MultiMap getProxy() {
		return proxy;
	}

	public Variable getBase() {
		return base;
	}
	
	public Variable getReusableInstance() {
		return reusableInstance;
	}
	
	public void clear() {
		getProxy().clear();
	}
	
	/**
	 * Drops this thread's pass number. The next use on the thread starts again from 0.
	 */
	public static void release() {
		MODIFY_ONCE.remove();
	}
}
