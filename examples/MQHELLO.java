import com.welbenex.ecs.exec.Binary;
import com.welbenex.ecs.exec.CobolBaseExt;
import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.Memory;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.Shutdown;
import com.welbenex.ecs.exec.UnbufferedSpaceClearedMemory;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

/**
 * Example program, in the form the compiler gives this COBOL source:
 *
 *   IDENTIFICATION DIVISION.
 *   PROGRAM-ID. MQHELLO.
 *   DATA DIVISION.
 *   WORKING-STORAGE SECTION.
 *   01 QM-NAME PIC X(48) VALUE SPACES.
 *   01 HCONN   PIC S9(9) BINARY.
 *   01 CC      PIC S9(9) BINARY.
 *   01 RC      PIC S9(9) BINARY.
 *   PROCEDURE DIVISION.
 *       CALL "MQCONN" USING QM-NAME HCONN CC RC.
 *       DISPLAY "MQCONN " HCONN " " CC " " RC.
 *       CALL "MQDISC" USING HCONN CC RC.
 *       DISPLAY "MQDISC " HCONN " " CC " " RC.
 *       STOP RUN.
 */
public class MQHELLO extends CobolBaseExt {

	private static final long serialVersionUID = 1L;

	public static final String _comp_version = "V26.7.8";

	public Memory _memory = new UnbufferedSpaceClearedMemory(60, "MQHELLO.Wrk");
	public Variable qm_name = new Variable();
	public Variable hconn = new Binary();
	public Variable cc = new Binary();
	public Variable rc = new Binary();
	{
		qm_name.declare(_memory, 0, 48, "QM-NAME", null, null, null, null, null, 0);
		hconn.declare(_memory, 48, 4, "HCONN", 9, 0, null, null, null, Numeric.SIGNED);
		cc.declare(_memory, 52, 4, "CC", 9, 0, null, null, null, Numeric.SIGNED);
		rc.declare(_memory, 56, 4, "RC", 9, 0, null, null, null, Numeric.SIGNED);
	}

	@Override
	public void perform(int entryNumber, int endNumber) {
		switch (entryNumber) {
		case 0:
			_context.call("MQCONN", new boolean[] { true, true, true, true }, new Object[] { qm_name, hconn, cc, rc });
			print("MQCONN " + hconn.toText() + " " + cc.toText() + " " + rc.toText());
			_context.call("MQDISC", new boolean[] { true, true, true }, new Object[] { hconn, cc, rc });
			print("MQDISC " + hconn.toText() + " " + cc.toText() + " " + rc.toText());
		}
	}

	@Override
	public void call(parameterList param) {
		call();
	}

	public static void main(String[] args) {
		Context.setMainApplication(true);
		MQHELLO program = new MQHELLO();
		program.setup(null);
		program.run();
		Shutdown.exit(program._context.getReturnCode().toInt());
	}
}
