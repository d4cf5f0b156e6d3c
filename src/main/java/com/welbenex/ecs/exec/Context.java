package com.welbenex.ecs.exec;

import com.welbenex.ecs.api.ICallTarget;
import com.welbenex.ecs.api.ICallTarget2;
import com.welbenex.ecs.api.ICancelTarget;
import com.welbenex.ecs.api.IDatatype;
import com.welbenex.ecs.api.IProgramEnvironment;
import com.welbenex.ecs.libcall.CONDITION_CODE;
import com.welbenex.etp.transaction.api.TransactionEnvironmentLean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The state of one running program: its RETURN-CODE, entry paragraph, the Context of the program
 * that called it, and the CALL statement that reaches other programs and library routines by
 * name.
 */
public class Context implements IProgramEnvironment, Serializable {

	private static final long serialVersionUID = 1L;

	/** The package that holds the library routines reached by CALL. */
	public static final String LIBCALL_PACKAGE = "com.welbenex.ecs.libcall.";

	/** Each thread's loaded program instances, by class name. */
	public static final ThreadLocal<Map<String, Object>> instancesLoadMap_TL = ThreadLocal.withInitial(HashMap::new);

	private static final ThreadLocal<Context> activeContext = new ThreadLocal<>();

	private static volatile boolean mainApplication = false;

	private final Context parent;
	private final String programName;
	private transient Object program;
	private final Numeric returnCode = new Numeric(0);
	private int entryParagraph = 0;
	private boolean programCalled = false;
	private transient SqlContext sqlContext;
	private final ContextSystem system = new ContextSystem();
	private transient EzasoketContext ezasoketContext;
	private transient Numeric handleVariable;

	public Context() {
		this(null, null);
	}

	public Context(Context parent, String programName) {
		this.parent = parent;
		this.programName = programName;
	}

	/** Marks the run unit as started from a program's main, the one place that may prompt. */
	public static void setMainApplication(boolean main) {
		mainApplication = main;
	}

	public static boolean isMainApplication() {
		return mainApplication;
	}

	/**
	 * The path separator that programs' file names use in place of the local one: the first
	 * character of the FILE-CHARACTER setting, or '\uffff' when none is set.
	 */
	public static char getGlobalFileCharacter() {
		String value = RuntimeEnvironment.getGlobalParameter("FILE-CHARACTER");
		return (value == null || value.isEmpty()) ? '\uffff' : value.charAt(0);
	}

	public static void setActiveContext(Context context) {
		activeContext.set(context);
	}

	public Context getParent() {
		return parent;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgram(Object program) {
		this.program = program;
	}

	/** Ties a routine that keeps a Context of its own to that Context. */
	public void setupContext(Context parent, String programName, Object program) {
		setProgram(program);
	}

	/** The RETURN-CODE special register. */
	public Numeric getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int code) {
		returnCode.setToValue(code);
	}

	/** The program's handle: an item holding this Context's hash (CBL_GET_PROGRAM_INFO). */
	public Numeric getHandleVariable() {
		if (handleVariable == null) {
			handleVariable = new Numeric();
			handleVariable.declare(new Memory(10), 0, 10, "HANDLE", 10, 0, null, null, null, Numeric.SIGNED);
			handleVariable.fromInt(hashCode());
		}
		return handleVariable;
	}

	/** The context, or the nearest of its callers, running the program of that name; else null. */
	public static Context getAncestorFromName(Context context, String name) {
		for (Context c = context; c != null; c = c.getParent()) {
			if (c.getProgramName() != null && c.getProgramName().trim().equalsIgnoreCase(name.trim())) {
				return c;
			}
		}
		return null;
	}

	/** The context, or the nearest of its callers, whose handle holds that hash; else null. */
	public static Context getAncestorFromHash(Context context, int hash) {
		for (Context c = context; c != null; c = c.getParent()) {
			if (c.hashCode() == hash) {
				return c;
			}
		}
		return null;
	}

	public int getReturnInt() {
		return returnCode.toInt();
	}

	/** STOP RUN with the exit code (Shutdown.exit). */
	public void exit(int code) {
		Shutdown.exit(code);
	}

	@Override
	public void setCC(int code) {
		CONDITION_CODE.setConditionCodeValue(code);
	}

	@Override
	public EzasoketContext getEzasoketContext() {
		if (ezasoketContext == null) {
			ezasoketContext = new EzasoketContext();
		}
		return ezasoketContext;
	}

	public int getEntryParagraph() {
		return entryParagraph;
	}

	public void setEntryParagraph(int paragraph) {
		entryParagraph = paragraph;
	}

	public void setProgramCalled() {
		programCalled = true;
	}

	public boolean isProgramCalled() {
		return programCalled;
	}

	public SqlContext getExistingSqlContext() {
		return sqlContext;
	}

	public ContextSystem system() {
		return system;
	}

	// ---------------------------------------------------------------- transaction environment

	/** The transaction environment of the run unit: none, as no transaction monitor starts this one. */
	public Object getTransactionEnvironment() {
		return parent != null ? parent.getTransactionEnvironment() : null;
	}

	@Override
	public boolean isExecutingInTransactionEnvironment() {
		return getTransactionEnvironment() != null;
	}

	/** Outside a transaction environment no JMS connection is kept. */
	@Override
	public Object getJMSConnection(String queueManagerName) {
		Object environment = getTransactionEnvironment();
		return environment instanceof TransactionEnvironmentLean
				? ((TransactionEnvironmentLean) environment).getJMSConnection(queueManagerName) : null;
	}

	@Override
	public void setJMSConnection(String queueManagerName, Object connection) {
		Object environment = getTransactionEnvironment();
		if (environment instanceof TransactionEnvironmentLean) {
			((TransactionEnvironmentLean) environment).setJMSConnection(queueManagerName, connection);
		}
	}

	/**
	 * Presents a runtime error (CobolException.abend: prompt, or the COBOL-EXCEPTION setting) and
	 * answers what the caller does: -1 to end the run unit, 0 to go on; a rethrow throws.
	 */
	public Object abend(String name, String longMessage, Throwable throwable, String code, boolean dump,
			boolean exitAllowed) {
		int result = CobolException.abend(name, longMessage, throwable);
		switch (result) {
		case CobolException.EXIT_PROGRAM:
			return exitAllowed ? -1 : CobolException.EXIT_PROGRAM;
		case CobolException.RETHROW_EXCEPTION:
			AbendException abend = new AbendException(name, longMessage, throwable, code, dump);
			abend.setPresented(true);
			throw abend;
		default:
			return result;
		}
	}

	/** Prints the program's data, unless the error asked for no dump (none given: a dump at this point). */
	public void doDataDump(Throwable throwable) {
		if (program != null && CobolException.isDumpRequested(throwable)) {
			CobolException.dumpError(program, System.out, throwable != null ? throwable : new Throwable("data dump"), true);
		}
	}

	// ---------------------------------------------------------------- CALL by name

	/**
	 * CALL name USING params: runs the program or library routine of that name and puts its
	 * result in RETURN-CODE. An unknown name raises IPCException.
	 */
	public Object call(String name, boolean[] byRef, Object[] params) {
		Object target = isRemoteName(name) ? new ContextCallRMI() : load(name);
		String redirect = redirectOf(target);
		if (redirect != null && !redirect.trim().equalsIgnoreCase(name.trim())) {
			return call(redirect, byRef, params);
		}
		Object result;
		try {
			result = invoke(target, name, byRef, params);
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Throwable t) {
			throw new IPCException(t);
		}
		setReturnCode(toReturnCode(result));
		return result;
	}

	/** CANCEL name: the instance releases its resources and is dropped. */
	public void cancel(String name) {
		Object target = instancesLoadMap_TL.get().remove(className(name));
		if (target == null) {
			target = instancesLoadMap_TL.get().remove(LIBCALL_PACKAGE + className(name));
		}
		if (target instanceof ICancelTarget) {
			((ICancelTarget) target).cancel();
		} else if (target instanceof ICallableProgram) {
			((ICallableProgram) target).cancel();
		} else if (target instanceof ICallable) {
			((ICallable) target).cancel();
		}
	}

	/** A program on another host: program@host[:port] or host:program[:port]. */
	private static boolean isRemoteName(String name) {
		return name.indexOf('@') >= 0 || name.indexOf(':') >= 0;
	}

	/** The class name a CALL name stands for: trimmed, with '-' read as '_'. */
	private static String className(String name) {
		return name.trim().replace('-', '_');
	}

	/** This thread's instance of the named program or routine, loaded on first use. */
	private Object load(String name) {
		String base = className(name);
		Map<String, Object> instances = instancesLoadMap_TL.get();
		for (String candidate : new String[] { base, LIBCALL_PACKAGE + base }) {
			Object instance = instances.get(candidate);
			if (instance != null) {
				return instance;
			}
			Class<?> cls = findClass(candidate);
			if (cls != null) {
				try {
					instance = cls.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IPCException(e, "*Cannot load program " + name.trim() + ": " + e);
				}
				if (!(instance instanceof IInitialProgram)) {
					instances.put(candidate, instance);
				}
				return instance;
			}
		}
		throw new IPCException("*Program not found: " + name.trim());
	}

	private static Class<?> findClass(String name) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			return Class.forName(name, true, loader != null ? loader : Context.class.getClassLoader());
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			return null;
		}
	}

	private static String redirectOf(Object target) {
		if (target instanceof ICallableProgram) {
			return ((ICallableProgram) target).redirectCall();
		}
		if (target instanceof ICallable) {
			return ((ICallable) target).redirectCall();
		}
		return null;
	}

	private Object invoke(Object target, String name, boolean[] byRef, Object[] params) throws Throwable {
		parameterList list = new parameterList(byRef, params);
		Context callee = new Context(this, name.trim());
		callee.setProgram(target);
		if (target instanceof IContextCall) {
			return ((IContextCall) target).call(name, 0, list, callee);
		}
		if (target instanceof ICobolProgram) {
			ICobolProgram program = (ICobolProgram) target;
			program.setup(callee);
			return program.call(callee, list);
		}
		if (target instanceof ICallTarget2) {
			return ((ICallTarget2) target).call(callee, list.getByRef(), list.toArray());
		}
		if (target instanceof ICallTarget) {
			return ((ICallTarget) target).call(list.getByRef(), list.toArray());
		}
		if (target instanceof ICallableProgramGiving) {
			return ((ICallableProgramGiving) target).callGiving(list);
		}
		if (target instanceof ICallableProgram) {
			((ICallableProgram) target).call(list);
			return null;
		}
		if (target instanceof ICallable) {
			return ((ICallable) target).call(callee, list);
		}
		throw new IPCException("*" + name.trim() + " is not a callable program");
	}

	/** The RETURN-CODE a result stands for: a number, or a text that is one; else 0. */
	private static int toReturnCode(Object result) {
		if (result instanceof Number) {
			return ((Number) result).intValue();
		}
		if (result instanceof Numeric) {
			return ((Numeric) result).toInt();
		}
		if (result instanceof IDatatype) {
			String text = ((IDatatype) result).toText().trim();
			return text.matches("[-+]?\\d{1,9}") ? Integer.parseInt(text) : 0;
		}
		return 0;
	}

	/** The console of the run unit. */
	public static class ContextSystem implements Serializable {

		private static final long serialVersionUID = 1L;

		/** DISPLAY; true when the line was written. */
		public boolean display(Context context, String text) {
			System.out.println(text);
			return !System.out.checkError();
		}

		public boolean display(Context context, Variable item) {
			return display(context, item.toText());
		}
	}
}
