/*
 * Narrows the results of the inherited gett and get lookups to DataPointer, passing constructor
 * arguments unchanged to VariableSubscript.
 */
package com.welbenex.ecs.exec;

public class DataPointerSubscript extends VariableSubscript {

    public DataPointerSubscript(DataPointer orig, int dims[], int availableSize[]) {
        super(orig, dims, availableSize);
    }

    /**
     * The cast throws ClassCastException if the inherited lookup returns a non-null element that
     * is not a DataPointer.
     */
    public DataPointer gett(int... sub) {
        return (DataPointer)super.gett(sub);
    }

    public DataPointer get(int... sub) {
        return (DataPointer)super.get(sub);
    }

}
