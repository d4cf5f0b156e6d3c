package com.welbenex.ecs.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Demo driver plus helpers that format a map of string lists as text.
 */
public class Map2 {
	public static void main(String[] args) {
        Map<String, List<String>> mapOfList = new HashMap<String, List<String>>();

        // add key1
        List<String> listValue1 = new ArrayList<String>();
        listValue1.add("value11");
        listValue1.add("value12");
        mapOfList.put("key1", listValue1);

        // add key2
        List<String> listValue2 = new ArrayList<String>();
        listValue2.add("value21");
        mapOfList.put("key2", listValue2);

        // add key3
        List<String> listValue3 = new ArrayList<String>();
        listValue3.add("value31");
        listValue3.add("value32");
        listValue3.add("value33");
        mapOfList.put("key3", listValue3);

        // The order of keys in the output follows HashMap iteration, not insertion order, so
        // key1..key3 may print in any order.
        System.out.println(mapListToStringKV(mapOfList));

        System.out.println("Test KVV: ");
        System.out.println(mapListToStringKVV(mapOfList));
        
        System.out.println("Test KV with null input: ");
        System.out.println(mapListToStringKV(null));
        
        System.out.println("Test KVV with null input: ");
        System.out.println(mapListToStringKVV(null));

        System.out.println (mapListAbend(mapOfList));

    }


    /** Return a string containing the key and value pair of a Map of List where a key is for a value in the list. Above example would be:
    		key1 : value11
    		key1 : value12
    		key2 : value21
    		key3 : value31
    		key3 : value32
    		key3 : value33
        The string contains the key-value for a value in the list for a key.
        @param ml Map list to convert to string. Can be null.
        @return The resulting organized string. Returns "null" if ml is null.
     */
    public static String mapListToStringKV(Map<String, List<String>> ml) {
        // A null map gives the literal text "null", not an empty string.
        if ( ml == null )
            return "null";

        StringBuilder sb = new StringBuilder();
        // A key whose list is empty produces no line at all.
        for (Map.Entry<String, List<String>> entry : ml.entrySet()) {
            for (String value : entry.getValue()) {
                sb.append (entry.getKey()+ " : " + value + "\n");
            }
        }

        return sb.toString();
    }

    
    /** Return a string containing the key of the Map of List and its values separated by a '|',.Above example would be:
    		key1 : value11 | value12 | 
    		key2 : value21 | 
    		key3 : value31 | value32 | value33 | 
        The string contains only one line per key-value.
        @param ml Map list to convert to string. Can be null.
        @return The resulting organized string. Returns "null" if ml is null.
     */
    public static String mapListToStringKVV(Map<String, List<String>> ml) {
        if ( ml == null )
            return "null";

        StringBuilder sb = new StringBuilder();
        // A newline goes between keys but not after the last one. Each value is followed by " | ",
        // so a key with no values prints as "key : ".
        for (Map.Entry<String, List<String>> entry : ml.entrySet()) {
            if (sb.length() > 0)
                sb.append("\n");

            sb.append (entry.getKey()+ " : ");
            for (String value : entry.getValue()) {
                sb.append (value+ " | ");
            }
        }

        return sb.toString();
    }

    public static String mapListAbend(Map<String, List<String>> ml) {
        if ( ml == null )
            return "null";

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : ml.entrySet()) {
            String key = entry.getKey(); 
            if (key.equals ("key1")) {
                ml.remove ("key1");
                continue;
            }
            
            for (String value : entry.getValue()) {
                sb.append (entry.getKey()+ " : " + value + "\n");
            }
        }

        return sb.toString();
    }

}
