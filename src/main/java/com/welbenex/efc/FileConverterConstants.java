/*
 * Supplies fixed lines of fixed-format COBOL source for a program that copies each record of one
 * file to another, with an optional character-set conversion step. The arrays follow program
 * order: directives, identification division, environment division and file-control with the two
 * select entries, data division, working storage, the code-page tables, linkage section, procedure
 * division, and last the frame of the conversion paragraph. No array holds the PROGRAM-ID, the FD
 * and record entries for recinp-rec and recout-rec, or the conversion statements, so those lines
 * have to be written into the gaps between arrays.
 */
package com.welbenex.efc;

/**
 * Holds only static constants. Being abstract, it is not instantiated, and its protected members
 * are visible to subclasses and to other classes in this package.
 */
abstract public class FileConverterConstants {

	/**
	 * Six spaces fill the sequence area, columns 1 to 6, so the next character lands in column 7,
	 * the indicator area: a '*' there makes the line a comment and a '$' makes it a directive
	 * line. Every banner and directive line below starts with this prefix.
	 */
	protected static final String OFFSET6 = "      ";
	/**
	 * Seven spaces put text in column 8, the start of Area A, where division, section and
	 * paragraph headers and 01-level entries have to begin in fixed format.
	 */
	protected static final String OFFSET7 = "       ";

	/**
	 * Two '$set' directive lines, with '$' in column 7, that hand their quoted option text to the
	 * compiler as written. They open the program, ahead of the identification division header.
	 */
	protected static final String[] DECLARE_DIRECTIVES = {
			OFFSET6 + "$set directive\"-run:system\"",
			OFFSET6 + "$set directive\"-out:cobolinjava\""
	};
	
	/**
	 * Holds only the division header. COBOL requires a PROGRAM-ID paragraph right after it and no
	 * array here holds one, so it has to be written between this array and DECLARE_SECTION1.
	 */
	protected static final String[] DECLARE_SECTION = {
			OFFSET7 + "identification division."
	};

	/**
	 * Optional identification paragraphs, whose text after each keyword is treated as comment,
	 * then a banner of '*' comment lines set in column 7 through OFFSET6. The environment division
	 * follows with an empty configuration section and the input-output section. The array stops at
	 * the file-control header so that the select entries for both files come straight after it.
	 */
	protected static final String[] DECLARE_SECTION1 = {
			OFFSET7 + "author.        jane doe.",
			OFFSET7 + "installation.  acme.",
			OFFSET7 + "date-written.  september 2016.",
			OFFSET7 + "date-compiled.",
			OFFSET6 + "***-----------------------------------------------------------***",
			OFFSET6 + "***             p r o g r a m   d e s c r i p t i o n         ***",
			OFFSET6 + "***-----------------------------------------------------------***",
			OFFSET6 + "*                                                               *",
			OFFSET6 + "*    file conversion program                                    *",
			OFFSET6 + "***-----------------------------------------------------------***",
			OFFSET7 + "environment division.",
			OFFSET7 + "configuration section.",
			OFFSET7 + "input-output section.",
			OFFSET7 + "file-control."
	};

	/**
	 * Select entry for the input file recinp, which the procedure division opens for input, reads
	 * and closes. It has no closing period, so the entry goes on: DATA_DIVISION_FD_HDR_INPUT must
	 * follow at once to add the file status clause and end the entry. Any FD entry written later
	 * for this file has to use the same name, recinp.
	 */
	protected static final String[] DECLARE_SECTION_INPUT = {
			"         select recinp           assign to infile",
	};

	/**
	 * Select entry for the output file recout, which the procedure division opens for output,
	 * writes and closes. Like the input entry it is left without a period and is completed by
	 * DATA_DIVISION_FD_HDR_OUTPUT, and any FD entry for it has to be named recout.
	 */
	protected static final String[] DECLARE_SECTION_OUTPUT = {
			"         select recout           assign to outfile",
	};

	/**
	 * Holds only the file status clause that finishes the input select entry with a period. After
	 * each input operation the runtime stores a two-digit status in ws-input-status, declared in
	 * WS_SECTION. 1000-initialization-para treats any value above zero after the open as a
	 * failure.
	 */
	protected static final String[] DATA_DIVISION_FD_HDR_INPUT = {
			"                file status          is ws-input-status."
	};	

	/**
	 * Finishes the output select entry the same way, then opens the data division and its file
	 * section. Because these headers ride on the output entry, the input select and its status
	 * line must be written before this array. The FD entries for recinp and recout, which declare
	 * the recinp-rec and recout-rec records moved in 2000-process-para, come next, before
	 * WS_SECTION.
	 */
	protected static final String[] DATA_DIVISION_FD_HDR_OUTPUT = {
			"                file status          is ws-output-status.",
			"       data division.",
			"       file section."
	};	

	/**
	 * Working storage for the generated program. sub and len are signed four-digit binary items,
	 * so each holds -9999 to 9999. The level-88 entries are condition names: 'set end-of-recninfl
	 * to true' stores 'y' in ws-end-of-recninfl, and the 'until end-of-recninfl' test in
	 * 0000-mainline is true when that byte is 'y'. The three counters are unsigned twelve-digit
	 * display numbers starting at zero, so each counts up to 999,999,999,999. A COBOL section runs
	 * until the next header, so lines written after this array and before LINKAGE_SECTION still
	 * belong to working storage.
	 */
	protected static final String[] WS_SECTION = {
			OFFSET6 + "*****************************************************************",
			OFFSET6 + "*         w o r k i n g   s t o r a g e   s e c t i o n         *",
			OFFSET6 + "*****************************************************************",
			"       working-storage section.",
			"       01 sub                              pic s9(4) comp value zero.",
			"       01 len                              pic s9(4) comp value zero.",
			"       01 ws-pgm-variables.",
			"          05 ws-input-status               pic 9(02).",
			"          05 ws-output-status              pic 9(02).",
			"       01 ws-flags.",
			"          05 ws-end-of-recninfl            pic x(01).",
			"             88 end-of-recninfl                            value 'y'.",
			"             88 not-end-of-recninfl                        value 'n'.",
			"          05 ws-initial-flags              pic x(01)       value 'y'.",
			"             88 initial-processing                         value 'y'.",
			"             88 not-initial-processing                     value 'n'.",
			"       01 req-type                         pic x.",
			"          88 write-req                     value 'w'.",
			"          88 close-req                     value 'c'.",
			"       01 ws-record-count.",
			"          05  ws-inp-rec-cnt               pic 9(12)  value 0.",
			"          05  ws-out-cnt                   pic 9(12)  value 0.",
			"          05  ws-match-count               pic 9(12)  value 0.",
	};

	/**
	 * Each 01 table is built from 16-byte FILLERs and then redefined twice: as one whole item (the
	 * -INFO names) and as single bytes under OCCURS. The byte at offset n, counting from zero, is
	 * entry n+1, because COBOL subscripts start at 1. For example, offset X'41' (65) is
	 * EBCDIC-BYTE(66). Each PIC X length and OCCURS count must equal 16 times the number of
	 * FILLERs: 16 FILLERs give 256 bytes, 4 give 64. Range labels such as 000-015 begin in column
	 * 73, past the program text area, so the compiler ignores them. These items carry VALUE
	 * clauses, so they belong in working storage: after WS_SECTION and before LINKAGE_SECTION.
	 */
	protected static final String[] CP_TABLES = {
			"       01  EBCDIC-DATA.                                                     ",
			"           05  FILLER pic X(16)                                                ",
			"                          value X'000102030405060708090A0B0C0D0E0F'.    000-015",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'101112131415161718191A1B1C1D1E1F'.    016-031",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'202122232425262728292A2B2C2D2E2F'.    032-047",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'303132333435363738393A3B3C3D3E3F'.    048-063",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'404142434445464748494A4B4C4D4E4F'.    064-079",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'505152535455565758595A5B5C5D5E5F'.    080-095",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'606162636465666768696A6B6C6D6E6F'.    096-111",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'707172737475767778797A7B7C7D7E7F'.    112-127",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'808182838485868788898A8B8C8D8E8F'.    128-143",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'909192939495969798999A9B9C9D9E9F'.    144-159",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'A0A1A2A3A4A5A6A7A8A9AAABACADAEAF'.    160-175",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'B0B1B2B3B4B5B6B7B8B9BABBBCBDBEBF'.    176-191",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'C0C1C2C3C4C5C6C7C8C9CACBCCCDCECF'.    192-207",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'D0D1D2D3D4D5D6D7D8D9DADBDCDDDEDF'.    208-223",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'E0E1E2E3E4E5E6E7E8E9EAEBECEDEEEF'.    224-239",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'F0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF'.    240-255",
			"                                                                               ",
			"       01  E-INFO           redefines EBCDIC-DATA pic X(256).                  ",
			"       01  EBCDIC-TABLE     redefines EBCDIC-DATA.                             ",
			"           05  EBCDIC-BYTE  pic X     occurs 256 times.                        ",
			"                                                                               ",
			"       01  ASCII-DATA.                                                         ",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'000102038009817F8283840B0C0D0E0F'.    000-015", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'1011121386850887181988891C1D1E1F'.    016-031", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'8A8B8C8D8E0A171B8F90919293050607'.    032-047", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'94951696979899049A9B9C9D14159E1A'.    048-063", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'20A0E2E4E0E1E3E5E7F1A22E3C282B7C'.    064-079", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'26E9EAEBE8EDEEEFECDF21242A293B5E'.    080-095", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'2D2FC2C4C0C1C3C5C7D1A62C255F3E3F'.    096-111", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'F8C9CACBC8CDCECFCC603A2340273D22'.    112-127", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'D8616263646566676869ABBBF0FDFEB1'.    128-143", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'B06A6B6C6D6E6F707172AABAE6B8C6A4'.    144-159", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'B57E737475767778797AA1BFD05BDEAE'.    160-175", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'ACA3A5B7A9A7B6BCBDBEDDA8AF5DB4D7'.    176-191", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'7B414243444546474849ADF4F6F2F3F5'.    192-207", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'7D4A4B4C4D4E4F505152B9FBFCF9FAFF'.    208-223", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'5CF7535455565758595AB2D4D6D2D3D5'.    224-239", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'30313233343536373839B3DBDCD9DAFF'.    240-255", 
			"                                                                               ",
	
			"       01  A-INFO           redefines ASCII-DATA pic X(256).                   ",
			"       01  ASCII-TABLE      redefines ASCII-DATA.                              ",
			"           05  ASCII-BYTE   pic X     occurs 256 times.                        ",
			"                                                                               ",
			"       01  ASCII-DATA-37.                                                      ",
			"       05  FILLER pic X(16)                                                    ", 
			"                      value X'000102039C09867F978D8E0B0C0D0E0F'.        000-015", 
			"       05  FILLER pic X(16)                                                    ", 
			"                      value X'101112139D8508871819928F1C1D1E1F'.        016-031", 
			"       05  FILLER pic X(16)                                                    ", 
			"                      value X'80818283840A171B88898A8B8C050607'.        032-047", 
			"       05  FILLER pic X(16)                                                    ", 
			"                      value X'909116939495960498999A9B14159E1A'.        048-063", 
			"       05  FILLER pic X(16)                                                    ", 
			"                      value X'20A0E2E4E0E1E3E5E7F1A22E3C282B7C'.        064-079", 
			"       05  FILLER pic X(16)                                                    ", 
			"                      value X'26E9EAEBE8EDEEEFECDF21242A293BAC'.        080-095", 
			"       05  FILLER pic X(16)                                                    ", 
			"                      value X'2D2FC2C4C0C1C3C5C7D1A62C255F3E3F'.        096-111", 
			"       05  FILLER pic X(16)                                                    ", 
			"                      value X'F8C9CACBC8CDCECFCC603A2340273D22'.        112-127", 
			"       05  FILLER pic X(16)                                                    ", 
			"                      value X'D8616263646566676869ABBBF0FDFEB1'.        128-143", 
			"       05  FILLER pic X(16)                                                    ", 
			"                      value X'B06A6B6C6D6E6F707172AABAE6B8C6A4'.        144-159", 
			"       05  FILLER pic X(16)                                                    ", 
			"                      value X'B57E737475767778797AA1BFD0DDDEAE'.        160-175", 
			"       05  FILLER pic X(16)                                                    ", 
			"                      value X'5EA3A5B7A9A7B6BCBDBE5B5DAFA8B4D7'.        176-191", 
			"       05  FILLER pic X(16)                                                    ", 
			"                      value X'7B414243444546474849ADF4F6F2F3F5'.        192-207", 
			"       05  FILLER pic X(16)                                                    ", 
			"                      value X'7D4A4B4C4D4E4F505152B9FBFCF9FAFF'.        208-223", 
			"       05  FILLER pic X(16)                                                    ", 
			"                      value X'5CF7535455565758595AB2D4D6D2D3D5'.        224-239", 
			"       05  FILLER pic X(16)                                                    ", 
			"                      value X'30313233343536373839B3DBDCD9DAFF'.        240-255", 
			"                                                                               ",
	
	
			"       01  EBCDIC-OP-DATA.                                                     ",
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'C0C1C2C3C4C5C6C7C8C9CACBCCCDCECF'.    001-015", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'D0D1D2D3D4D5D6D7D8D9DADBDCDDDEDF'.    016-031", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'E0E1E2E3E4E5E6E7E8E9EAEBECEDEEEF'.    032-047", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'F0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF'.    048-063", 
			"                                                                               ",
	
			"       01  EO-INFO           redefines EBCDIC-OP-DATA pic X(64).               ",
			"       01  EBCDIC-OP-TABLE   redefines EBCDIC-OP-DATA.                         ",
			"           05  EBCDIC-O-BYTE  pic X     occurs 64 times.                       ",
			"                                                                               ",
			"       01  ASCII-OP-DATA.                                                      ", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'30313233343536373839CACBCCCDCECF'.    001-015", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'70717273747576777879DADBDCDDDEDF'.    016-031", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'E0E1E2E3E4E5E6E7E8E9EAEBECEDEEEF'.    032-047", 
			"           05  FILLER pic X(16)                                                ", 
			"                          value X'30313233343536373839FAFBFCFDFEFF'.    048-063", 
			"                                                                               ",
	
			"       01  AO-INFO           redefines ASCII-OP-DATA pic X(64).                ",
			"       01  ASCII-OP-TABLE   redefines ASCII-OP-DATA.                           ",
			"           05  ASCII-O-BYTE  pic X     occurs 64 times.                        ",
	};


	/**
	 * Linkage section holding one byte, ls-req-type, with condition names for 'w' and 'c'. The
	 * values are lower-case literals compared byte for byte, so 'W' meets neither condition.
	 * Linkage items get no storage of their own; they take the address of data a caller passes.
	 * COBOL places this section after working storage and before the procedure division.
	 */
	protected static final String[] LINKAGE_SECTION = {
			OFFSET6 + "*****************************************************************",
			OFFSET6 + "*         l i n k a g e  s e c t i o n                          *",
			OFFSET6 + "*****************************************************************",
			OFFSET7 + "linkage section.",
			"       01 ls-req-type                     pic x.",
			"          88 ls-write-req                 value 'w'.",
			"          88 ls-close-req                 value 'c'.",
	};		


	/**
	 * 0000-mainline runs initialization, then 2000-process-para until end-of-recninfl, then
	 * 3000-close-files and stop run. Initialization opens both files, using goback on a nonzero
	 * status, and reads one record ahead, so the loop test sees end of file before any record is
	 * processed. Each pass may convert, then moves recinp-rec to recout-rec, writes, counts status
	 * 00 or 02 as written, and reads the next record. With three input records, the first read
	 * sets the read count to 1, and the three passes read twice more and then hit end of file, so
	 * both totals show 3.
	 */
	protected static final String[] PROC_SECTION = {
			"       procedure division.                                        ",
			"       0000-mainline.                                             ",
			"           perform 1000-initialization-para                       ",
			"             thru 1000-initialization-para-exit                   ",
			"          perform 2000-process-para                               ",
			"             thru 2000-process-para-exit                          ",
			"            until end-of-recninfl                                 ",
			"          perform 3000-close-files                                ",
			"             thru 3000-close-files-exit                           ",
			"          stop run                                                ",
			"          .                                                       ",
			"       0000-mainline-exit.                                        ",
			"           exit.                                                  ",
			"       1000-initialization-para.                                  ",
			"           open input  recinp                                     ",
			"           if ws-input-status > zeros                             ",
			"               set end-of-recninfl to true                        ",
			"               display 'open error occured on input: '            ",                                       
			"                        ws-input-status                           ",
			"               goback                                             ",
			"           end-if                                                 ",
			"           open output recout                                     ",
			"           if ws-output-status > zeros                            ",
			"               set end-of-recninfl to true                        ",
			"               display 'open error occured on output: '           ",                                        
			"                        ws-output-status                          ",
			"               goback                                             ",
			"           end-if                                                 ",
			"           perform 1100-read-recninfl thru 1100-read-recninfl-exit",
			"           .                                                      ",
			"       1000-initialization-para-exit.                             ",
			"            exit.                                                 ",
			"       1100-read-recninfl.                                        ",
			"      *-------------------                                        ",
			"           read recinp                                            ",
			"               at end                                             ",
			"                   move 'y'            to ws-end-of-recninfl      ",
			"      *            display ' eof recinp '                         ",
			"               not at end                                         ",
			"                   add +1              to ws-inp-rec-cnt          ",
			"           end-read                                               ",
			"           .                                                      ",
			"       1100-read-recninfl-exit.                                   ",
			"           exit.                                                  ",
			"       2000-process-para.                                         ",
			"      *-----------------                                          ",
			"      $if encoding > 0                                            ",
			"           perform 4000-convert-codeset thru                      ",
			"                    4000-convert-codeset-exit.                    ",
			"      $endif                                                      ",
			"           move recinp-rec to recout-rec.                         ",                                            
			"           write recout-rec                                       ",                                        
			"           if ws-output-status = 00 or 02                         ",
			"               add +1   to  ws-out-cnt                            ",
			"           else                                                   ",
			"               display 'error writing to isamfile: '              ",                                               
			"                    ws-output-status                              ",
			"               goback                                             ",
			"           end-if                                                 ",
			"                                                                  ",
			"           perform 1100-read-recninfl                             ",
			"              thru 1100-read-recninfl-exit                        ",
			"             .                                                    ",
			"       2000-process-para-exit.                                    ",
			"           exit.                                                  ",
			"       3000-close-files.                                          ",
			"      *----------------                                           ",
			"           display ' '                                            ",
			"           display 'input records read       : '  ws-inp-rec-cnt  ",
			"           display 'output records written   : '  ws-out-cnt      ",
			"           close recinp                                           ",
			"                 recout                                           ",
			"           .                                                      ",
			"       3000-close-files-exit.                                     ",
			"           exit.                                                  ",
	};	


	/**
	 * Opens the 4000-convert-codeset paragraph. 2000-process-para performs it only when the '$if
	 * encoding > 0' block there is compiled, that is, when the compile-time constant encoding is
	 * above zero. Conversion statements are written after this array and before
	 * PROC_CONVERT_CODESET_EXIT_SECTION, starting in Area B at column 12 or later. Only their
	 * changes to recinp-rec reach the output, because the move that follows the perform copies
	 * recinp-rec over recout-rec.
	 */
	protected static final String[] PROC_CONVERT_CODESET_SECTION = {
			"       4000-convert-codeset.                              ",
			"      *----------------                                   ",
	};

	/**
	 * Ends the conversion paragraph. 'continue.' is a statement with a closing period, so the
	 * paragraph still compiles when no conversion lines were written, and a last conversion
	 * statement needs no period of its own. The exit paragraph that follows is the end point of
	 * the 'perform 4000-convert-codeset thru 4000-convert-codeset-exit' in 2000-process-para, so
	 * its name has to match that line exactly.
	 */
	protected static final String[] PROC_CONVERT_CODESET_EXIT_SECTION = {

			"           continue.                                      ",
			"       4000-convert-codeset-exit.                         ",
			"           exit.                                          ",
	};
}
