package com.welbenex.efc;

import com.welbenex.ecs.exec.LogSetup;
import com.welbenex.security.SafeCommand;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class FileConverter implements Runnable {
   /**
    * True to generate verbosity. Default is to emit no output
    */
   private boolean isVerboseOutput;

   /**
    * True to allow for duplicate secondary keys.
    */
   private boolean allowDupAltKeys;

   /**
    * The data type of the input file
    */
   private String inDataType;

   /**
    * The data type of the output file
    */
   private String outDataType;

   /**
    * If applicable, the name of the record key field used in the input record if not the primary key (for indexed
    * files)
    */
   private String inRecKey;

   /**
    * If applicable, the name of the record key field used in the output record (for indexed files)
    */
   private String primaryKey;

   /**
    * If applicable, the name of the alternate key field used in the output record (for indexed files)
    */
   private String alternateKey;

   /**
    * The organization to use in the output SELECT statement
    */
   private String organization;

   /**
    * The access to use in the output SELECT statement
    */
   private String access;

   /**
    * The organization to use in the input SELECT statement
    */
   private String inputOrganization;

   /**
    * The name to use for the converter program name
    */
   private String driverPgm;
   
   /**
    * The path to the copybook that describes the data file record
    */
   private String copyBook;

   /**
    * The encoding conversion to perform (e2a or a2e)
    */
   private String convertEncoding;

   /**
    * The full path to the input data file
    */
   private String infile;

   /**
    * The full path to the output data file
    */
   private String outfile;

   /**
    * The full path to the rfs input file
    */
   private String rfs;

   /**
    * The full path to the xfd input file
    */
   private String xfd;

   /**
    * List of lines to use in resulting COBOL input and output FILE SECTIONs
    */
   private List<String> copyBookList;

   /**
    * List of lines from the copybook used in printing
    */
   private List<String> copyBookPrint;

   /**
    * A record layout can have dups encoded into FILLER fields. Turn on this attribute to have dups converted
    */
   private boolean convertFiller;

   /**
    * Counter used to give duplicated filler fields unique names
    */
   private Integer fillerNum;

   /**
    * List of record layout cobol elements used as overriding redefines
    */
   private Map<String, String> overrideList;
   
   /**
    * Constructor
    * 
    * @param inputOrganization - the organization of the input file
    * @param organization - the organization of converted output file
    * @param access - the access of converted output file
    * @param drvrpgm - the name of the converter COBOL program to generate
    * @param copybook - the copybook name to use
    * @param convert - the encoding conversion to perform
    * @param infile - the input data file name
    * @param outfile - the output data file name
    * @param rfs - the rfs file name
    * @param xfd - the xfd file name
    * @param inRecKey - the input record key
    * @param primaryKey - the output record key
    * @param alternateKey - the output alternate record key
    * @param inDataType - the input data type
    * @param outDataType - the output data type
    * @param allowDuplicates - flag to allow duplicate alternate keys
    * @param verbose - flag to generate verbosity
    * @param cvtFiller - flag to give filler fields unique names
    */
   public FileConverter(String inputOrganization, String organization, String access, String drvrpgm,
      String copybook, String convert, String infile, String outfile, 
      String rfs, String xfd, String inRecKey, String primaryKey,
      String alternateKey, String inDataType, String outDataType, boolean allowDuplicates,
      boolean verbose, boolean cvtFiller) {

      setInputOrganization(inputOrganization);
      setOrganization(organization);
      setAccess(access);
      setDriverPgm(drvrpgm);
      setCopyBook(copybook);
      setConvertEncoding(convert);
      setInfile(infile);
      setOutfile(outfile);
      setRfs(rfs);
      setXfd(xfd);
      setVerboseOutput(verbose);
      setCopyBookList(new ArrayList<String>());
      setCopyBookPrint(new ArrayList<String>());
      setInRecKey(inRecKey);
      setAllowDupAltKeys(allowDuplicates);
      setPrimaryKey(primaryKey);
      setAlternateKey(alternateKey);
      setInDataType(inDataType);
      setOutDataType(outDataType);
      // Filler numbering starts at 0 and getNextFillerNum increments before use, so the first
      // renamed filler is FILLER-1. The counter is never reset.
      setFillerNum(Integer.valueOf(0));
      setConvertFiller(cvtFiller);
   }

   /**
    * Constructor
    * 
    * @param inputOrganization - the organization of the input file
    * @param organization - the organization of converted output file
    * @param access - the access of converted output file
    * @param outpgm - the name of the converter COBOL program to generate
    * @param copybook - the copybook name to use
    * @param convert - the encoding conversion to perform
    * @param infile - the input data file name
    * @param outfile - the output data file name
    */
   public FileConverter(String inputOrganization, String organization, String access, String outpgm,
      String copybook, String convert, String infile, String outfile) {

      // This form leaves rfs, xfd, the keys and the data types null, with filler renaming on and
      // verbose output off.
      this(inputOrganization, organization, access, outpgm, copybook, convert, infile, outfile, 
         null, null, null, null, null, null, null, false, false, true);
   }

   /**
    * Constructor
    */
   public FileConverter() {
      // All settings start null. The copybook and driver program must be set before run, since
      // generateProgram dereferences both.
      this(null, null, null, null, null, null, null, null, null, null, null,
         null, null, null, null, false, false, true);
   }

   /**
    * Execute the converter
    */
   public static void main(String args[]) {

      // Any argument at all skips the usage text; with none, the process exits with 0.
      if (args.length < 1) {
         printUsage();
         System.exit(0);
      }

      HashMap<String, String> parms = Utils.parseArgs(args);

      String outPgmName = null;
      String copyBookName = null;
      String convertEncoding = null;
      String inputFileName = null;
      String outputFileName = null;
      String rfsFileName= null;
      String xfdFileName= null;
      boolean verboseOutput = false;
      String inOrganization = null;
      String outOrganization = null;
      String outAccess = null;
      String inputKey = null;
      String primaryKey = null;
      String alternateKey = null;
      String inDataType = null;
      String outDataType = null;
      boolean allowDuplicates = false;
      boolean cvtFiller = true;   // set to true by default

      // Only the exact value "true" turns verbose on; "TRUE" or "yes" leave it off.
      if (parms.containsKey("verbose")) {
         // if the verbose=true, then generate chatty content
         if (parms.get("verbose").equals("true")) {
            verboseOutput = true;
         }
      }

      if (parms.containsKey("inkey")) {
         inputKey = parms.get("inkey");
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("inkey: " + inputKey);
         }
      }

      if (parms.containsKey("outkey")) {
         primaryKey = parms.get("outkey");
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("outkey: " + primaryKey);
         }
      }

      if (parms.containsKey("altkey")) {
         alternateKey = parms.get("altkey");
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("altkey: " + alternateKey);
         }

         // altdups is read only when altkey is present.
         if (parms.containsKey("altdups")) {
            // if altdups=true, then allow duplicate alternate keys
            if (parms.get("altdups").equals("true")) {
               allowDuplicates = true;
               if (LogSetup.IS_LOGGING) {
                  LogSetup.LOGGER.fine("altdups: true");
               }
            }
         }
      }

      // Any value other than exactly "false" keeps filler renaming on.
      if (parms.containsKey("cvtfiller")) {
         if (parms.get("cvtfiller").equals("false")) {
            cvtFiller = false;
         } else {
            cvtFiller = true;
         }
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("cvtfiller: " + cvtFiller);
         }
      }

      // if inorg has been specified then set the inorg to the specified
      // value. If its not specified, sequential is used.
      if (parms.containsKey("inorg")) {
         inOrganization = parms.get("inorg");
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("inorg: " + inOrganization);
         }
      } else {
         inOrganization = "sequential";
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("inorg: " + inOrganization);
         }
      }

      if (parms.containsKey("outorg")) {
         outOrganization = parms.get("outorg");
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("outorg: " + outOrganization);
         }
      } else {
         outOrganization = "sequential";
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("outorg: " + outOrganization);
         }
      }

      if (parms.containsKey("outaccess")) {
         outAccess = parms.get("outaccess");
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("outaccess: " + outAccess);
         }
      } else {
         outAccess = "sequential";
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("outaccess: " + outAccess);
         }
      }

      if (parms.containsKey("infile")) {
         inputFileName = parms.get("infile");
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("infile: " + inputFileName);
         }
      }

      if (parms.containsKey("outfile")) {
         outputFileName = parms.get("outfile");
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("outfile: " + outputFileName);
         }
      }

      if (parms.containsKey("rfs")) {
         rfsFileName = parms.get("rfs");
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("rfs: " + rfsFileName);
         }
      }

      if (parms.containsKey("xfd")) {
         xfdFileName = parms.get("xfd");
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("xfd: " + xfdFileName);
         }
      }

      if (parms.containsKey("outpgm")) {
         outPgmName = parms.get("outpgm");
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("outpgm: " + outPgmName);
         }
      }
      if (parms.containsKey("copybook")) {
         copyBookName = parms.get("copybook");
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("copybook: " + copyBookName);
         }
      }
      if (parms.containsKey("convert")) {
         convertEncoding = parms.get("convert");
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("convert: " + convertEncoding);
         }
      }

      // if the name of the converter program was not supplied, generate one
      if (outPgmName == null) {
         outPgmName = "cvtrpgm.cbl";
      }

      // Lowercasing makes the extension checks below case-free. The program-id and the class name
      // passed to java are both derived from this name.
      outPgmName = outPgmName.toLowerCase();

      // Example: "CVT1.COB" becomes "cvt1.cbl", "conv" becomes "conv.cbl", and "a.cbl" is kept.
      if (!outPgmName.endsWith(".cbl")) {
         if (outPgmName.endsWith(".cob")) {
            // make sure extension is .cbl
            outPgmName = outPgmName.replaceAll("\\.cob$", ".cbl");
         } else {
            // just add .cbl
            outPgmName = outPgmName + ".cbl";
         }
      }

      if (LogSetup.IS_LOGGING) {
         LogSetup.LOGGER.fine("outPgmName: " + outPgmName);
      }

      // ensure that the copybook is supplied.
      if (copyBookName == null) {
         System.err
            .println("Must provide a copybook describing the COBOL record");
         System.err
         .println("i.e. copybook=/full/path/and/copybook/filename");
         // Exit code 12 marks every fatal setup error in this class, including an unreadable
         // copybook or driver file.
         System.exit(12);
      }

      // set input data type
      if (parms.containsKey("indt")) {
         inDataType = parms.get("indt");
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("indt: " + inDataType);
         }
      } else {
         inDataType = "7";
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("indt: " + inDataType);
         }
      }

      // set output data type
      if (parms.containsKey("outdt")) {
         outDataType = parms.get("outdt");
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("outdt: " + outDataType);
         }
      } else {
         outDataType = "7";
         if (LogSetup.IS_LOGGING) {
            LogSetup.LOGGER.fine("outdt: " + outDataType);
         }
      }

      FileConverter aConverter = new FileConverter(
         inOrganization,
         outOrganization,
         outAccess,
         outPgmName,
         copyBookName,
         convertEncoding,
         inputFileName,
         outputFileName,
         rfsFileName, 
         xfdFileName,
         inputKey,
         primaryKey,
         alternateKey,
         inDataType,
         outDataType,
         allowDuplicates,
         verboseOutput,
         cvtFiller);

      aConverter.run();
   }

   /**
    * Generate the converter program, compile it, then execute it
    */
   @Override
   public void run() {

      if (LogSetup.IS_LOGGING) {
         LogSetup.LOGGER.fine("start of run() method");
      }
      // The steps run in the order generate, compile, execute, clean up. An IOException in compile
      // or execute is printed, and the following steps still run.
      generateProgram();
      try {
         compileCobolToJava();
      } catch (IOException e) {
         e.printStackTrace();
      }

      try {
         executeJavaProgram();
      } catch (IOException e) {
         e.printStackTrace();
      }

      cleanUpFiles();
   }

   /**
    * Remove the .java and .class files from the working directory
    */
   public void cleanUpFiles() {
      // Deletes every .java and .class file in the current working directory, not only the ones
      // the compile step produced; the generated .cbl file is kept. Run the tool from a directory
      // that holds no other Java sources or classes.
      File directory = new File(System.getProperty("user.dir"));
      for (File f: directory.listFiles()) {
        if (f.getName().endsWith(".java") || f.getName().endsWith(".class")){
          f.delete();
        }
      }
   }

   /**
    * Generate the converter program to use
    */
   public void generateProgram() {

      if (LogSetup.IS_LOGGING) {
         LogSetup.LOGGER.fine("start of generateProgram() method");
      }

      // This must run before any FD text is written. It fills copyBookList, which is printed under
      // both recinp-rec and recout-rec, and it builds the element table used by the conversion
      // paragraphs.
      Map<String, CobolElement> cobolElementHash = processCopybook(getCopyBookList());

      // save original stdout; rebind stdout to the driver program
      PrintStream original = System.out;
      PrintStream outPrintStream = null;

      if (getDriverPgm() != null) {
         try {
            outPrintStream = new PrintStream(new File(getDriverPgm()));
         } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            System.exit(12);
         }
         // From here until the reset at the end, every System.out.println writes a line of the
         // driver program. No other code should write to System.out while this runs.
         System.setOut(outPrintStream);
      }

      // generate compiler directives
      for (String line : FileConverterConstants.DECLARE_DIRECTIVES) {
         System.out.println(line);
      }

      // The values set here are tested by the "$if encoding = 2" and "$else if encoding = 1"
      // blocks in each record paragraph. With encoding(0), neither conversion block is selected.
      if (getConvertEncoding() != null) {
         // set up compiler codeset conditional assembly variable
         if (getConvertEncoding().equals("e2a")) {
            System.out.println("      $set constant encoding(2)");
            System.out.println("      $set directive\"-dt 8\"");
         } else if (getConvertEncoding().equals("a2e")) {
            System.out.println("      $set constant encoding(1)");
            System.out.println("      $set directive\"-dt 7\"");
         } else {
            System.out.println("      $set constant encoding(0)");
         }
      } else {
         System.out.println("      $set constant encoding(0)");
      }


      for (String line : FileConverterConstants.DECLARE_SECTION) {
         System.out.println(line);
      }

      // Stripping the extension forms the program-id. executeJavaProgram derives the class name to
      // run with the same expression, so change both together.
      System.out.println("       program-id.    "
         + getDriverPgm().replaceAll(".cbl", "") + ".");

      // finish up the input-output section
      for (String line : FileConverterConstants.DECLARE_SECTION1) {
         System.out.println(line);
      }

      // generate select statement for input data file
      for (String line : FileConverterConstants.DECLARE_SECTION_INPUT) {
         System.out.println(line);
      }

      System.out.println("                organization         is "
         + getInputFileOrg());

      // generate fd entry for input file
      for (String line : FileConverterConstants.DATA_DIVISION_FD_HDR_INPUT) {
         System.out.println(line);
      }

      // generate select statement for output data file
      for (String line : FileConverterConstants.DECLARE_SECTION_OUTPUT) {
         System.out.println(line);
      }

      System.out.println("                organization         is "
         + getOrganization());
      System.out.println("                access               is "
         + getAccess());

      // Key clauses appear only when outkey is set, so an altkey given without outkey is dropped.
      if (getPrimaryKey() != null) {
         System.out.println("                record key           is "
            + getPrimaryKey());
         if (getAlternateKey() != null) {
            String altKeyLine = "          alternate record key is "
               + getAlternateKey();
            if (isAllowDupAltKeys()) {
               altKeyLine += " with duplicates";
            }
            System.out.println("      " + altKeyLine);
         }
      }

      // generate fd entry for input and output file
      for (String line : FileConverterConstants.DATA_DIVISION_FD_HDR_OUTPUT) {
         System.out.println(line);
      }

      // The input and output FDs get the same copybook lines, so both records have identical
      // layouts. The generated inspects all target fields qualified by recinp-rec.
      System.out.println("       fd recinp");
      System.out.println("          recording mode is f");
      System.out.println("       .");
      System.out.println("");
      System.out.println("       01 recinp-rec.");

      for (String line : getCopyBookList()) {
         // reformat the copybook lines and print them
         System.out.println("          " + line);
      }

      System.out.println("");
      System.out.println("       fd recout");
      System.out.println("          recording mode is f");
      System.out.println("       .");
      System.out.println("");
      System.out.println("       01 recout-rec.");

      for (String line : getCopyBookList()) {
         // reformat the copybook lines and print them
         System.out.println("          " + line);
      }

      System.out.println("");

      // start of working-storage section
      for (String line : FileConverterConstants.WS_SECTION) {
         System.out.println(line);
      }

      // code page conversion tables
      System.out.println("");
      for (String line : FileConverterConstants.CP_TABLES) {
         System.out.println(line);
      }

      // start of procedure-division section
      System.out.println("");
      for (String line : FileConverterConstants.PROC_SECTION) {
         System.out.println(line);
      }


      for (String line : FileConverterConstants.PROC_CONVERT_CODESET_SECTION) {
         System.out.println(line);
      }
      
      // generate dispatch logic to determine which record type the incoming record is

      // recList holds the record numbers in order; recMap maps each record number
      // to its line of the form condition|group name
      // i.e. default|UNO will be key(1)|cond(default|UNO)
      String rfsInput = null;
      List<String> recList = new ArrayList<String> ();
      Map<String, String> recMap = new HashMap<String, String> ();

      if ((rfsInput = getRfs()) != null) {
        // read the rfs file lines to generate the conditionals and store
        // recList and recMap.

        processRfsFile (rfsInput, recList, recMap);
      } else if ((rfsInput = getXfd()) != null) {
        // otherwise read the xfd file, produce rfs lines from it,
        // and store recList and recMap.

        processRfsFile (processXfdInput (rfsInput), recList, recMap);
      } else {
        // otherwise, there are no conditionals so just use record named 1.
        recList.add("1");
        // With neither rfs nor xfd, a single record "1" marked "uno" is used. The paragraph loop
        // treats "uno" as having no group, so the override map stays empty and every field under a
        // REDEFINES is left unconverted.
        recMap.put ("1", "uno");
      }

      String condition = null;
      String defCond = null;
      String defGrp = null;

      // With only one record, the go to is unconditional, whatever condition that record carries.
      for (String rec : recList) {
        if (recList.size() == 1) {
           // Only one record type...no conditionals exist.
           // Just go directly to the record paragraph
           System.out.println(
              "           go to 4000-REC" + rec + ".");
           continue;
        }

        // cycle through each record type and generate condition and go to.

        condition = recMap.get(rec);

        if (condition != null) {

          // Each entry must have the form condition|group.
          String[] toks = condition.split("\\|");

          if (toks.length > 1) {
            if (toks[0].equalsIgnoreCase("default")) {
               if (toks[1] != null) {
                  defCond = "default";
                  defGrp = toks[1];
               }
            }
          }

          // defCond and defGrp are never reset, so this relies on processRfsFile placing the
          // default line last; any record after it would also get "if 1 = 1".
          if (defCond != null && defGrp != null) {
            // default condition always matches: if 1 = 1
            // otherwise, i.e. rpt-grp-code of recinp-rec = "A"
            System.out.println("           if 1 = 1");
          } else {
            // Only the text before the first comparison operator is taken as the field name, so
            // that it can be qualified. Example: "rpt-code = 'A'" splits into "rpt-code " and "
            // 'A'", and the generated test is "rpt-code  of recinp-rec = 'A'".
            String[] c_toks = toks[0].split("(<=|>=|<|>|=)");
         
            String c_stmt = c_toks[0] + " of recinp-rec " + toks[0].substring(c_toks[0].length());
            System.out.println("           if " + c_stmt);
          }
          System.out.println("              go to 4000-REC" + rec + ".");
        }
      }

      // cycle through each record type and generate the paragraphs. Paragraph will be
      // 4000-REC<cnt> where <cnt> will be incremented by 1.
      // At top of new paragraph, include any logic to exclude specific data fields

      for (String rec : recList) {
        String excludeName = null;
        List<String> excludeList = null;
        List<String> grpList = null;
        String grpName = null;
        condition = recMap.get(rec);

        if (condition != null) {
          if (!condition.equals("uno")) {
             // skip redefines overrides if only 1 record
             // process specified group for current condition

             String[] toks = condition.split("\\|");

             // first will always be condition - which var=value, followed by name of
             // group to process.

             grpName = toks[1];
             // Follows the REDEFINES chain from this record's group to the element it finally
             // redefines; that element's leaves are excluded so the base layout is not converted
             // for this record. The result is null when the group redefines nothing, and
             // excludeList then stays empty.
             excludeName = getExcludeElementName(grpName, cobolElementHash);
             excludeList = new ArrayList<String> ();
             getAllChildren(excludeName, excludeList, cobolElementHash);

             // populate a list of all elements to override for this grp;
             // first construct a list of all elements under this grp,
             // then put them into the override map that is checked
             // when testing for a redefine override.

             grpList = new ArrayList<String> ();
             getAllChildren(grpName, grpList, cobolElementHash);

             // The override map is per record. It is cleared and refilled with the leaves of this
             // record's group, which isConvertible then accepts even though they sit under a
             // REDEFINES.
             getOverrideList().clear();
             for (String gl : grpList) {
                setOverrideList(gl);
             }
          }
        }

        // start of new paragraph
        System.out.println("       4000-REC" + rec + ".");

        // list to remember list of fields that need to be converted..we
        // need to exclude any logic/code that generates inspects for binary
        // content.
        List<String> convertFieldList = new ArrayList<String> ();

        // start with the list of all right most elements (elements with no children).
        // for the applicable exclude criteria 
        for (Map.Entry<String, CobolElement> entry : cobolElementHash
          .entrySet()) {
          // This is a HashMap iteration, so the generated inspects come out in hash order, not
          // copybook order.
          String cobName = entry.getKey();
          if (condition != null) {
            if (excludeList != null) {
              if (excludeList.contains(cobName)) {
                // do not process element/group if its
                // on the list of items to exclude
                continue;
              }
            }
          }

          CobolElement cobElement = entry.getValue();
          if (isConvertible(cobElement, cobolElementHash)) {
            if (cobElement.getChildren().isEmpty()) {
              // This matches only when cvtfiller is false. Otherwise generateFillerName has
              // already renamed fillers to FILLER-n, and they are converted under that name.
              if (cobElement.getName().equalsIgnoreCase("FILLER")) {
                CobolElement parentElement = cobolElementHash.get(cobElement.getParent());
                // only when the filler is the sole child of its parent
                if (parentElement.getChildren().size() == 1) {
                  // A FILLER cannot be named in the generated inspect, so a filler that is its
                  // parent's only child is converted through the parent's name. A filler with
                  // siblings is skipped.
                  convertFieldList.add(parentElement.getName());
                }
              } else {
                convertFieldList.add(cobElement.getName());
              }
            }
          }
        }

        // The ASCII-to-EBCDIC block below mirrors this one with the table pairs swapped, so keep
        // the two in step.
        System.out.println("      $if encoding = 2");
        // handle EBCDIC to ASCII conversion
        for (String cvtField : convertFieldList) {
          String refMod = "(1:)";
          String fromTable = "E-INFO";
          String toTable = "A-INFO";
          boolean isSignedNumeric = false;
          CobolElement cobElement = cobolElementHash.get(cvtField);
          if (cobElement.isSigned()) {
            // if field is signed,  then must use O(overpunch) conversion table.
            isSignedNumeric = true;
          }

          // The count comes from the element itself or its nearest ancestor with OCCURS. Only one
          // subscript is generated.
          int occurs = getOccursCnt(cobolElementHash.get(cvtField),cobolElementHash);
          if (occurs > 0) {
            System.out.println(
                 "           perform varying sub from 1 by 1");
            System.out.println(
                 "               until sub > " + occurs);

            // The last byte of a signed field goes through the overpunch tables, and all bytes
            // before it go through the plain tables. Example: for PIC S9(5), len is 5, bytes 1 to
            // 4 use E-INFO to A-INFO, and byte 5 uses EO-INFO to AO-INFO.
            if (isSignedNumeric) {
               System.out.println("             compute len = length of " + cvtField + " of ");
               System.out.println("                recinp-rec(sub) end-compute");
               refMod = "(1:len - 1)";
               System.out.println("             inspect " + cvtField + " of ");
               System.out.println("                recinp-rec(sub)" + refMod);
               System.out.println("                converting " + fromTable + " to " + toTable);
               fromTable = "EO-INFO";
               toTable = "AO-INFO";
               refMod = "(len:1)";
            }
            
            System.out.println(
                         "             inspect " + cvtField + " of ");
            System.out.println(
                         "                recinp-rec(sub)" + refMod);
            System.out.println(
                         "                converting " + fromTable + " to " + toTable);
            System.out.println(
                 "           end-perform.");
            
          } else {

            if (isSignedNumeric) {
               System.out.println("             compute len = length of " + cvtField + " of ");
               System.out.println("                recinp-rec end-compute");
               refMod = "(1:len - 1)";
               System.out.println("             inspect " + cvtField + " of ");
               System.out.println("                recinp-rec" + refMod);
               System.out.println("                converting " + fromTable + " to " + toTable);
               fromTable = "EO-INFO";
               toTable = "AO-INFO";
               refMod = "(len:1)";
            }
            
            System.out.println(
                 "           inspect " + cvtField + " of ");
            System.out.println(
                 "                recinp-rec" + refMod);
            // The period closes the sentence only after the last inspect of a field. Inside a
            // perform, end-perform carries it instead.
            System.out.println(
                 "              converting " + fromTable + " to " + toTable + ".");

          }
        }
        
        System.out.println("      $else if encoding = 1" );

        // handle ASCII to EBCDIC
        for (String cvtField : convertFieldList) {
          String refMod = "(1:)";
          String fromTable = "A-INFO";
          String toTable = "E-INFO";
          boolean isSignedNumeric = false;
          CobolElement cobElement = cobolElementHash.get(cvtField);
          if (cobElement.isSigned()) {
             // if field is signed,  then must use O(overpunch) conversion table.
             isSignedNumeric = true;
          }

          int occurs = getOccursCnt(cobolElementHash.get(cvtField),cobolElementHash);
          if (occurs > 0) {
             System.out.println(
                  "           perform varying sub from 1 by 1");
             System.out.println(
                  "               until sub > " + occurs);
             
             if (isSignedNumeric) {
                System.out.println("             compute len = length of " + cvtField + " of ");
                System.out.println("                recinp-rec(sub) end-compute");
                refMod = "(1:len - 1)";
                System.out.println("             inspect " + cvtField + " of ");
                System.out.println("                recinp-rec(sub)" + refMod);
                System.out.println("                converting " + fromTable + " to " + toTable);
                fromTable = "AO-INFO";
                toTable = "EO-INFO";
                refMod = "(len:1)";
             }
            
             System.out.println(
                          "             inspect " + cvtField + " of ");
             System.out.println(
                          "                recinp-rec(sub)" + refMod);
             System.out.println(
                          "                converting " + fromTable + " to " + toTable);
             System.out.println(
                  "           end-perform.");

          } else {

             if (isSignedNumeric) {
                System.out.println("             compute len = length of " + cvtField + " of ");
                System.out.println("                recinp-rec end-compute");
                refMod = "(1:len - 1)";
                System.out.println("             inspect " + cvtField + " of ");
                System.out.println("                recinp-rec" + refMod);
                System.out.println("                converting " + fromTable + " to " + toTable);
                fromTable = "AO-INFO";
                toTable = "EO-INFO";
                refMod = "(len:1)";
             }
            
             System.out.println(
                  "           inspect " + cvtField + " of ");
             System.out.println(
                  "                recinp-rec" + refMod);
             System.out.println(
                  "              converting " + fromTable + " to " + toTable + ".");
          }
        }
        System.out.println("      $endif");

        
        // generate logic to exit paragraph
        System.out.println(
           "           go to 4000-convert-codeset-exit.");
      }

      // start of exit paragraph section
      for (String line : FileConverterConstants.PROC_CONVERT_CODESET_EXIT_SECTION) {
         System.out.println(line);
      }

      // Flushing before stdout is put back makes sure all buffered lines reach the driver file.
      System.out.flush();

      // reset stdout
      System.setOut(original);
   }

   /**
    * Returns the last name in the REDEFINES chain that starts at grpName. Example: C redefines B
    * and B redefines A gives A. It returns null when grpName redefines nothing, and grpName must
    * be in the table.
    */
   private String getExcludeElementName(String grpName, Map<String, CobolElement> cobolElementHash) {

     // if no redefine for grpName, return null;
     // otherwise, return name of redefined .. in a loop until no redefines.

    String redefSourceName = null;
    String foundName = null;
    String searchName = grpName;

    while ((redefSourceName = cobolElementHash.get(searchName).getNameOfRedef()) != null) {
       foundName = redefSourceName;
       searchName = redefSourceName;
    }

    return foundName;
  }

   /**
    * Appends the names of leaves (elements with no children) under grpName, depth first. A group
    * name itself is never added, and names missing from the table are ignored.
    */
   private void getAllChildren(String grpName, List<String> grpList, 
                               Map<String, CobolElement> cobolElementHash) {
     // if grpName is null, just return
     if (grpName == null) return;

     // 1. lookup group object in copybook.
     // 2. if found and no children, add it to the list.
     // 3. if found and children,
     //       for each child, call getAllChildren ... unwind
   
     CobolElement grpCobElement = cobolElementHash.get(grpName);
     if (grpCobElement == null) return;

     if (grpCobElement.getChildren().isEmpty()) {
        grpList.add(grpCobElement.getName());
     } else {
        // process all items under group
        List<String> childList = grpCobElement.getChildren();
        for (String childName : childList) {
           CobolElement childCobElement = cobolElementHash.get(childName);
           getAllChildren (childCobElement.getName(), grpList, cobolElementHash);
        }
     }
   }
   
   /**
    * Non-default lines are numbered 1..n in file order, and the default line is appended as n+1 so
    * dispatch tests it last. Only the last line starting with "default" or "DEFAULT" is kept.
    * Example: "a = 1|G1", "default|G0", "a = 2|G2" give 1 to G1, 2 to G2 and 3 to default|G0.
    * Reading uses the platform default charset, matching the bytes produced by processXfdInput.
    */
   private void processRfsFile (InputStream rfsInputStream, List<String> recList, Map<String, String> recMap) {
      try {

         // read the rfs lines and number them as records

         int recNum = 0;
         BufferedReader br = new BufferedReader(new InputStreamReader(rfsInputStream));

         // format is:
         // conditional|name of group to process
         // i.e. rpt-code = 'A'|RPT1SGL

         String line = null;
         String defLine = null;
         while((line = br.readLine()) != null) {
           // if line begins with default, hold it back to be added last
           // otherwise add to recList as is

           if (line.startsWith("default") || line.startsWith("DEFAULT")) {
              defLine = line;
           } else {
              recNum++;
              recList.add(String.valueOf(recNum));
              recMap.put(String.valueOf(recNum), line);
           }
         }
         br.close();

         if (defLine != null) {
            recNum++;
            recList.add(String.valueOf(recNum));
            recMap.put(String.valueOf(recNum), defLine);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * The overload above closes the stream after reading. A missing file is printed and leaves the
    * lists empty, and generateProgram then emits no record paragraphs.
    */
   private void processRfsFile (String rfsFile, List<String> recList, Map<String, String> recMap) {
      try {

         // open rfs file and process its lines

         InputStream is = new FileInputStream(rfsFile);
         processRfsFile (is, recList, recMap);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

  
   /**
    * Turns the XFD into rfs text: one "var op arg|group" line per group that has xfdvar, then the
    * default lines. Underscores become hyphens to match COBOL names. Example: name="RPT_1"
    * xfdvar="rpt_code" xfdop="EQ" xfdarg1="1" gives "rpt-code = 1|RPT-1". On a parse error, the
    * lines gathered so far are returned.
    */
   private InputStream processXfdInput(String inputXfd) {
      StringBuilder osb = new StringBuilder();
      try {
          XMLInputFactory inputFactory = XMLInputFactory.newInstance();
          // External entities are disabled, so the reader works only from the XFD file's own
          // content.
          inputFactory.setProperty("javax.xml.stream.isSupportingExternalEntities", Boolean.FALSE);
          XMLStreamReader xmlStreamReader =
                  inputFactory.createXMLStreamReader(new BufferedReader(new FileReader(inputXfd)));

          // group names without xfdvar; candidates for the default record layout.
          List<String> noXargList = new ArrayList<String> ();
          List<String> redefList = new ArrayList<String> ();

          // traverse the file
          while(xmlStreamReader.hasNext()) {
              int event = xmlStreamReader.next();
              if (event == XMLStreamReader.START_ELEMENT) {
                  String tbl = null;

                  if (xmlStreamReader.getLocalName().equals("dataset")) {

                     // name is on dataset element whose attribute = name
                     for(int i=0; i < xmlStreamReader.getAttributeCount(); i++) {
                        String name = xmlStreamReader.getAttributeLocalName(i);
                        if (name.equals("name")) {
                           tbl = xmlStreamReader.getAttributeValue(i);
                        }
                     }
                  } else if (xmlStreamReader.getLocalName().equals("group")) {

                     // name and redefines attributes on group
                     String groupName = null;
                     String xfdVar = null;
                     String xfdOp = null;
                     String xfdArg = null;
                     String redef = null;
                     String prtOp = "";

                     for(int i=0; i < xmlStreamReader.getAttributeCount(); i++) {
                        String name = xmlStreamReader.getAttributeLocalName(i);
                        if (name.equals("name")) {
                           groupName = xmlStreamReader.getAttributeValue(i);
                        } else if (name.equals("redefines")) {
                           redef = xmlStreamReader.getAttributeValue(i);
                           redefList.add(redef);
                        } else if (name.equals("xfdvar")) {
                           xfdVar = xmlStreamReader.getAttributeValue(i);
                        } else if (name.equals("xfdop")) {
                           xfdOp = xmlStreamReader.getAttributeValue(i);
                           if (xfdOp.equals("EQ")) {
                              prtOp = " = ";
                           } else if (xfdOp.equals("GT")) {
                              prtOp = " > ";
                           }else if (xfdOp.equals("GE")) {
                              prtOp = " >= ";
                           }else if (xfdOp.equals("LT")) {
                              prtOp = " < ";
                           } else if (xfdOp.equals("LE")) {
                              prtOp = " <= ";
                           }
                        } else if (name.equals("xfdarg1")) {
                           xfdArg = xmlStreamReader.getAttributeValue(i);
                        }
                     }

                     if (xfdVar == null) {
                        // check later if redefined; we can use for default
                        noXargList.add(groupName);
                     } else {
                        osb.append(xfdVar.replaceAll("_", "-"))
                           .append(prtOp)
                           .append(xfdArg)
                           .append("|")
                           .append(groupName.replaceAll("_", "-"))
                           .append(System.lineSeparator());
                     }
                  }
              }
          }
          // a group without xfdvar that is redefined becomes the default line
          for (String n : noXargList) {
            // This runs after the whole document because a redefining group can come after the
            // group it redefines. Names are compared in raw XFD form, before the hyphen
            // conversion. If several groups qualify, each one adds a default line, and
            // processRfsFile keeps only the last.
            for (String r : redefList) {
               if (n.equals(r)) {
                 osb.append	("default|" + n.replaceAll("_", "-"))
                 .append(System.lineSeparator());   
               }
            }
          }
      } catch (FactoryConfigurationError e) {
          System.out.println("FactoryConfigurationError" + e.getMessage());
      } catch (XMLStreamException e) {
          System.out.println("XMLStreamException" + e.getMessage());
      } catch (IOException e) {
          e.printStackTrace();
          System.out.println("IOException" + e.getMessage());
      } catch (Exception e) {
          e.printStackTrace();
      }

      return new ByteArrayInputStream(osb.toString().getBytes());
   }

   /**
    * Returns the element's own OCCURS count, otherwise the nearest ancestor's, otherwise 0. A null
    * element gives 0.
    */
   private int getOccursCnt (CobolElement cobolElement, Map<String, CobolElement> cobolElementHash) {
      int cnt = 0;

      if (cobolElement != null) {
         if (cobolElement.getOccurs() > 0) {
            return cobolElement.getOccurs();
         }

         if ((cnt = getOccursCnt(cobolElementHash.get(cobolElement.getParent()), cobolElementHash)) > 0) {
            return cnt;
         }
      }
      return 0;
   }

   // an element is convertible unless it is binary, or it is part of a redefinition
   // that is not on the override list for the current record.
   
   private boolean isConvertible (CobolElement cobElement, 
                                  Map<String, CobolElement> cobElementHash) {
      if (cobElement == null) return false;
      if (cobElement.isBinary()) return false;
      // Anything under a REDEFINES, whether on the element or an ancestor, is skipped unless it is
      // on the current record's override list. Binary fields are never converted.
      if (isARedefinedElement(cobElement, cobElementHash)) {
         if (!isOnOverrideList(cobElement.getName())) {
            return false;
         }
      }
      return true;
   }

   /**
    * The map is used as a set. It is created lazily so that either accessor can run first.
    */
   private Map<String, String> getOverrideList() {
      if (overrideList == null) {
         overrideList = new HashMap<String, String> ();
      }
      return overrideList;
   }

   private void setOverrideList(String name) {
      if (overrideList == null) {
         overrideList = new HashMap<String, String> ();
      }

      overrideList.put(name, name);
   }


   private boolean isOnOverrideList(String name) {
      if (getOverrideList().containsKey(name)) return true;

      return false;
   }

   private boolean isSourceOfRedef(CobolElement cobElement, 
                                   Map<String, CobolElement> cobElementHash) {

      if (cobElement != null) {
         String name = cobElement.getName();
         for (Map.Entry<String, CobolElement> entry : cobElementHash
            .entrySet()) {
            String cobName = entry.getKey();
            CobolElement cobolElement = entry.getValue();
            if (name.equals(cobolElement.getNameOfRedef())) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Walks up the parent chain: an element counts as redefined if it or any ancestor has
    * REDEFINES.
    */
   private boolean isARedefinedElement(CobolElement cobElement, 
                                       Map<String, CobolElement> cobElementHash) {

      // Redefined element if this element or
         // any parent is a redefinition.
      if (cobElement != null) {
         if (cobElement.isARedefine()) {
            return true;
         }
         if (isARedefinedElement(cobElementHash.get(cobElement.getParent()),
            cobElementHash)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Read the copybook and build a lookup table of its COBOL elements
    */
   private Map<String, CobolElement> processCopybook(List<String> copyBookList) {

      if (LogSetup.IS_LOGGING) {
         LogSetup.LOGGER
            .fine("start of processCopybook(List<String> copyBookList) method");
      }
      Map<String, CobolElement> cobElementHash = new HashMap<String, CobolElement>();
      try {
         List<String> tmpPrintList = new ArrayList<String> ();
         BufferedReader br = new BufferedReader(new FileReader(getCopyBook()));
         String line = null;
         StringBuilder sb = new StringBuilder();

         // process the lines from the copybook file
         // 1. skip comment lines
         // 2. keep columns 7 through 72

         while((line = br.readLine()) != null) {
            // Lines shorter than 7 characters, blank lines included, and lines with '*' in column
            // 7 are dropped.
            if (line.length() >= 7) {
               if (line.charAt(6) != '*') {
                  sb.append("      ").append(String.format("%-80s", line).substring(6, 72).
                     replaceAll("\\s+$", "").replaceAll("\\.$", " \u001C")).append(" ");
                  tmpPrintList.add(line);
               }
            }
         }
         br.close();

         // split into statements i.e. [03 element pic x(12).]
         String[] toks = sb.toString().trim().replaceAll(" +", " ").split("\u001c");

         for (int i=0; i < toks.length; i++) {
            String copyLine = null;

            // if Convert Filler active, then construct a unique name for filler fields
            if (isConvertFiller()) {
              // Both branches restore the period removed above, so entries are complete statements
              // such as "05 CUST-ID PIC X(8).".
              copyLine = generateFillerName(toks[i]);
            } else {
              copyLine = toks[i].trim() + ".";
            }

            // skip over any/all 88 item levels
            if (!copyLine.startsWith("88")) {
               copyBookList.add(copyLine);
            }
         }

         // find the first element whose level is above 1

         int startIndex=0;
         String firstElement = null;
         for (String start : copyBookList) {
            String[] cob_toks = start.trim().split("\\s+");
            // The first token must be a numeric level, or this throws NumberFormatException.
            if (Integer.valueOf(cob_toks[0]).intValue() > 1) {
               // first element other than level 1 element
               firstElement = cob_toks[1];
               break;
            }
            startIndex++;
         }

         // leverage firstElement value to assign print lines for copybook:
         // pick up all lines starting at the first line containing firstElement.

         boolean startAdding = false;

         for (String printLine : tmpPrintList) {
            if (!startAdding) {
               // This is a substring match on the raw lines: the print list starts at the first
               // raw line that contains that name.
               if (printLine.contains(firstElement)) {
                  startAdding = true;
                  this.getCopyBookPrint().add(printLine);
               }
            } else {
               this.getCopyBookPrint().add(printLine);
            }
         }

         List<String> cobElementList = new ArrayList<String>();

         // parse the tokens into CobolElement instances and place in cobElementHash
         int ord=0;
         String parentName = null;
         // ord is the element's 1-based position, so copyBookList.get(ord) is the next element and
         // get(ord - 2) is the previous one.
         for (String element : copyBookList) {
            ord++;
            String[] el_toks = element.split("\\s+");
            String name = null;
            int curLvl = 0;
            boolean isBinary = false;
            boolean isNumeric = false;
            boolean isSigned = false;
            boolean isRedefines = false;
            String nameOfRedefined = null;
            List <String> children = new ArrayList<String>();
            int occurs = 0;
            int chgLevel = 0;

            for (int j = 0; j < el_toks.length; j++) {
               if (j == 0) {
                  curLvl = Integer.parseInt(el_toks[j]);
                  // Children are the elements that follow at the level of the first element after
                  // this one, stopping at any lower level; deeper levels are skipped. Example: 05
                  // A, 10 B, 10 C, 15 D, 10 E, 05 F gives A the children B, C and E. When the next
                  // element is at the same or a lower level, the list stays empty.
                  for (int k = ord; k < copyBookList.size(); k++) {
                    // look ahead to collect the elements immediately
                    // subordinate to this level as children.

                    
                    String c_toks[] = copyBookList.get(k).split("\\s+");
                    int lvl = Integer.parseInt(c_toks[0]);

                    if (chgLevel == 0) {
                      // remember first level encountered w/after this one
                      chgLevel = lvl;
                    }
                    if (lvl < chgLevel) {
                      // ended when children done
                      break;
                    }

                    if (lvl == chgLevel) {
                      if (lvl <= curLvl) {
                        // out if next element at same or lower
                        // level than current element
                        break;
                      }
                      children.add(c_toks[1].replaceAll("\\.", ""));
                    }
                  }
               } else if (j == 1) {
                  name = el_toks[j].replaceAll("\\.", "").trim();
                  cobElementList.add(name);
               } else if (el_toks[j].equalsIgnoreCase("PIC")) {
                  // Only pictures starting with S9 are marked signed. The picture must be the
                  // token right after PIC.
                  if (el_toks[j + 1].startsWith("X")
                          || el_toks[j + 1].startsWith("x")) {
                     // alphanumeric; nothing to record
                  } else if (el_toks[j + 1].startsWith("S9")
                          || el_toks[j + 1].startsWith("s9")) {
                     isNumeric = true;
                     isSigned = true;
                  } else if (el_toks[j + 1].startsWith("9")) {
                     isNumeric = true;
                  }
               } else if (el_toks[j].toUpperCase().startsWith("COMP")
                       || el_toks[j].toUpperCase().startsWith("COMP.")
                       || el_toks[j].toUpperCase().startsWith("COMP-")
                       || el_toks[j].toUpperCase().startsWith("COMPUTATIONAL")
                       || el_toks[j].toUpperCase()
                               .startsWith("COMPUTATIONAL.")
                       || el_toks[j].toUpperCase()
                               .startsWith("COMPUTATIONAL-")
                       || el_toks[j].toUpperCase().startsWith("BINARY")) {
                  // Any token starting with COMP (COMP-3, COMPUTATIONAL-5 and so on) or BINARY
                  // marks the field binary, and isConvertible then never converts it.
                  isBinary = true;
               } else if (el_toks[j].toUpperCase().equals("REDEFINES")) {
                  isRedefines = true;
                  nameOfRedefined = el_toks[j+1].replaceAll("\\.","");
               } else if (el_toks[j].toUpperCase().equals("OCCURS")) {
                  occurs = Integer.parseInt(el_toks[j+1].replaceAll("\\.",""));
               }
            }

            // determine parent for this element; parent must be above
            // element and its level must be < curLvl

            parentName = null;
            for (int l = ord - 2; l > -1; l--) {
               // The parent is the nearest earlier element with a lower level number.
               String[] c_toks = copyBookList.get(l).split("\\s+");
               if (Integer.parseInt(c_toks[0]) < curLvl) {
                  parentName = new String(c_toks[1].replaceAll("\\.",""));
                  break;
               }
            }


            // The table is keyed by element name, so a later element with the same name replaces
            // the earlier entry; this is why fillers get unique names when cvtfiller is on. The
            // table is built before the record line is removed below, so the 01 element stays in
            // it.
            cobElementHash.put(name, new CobolElement(name, curLvl, isBinary,
                    isRedefines,
                    isSigned, occurs, ord,
                    nameOfRedefined,
                    parentName, children));
         }
      } catch (FileNotFoundException fnfe) {
         fnfe.printStackTrace();
         System.err.println("Could find copyBook: " + getCopyBook());
         System.exit(12);
      } catch (IOException ioe) {
         ioe.printStackTrace();
         System.err.println("Could not read copyBook: " + getCopyBook());
         System.exit(12);

      }

      // remove from copyBookList the last line before the level number
      // first increases (normally the 01 record line); if the level never
      // increases, the last line is removed.
   	int i = 0;
   	String prevLvl = null;
      for (String line : copyBookList) {
        // Levels are compared as two-character text, which orders them correctly only when written
        // with two digits ("05", not "5"). Example: "01 REC.", "05 A PIC X." stops at i = 1 and
        // removes index 0, the record line, because generateProgram prints its own 01 recinp-rec
        // and 01 recout-rec lines. An empty list removes nothing.
        if (i > 0 && line.substring(0,2).compareTo(prevLvl) > 0) {
           break;
        }
        prevLvl = line.substring(0, 2);
        i++;
      }
	   if (--i >= 0) {
	      copyBookList.remove(i);
      }

      return cobElementHash;
   }

   // generate filler name.

   private String generateFillerName(String line) {
      // Renaming happens only when the second token is FILLER. Example: "05 FILLER PIC X(3)"
      // becomes "05 FILLER-1 PIC X(3).", and the next filler gets 2. Other lines are returned
      // trimmed with a period added.
      String[] line_toks = line.trim().split("\\s+");
      StringBuffer sb = new StringBuffer (line.length() + 5);

      // build a uniquely numbered filler name, i.e. filler-1
      if (line_toks[1].equalsIgnoreCase("filler")) {
         for (int i=0; i < line_toks.length; i++) {
            if (line_toks[i].equalsIgnoreCase("filler")) {
               sb.append(" ").append(line_toks[i]).append("-").append(getNextFillerNum());
            } else {
               if (i != 0) {
                  sb.append(" ");
               }
               sb.append(line_toks[i]);
            }
         }
         sb.append(".");
      } else {
         sb.append(line.trim() + ".");
      }

      return sb.toString();
   }

   /**
    * Execute the command to convert the COBOL program to a Java
    * program compiled to class files.
    * @throws IOException
    */
   private void compileCobolToJava() throws IOException {
      if (LogSetup.IS_LOGGING) {
         LogSetup.LOGGER.fine("start of compileCobolToJava() method");
         LogSetup.LOGGER.fine("Working Directory = " +
            System.getProperty("user.dir"));
      }

      // ecobol must be on PATH; on Windows its name gets .exe.
      String execFileName = System.getProperty("os.name").toLowerCase().contains("windows") ?
            "ecobol.exe" : "ecobol";
      
      if (LogSetup.IS_LOGGING) {
        LogSetup.LOGGER.fine(execFileName
            + " must be defined on system $PATH environment.");
      }
      
      String classPathSeparator = System.getProperty("os.name").toLowerCase().contains("windows") ?
            ";" : ":";
      // econv.jar and econv_ui.jar are expected in the working directory, and the path separator
      // follows the OS.
      String[] command = new String[] {
            execFileName,
            getDriverPgm(),
            "-out:class",
            "-classpath",
            System.getProperty("user.dir") + "/econv.jar"
            + classPathSeparator + System.getProperty("user.dir") + "/econv_ui.jar" };
      if (LogSetup.IS_LOGGING) {
         LogSetup.LOGGER
                 .fine("classpath: " + command[4]);
      }
      launchProcess(command);

   }

   /**
    * Execute command to run converter program as Java byte code.
    *
    * @throws IOException- pass up, since all Exceptions are handled at a higher level
    */
   private void executeJavaProgram() throws IOException {
      if (LogSetup.IS_LOGGING) {
         LogSetup.LOGGER.fine("start of executeJavaProgram() method");
      }
      // launchProcess echoes the child's output only when verbose is on, so this turns it on for
      // the converter run and leaves it on afterwards.
      setVerboseOutput(true); // always show the converter program output
      String classPathSeparator = System.getProperty("os.name").toLowerCase().contains("windows") ?
            ";" : ":";
      // The working directory is on the classpath so the class compiled there is found. infile and
      // outfile are passed to the generated program as key=value arguments.
      String[] command = new String[] {
              "java",
              "-classpath",
              System.getProperty("user.dir") + "/econv.jar"
                      + classPathSeparator + System.getProperty("user.dir") + "/econv_ui.jar"
                      + classPathSeparator + System.getProperty("user.dir"),
              getDriverPgm().replaceAll(".cbl", ""),
              "infile=" + getInfile(),
              "outfile=" + getOutfile() };
      launchProcess(command);
   }

   /**
    * Every command[0] given to launchProcess must be in this set, so add any other tool here
    * before launching it.
    */
   private static final Set<String> ALLOWED_CONVERTER_COMMANDS = new HashSet<>(Arrays.asList(
           "ecobol", "ecobol.exe", "java"));

   /**
    * Launch a separate process to run a command
    * 
    * @param command- the command to be processed
    * @throws IOException- pass up, since all Exceptions are handled at a higher level
    */
   private void launchProcess(String[] command) throws IOException {
      if (LogSetup.IS_LOGGING) {
         LogSetup.LOGGER
                 .fine("start of launchProcess(String[] command) method");
      }

      if (command == null || command.length == 0) {
         throw new IOException("conversion command is empty");
      }
      SafeCommand.requireAllowed(command[0], ALLOWED_CONVERTER_COMMANDS);
      ProcessBuilder procBuilder = new ProcessBuilder(command);

      // stderr is merged into stdout, so the single reader below also sees compiler errors.
      procBuilder.redirectErrorStream(true);

      Process process = procBuilder.start();

      InputStream is = process.getInputStream();
      // Print "standard" output from the tool as we execute it
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(isr);
      String line;
      // The output is always read to its end, so a chatty tool can't fill the pipe and block.
      while ((line = br.readLine()) != null) {
         if (isVerboseOutput()) {
            System.out.println(line);
         }
      }

      int exitValue;
      try {
         // The exit value is only printed; a failing compile does not stop the steps that follow.
         exitValue = process.waitFor();
         if (isVerboseOutput()) {
            System.out.println("\n\nExit Value is " + exitValue);
         }
      } catch (InterruptedException e) {
         e.printStackTrace();
      }
   }

   private Integer getNextFillerNum() {
      Integer myNum = getFillerNum();
      // Stores and returns the incremented value: 0 becomes 1, and 1 is returned.
      return setFillerNum(myNum.intValue() + 1);
   }

   /**
    * The organization to use for the input file select statement
    * 
    * @return the organization to use for the input file select statement
    */
   public String getInputFileOrg() {
      return getInputOrganization();
   }

   /**
    * The organization to use for the input file
    * 
    * @param inputFileOrganization
    *           - the organization to use for the input file select statement
    */
   public void setInputFileOrg(String inputFileOrganization) {
      setInputOrganization(inputFileOrganization);
   }

   public String getOrganization() {
      return organization;
   }

   public void setOrganization(String organization) {
      this.organization = organization;
   }

   public String getAccess() {
      return access;
   }

   public void setAccess(String access) {
      this.access = access;
   }

   /**
    * Output driver program
    * 
    * @return the program name for the converter program
    */
   public String getDriverPgm() {
      return driverPgm;
   }

   public void setOutputPgm(String outputPgm) {
      setDriverPgm(outputPgm);
   }

   public String getCopyBook() {
      return copyBook;
   }

   public void setCopyBook(String copyBook) {
      this.copyBook = copyBook;
   }

   public String getConvertEncoding() {
      return convertEncoding;
   }

   public void setConvertEncoding(String convert) {
      this.convertEncoding = convert;
   }

   public String getInfile() {
      return infile;
   }

   public void setInfile(String infile) {
      this.infile = infile;
   }

   public String getOutfile() {
      return outfile;
   }

   public void setOutfile(String outfile) {
      this.outfile = outfile;
   }

   public boolean isVerboseOutput() {
      return isVerboseOutput;
   }

   public void setVerboseOutput(boolean isVerbose) {
      this.isVerboseOutput = isVerbose;
   }

   public boolean isAllowDupAltKeys() {
      return allowDupAltKeys;
   }

   public void setAllowDupAltKeys(boolean allowDupAltKeys) {
      this.allowDupAltKeys = allowDupAltKeys;
   }

   public String getPrimaryKey() {
      return primaryKey;
   }

   public void setPrimaryKey(String primaryKey) {
      this.primaryKey = primaryKey;
   }

   public String getAlternateKey() {
      return alternateKey;
   }

   public void setAlternateKey(String alternateKey) {
      this.alternateKey = alternateKey;
   }

   private String getInputOrganization() {
      return inputOrganization;
   }

   private void setInputOrganization(String inputOrganization) {
      this.inputOrganization = inputOrganization;
   }

   private void setDriverPgm(String driverPgm) {
      this.driverPgm = driverPgm;
   }

   private List<String> getCopyBookList() {
      return copyBookList;
   }

   private void setCopyBookList(List<String> copyBookList) {
      this.copyBookList = copyBookList;
   }

   public String getInRecKey() {
      return inRecKey;
   }

   public void setInRecKey(String inRecKey) {
      this.inRecKey = inRecKey;
   }

   public String getInDataType() {
      return inDataType;
   }

   public void setInDataType(String inDataType) {
      this.inDataType = inDataType;
   }

   public String getOutDataType() {
      return outDataType;
   }

   public void setOutDataType(String outDataType) {
      this.outDataType = outDataType;
   }

   private Integer getFillerNum() {
      return fillerNum;
   }

   private Integer setFillerNum(Integer fillerNum) {
      this.fillerNum = fillerNum;
      return fillerNum;
   }

   private boolean isConvertFiller() {
      return convertFiller;
   }

   private void setConvertFiller(boolean convertFiller) {
      this.convertFiller = convertFiller;
   }

   public String getRfs() {
      return rfs;
   }

   public void setRfs(String rfs) {
      this.rfs = rfs;
   }

   public String getXfd() {
      return xfd;
   }

   public void setXfd(String xfd) {
      this.xfd = xfd;
   }

   public List<String> getCopyBookPrint() {
      return copyBookPrint;
   }

   public void setCopyBookPrint(List<String> copyBookPrint) {
      this.copyBookPrint = copyBookPrint;
   }

   private static void printUsage() {

      System.err.println("Usage: java com.welbenex.efc.FileConverter [args...] ");
      System.err.println("           (to execute as class) ");
      System.err.println("   or  java -jar econv.jar [args...] ");
      System.err.println("           (to execute as jar file) ");
      System.err.println("");
      System.err.println("where args are key/value pairs that include:");
      System.err.println("infile\t  infile=/path/to/inputfile.dat            ***REQUIRED***");
      System.err.println("");
      System.err.println("outfile\t  outfile=/path/to/outputfile.dat          ***REQUIRED***");
      System.err.println("");
      System.err.println("copybook  copybook=/path/to/cobcopy.cpy            ***REQUIRED***");
      System.err.println("           (cobol copybook that describes record layout)");
      System.err.println("");
      System.err.println("rfs       rfs=/path/to/conditions.rfs    ***REQUIRED FOR MULTI RECORD LAYOUTS unless XFD specified***");
      System.err.println("(record file structure identifies conditions and corresponding group items to use)");
      System.err.println("");
      System.err.println("xfd       xfd=/path/to/cobcopy.xml    ***REQUIRED FOR MULTI RECORD LAYOUTS unless RFS specified***");
      System.err.println("(xfd with xfdarg ,xfdop and xfdvar identifies conditions and corresponding group items to use)");
      System.err.println("");
      System.err.println("convert\t  convert=e2a[|a2e] e2a-ebcdic to ascii, a2e-ascii to ebcdic");
      System.err.println("");
      System.err.println("outpgm\t  outpgm=cvtpgm1.cbl");
      System.err.println("           (use outpgm if you want to assign a specific name for the conversion program) ");
      System.err.println("");
      System.err.println("outkey\t  outkey=file-fld-key");
      System.err.println("           (file-fld-key would be the field in cobcopy.cpy that represents the primary key field) ");
      System.err.println("");
      System.err.println("altkey\t  altkey=file-fld-altkey");
      System.err.println("           (file-fld-altkey would be the field in cobcopy.cpy that represents the alternate key field) ");
      System.err.println("");
      System.err.println("altdups\t  altdups=true[|false]");
      System.err.println("");
      System.err.println("inorg\t  inorg=sequential");
      System.err.println("           (sequential | indexed | line sequential) ");
      System.err.println("");
      System.err.println("outorg\t  outorg=sequential");
      System.err.println("           (sequential | indexed | line sequential) ");
      System.err.println("");
      System.err.println("outdt\t  outdt=7");
      System.err.println("           (0=EC,2=Acu,4=MPE,5=MF,6=RM,7=IBMA,8=IBME) ");
      System.err.println("");
      System.err.println("verbose\t  verbose=true[|false]");
      System.err.println("           (generate verbose output) ");
      System.err.println("");
      System.err.println("logging");
      System.err.println("-DLOG=true");
   }
}
