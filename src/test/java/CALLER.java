import com.welbenex.ecs.exec.CobolBaseExt;
import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.Shutdown;
import com.welbenex.ecs.exec.parameterList;

/** A test program that CALLs a name nothing answers to, from a paragraph, and does not handle the error. */
public class CALLER extends CobolBaseExt {

	private static final long serialVersionUID = 1L;

	/** The runtime version the program was compiled for. */
	public static final String _comp_version = "V26.7.8";

	@Override
	public void perform(int entryNumber, int endNumber) {
		MAIN_PARAGRAPH();
	}

	private void MAIN_PARAGRAPH() {
		_context.call("NOPE", new boolean[0], new Object[0]); // CALL "NOPE"
	}

	@Override
	public void call(parameterList param) {
		call();
	}

	public static void main(String[] args) {
		Context.setMainApplication(true);
		CALLER program = new CALLER();
		program.setup(null);
		program.run();
		Shutdown.exit(program._context.getReturnCode().toInt());
	}
}
