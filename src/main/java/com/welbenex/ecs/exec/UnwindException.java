/*
 * Carries either an EIBFN function code or a target procedure pointer up the program stack. A
 * frame that catches it calls unwind(), which turns the XCTL, RETURN and ABEND_PROGRAM codes into
 * an ExitProgramException (two-argument form) or -1 (one-argument form). Otherwise unwind()
 * compares the frame's context with the pointer's context, by reference, and returns the target
 * paragraph on a match or rethrows the same exception. When either context is null, the
 * two-argument form compares program objects instead.
 */
package com.welbenex.ecs.exec;

/**
 * Thrown to unwind a program stack to a specified procedure pointer
 *
 */
@SuppressWarnings({"unused"})
public class UnwindException extends RuntimeException {
    // This is eibfn's default, which a procedure-pointer instance keeps, so its unwind() calls
    // pass through the switch to the context checks.
    public static final int UNWIND = 0;
    // EIBFN function codes: 0x0E04, 0x0E08 and 0x0E0E
    public static final int XCTL = 3588;
    public static final int RETURN = 3592;
    public static final int ABEND_PROGRAM = 3598;

    // Byte code of XCTL; read as an int it gives XCTL
    public static final byte[] XCTL_BYTES = {14, 4};

    private ProcedurePointer procPointer;
    private int eibfn;

    public UnwindException(int eibfn) {
        super();
        this.eibfn = eibfn;
    }

    public UnwindException(ProcedurePointer procPointer) {
        super();
        this.procPointer = procPointer;
    }

    public int getFN() {
        return eibfn;
    }

    public ProcedurePointer getProcedurePointer() {
        return procPointer;
    }

    // Returns -1 when the exception carries only a function code.
    public int getEntryPoint() {
        if (procPointer != null) {
            return procPointer.getParagraph();
        }
        return -1;
    }

    public Object getProgram() {
        if (procPointer != null) {
            return procPointer.getProgramObject();
        }
        return null;
    }

    public Context getContext() {
        if (procPointer != null) {
            return procPointer.getContext();
        }
        return null;
    }

    // Any existing SQL context is exited before dispatch when the program was not called. This
    // happens even in frames that go on to rethrow.
    public int unwind(Context context, Object program) throws UnwindException {
        SqlContext sqlContext = context != null ? context.getExistingSqlContext() : null;
        if (sqlContext != null && !context.isProgramCalled()) sqlContext.exit();
        switch (eibfn) {
            case XCTL:
                throw new ExitProgramException("UNWIND XCTL");
            case RETURN:
                throw new ExitProgramException("UNWIND RETURN");
            case ABEND_PROGRAM:
                throw new ExitProgramException("UNWIND ABEND PROGRAM");
        }
        Object targetContext = this.getContext();
        if (context != null && targetContext != null) {
            if (context != targetContext) {
                throw this;
            } else {
                return getEntryPoint();
            }
        }
        // Program objects are compared by reference. An exception without a procedure pointer
        // matches only a null program, and then returns -1.
        if (program != this.getProgram()) {
            throw this;
        } else {
            return getEntryPoint();
        }
    }

    // No SQL context is exited here, and the function codes return -1 instead of throwing. A null
    // context matches an exception that has no procedure pointer.
    public int unwind(Context context) throws UnwindException {
        switch (eibfn) {
            case XCTL:
            case RETURN:
            case ABEND_PROGRAM:
                return -1;
        }
        Object targetContext = this.getContext();
        if (context != targetContext) {
            throw this;
        } else {
            return getEntryPoint();
        }
    }
}
