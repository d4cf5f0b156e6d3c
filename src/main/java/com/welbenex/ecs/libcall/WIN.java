/*
 * Groups three library calls that programs reach through ICallableProgramGiving: a printer call
 * that dispatches on an opcode, a version call that reports the host system as four bytes, and a
 * sound call that passes a name and flags to MediaAudio. In each class, call(), call(param) and
 * callGiving() all end in callGiving(parameterList), so a missing list takes the same path as an
 * explicit null. Results come back as Numeric or Variable values, and the version call also writes
 * its result into the first parameter when one is given. The classes keep no fields besides
 * constants.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.ICallableProgramGiving;
import com.welbenex.ecs.exec.MediaAudio;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.RuntimeEnvironment;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

public class WIN {
   /**
    * Printer entry point: the first parameter picks an operation by its WINPRINT_ code, and the
    * matching private handler produces the returned value.
    */
   public static class PRINTER implements ICallableProgramGiving {
      /**
       * Opcodes 1 to 17 read from parameter 0; each has its own case in callGiving.
       */
      public final static int WINPRINT_SUPPORTED = 1,
      WINPRINT_SETUP = 2,
      WINPRINT_SET_STD_FONT = 3,
      WINPRINT_GET_PAGE_LAYOUT = 4,
      WINPRINT_GET_SETTINGS_SIZE = 5,
      WINPRINT_GET_SETTINGS = 6,
      WINPRINT_SET_SETTINGS = 7,
      WINPRINT_SET_FONT = 8,
      WINPRINT_SET_LINES_PER_PAGE = 9,
      WINPRINT_GET_CAPABILITIES = 10,
      WINPRINT_PRINT_BITMAP = 11,
      WINPRINT_SET_MARGINS = 12,
      WINPRINT_GET_NO_PRINTERS = 13,
      WINPRINT_GET_PRINTER_INFO = 14,
      WINPRINT_SET_PRINTER = 15,
      WINPRINT_GET_CURRENT_INFO = 16,
      WINPRINT_SETUP_OLD = 17;
      /**
       * Error codes are zero or negative, so a caller can tell them apart from positive results.
       */
      public final static int WPRTERR_UNSUPPORTED = 0, WPRTERR_BAD_ARG = -1, WPRTERR_CANCELLED = -2, WPRTERR_BUFFER_TOO_SMALL = -3, WPRTERR_NO_MEMORY = -4, WPRTERR_SPOOLER_OPEN = -5, WPRTERR_SPOOLER_CLOSED = -6, WPRTERR_DEVICE_INCAPABLE = -7, WPRTERR_ENUM_FAIL = -8, WPRTERR_DRV_LOADFAIL = -9, WPRTERR_BAD_DRIVER = -10;
      /* Std Font Selectors */
      public final static int WPRTFONT_DEFAULT = 1, WPRTFONT_COURIER_12 = 2, WPRTFONT_COURIER_12_COMP = 3, WPRTFONT_COURIER_10 = 4, WPRTFONT_COURIER_10_COMP = 5;
      /**
       * Bitmap flags are powers of two (1, 2, 4, 8, 16), so each one has its own bit.
       */
      public final static int WPRTBITMAP_PRINTER_BITMAP = 1, WPRTBITMAP_SCALE_CELLS = 2, WPRTBITMAP_SCALE_INCHES = 4, WPRTBITMAP_SCALE_CENTIMETERS = 8, WPRTBITMAP_SCALE_PIXELS = 16;
      /**
       * Margin units run 0 to 4 in sequence, unlike the bitmap flags, so only one unit can be
       * chosen at a time.
       */
      public final static int WPRTMARGIN_DEFAULT_MARGINS = 0, WPRTMARGIN_CELLS = 1, WPRTMARGIN_INCHES = 2, WPRTMARGIN_CENTIMETERS = 3, WPRTMARGIN_PIXELS = 4;
      /* Selectors for WinPrtSetup */
      public final static int WPRTSEL_ORIENT_DEFAULT = 0;
      public final static int WPRTSEL_ORIENT_PORTRAIT = 1;
      public final static int WPRTSEL_ORIENT_LANDSCAPE = 2;
      /* Selectors for WPRTSEL_QUALITY indicate positive sel is DPI */
      public final static int WPRTSEL_QUALITY_DEFAULT = -1;
      public final static int WPRTSEL_QUALITY_HIGH = -2;
      public final static int WPRTSEL_QUALITY_MEDIUM = -3;
      public final static int WPRTSEL_QUALITY_DRAFT = -4;

      @Override
      public Object callGiving(parameterList param) {
         if (param != null && param.size() >= 1) {
            // Only the first parameter is read here; the whole list is passed to the handler, so
            // any further arguments stay in their original positions.
            int opcode = param.getInt(0);
            switch (opcode) {
               case WINPRINT_SUPPORTED:
                  return supported(param);
               case WINPRINT_SETUP:
                  return setup(param);
               case WINPRINT_GET_SETTINGS_SIZE:
                  return getSettingsSize(param);
               case WINPRINT_GET_SETTINGS:
                  return getSettings(param);
               case WINPRINT_SET_FONT:
                  return setFont(param);
               case WINPRINT_SET_LINES_PER_PAGE:
                  return setLinesPerPage(param);
               case WINPRINT_GET_PAGE_LAYOUT:
                  return getPageLayout(param);
               case WINPRINT_GET_CAPABILITIES:
                  return getCapabilities(param);
               case WINPRINT_PRINT_BITMAP:
                  return printBitmap(param);
               case WINPRINT_SET_MARGINS:
                  return setMargins(param);
               case WINPRINT_GET_CURRENT_INFO:
                  return getCurrentInfo(param);
               case WINPRINT_GET_PRINTER_INFO:
                  return getPrinterInfo(param);
               case WINPRINT_GET_NO_PRINTERS:
                  return getNoPrinters(param);
               case WINPRINT_SET_PRINTER:
                  return setPrinter(param);
               case WINPRINT_SET_STD_FONT:
                  return setStdFont(param);
               case WINPRINT_SETUP_OLD:
                  return setupOld(param);
               default:
                  break;
            }
         }
         // Reached for no list, an empty list or an opcode with no case.
         return new Numeric();
      }

      private Object supported(parameterList param) {
         return new Numeric();
      }

      private Object setup(parameterList param) {
         return new Numeric();
      }

      private Object setStdFont(parameterList param) {
         return new Numeric();
      }

      private Object getPageLayout(parameterList param) {
         return new Numeric();
      }

      private Object getSettingsSize(parameterList param) {
         return new Numeric();
      }

      private Object getSettings(parameterList param) {
         return new Numeric();
      }

      private Object setFont(parameterList param) {
         return new Numeric();
      }

      private Object setLinesPerPage(parameterList param) {
         return new Numeric();
      }

      private Object getCapabilities(parameterList param) {
         return new Numeric();
      }

      private Object printBitmap(parameterList param) {
         return new Numeric();
      }

      private Object setMargins(parameterList param) {
         return new Numeric();
      }

      private Object getNoPrinters(parameterList param) {
         return new Numeric();
      }

      private Object getPrinterInfo(parameterList param) {
         return new Numeric();
      }

      private Object setPrinter(parameterList param) {
         return new Numeric();
      }

      private Object getCurrentInfo(parameterList param) {
         return new Numeric();
      }

      private Object setupOld(parameterList param) {
         return new Numeric();
      }

      /**
       * With no list, the call goes through callGiving(null), which skips the size check and
       * returns an empty Numeric.
       */
      @Override
      public Object callGiving() {
         return callGiving(null);
      }

      @Override
      public void call() {
         call(null);
      }

      /**
       * The value from callGiving is dropped; only call styles that return something pass it back.
       */
      @Override
      public void call(parameterList param) {
         callGiving(param);
      }

      @Override
      public void cancel() {
      }

      @Override
      public String redirectCall() {
         return null;
      }

   }

   /**
    * Reports the host system as four bytes built from the OS.NAME and OS.VERSION global
    * parameters.
    */
   public static class VERSION implements ICallableProgramGiving {
      /**
       * 95 and 98 share platform byte 2, and NT and 2000 share byte 3, so only the major and minor
       * bytes tell those pairs apart.
       */
      private static final byte PLATFORM_WIN_95 = 2;
      private static final byte PLATFORM_WIN_98 = 2;
      private static final byte PLATFORM_WIN_NT = 3;
      private static final byte PLATFORM_WIN_2K = 3;
      private static final byte WIN_WORDSIZE_32 = 2;

      @Override
      public Object callGiving(parameterList param) {
         // result bytes: major version, minor version, platform, word size
         byte[] result = new byte[4];
         String platform = RuntimeEnvironment.getGlobalParameter("WINVERSION");
         platform = RuntimeEnvironment.getGlobalParameter("OS.NAME") + " " + RuntimeEnvironment.getGlobalParameter("OS.VERSION");
         // The word-size byte is set before any matching, so it is 2 even when no Windows version
         // is recognised.
         result[3] = WIN_WORDSIZE_32;
         if (platform != null) {
            platform = platform.toUpperCase();
            // Matching runs on the upper-cased text. For example, "Windows 2000" plus " 5.0"
            // becomes "WINDOWS 2000 5.0", which has no "95", "98" or "NT" but does contain "2000",
            // so the result is 5, 0, 3, 2.
            if (platform.indexOf("WIN") >= 0) {
               // The order of the tests decides which branch wins when the text contains more than
               // one marker; "95" is tried first. If nothing matches, as with "WINDOWS 10 10.0",
               // the first three bytes stay at Java's default of 0.
               if (platform.indexOf("95") >= 0) {
                  result[0] = 4;
                  result[1] = 0;
                  result[2] = PLATFORM_WIN_95;
               } else if (platform.indexOf("98") >= 0) {
                  result[0] = 4;
                  result[1] = 1;
                  result[2] = PLATFORM_WIN_98;
               } else if (platform.indexOf("NT") >= 0) {
                  result[0] = 4;
                  result[1] = 0;
                  result[2] = PLATFORM_WIN_NT;
               } else if (platform.indexOf("2000") >= 0 || platform.indexOf("2K") >= 0) {
                  result[0] = 5;
                  result[1] = 0;
                  result[2] = PLATFORM_WIN_2K;
               }
            }
         }
         // Wraps the four bytes, ordered major, minor, platform, word size, in a single Variable.
         Variable resultVariable = new Variable(result);
         // When a parameter is supplied, the same Variable replaces it, so callers using
         // call(param) still receive the result.
         if (param != null && param.size() > 0) {
             param.set(0, resultVariable);
         }
         return resultVariable;
      }

      @Override
      public Object callGiving() {
         return callGiving(null);
      }

      @Override
      public void call() {
         call(null);
      }

      @Override
      public void call(parameterList param) {
         callGiving(param);
      }

      @Override
      public void cancel() {
      }

      @Override
      public String redirectCall() {
         return null;
      }
   }

   /**
    * Plays a sound named by the first parameter, using optional flags from the second, and reports
    * 1 or an empty Numeric.
    */
   public static class PLAYSOUND implements ICallableProgramGiving {

      @Override
      public Object callGiving(parameterList param) {
         if (param != null && param.size() >= 1) {
            // Surrounding spaces are trimmed, so a blank or all-space name is handled the same as
            // an empty one.
            String soundName = param.getString(0).trim();
            // An empty name is passed to MediaAudio as null, not as "".
            if (soundName.length() == 0) {
               soundName = null;
            }
            // Flags default to 0 when only the name is given.
            int soundFlags = 0;
            if (param.size() >= 2) {
               soundFlags = param.getInt(1);
            }
            // MediaAudio's boolean result becomes Numeric(1) for true or an empty Numeric for
            // false.
            if (MediaAudio.playSound(soundName, soundFlags)) {
               return new Numeric(1);
            } else {
               return new Numeric();
            }
         }
         return new Numeric();
      }

      @Override
      public Object callGiving() {
         return callGiving(null);
      }

      @Override
      public void call() {
         call(null);
      }

      @Override
      public void call(parameterList param) {
         callGiving(param);
      }

      @Override
      public void cancel() {
      }

      @Override
      public String redirectCall() {
         return null;
      }
   }
}
