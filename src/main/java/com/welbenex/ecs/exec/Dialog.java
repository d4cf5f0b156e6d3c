package com.welbenex.ecs.exec;

/**
 * Each dialog falls back to console prompts on standard output and input when building or showing
 * the popup throws anything, including an Error.
 */
public class Dialog {
  /**
    An input dialog that accepts a single line of text input from the user.
    @param title is the title for the dialog.
    @param text is the text to be displayed in the dialog.
    @param columns is the number of columns within which to allow input.
    @param secure hides the typed input when true. */
  public static String showInputDialog(String title, String text, int columns, boolean secure) {

    try {
      String mode = "OCI";
      if (secure) mode += "*";
      PopupDialog popup = new PopupDialog(title, text, mode, columns);
      popup.setCentered(true);
      popup.setVisible(true);
      int result = popup.getResult();
      // Any other popup result gives null, as does end of input on the console path.
      if ((result == 0) || (result == 2))
        return popup.getResultFieldString();
      return null;
    }
    catch (Throwable t) {
      System.out.println("");
      System.out.println("*** " + title + " ***");
      System.out.println("");
      System.out.println(text);
      System.out.println("");
      return singleLineOfTextInput(ResourceManager.get("dialog.enter_information", "Enter information: "));
    }
  }

  public static int showYesNoCancelDialog(String title, String text) {

    try {
      PopupDialog popup = new PopupDialog(title, text, "YNC");
      popup.setCentered(true);
      popup.setVisible(true);
      // Popup results 0/1/2 (Yes/No/Cancel) become 2/1/0, matching the console answers below, so
      // only Cancel maps to 0.
      int result = popup.getResult();
      // convert the nomenclature used in PopupDialog to YesNoCancel values here
      // NOTE that the order used by PopupDialog of YNC/Y/N/C (=the default), but that
      // the order the other way YNC/C/N/Y since CANCEL is returned as a "0" to be FALSE.
      return (2 - result);
    }
    catch (Throwable t) {
      System.out.println("");
      System.out.println("*** " + title + " ***");
      System.out.println("");
      System.out.println(text);
      System.out.println("");

      // Asks again until the answer starts with C, N or Y in any case; "nope" counts as No, and
      // end of input as Cancel.
      do {
        String value = singleLineOfTextInput("Please enter Yes, No, or Cancel: ");
        if (value == null) return 0;
        value = value.toUpperCase();
        if (value.startsWith("C")) {
          return 0;
        }
        if (value.startsWith("N")) {
          return 1;
        }
        if (value.startsWith("Y")) {
          return 2;
        }
      } while (true);
    }
  }

  public static boolean showYesNoDialog(String title, String text) {

    try {
      PopupDialog popup = new PopupDialog(title, text, "YN");
      popup.setCentered(true);
      popup.setVisible(true);
      int result = popup.getResult();
      // Only result 0 means Yes; every other popup result is No.
      if (result == 0)
        return true;
      return false;
    }
    catch (Throwable t) {
      System.out.println("");
      System.out.println("*** " + title + " ***");
      System.out.println("");
      System.out.println(text);
      System.out.println("");

      do {
        String value = singleLineOfTextInput("Please enter Yes or No: ");
        if (value == null) return false;
        value = value.toUpperCase();
        if (value.startsWith("N")) {
          return false;
        }
        if (value.startsWith("Y")) {
          return true;
        }
      } while (true);
    }
  }

  public static void showInformationDialog(String title, String text) {
    try {
      PopupDialog popup = new PopupDialog(title, text, "O");
      popup.setCentered(true);
      popup.setVisible(true);
      popup.getResult();
    }
    catch (Throwable t) {
      System.out.println("");
      System.out.println("*** " + title + " ***");
      System.out.println("");
      System.out.println(text);
      System.out.println("");

      singleLineOfTextInput(ResourceManager.get("dialog.enter_to_continue", "Press Enter to continue: "));
    }
  }

  /**
   * Returns null at end of input or if reading throws. If printing the prompt fails, a blank line
   * is attempted and the read still goes ahead.
   */
  public static String singleLineOfTextInput(final String prompt) {

    String text = null;
  
    try {
      try {
        System.out.print(prompt);
        System.out.flush();
      }
      catch (Throwable t2) {
        System.out.println("");
      }
      text = acceptStdin();
    }
    catch(Throwable e) {
      // input could not be read; return null quietly
      return null;
    }

    return text;
  }

  /** Reads a line of text from the standard input.
      @return the line of text. */
  public static String acceptStdin() {
    return com.welbenex.term.Utilities.acceptStdin();
  } 
  

}
