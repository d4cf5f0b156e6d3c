import com.welbenex.ecs.exec.CobolBaseExt;
import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.Memory;
import com.welbenex.ecs.exec.Shutdown;
import com.welbenex.ecs.exec.UnbufferedSpaceClearedMemory;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

/**
 * Example program, in the form the compiler gives this COBOL source:
 *
 *   IDENTIFICATION DIVISION.
 *   PROGRAM-ID. HELLO.
 *   DATA DIVISION.
 *   WORKING-STORAGE SECTION.
 *   01 WS-TEXT PIC X(20) VALUE "hello, world".
 *   01 WS-HEX  PIC X(40).
 *   PROCEDURE DIVISION.
 *       DISPLAY "HELLO FROM COBOL".
 *       CALL "CBL_TOUPPER" USING WS-TEXT BY VALUE 20.
 *       DISPLAY WS-TEXT.
 *       CALL "ASCII2HEX" USING WS-TEXT WS-HEX.
 *       DISPLAY WS-HEX.
 *       STOP RUN.
 */
public class HELLO extends CobolBaseExt {

	private static final long serialVersionUID = 1L;

	/** The runtime version the program was compiled for. */
	public static final String _comp_version = "V26.7.8";

	public Memory _memory = new UnbufferedSpaceClearedMemory(60, "HELLO.Wrk");
	public Variable ws_text = new Variable();
	public Variable ws_hex = new Variable();
	{
		ws_text.declare(_memory, 0, 20, "WS-TEXT", null, null, null, null, null, 0);
		ws_hex.declare(_memory, 20, 40, "WS-HEX", null, null, null, null, null, 0);
		ws_text.move("hello, world");
	}

	@Override
	public void perform(int entryNumber, int endNumber) {
		switch (entryNumber) {
		case 0:
			print("HELLO FROM COBOL");
			_context.call("CBL_TOUPPER", new boolean[] { true, false }, new Object[] { ws_text, 20 });
			print(ws_text);
			_context.call("ASCII2HEX", new boolean[] { true, true }, new Object[] { ws_text, ws_hex });
			print(ws_hex);
		}
	}

	@Override
	public void call(parameterList param) {
		call();
	}

	public static void main(String[] args) {
		Context.setMainApplication(true);
		HELLO program = new HELLO();
		program.setup(null);
		program.run();
		Shutdown.exit(program._context.getReturnCode().toInt());
	}
}
