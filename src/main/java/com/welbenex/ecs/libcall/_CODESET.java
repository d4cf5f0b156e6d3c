package com.welbenex.ecs.libcall;

import com.welbenex.ecs.exec.Numeric;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.ecs.util.String2;

/**
 * Converts a text parameter between EBCDIC and ASCII in place.
 */

public class _CODESET extends DefaultCall {
   /**
    * This one instance is returned by every call, and nothing here changes it from 0.
    */
   Numeric status = new Numeric(0);

   /**
    * Function codes 0 and 1 convert the first textLength characters,
    * 2 and 3 convert the whole text; even codes go EBCDIC to ASCII,
    * odd codes ASCII to EBCDIC.
    * 
    * @param param function code, text length, text
    * @return status
    */
   @Override
   public Object callGiving(parameterList param) {
      int functionCode = param.getInt(0);
      // Codes 0 and 1 need textLength between 0 and the text's length, or substring throws
      // StringIndexOutOfBoundsException.
      int textLength = param.getInt(1);
      Variable textString = param.getVariable(2);

      switch (functionCode) {
      case 0:
         // Only the prefix goes back to fromText. For example, length 3 on "ABCDEF" converts
         // "ABC".
         textString.fromText(String2.ebcdicToAscii(textString.getString().substring(0, textLength)));
         break;
      case 1:
         textString.fromText(String2.asciiToEbcdic(textString.getString().substring(0, textLength)));
         break;
      case 2:
         textString.fromText(String2.ebcdicToAscii(textString.getString()));
         break;
      case 3:
         textString.fromText(String2.asciiToEbcdic(textString.getString()));
         break;
      // Other codes leave the text as it is and still return status.
      default:
         break;
      }

      return status;
   }
}
