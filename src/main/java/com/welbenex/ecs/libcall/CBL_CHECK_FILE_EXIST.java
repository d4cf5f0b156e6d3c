/*
 * Checks whether the named file exists. If it does, the second parameter is replaced with a
 * 16-byte block holding the file's size and last-modified time, and 0 is returned. If there is no
 * name or no file, -1 is returned.
 */
package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.BinaryRev;
import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class CBL_CHECK_FILE_EXIST extends DefaultCall {
	
	@Override
	public Object callGiving(parameterList param) {
		if (param == null || param.size() < 1)   {return new Numeric(-1);}
		String filename  = param.getString(0).trim();
		File   f         = new File(filename);
		if (f.exists()) {
			long lastModified = f.lastModified();
			Date last         = new Date(lastModified);
			// Calendar.getInstance uses the default time zone, so every time field is local time.
			Calendar cal 	  = Calendar.getInstance();
			cal.setTime(last);
			int cen           = cal.get(Calendar.YEAR);
			// The year is stored as an offset from 2000, so 2024 is stored as 24 in bytes 10 and
			// 11.
			int year          = cen - 2000;
			// Calendar months count from 0, so 1 is added.
			int month         = cal.get(Calendar.MONTH) + 1;
			int date          = cal.get(Calendar.DATE);
			int hours         = cal.get(Calendar.HOUR_OF_DAY);
			int minutes       = cal.get(Calendar.MINUTE);
			int seconds       = cal.get(Calendar.SECOND);
			// Hundredths come from the milliseconds: a time ending in 567 ms gives 56.
			int hundredths    = (int)((last.getTime() % 1000) / 10);
			long file_size    = f.length();	
			byte[] result     = new byte[16];
			boolean reversed  = false;	
			// Walks the second parameter and its chain of first children. A BinaryRev anywhere in
			// that chain stores the size with the least significant byte first.
			if (param.isVariable(1)) {
				Variable pvar = param.getVariable(1);
				while (pvar != null) {
					if (pvar instanceof BinaryRev) {
						reversed = true;
					}
					pvar = pvar.getChild(0);	
				}
			}
			// Example: size 258 (0x0102) normally gives bytes 6 and 7 as 0x01 and 0x02. Reversed,
			// it gives bytes 0 and 1 as 0x02 and 0x01.
			if (reversed) {
				result[0]     = (byte)(file_size & 0xFF); file_size >>= 8;
				result[1]     = (byte)(file_size & 0xFF); file_size >>= 8;
				result[2]     = (byte)(file_size & 0xFF); file_size >>= 8;
				result[3]     = (byte)(file_size & 0xFF); file_size >>= 8;
				result[4]     = (byte)(file_size & 0xFF); file_size >>= 8;
				result[5]     = (byte)(file_size & 0xFF); file_size >>= 8;
				result[6]     = (byte)(file_size & 0xFF); file_size >>= 8;
				result[7]     = (byte)(file_size & 0xFF); file_size >>= 8;
			} else {
				result[7]     = (byte)(file_size & 0xFF); file_size >>= 8;
				result[6]     = (byte)(file_size & 0xFF); file_size >>= 8;
				result[5]     = (byte)(file_size & 0xFF); file_size >>= 8;
				result[4]     = (byte)(file_size & 0xFF); file_size >>= 8;
				result[3]     = (byte)(file_size & 0xFF); file_size >>= 8;
				result[2]     = (byte)(file_size & 0xFF); file_size >>= 8;
				result[1]     = (byte)(file_size & 0xFF); file_size >>= 8;
				result[0]     = (byte)(file_size & 0xFF); file_size >>= 8;
			}
			// Bytes 8 to 15 hold the day, month, year high and low bytes, hour, minute, second and
			// hundredths.
			result[8]     = (byte)(date & 0xFF)        ; 
			result[9]     = (byte)(month & 0xFF)       ; 
			result[10]    = (byte)((year >> 8) & 0xFF) ; 
			result[11]    = (byte)(year & 0xFF)        ; 
			result[12]    = (byte)(hours & 0xFF)       ; 
			result[13]    = (byte)(minutes & 0xFF)     ; 
			result[14]    = (byte)(seconds & 0xFF)     ; 
			result[15]    = (byte)(hundredths & 0xFF)  ;
			param.set(1, new Variable(result));
			return new Numeric(0);
		}
		return new Numeric(-1);
	}

}
