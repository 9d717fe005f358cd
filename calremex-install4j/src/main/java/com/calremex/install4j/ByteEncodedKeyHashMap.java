/*
 * A HashMap subclass that adds no behavior; both constructors pass straight to HashMap.
 */
package com.calremex.install4j;

import java.util.HashMap;
import java.util.Map;

public class ByteEncodedKeyHashMap<T,S>
	extends HashMap<T,S>
{

	public ByteEncodedKeyHashMap()
	{
		super();
	}
	
	public ByteEncodedKeyHashMap(Map<T,S> map)
	{
		super( map );
	}
}
