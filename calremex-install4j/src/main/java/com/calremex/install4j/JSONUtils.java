package com.calremex.install4j;

import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class
JSONUtils
{
	/**
	 * Decodes a JSON object: whole numbers come back as Long and true/false as Boolean. Returns
	 * null when the text is not a JSON object.
	 */
	public static Map
	decodeJSON(
		String		json )
	{
		try{
			Object obj = new JSONParser().parse( json );
			
			// JSON arrays and bare values parse without error but still give null.
			return( obj instanceof Map ? (Map)obj : null );
			
		}catch( ParseException e ){
			
			return( null );
		}
	}
}
