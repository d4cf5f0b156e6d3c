/*
 * Turns a runtime Throwable, often a chain of AbendException wrappers, into a headline, reports
 * it, and settles whether to ignore, rethrow or exit. The abend and runtimeError paths unwrap
 * AbendExceptions, marking each as presented so a later pass rethrows instead of reporting twice,
 * then reach internalRuntimeError, where the COBOL-EXCEPTION parameter, an AWT dialog or a console
 * prompt picks the outcome. Reports combine the Java stack trace with COBOL lines mapped through
 * SMAP files, optional field dumps in text, hex and Unicode, and a data dump from the program's
 * context. A per-thread version report compares program compile stamps with the runtime version.
 */
package com.welbenex.ecs.exec;

import com.welbenex.ecs.api.IDatatype;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

public class CobolException {

	/**
	 * Outcome codes returned by abend and internalRuntimeError and set by the dialog; runtimeError
	 * switches on them, and an EXIT_PROGRAM that does not actually end the JVM falls through to
	 * rethrowing.
	 */
	public static final int IGNORE_EXCEPTION		= 0;
    public static final int RETHROW_EXCEPTION		= 1;
    public static final int EXIT_PROGRAM			= 2;
    public static final int DEFAULT_BEHAVIOR		= EXIT_PROGRAM;

	/**
	 * Labels shown on the dialog buttons and in the console prompt; the prompt checks only the
	 * first letter of a reply, so these words' initials are what users type.
	 */
	public static final String IGNORE				= "Ignore";
	public static final String PROCEED				= "Proceed";
	public static final String EXIT					= "Exit";
	public static final String DETAILS				= "Details";

	/**
	 * Captured once when the class initializes, so a later System.setOut or System.setErr does not
	 * redirect output written through these fields.
	 */
	private static final PrintStream out			= System.out;
    private static final PrintStream err			= System.err;

	/**
	 * Headlines used when no name is supplied; abend and runtimeError choose among them by
	 * exception type.
	 */
	public static final String EXCEPTION_TABLE_INDEX	= "*** TABLE INDEX BOUND EXCEPTION ***";
	public static final String ERROR_UNSPECIFIED		= "*** UNSPECIFIED RUNTIME ERROR ***";
	public static final String EXCEPTION_UNSPECIFIED	= "*** UNSPECIFIED RUNTIME EXCEPTION ***";
	public static final String EXCEPTION_SECURITY    	= "*** PROGRAM ATTEMPTED TO PERFORM OPERATION FORBIDDEN BY ENVIRONMENT SECURITY ***";

    private static final String PGM = "CobolException";

	/**
	 * Shared by all threads: once set, dumpCobolStack prints nothing more for the life of the JVM.
	 */
	private static boolean cobolStackOut = false;

	/**
	 * Trap exceptions for programs run stand-alone from the command line or by another method.
	 *
	 * If you pass a name to this routine and a long message,
	 * the name will be displayed as a brief summary of the error
	 * and the long message will be used for additional explanation.
	 * Otherwise, this method will try its best to gleam all the available
	 * information or present helpful defaults.
	 *
	 * @param name - brief name for the error
	 * @param longMessage - more lengthy message for the error
	 * @param throwable - thrown exception object that is the source of this error
	 * @return code - return code indication, ranges from 0:continue, 1:re-throw, 2:exit program
	 */
	public static final int abend (String name, String longMessage, Throwable throwable) {
		// Walks the AbendException chain from the outside in. Each link is marked presented, and a
		// link already presented means another pass reported it, so the result is a rethrow rather
		// than a second prompt. A non-negative default behavior on a link decides the result at
		// once. Otherwise the link's message and long message replace the caller's, and the loop
		// follows the nested exception until it is null, the same object, or not an
		// AbendException.
		Throwable tentative;
		for ( ;
		     (throwable instanceof AbendException) ;
		     throwable = tentative) {
			AbendException abend = (AbendException) throwable;
			if (abend.hasBeenPresented()) {
				return RETHROW_EXCEPTION; // avoid an infinite loop
			}
			abend.setPresented(true);
			int defaultBehavior = abend.getDefaultBehavior();
			if (defaultBehavior >= 0) {
				return defaultBehavior;
			}
			name = abend.getMessage();
			longMessage = abend.getLongMessage();
			tentative = abend.getAbendException();
			if ((throwable == tentative) // avoid an infinite loop
			    || (tentative == null)) {
				break;
			}
		}

		// When the error procedures report that they handled the failure, the exception is ignored
		// and nothing more is shown.
		if (Shutdown.performErrorProcedures()) {
			return IGNORE_EXCEPTION;
		}
		if (throwable instanceof AppletExitException) {
			throw new AppletExitException("Applet cannot STOP RUN or otherwise force termination");
		}
		// A name is derived only when neither the caller nor an AbendException link supplied one.
		// For example, an IPCException with message "X" gets "Error calling program: X", supplies
		// "X" as the long message if none was given, and is replaced by its nested exception for
		// the trace.
		if (name == null) {
			if (throwable instanceof Error) {
				if (throwable instanceof OutOfMemoryError) {
					name = "*** Out Of Memory ***";
				} else {
					name = ERROR_UNSPECIFIED;
				}
			} else if (throwable instanceof RuntimeException) {
				if (throwable instanceof ArrayIndexOutOfBoundsException) {
					name = EXCEPTION_TABLE_INDEX;
				} else if (throwable instanceof SecurityException) {
				    name = EXCEPTION_SECURITY;
				} else if (throwable instanceof IPCException) {
					name = "Error calling program";
					IPCException ipc = (IPCException) throwable;
					String ipcMessage = ipc.getMessage();
					if (ipcMessage != null) {
						if (longMessage == null) {
							longMessage = ipcMessage;
						}
						name += ": " + ipcMessage;
					}
					Throwable nestedThrowable = ipc.getIPCException();
					if (nestedThrowable != null) {
						throwable = nestedThrowable;
					}
				} else {
					name = "*** RUNTIME EXCEPTION " + throwable + " ***";
				}
			} else if (throwable instanceof IOException) {
				name = "*** I-O EXCEPTION " + throwable + " ***";
            } else {
				name = EXCEPTION_UNSPECIFIED;
			}
		}
		// Prints the version report at most once per thread, before the outcome is decided.
		checkCompilerVersionMismatch(throwable);
		return internalRuntimeError(name, longMessage, throwable);
	}
	
	/*
	 * This is a "last chance" if there is a problem in the normal error processing.
	 */
	public static final void dumpError (Object program, Throwable t)
	{
		PrintStream out = System.out;
		dumpError(program, out, t, false);
	}
	
	/**
	 * Asks the program's context for a data dump before printing. The context is read through
	 * reflection from a public field named _context; any failure there, including a program
	 * without that field, is logged as a warning and printing still goes ahead.
	 */
	public static final void dumpError (Object program, Throwable t, boolean symbolDump)
	{
		Class<?> targetClass = program.getClass();
		try 
		{
			Field contextField = targetClass.getField("_context");
			contextField.setAccessible(true);
			Object fieldValue = contextField.get(program);
			((Context)fieldValue).doDataDump(t);
		} catch (Exception e) { 
			LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
		
		PrintStream out = System.out;
		// In the EBP environment, the ABEND-INDICATOR system property names a marker file that is
		// created empty if it does not exist yet; a failure to create it is only logged.
		if (RuntimeEnvironment.isEBPEnv()) {
			String abndFileInd = System.getProperty("ABEND-INDICATOR");
			if (abndFileInd != null)
			{
				File abndFile = new File (abndFileInd);
				try { 
				  if (abndFile.exists() == false)
					  abndFile.createNewFile();
				} catch (IOException err) {
					LogSetup.LOGGER.log(Level.WARNING, err.getMessage(), err);
				}
			}
		}
		dumpError(program, out, t, symbolDump);
	}
	
	public static final void dumpError (Object program, PrintStream out, Throwable t)
	{
		dumpError(program, out, t, false); //"default"
	}
	
	public static final void dumpError (Object program, PrintStream out, Throwable t, boolean symbolDump)
	{
		// AbendExceptions that requested no dump, exit-program signals and security refusals print
		// nothing at all.
		if (t instanceof AbendException) {
			AbendException abend = (AbendException) t;
			if (abend.hasDump() == false) {
				return;
			}
		}
		
		if ((t instanceof ExitProgramException) || (t instanceof SecurityException))
		{
			//stack trace doesn't need to be dumped
			return;
		}
		
		out.println("----");
		out.println("EXCEPTION STACK TRACE");
		out.println("----");
		// dumpCobolStack ignores this method's stream: its headers go to the static out field and
		// its mapped lines go to the static err field.
		dumpCobolStack(t);
		out.println("JAVA STACK TRACE");
		out.println("----");
		t.printStackTrace(out);
		
		out.println("");
		out.println("----");
		out.println("PROGRAM INFORMATION");
		out.println("----");
		// Prints the class, class loader and toString text of the program and, with symbolDump,
		// its section fields, indented one level under "Object:".
		dumpError(0, program, out, symbolDump);
		out.println("");
	}
	
	/**
	 * Maps Java frames back to COBOL source lines through SMAP files. Frames from runtime and
	 * platform packages are skipped, as are frames in methods named call, callGiving, run, main
	 * and perform. For each remaining frame, the SMAP named after the frame's source file is read
	 * from the classpath or from the SMAP_DIR directories, and the frame's line is looked up in
	 * it.
	 */
	public static void dumpCobolStack (Throwable t)
	{
		if(cobolStackOut == true)
			return;
		
		// Outside IDE mode the latch is set, so the trace prints once per JVM; in IDE mode every
		// call prints.
		if(RuntimeEnvironment.returnExcepToIDE() == false)
			cobolStackOut = true;
			
		StackTraceElement[] stack = t.getStackTrace();
		
		String lastFileName = "";
		int jline = 0;
		// lineMap keys each Java start line to {extra Java lines covered, file id, COBOL line};
		// fileMap keys each file id to {file name, path}. Both describe one SMAP and are refilled
		// whenever the frame's source file changes.
		TreeMap<Integer, int[]> lineMap = new TreeMap<Integer, int[]>();
		HashMap<Integer, String[]> fileMap = new HashMap<Integer, String[]>();
		String smapDir = System.getenv("SMAP_DIR");
		String dirList[] = new String[0];
		
		for(int i=0;i < stack.length;i++)
		{
			if(stack[i].getClassName().startsWith("com.welbenex")
				|| stack[i].getClassName().startsWith("java.") 
				|| stack[i].getClassName().startsWith("javax.")
				|| stack[i].getClassName().startsWith("com.ibm.") 
				|| stack[i].getClassName().startsWith("com.sun.") 
				|| stack[i].getClassName().startsWith("org.apache.") 
				|| stack[i].getClassName().startsWith("org.aspectj.") 
				|| stack[i].getClassName().startsWith("sun.")
				|| stack[i].getClassName().startsWith("sunw.")
				|| stack[i].getMethodName().equals("call")
				|| stack[i].getMethodName().equals("callGiving")
				|| stack[i].getMethodName().equals("run")
				|| stack[i].getMethodName().equals("main")
				|| stack[i].getMethodName().equals("perform"))
				continue;
			
			
			jline = stack[i].getLineNumber();
			
			// Consecutive frames from the same source file reuse the maps already loaded; a
			// different file clears them and loads its own SMAP.
			if(lastFileName.equalsIgnoreCase(stack[i].getFileName()) == false)
			{
				lineMap.clear();
				fileMap.clear();
				lastFileName = stack[i].getFileName();
				
				File f = null;
                                // A classpath resource takes priority over SMAP_DIR: when it is
                                // found, it is the stream read below even if a directory file also
                                // exists.
                                InputStream is = CobolException.class.getClassLoader().getResourceAsStream(lastFileName + ".smap");
				
				// With neither a SMAP_DIR value nor the resource, the method prints a hint and
				// stops, without the closing separator line.
				if((smapDir == null || smapDir.isEmpty()) && is == null)
				{
					out.println("\n\n----");
					out.println("COBOL Stack trace unavailable.");
					out.println("Use 'SMAP_DIR' environment variable to point to SMAP file location or ensure they are on $CLASSPATH.");
					return;
				}
				// SMAP_DIR is converted to this platform's separator and split only once, and the
				// header is printed at that point, so it appears only when SMAP_DIR is set. On a
				// '/' system, "a\smap:b/smap" becomes the directories "a/smap" and "b/smap".
				if(dirList.length == 0 && smapDir != null)
				{
					if (File.separatorChar == '/') {
						smapDir = smapDir.replace('\\', '/');
					} else if (File.separatorChar == '\\') {
						smapDir = smapDir.replace('/', '\\');
					}
					out.println("\n\n----");
					out.println("COBOL STACK TRACE");
					out.println("----");
					dirList = smapDir.split(File.pathSeparator);
				}
				
				// The first directory holding a regular file named after the source file plus
				// ".smap" wins. If none does and there is no resource, the frame keeps empty maps
				// and prints nothing.
				for(String dirPath : dirList)
				{
					if(dirPath.endsWith(File.separator))
						dirPath = dirPath + stack[i].getFileName() + ".smap";
					else
						dirPath = dirPath + File.separatorChar + stack[i].getFileName() +".smap";
					f = new File(dirPath);
					if((f.exists() == false) || (f.isDirectory() == true))
						f = null;
					else
						break;
				}
				
				if(f != null || is != null)
				{
					if((f != null && f.exists() == true && f.isDirectory() == false) || (is != null))
					{
						try
						{
							// Read and number-format failures are swallowed, which keeps whatever
							// entries were parsed before the failure.
							BufferedReader br = null;
							if(is == null)
								br = new BufferedReader(new FileReader(f));
							else
								br = new BufferedReader(new InputStreamReader(is));
							String line = null;
							int fnum=0, javaLine=0;
							int totJavaLines=0, cobline=0;
							while(((line = br.readLine()) != null) && (line.startsWith("*L") == false));
							
							while(((line = br.readLine()) != null) && (line.startsWith("*") == false))
							{
								int[] remInfo = new int[3];
								String splits = line.substring(0, line.indexOf('!'));
								cobline = Integer.valueOf(splits);
								
								if(line.indexOf('#') != -1)
								{
									splits = line.substring(line.indexOf('#') + 1, line.indexOf(':'));
									fnum = Integer.valueOf(splits);
								}
								totJavaLines = 0;
								if(line.indexOf(',') != -1)
								{
									splits = line.substring(line.indexOf(':') + 1, line.indexOf(','));
									javaLine = Integer.valueOf(splits);
		
									splits = line.substring(line.indexOf(',') + 1, line.lastIndexOf('~'));
									totJavaLines = Integer.valueOf(splits);
								}
								else
								{
									splits = line.substring(line.indexOf(':') + 1, line.lastIndexOf('~'));
									javaLine = Integer.valueOf(splits);
								}
								remInfo[0] = totJavaLines;
								remInfo[1] = fnum;
								remInfo[2] = cobline;
								lineMap.put(javaLine, remInfo);
							}
							while(((line = br.readLine()) != null) && (line.startsWith("*F") == false));
							
							// File entries end at the next '*' line, and '-' lines are skipped. An
							// entry is split on spaces, and its last two words are the id and the
							// name. A '+' entry takes its path from the following line; otherwise
							// the path is "./" plus the name. For example, "+ 1 PAY.cbl" followed
							// by "src/PAY.cbl" maps 1 to {PAY.cbl, src/PAY.cbl}.
							while(((line = br.readLine()) != null))
							{
								if(line.startsWith("-"))
									continue;
								if(line.startsWith("*"))
									break;
								String[] splitarr = line.split(" ");
								int len = splitarr.length;
								if(line.startsWith("+"))
								{
									line = br.readLine();
									fileMap.put(Integer.valueOf(splitarr[len-2]), new String[]{splitarr[len-1], line});
								}
								else
									fileMap.put(Integer.valueOf(splitarr[len-2]), new String[]{splitarr[len-1], "./" + splitarr[len-1]});
							}
							br.close();
						}
						catch(FileNotFoundException e){}
						catch (IOException | NumberFormatException e){}

					}
				}
			}
			Map.Entry<Integer,int[]> probLine = lineMap.floorEntry(jline);
			if(probLine != null)
			{
				if((probLine.getKey() == jline) || ((jline > probLine.getKey()) && (jline <= (probLine.getKey() + probLine.getValue()[0]))))
					err.println("==>" + fileMap.get(probLine.getValue()[1])[0] + "::" + probLine.getValue()[2] + "::" + fileMap.get(probLine.getValue()[1])[1]);
			}
		}
		err.println("----\n");
	}

    /**
     * Indentation never exceeds these 20 spaces, because spaces() caps larger levels.
     */
    private static final String SPACES = "                    ";

    private static void dumpError(int indent, PrintStream out, String msg) {
        try { 
            out.print(spaces(indent));
        } catch (Exception x) { }
        out.println(msg);
    }

    private static String spaces (int indent)
    {
        if (indent > SPACES.length()) {
            indent = SPACES.length();
        }
        return SPACES.substring(0, indent);
    }

	/**
	 * Pairs of a program field name and the heading printed for it; readers step through the array
	 * two entries at a time.
	 */
	private static final String [] SECTION_NAMES = {
		"wrk", "WORKING-STORAGE SECTION:",
		"lcl", "LOCAL-STORAGE SECTION:",
		"shr", "SHARED-STORAGE SECTION:",
		"fil", "FILE SECTION:",
		"scr", "SCREEN SECTION:",
		"lnk", "LINKAGE SECTION:",
		"cmn", "COMMUNICATION SECTION:",
		"rpt", "REPORT SECTION:",
		"cns", "CONSTANT SECTION:"
	};

	private static void dumpError (int indent, Object program, PrintStream out, boolean symbolDump)
	{
		dumpError(indent, out, "Object:");
		indent++;

		if (program == null) {
			dumpError(indent, out, "null");
		} else {
			Class<? extends Object> klass = program.getClass();
			ClassLoader classLoader = klass.getClassLoader();
			dumpError(indent, out, "Class              : " + klass);
			dumpError(indent, out, "Class Loader       : " + classLoader);
			dumpError(indent, out, "Text Representation: " + program);

			// For each declared program field named like a section, the heading is printed,
			// followed by every public field of that section object. Any failure while reading a
			// section ends that section silently.
			if (symbolDump) {
				Field fields[] = klass.getDeclaredFields();
				if ((fields != null) && (fields.length >= 1)) {
					int sectionNamesLength = SECTION_NAMES.length;
					for (int i=0; (i < fields.length); i++) {
						Field examine = fields[i];
						String fieldName = examine.getName();
						if (fieldName != null) {
							for (int j=0; (j < sectionNamesLength); j+=2) {
								if (fieldName.equals(SECTION_NAMES[j])) {
									dumpError(indent, out, SECTION_NAMES[j+1]);
									try {
										Object result = examine.get(program);
										Field dataFields[] = result.getClass().getFields();
										for (int k=0; (k < dataFields.length); k++) {
											dumpError(indent+1, out, dataFields[k], result);
										}
									} catch (Exception x) { }
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Converts one nibble to an uppercase hex digit; anything outside 0–15 comes out as '0'.
	 */
	private static char toHexChar (int value)
	{
		if ((value >= 0) && (value <= 9)) {
			return (char) ('0' + value);
		} else if ((value >= 10) && (value <= 15)) {
			return (char) ('A' + (value - 10));
		} else /*(invalid)*/ {
			return '0';
		}
	}

	/**
	 * Prints one data item as its name, text, hex and, when needed, Unicode. Fields whose names
	 * start with '_' are skipped, and any failure drops the item silently.
	 */
	private static void dumpError (int indent, PrintStream out, Field field, Object program)
	{
		try {
			String fieldName = field.getName();
			if (fieldName == null) { return; }
			if (fieldName.startsWith("_") == true) { return; }
			// check for generated COBOL field names
			try {
				int index = -1;
				do {
					// Turns generated qualified names back into COBOL form. For example,
					// NAME_OF_CUSTOMER_REC becomes NAME OF CUSTOMER_REC, then NAME OF CUSTOMER-REC
					// below. The index skips past the 4-character " OF " so the search
					// resumes after it.
					index = fieldName.indexOf("_OF_", index+1);
					if (index >= 0) {
						String left = "";
						String right = "";
						try {
							left  = fieldName.substring(0, index);
						} catch (Exception x) { }
						try {
							right = fieldName.substring(index+4);
						} catch (Exception x) { }
						fieldName = left + " OF " + right;
						index += 4;
					}
				} while (index >= 0);
			} catch (Exception x) { }
			// After the " OF " rewrite, the remaining underscores become hyphens and the name is
			// uppercased to match COBOL spelling.
			fieldName = fieldName.replace('_', '-');
			fieldName = fieldName.toUpperCase();
			Object result = field.get(program);
            String fieldValue = null;
            // IDatatype values print through toText; everything else, including null, prints
            // through String.valueOf.
            if (result instanceof IDatatype) {
                fieldValue = ((IDatatype) result).toText();
            } else {
                fieldValue = String.valueOf (result);
            }

			StringBuilder hexValue = new StringBuilder();
			StringBuilder unicodeValue = new StringBuilder();
			boolean unicode = false;
			int value = 0;
			int j = 0;
			String linesep = "\n";
			try {
				linesep = System.getProperty("line.separator");
			} catch (Exception x) { }
			
			try {
				// Gives two hex digits per character, wrapping after 16 characters onto a new line
				// indented two levels deeper. For 'A' (65) this gives 4 and 1, so "41". A
				// character above 0xFF divides to more than 15, so its high digit prints as '0':
				// U+4E2D shows "0D". That is why such values also get the Unicode line.
				for (int i=0; (i < fieldValue.length()); i++) {
					value = fieldValue.charAt(i);
					if (value > 0xFF) /*(two byte characters; UNICODE)*/ {
						unicode = true;
					}
	
					// hex representation
					hexValue.append(toHexChar(value/16));
					hexValue.append(toHexChar(value&0x0F));
					j++;
	
					if (j == 16) {
						hexValue.append(linesep).append(spaces(indent+2));
						j = 0;
					} else {
						hexValue.append(' ');
					}
				}
			} catch (Exception x) { }

			// unicode representation
			try {
				j = 0;
				// Only when some character exceeds 0xFF is every character shown as four hex
				// digits, eight to a line; U+4E2D becomes "4E2D".
				if (unicode) {
					for (int i=0; (i < fieldValue.length()); i++) {
						value = fieldValue.charAt(i);
						//0xHHHH
						unicodeValue.append(toHexChar((value/4096)&0xF)); //        4096
						unicodeValue.append(toHexChar((value/256)&0xF));  //    256
						unicodeValue.append(toHexChar((value/16)&0xF));   //16
						unicodeValue.append(toHexChar(value&0xF));        // 1
						j++;
	
						if (j == 8) {
							unicodeValue.append(linesep).append(spaces(indent+2));
							j = 0;
						} else {
							unicodeValue.append(' ');
						}
					}
				}
			} catch (Exception x) { }

			dumpError(indent,   out, fieldName + ":");
			dumpError(indent+1, out, "Text Value   :");
			dumpError(indent+2, out, "'" + fieldValue + "'");
			dumpError(indent+1, out, "Hex Value    :");
			dumpError(indent+2, out, hexValue.toString());
			if (unicode) {
				dumpError(indent+1, out, "Unicode Value:");
				dumpError(indent+2, out, unicodeValue.toString());
			}
		} catch (Exception x) { }
	}
	
	/**
	 * Returns the code unchanged; runtimeError passes every System.exit status through it.
	 */
	public static final int getEnvReturnCode (int rccode) {
		return rccode;
	}

	/**
	 * Builds the Swing panel for the IDE error dialog: a read-only heading naming the IDE
	 * component, and a scrolling list with one "class::file::method::line" row per frame.
	 */
	private static JPanel getErrorPanel(Throwable throwable) {
		JPanel panel = new JPanel (new BorderLayout());

		JTextPane title = new JTextPane();
		title.setEditable(false);
		title.setText("A runtime method invoked by the " + RuntimeEnvironment.getIDEComponentDesc() +
				      " component of the IDE has " +
				      "caused an Exception.\n" + 
				      "It is recommended that the component be restarted. " + 
				      "The stacktrace info for the exception is shown below.");
		JTextArea textArea = new JTextArea(5,20);
		JScrollPane scrollPane = new JScrollPane(textArea,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		textArea.setEditable(false);

		panel.add(title, BorderLayout.NORTH);
		panel.add(scrollPane, BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(600, 300));

		if (throwable != null) {
			for (StackTraceElement ste : throwable.getStackTrace()) {
				textArea.append(ste.getClassName() + 
						"::" + ste.getFileName() +
						"::" + ste.getMethodName() +
						"::" + ste.getLineNumber() + "\n");	
			}
			textArea.setCaretPosition(1);
		}
		return panel;
	}

	/**
	 * Find the program object from exception stack trace.
	 * Then perform data dump.
	 */
	private static void performDataDump(Throwable t) {
		// Picks the stack to search: the current thread's when there is no exception, or the
		// nested one when an AbendException has it. The first frame outside runtime packages whose
		// class is a CobolBase subclass with an instance registered for this thread in
		// Context.instancesLoadMap_TL gets its context's data dump, and the search stops there.
		// Classes that cannot be loaded are passed over, and a reflection failure is logged before
		// the search continues.
		StackTraceElement[] stackTrace;
		if (t == null) {
			stackTrace = Thread.currentThread().getStackTrace();
		} else if (t instanceof AbendException) {
			if (((AbendException)t).getAbendException() != null) {
				stackTrace = ((AbendException)t).getAbendException().getStackTrace();
			} else {
				stackTrace = ((AbendException)t).getStackTrace();
			}
		} else {
        	stackTrace = t.getStackTrace();
        }
        for (StackTraceElement element : stackTrace) {
        	String className = element.getClassName();
        	if (className.startsWith("com.welbenex")) {
        		continue;
			}
			// A class name containing "_Prc_" is cut at that point, so a frame in "PAY_Prc_1" is
			// looked up as "PAY".
			int prcIdx = className.indexOf("_Prc_");
        	if (prcIdx != -1) {
        		className = className.substring(0, prcIdx);
			}
      		try {
            	Class<?> clazz = Class.forName(className);
            	if (CobolBase.class.isAssignableFrom(clazz) && clazz != CobolBase.class) {
            		Object pgmObj = Context.instancesLoadMap_TL.get().get(className);
            		if (pgmObj != null) {
            			Class<?> targetClass = pgmObj.getClass();
        				try {
        					Field contextField = targetClass.getField("_context");
        					contextField.setAccessible(true);
        					Object fieldValue = contextField.get(pgmObj);
        					((Context)fieldValue).doDataDump(t);
        					return;
        				} catch (Exception e) {
        					LogSetup.LOGGER.log(Level.WARNING, e.getMessage(), e);
        				}
            		}
            	}
            } catch (ClassNotFoundException x) {
            }
        }
   	}

	/**
	 * Reads the static _comp_version string, first from the class className + "_Prc_" (loaded
	 * without initializing it), then from the program class itself when that class does not exist.
	 * A missing or inaccessible field yields null, which the report treats as unstamped. The
	 * program's own loader is used, or this class's loader when the program came from the
	 * bootstrap loader.
	 */
	private static String getCompVersion(Class<?> clazz, String className) {
		ClassLoader cl = clazz.getClassLoader();
		if (cl == null) cl = CobolException.class.getClassLoader();
		try {
			Class<?> prcClazz = Class.forName(className + "_Prc_", false, cl);
			return (String) prcClazz.getDeclaredField("_comp_version").get(null);
		} catch (ClassNotFoundException e) {
			try {
				return (String) clazz.getDeclaredField("_comp_version").get(null);
			} catch (NoSuchFieldException | IllegalAccessException ex) {
				return null;
			}
		} catch (NoSuchFieldException | IllegalAccessException e) {
			return null;
		}
	}
	/**
	 * Matches by class name rather than identity, so a CobolBase loaded by another class loader
	 * still counts; CobolBase itself does not count.
	 */
	private static boolean isCobolBaseSubclass(Class<?> clazz) {
		boolean found = false;
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			if ("com.welbenex.ecs.exec.CobolBase".equals(c.getName())) {
				found = true;
				break;
			}
		}
		return found && !"com.welbenex.ecs.exec.CobolBase".equals(clazz.getName());
	}

	/**
	 * Per-thread flag, so each thread prints the version report at most once, on its first
	 * reported error.
	 */
	private static final ThreadLocal<Boolean> versionChecked = ThreadLocal.withInitial(() -> false);

	public static void checkCompilerVersionMismatch(Throwable t) {
		if (versionChecked.get()) {
			return;
		}
		versionChecked.set(true);
		out.println(buildVersionReport(t));
	}

	/**
	 * Builds one "HCI-VERSION-MISMATCH" line for each distinct program class on the stack whose
	 * stamp is missing or differs from the runtime's "V" major.minor.subMinor string. When none
	 * differs, it builds a single "HCI-VERSION:" line instead. Frames are chosen as in
	 * performDataDump, with each class name checked once. Any Throwable during the check becomes a
	 * "Version check failed" line instead of propagating.
	 */
	public static String buildVersionReport(Throwable t) {
		try {
			StackTraceElement[] stackTrace;
			if (t == null) {
				stackTrace = Thread.currentThread().getStackTrace();
			} else if (t instanceof AbendException
					&& ((AbendException) t).getAbendException() != null) {
				stackTrace = ((AbendException) t).getAbendException().getStackTrace();
			} else {
				stackTrace = t.getStackTrace();
			}
			String runtimeVersion = "V" + Version.getMajor()
					+ "." + Version.getMinor()
					+ "." + Version.getSubMinor();
			Set<String> checked = new HashSet<>();
			StringBuilder sb = null;
			for (StackTraceElement element : stackTrace) {
				String className = element.getClassName();
				if (className.startsWith("com.welbenex")) {
					continue;
				}
				int prcIdx = className.indexOf("_Prc_");
				if (prcIdx != -1) {
					className = className.substring(0, prcIdx);
				}
				if (!checked.add(className)) {
					continue;
				}
				try {
					Class<?> clazz = null;
					ClassLoader cl = Thread.currentThread().getContextClassLoader();
					clazz = Class.forName(className, true,
							cl != null ? cl : CobolException.class.getClassLoader());
					// A class found with no declared fields is retried in each parent class loader
					// in turn. The retry stops at the first loader that cannot load it or at the
					// top, and the class last loaded is the one checked.
					while (clazz.getDeclaredFields().length == 0 && cl != null) {
						cl = cl.getParent();
						if (cl == null) break;
						try {
							clazz = Class.forName(className, true, cl);
						} catch (ClassNotFoundException e2) {
							break;
						}
					}
					if (isCobolBaseSubclass(clazz)) {
						String compVersion = getCompVersion(clazz, className);
						if (compVersion == null) {
							if (sb == null) sb = new StringBuilder();
							sb.append("HCI-VERSION-MISMATCH: ").append(className)
									.append(" was compiled with a runtime older than ")
									.append(runtimeVersion).append(" (no version stamp) - recompile required\n");
						} else if (!runtimeVersion.equals(compVersion)) {
							if (sb == null) sb = new StringBuilder();
							sb.append("HCI-VERSION-MISMATCH: ").append(className)
									.append(" compiled=").append(compVersion)
									.append(" runtime=").append(runtimeVersion).append("\n");
						}
					}
				} catch (ClassNotFoundException e) {
					// Frames whose class cannot be loaded are left out of the report.
					continue;
				}
			}
			if (sb == null || sb.length() == 0) {
				sb = new StringBuilder();
				sb.append("HCI-VERSION:").append(runtimeVersion).append("\n");
			}
			return sb.toString().trim();
		} catch (Throwable e) {
			return "HCI-VERSION: Version check failed: " + e;
		}
	}

	/**
	 * The general error path. It first asks the failing program for a data dump. In IDE mode it
	 * prints only the component and name to System.err and returns. Otherwise it prints details
	 * and, when the JVM may exit, exits with a status chosen by environment and exception type.
	 * Only when exiting is not allowed does it go on to decide whether to ignore, exit or rethrow.
	 */
	public static final void runtimeError (String name, String longMessage, Throwable throwable) {
		performDataDump(throwable);
		
		if(RuntimeEnvironment.returnExcepToIDE())
		{
			err.println("\nCobolException:" + RuntimeEnvironment.getIDEComponentDesc());
			err.println("\n" + name);
			return;
		}
		else
			reportDetails(err, throwable, name, longMessage);

		if(RuntimeEnvironment.returnExcepToIDE())
		{
			JOptionPane.showMessageDialog(null, getErrorPanel(throwable), "RecordEditor:COBOL Runtime Error",
			      JOptionPane.ERROR_MESSAGE);
			return;
		}

		if(RuntimeEnvironment.canJVMExit())
		{
			if(RuntimeEnvironment.isEBPEnv())
			{	
				// The EBP environment exits with one status for an IPCException and another for
				// everything else; other environments use a third.
				if(throwable != null && throwable instanceof IPCException)
					System.exit(getEnvReturnCode(-2));
				System.exit(getEnvReturnCode(32));
			}
			System.exit(getEnvReturnCode(2));
		}
		
		// remember original exception
		Throwable originalException = throwable;
		
		if (Shutdown.performErrorProcedures()) {
			return;
		}
		// Unwraps AbendException links as abend does, but a link already presented is thrown at
		// once. After the loop, the last link's default behavior decides. Ignore returns; exit
		// calls Shutdown.exit and, if still running, falls into rethrow. Rethrow throws the
		// original AbendException, or else a new presented one wrapping the link. Any other value
		// falls through to the checks below, with the name taken from the link.
		if (throwable instanceof AbendException) {
			AbendException abend;
			do {
				abend = (AbendException) throwable;
				if (abend.hasBeenPresented()) {
					if (originalException instanceof AbendException) {
						throw (AbendException) originalException;//re-throw original exception
					}
					throw abend;
				}
				abend.setPresented(true);
				name = abend.getMessage();
				longMessage = abend.getLongMessage();
				Throwable tentative = abend.getAbendException();
				if ((throwable == tentative) // avoid an infinite loop
				    || (tentative == null)) {
					break;
				}
				throwable = tentative;
			} while (throwable instanceof AbendException);
			switch (abend.getDefaultBehavior()) {
			case IGNORE_EXCEPTION:
				return;
			case EXIT_PROGRAM:
				try {
					Shutdown.exit(10);
				}
				catch(Exception e){}// a security access exception
				// if still running, re-throw
			case RETHROW_EXCEPTION:
				if (originalException instanceof AbendException) {
					throw (AbendException) originalException;//throw original exception
				}
				//throw wrapped exception
				AbendException wrapped = new AbendException(name, longMessage, abend, name, false);
				wrapped.setPresented(true);
				throw wrapped;
			}
		}
		if (throwable instanceof AppletExitException) {
			throw new AppletExitException("Applet cannot STOP RUN or otherwise force termination");
		}
		if (name == null) {
			if (throwable instanceof Error) {
				if (throwable instanceof OutOfMemoryError) {
					name = "*** Out Of Memory ***";
				} else {
					name = ERROR_UNSPECIFIED;
				}
			} else if (throwable instanceof RuntimeException) {
				if (throwable instanceof ArrayIndexOutOfBoundsException) {
					name = EXCEPTION_TABLE_INDEX;
				} else if (throwable instanceof SecurityException) {
				    name = EXCEPTION_SECURITY;
				} else if (throwable instanceof IPCException) {
					name = "Error calling program";
					IPCException ipc = (IPCException) throwable;
					String ipcMessage = ipc.getMessage();
					if (ipcMessage != null) {
						if (longMessage == null) {
							longMessage = ipcMessage;
						}
						name += ": " + ipcMessage;
					}
					Throwable nestedThrowable = ipc.getIPCException();
					if (nestedThrowable != null) {
						throwable = nestedThrowable;
					}
				} else {
					name = "*** RUNTIME EXCEPTION " + throwable + " ***";
				}
			} else if (throwable instanceof IOException) {
				name = "*** I-O EXCEPTION " + throwable + " ***";
	        } else {
				name = EXCEPTION_UNSPECIFIED;
			}
		}
		// The outcome from internalRuntimeError is applied the same way. Here a non-AbendException
		// is wrapped around the final throwable with AUSR as the fourth argument and marked
		// presented, so later handlers rethrow it without showing it again.
		switch (internalRuntimeError(name, longMessage, throwable)) {
		case IGNORE_EXCEPTION:
			return;
		case EXIT_PROGRAM:
			try {
				Shutdown.exit(10);
			}
			catch(Exception e){}// a security access exception
			// if still running, re-throw
		case RETHROW_EXCEPTION:
			if (originalException instanceof AbendException) {
				throw (AbendException) originalException;//throw original exception
			}
			//throw wrapped exception
			AbendException wrapped = new AbendException(name, longMessage, throwable, "AUSR", false);
			wrapped.setPresented(true);
			throw wrapped;
		}
	}

	/**
	 * Convenience forms that pass null for whichever of name, long message and throwable they
	 * omit.
	 */
	public static final void runtimeError (Throwable throwable) {
		runtimeError((String)null, (String)null, throwable);
	}

	public static final void runtimeError (String name) {
		runtimeError(name, (String)null, (Throwable)null);
	}

	public static final void runtimeError () {
		runtimeError((String)null, (String)null, (Throwable)null);
	}

	public static final void runtimeError (String name, Throwable throwable) {
		runtimeError(name, (String)null, throwable);
	}

	/**
	 * With no context, this uses the static path and returns IGNORE_EXCEPTION whenever that path
	 * returns. With a context, it prints details to System.err and lets context.abend decide. An
	 * Integer -1 from context.abend triggers Shutdown.exit(10), and -1 is returned if that call
	 * returns; a non-Integer result counts as ignore.
	 */
	public static final int runtimeError (Context context, String name, String longMessage, Throwable throwable) {
		if (context == null) {
			runtimeError(name, longMessage, throwable);
			return IGNORE_EXCEPTION;
		} else {
			reportDetails(err, throwable, name, longMessage);
			Object result = context.abend(name, longMessage, throwable, "PCBL", true, true);
			if (result instanceof Integer) {
				int resultInt = ((Integer)result).intValue();
				if (resultInt == -1) {
					Shutdown.exit(10);
				}
				return resultInt;
			} else {
				return IGNORE_EXCEPTION;
			}
		}
	}

	public static final int runtimeError (Context context, Throwable throwable) {
		return runtimeError(context, (String)null, (String)null, throwable);
	}

	public static final int runtimeError (Context context, String name) {
		return runtimeError(context, name, (String)null, (Throwable)null);
	}

	public static final int runtimeError (Context context) {
		return runtimeError(context, (String)null, (String)null, (Throwable)null);
	}

	public static final int runtimeError (Context context, String name, Throwable throwable) {
		return runtimeError(context, name, (String)null, throwable);
	}

	/**
	 * The name and long message are printed on two lines only when at least one of them is
	 * present, with the absent one printed as empty. A missing throwable is replaced by a new
	 * Throwable, so the printed trace shows where reporting was called from. The COBOL trace comes
	 * first, then the Java trace on this stream.
	 */
	private static void reportDetails(PrintStream out, Throwable throwable, String name, String longMessage) {
		if(RuntimeEnvironment.returnExcepToIDE())
			out.println("\nCobolException:" + RuntimeEnvironment.getIDEComponentDesc());
		else
			out.println("\nCobolException:");
		if ((name != null) || (longMessage != null)) {
			if (name == null) {
				name = "";
			}
			if (longMessage == null) {
				longMessage = "";
			}
			out.println(name + "\n" + longMessage);
		}
		if (throwable == null) {
			throwable = new Throwable();
		}
		dumpCobolStack(throwable);	
		throwable.printStackTrace(out);

		// In exit-capable, non-IDE mode the exception line is computed only when nothing is
		// cached, and the cache field is left null afterwards.
		if (RuntimeEnvironment.canJVMExit() && !RuntimeEnvironment.returnExcepToIDE() )
		{
			// look up the exception line, then reset the cached info
			if (CobolBase.$X$_exceptionInfo == null) {
				CobolBase.$X$_exceptionInfo = String.valueOf (
						CobolBase._debug_getExceptionLine(throwable )
						);
			}
			CobolBase.$X$_exceptionInfo = null;
		}
	}

	/**
	 * Returns false only for an AbendException that has no dump requested;
	 * true otherwise.
	 */
	public static boolean isDumpRequested(Throwable exception) {
		try {
			if (exception == null) {
				return true;
			} else if (!(exception instanceof AbendException)) {
				return true;
			} else {
				AbendException abendException = (AbendException) exception;
				return abendException.hasDump();
			}
		} catch (Exception e) {
			return true; //default
		}
	}

	/**
	 * Returns the dump message if this is an AbendException, otherwise its text representation
	 */
	public static String getDumpMessage(Throwable exception) {
		// If reading the dump message fails, the exception's own text is used instead.
		try {
			if (exception instanceof AbendException) {
				AbendException abendException = (AbendException) exception;
				return abendException.getDumpMessage();
			}
		} catch (Exception e) { }
		return exception.toString();
	}

	/**
	 * Decides the outcome once reporting reaches this point. Code running outside the main
	 * application, and an AbendException already presented, both rethrow without prompting.
	 * Otherwise the COBOL-EXCEPTION global parameter may decide at once. If it does not, an AWT
	 * dialog asks, and if the dialog fails, a console prompt asks.
	 */
	private static int internalRuntimeError (String name, String longMessage, Throwable throwable) {
		
		if (! Context.isMainApplication()) {
			return RETHROW_EXCEPTION; //do not prompt
		}
		if (throwable instanceof AbendException) {
			AbendException abendException = (AbendException) throwable;
			if (abendException.hasBeenPresented()) {
				return RETHROW_EXCEPTION; //do not prompt
			}
			abendException.setPresented(true);
		}
		boolean dialog = true;
		String paramCobolException = RuntimeEnvironment.getGlobalParameter("COBOL-EXCEPTION");
		if (paramCobolException != null) {
			paramCobolException = paramCobolException.trim().toUpperCase();
			if (paramCobolException.length() > 0) {
				if (paramCobolException.indexOf('D') >= 0) {
					reportDetails(out, throwable, name, longMessage);
				}
				switch (paramCobolException.charAt(0)) {
				case 'X': // exit
				case 'E': // error
					return EXIT_PROGRAM;
				case 'P': // proceed
					if (paramCobolException.equalsIgnoreCase("PROMPT")) {
						break;
					}
				case 'C': // continue
					return RETHROW_EXCEPTION;
				case 'I': // ignore
				case 'S': // suppress
					return IGNORE_EXCEPTION;
				case 'T': // text
					dialog = false;
					break;
				}
			}
		}
		if (dialog) {
			// Synchronized on the class, so concurrent errors show one dialog at a time. getResult
			// blocks this thread until a button press or window close calls setResult. Any
			// Throwable while building or showing the dialog, as in a headless JVM, falls back to
			// the console prompt.
			synchronized (CobolException.class) { // one dialog at a time
				try {
					CobolExceptionDialog exceptionDialog = new CobolExceptionDialog(name, longMessage, throwable);
					exceptionDialog.setVisible(true);
					int result = exceptionDialog.getResult();
					exceptionDialog.setVisible(false);
					exceptionDialog.dispose();
					return result;
				} catch (Throwable t) {
					dialog = false;
				}
			}
		}
		if (out == null) {
			return RETHROW_EXCEPTION;
		}
		out.println("");
		out.println("*** " + name + " ***");
		out.println("");
		String text = null;
	    try {
        	// Up to 16 replies are read, and only the first letter of each counts. D prints
        	// details and asks again, unknown replies ask again, and an empty or null reply ends
        	// the loop. Running out of tries, an empty reply or an input failure all print details
        	// and exit.
        	for (int counter=0; (counter < 16); counter++) {
				text = Dialog.singleLineOfTextInput(DETAILS + ", " + IGNORE + ", " + PROCEED + ", " + EXIT + ": ");
				if ((text != null) && (text.length() > 0)) {
					text = text.toUpperCase();
					if (text.startsWith("I") || // Ignore
					    text.startsWith("S")) { // Suppress
						return IGNORE_EXCEPTION;
	            	} else if (text.startsWith("P") || // Proceed
	            	           text.startsWith("C")) { // Continue
	            		return RETHROW_EXCEPTION;
	            	} else if (text.startsWith("E") || // Exit
	            	           text.startsWith("X")) { // Exit
	            		return EXIT_PROGRAM;
	            	} else if (text.startsWith("D")) { // Details
						reportDetails(out, throwable, name, longMessage);
	                }
				} else {
					break;
				}
            }
		} catch (Exception x) {
	    }
		reportDetails(out, throwable, name, longMessage);
		return EXIT_PROGRAM; // defaults to "Exit"
	}

	/**
	 * A non-modal AWT frame whose result is handed between threads: the caller blocks in getResult
	 * while the event thread records a button press or window close through setResult and wakes
	 * it. The centre area is a card layout that first shows only the Details button and swaps to
	 * the trace text when that button is pressed.
	 */
	static class CobolExceptionDialog extends Frame implements ActionListener, WindowListener {

		private Container centerPanel;

		private Button detailsButton;

		private CardLayout cardLayout;

		private TextArea textArea;

		private Button ignoreButton;
		private Button proceedButton;
		private Button exitButton;

		private static final String PANEL_DETAILS_BUTTON	= "button";
		private static final String PANEL_TRACE_DISPLAY		= "trace";

		/**
		 * Stays IGNORE_EXCEPTION until a button press or a window close sets it.
		 */
		private int resultCode = CobolException.IGNORE_EXCEPTION;

		CobolExceptionDialog(String name, String longMessage, Throwable throwable) {
		    super("COBOL Runtime Exception");

			setBackground(SystemColor.control);
			setForeground(SystemColor.controlText);

			Panel northPanel = new Panel();
			northPanel.setLayout(new GridLayout(0, 1));
			northPanel.add(new Label(name, Label.CENTER));

			centerPanel = new Panel();
			centerPanel.setLayout(cardLayout = new CardLayout());

			Panel detailsButtonPanel = new Panel();
			detailsButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			detailsButton = new Button(DETAILS);
			detailsButtonPanel.add(detailsButton);
			centerPanel.add(PANEL_DETAILS_BUTTON, detailsButtonPanel);

			String traceMessage = null;
			// The trace text is the long message, a blank line, then the stack trace. With no
			// throwable or empty text, the long message alone or a fixed notice is shown instead.
			if (throwable != null) {
				StringBuilderOutput stackTrace = new StringBuilderOutput();
				PrintWriter printWriter = new PrintWriter(stackTrace);
				if (longMessage != null) {
					printWriter.println(longMessage);
					printWriter.println("");
				}
				throwable.printStackTrace(printWriter);
				printWriter.close();
				traceMessage = stackTrace.toString().trim();
			}
			if ((traceMessage == null) || (traceMessage.length() == 0)) {
				traceMessage = longMessage;
				if (traceMessage == null) {
					traceMessage = "No trace information available.";
				}
			}
			if (traceMessage != null) {
				Panel tracePanel = new Panel();
				tracePanel.setLayout (new BorderLayout());
				tracePanel.add(textArea = new TextArea(traceMessage, 5, 60, TextArea.SCROLLBARS_VERTICAL_ONLY));
				textArea.setEditable(false);
				centerPanel.add(PANEL_TRACE_DISPLAY, tracePanel);
			}

			Panel southPanel = new Panel();
			southPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			southPanel.add(ignoreButton = new Button(CobolException.IGNORE));
			southPanel.add(proceedButton = new Button(CobolException.PROCEED));
			southPanel.add(exitButton = new Button(CobolException.EXIT + " Program"));

			ignoreButton.addActionListener(this);
			proceedButton.addActionListener(this);
			exitButton.addActionListener(this);
			detailsButton.addActionListener(this);

			cardLayout.show(centerPanel, PANEL_DETAILS_BUTTON);

			setLayout(new BorderLayout());
			add(BorderLayout.NORTH,	northPanel);
			add(BorderLayout.CENTER, centerPanel);
			add(BorderLayout.SOUTH, southPanel);

			addWindowListener(this);
		}

		/**
		 * Sizing and centering run when the native peer is created, just before the frame first
		 * appears, so center sees the packed size.
		 */
		public void addNotify() {
			super.addNotify();
			pack();
			center();
		}

		/**
		 * For example, a 400×200 frame on a 1920×1080 screen is placed at (760, 440).
		 */
		public void center() {
			Dimension ourSize = getSize();
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation((screenSize.width - ourSize.width) / 2, (screenSize.height - ourSize.height) / 2);
		}

	    public void actionPerformed(ActionEvent event) {
			Object source = event.getSource();
			if (source == detailsButton) {
			    cardLayout.show(centerPanel, PANEL_TRACE_DISPLAY);
			} else if (source == ignoreButton) {
				setResult(CobolException.IGNORE_EXCEPTION);
			} else if (source == proceedButton) {
				setResult(CobolException.RETHROW_EXCEPTION);
			} else if (source == exitButton) {
				setResult(CobolException.EXIT_PROGRAM);
			}
	    }

	    public void windowActivated(WindowEvent event) { }
	    public void windowClosed(WindowEvent event) { }
	    /**
	     * Closing the window counts as Exit Program.
	     */
	    public void windowClosing(WindowEvent event) {
			setResult(CobolException.EXIT_PROGRAM);
	    }
	    public void windowDeactivated(WindowEvent event) { }
	    public void windowDeiconified(WindowEvent event) { }
	    public void windowIconified(WindowEvent event) { }
	    public void windowOpened(WindowEvent event) { }

	    /**
	     * Synchronized with getResult, so notify wakes the thread waiting there.
	     */
	    final synchronized void setResult(int result) {
			try {
				resultCode = result;
			} catch (Exception x) {
				resultCode = -1;
			}
           	notify();
	    }

	    /**
	     * Waits for setResult; an interrupt yields -1, which matches none of the outcome codes.
	     */
	    final synchronized int getResult() {
	        try {
				wait();
	        } catch (InterruptedException x) {
	            return -1;
	        }
			return resultCode;
	    }
	}

	/**
	 * Collects a printed stack trace in memory for the dialog. Byte arrays decode with the
	 * platform default charset, while single bytes map one-to-one to chars. close and flush do
	 * nothing, so the text stays readable after the PrintWriter is closed.
	 */
	static class StringBuilderOutput extends OutputStream {

		private StringBuilder result = new StringBuilder();

		public String toString() {
			return result.toString();
		}

		public void close() throws IOException {
			// do nothing
		}
		public void flush() throws IOException {
			// do nothing
		}
		public void write(byte[] b) throws IOException {
			result.append(new String(b));
		}
		public void write(byte[] b, int off, int len) throws IOException {
			result.append(new String(b, off, len));
		}
		public void write(int b) {
			result.append((char)b);
		}
	}

}
