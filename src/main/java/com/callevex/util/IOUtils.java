package com.callevex.util;

import java.io.Closeable;

public class IOUtils {
	/** Null and repeated closes are harmless; failures are swallowed. */
	public static void closeQuietly(Closeable c){
		try{
			// Catching Exception covers runtime failures of close as well as IOException.
			if(c!=null) c.close();
		}catch(Exception e){
		}
	}
}
