package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.CobolBaseExt;
import com.welbenex.ecs.exec.parameterList;

import java.util.Arrays;

/** A running program whose one paragraph CALLs a routine by name, USING the fields it is given. */
class RoutineCaller extends CobolBaseExt {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Object[] using;
	private Object result;

	private RoutineCaller(String name, Object[] using) {
		this.name = name;
		this.using = using;
	}

	@Override
	public void perform(int entryNumber, int endNumber) {
		boolean[] byRef = new boolean[using.length];
		Arrays.fill(byRef, true);
		result = _context.call(name, byRef, using); // CALL name USING ...
	}

	@Override
	public void call(parameterList param) {
		call();
	}

	/** Runs the program on this thread and answers its RETURN-CODE; an error the CALL raises is thrown. */
	static int run(String name, Object... using) {
		return start(name, using)._context.getReturnCode().toInt();
	}

	/** Runs the program on this thread and answers what the CALL gave back. */
	static Object giving(String name, Object... using) {
		return start(name, using).result;
	}

	private static RoutineCaller start(String name, Object[] using) {
		RoutineCaller program = new RoutineCaller(name, using);
		program.setup(null);
		program.run(-1, 0);
		return program;
	}
}
