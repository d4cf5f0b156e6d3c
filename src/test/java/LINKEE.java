import com.welbenex.ecs.exec.CobolBaseExt;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

/**
 * A test program that a transaction monitor LINKs to, in the form the compiler gives:
 *
 *   LINKAGE SECTION.
 *   01 DFHCOMMAREA PIC X(100).
 *   PROCEDURE DIVISION USING DFHCOMMAREA.
 *       CALL "CBL_TOUPPER" USING DFHCOMMAREA BY VALUE LENGTH OF DFHCOMMAREA.
 *       GOBACK.
 */
public class LINKEE extends CobolBaseExt {

	private static final long serialVersionUID = 1L;

	/** The runtime version the program was compiled for. */
	public static final String _comp_version = "V26.7.8";

	public Variable dfhcommarea = new Variable();

	@Override
	public void perform(int entryNumber, int endNumber) {
		_context.call("CBL_TOUPPER", new boolean[] { true, false }, new Object[] { dfhcommarea, dfhcommarea.length() });
	}

	@Override
	public void call(parameterList param) {
		if (param.size() > 0) {
			dfhcommarea.declare(param.getVariable(0));
		}
		call();
	}
}
