package com.welbenex.ecs.exec;

/**
 * Stand-in for the GUI subsystem, a separate product that is not part of this runtime. It shows
 * nothing: each entry point returns at once, so a program that uses it runs without its screens.
 */
public class SynkronixGuiImpl {

	public static void show(Variable node) {
	}

	public static void hide(Variable node) {
	}

	public static void print(Variable node) {
	}

	public static void updateQuiet(Variable node) {
	}

	public static void update(Variable node) {
	}

	public static void mapVariableToProgram(Variable cobolVar, ICobolInterface program) {
	}
}
