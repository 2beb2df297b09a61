/*
 * Small string helpers: an equality test that treats null and empty alike, extraction of a
 * trailing dot extension, and joining values with a separator.
 */
package com.fennotix.common.util;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {
    private StringUtil() {}

    /**
     * Two values that are each null or empty count as equal, so isEqual(null, "") is true;
     * otherwise this is a plain equals.
     */
    public static boolean isEqual(String str1, String str2) {
        return (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) ||
               (str1 != null && str1.equals(str2));
    }
    
    /**
     * Returns the final dot plus the word characters after it, e.g. "a.tar.gz" gives ".gz", while
     * "a." or "a.b-c" gives null.
     */
    public static String getSuffix(String key){
    	final String pat = "(\\.\\w+)$";
    	Pattern p = Pattern.compile(pat);
    	Matcher m = p.matcher(key);
    	
    	if(m.find()){
    		return m.group();
    	}
    	
    	return null;
    }
    
    public static String join(String separator, String[] array) {
    	
    	StringBuffer sb = new StringBuffer();
    	
    	// The separator follows every element but the last, so an empty array gives an empty
    	// string.
    	for(int i = 0; i < array.length; i++) {
    		if(i == array.length - 1) {
    			sb.append(array[i]);
    		}
    		else {
    			sb.append(array[i]).append(separator); 
    		}
    	}
    	
    	return new String(sb);
    }
    
    public static String join(String separator, List<String> list) {
    	
    	StringBuffer sb = new StringBuffer();
    	
    	if(list.isEmpty()) {
    		return new String(sb);
    	}
    	
    	int lastItemIndex = list.size() - 1;
    	for(String string : list.subList(0, lastItemIndex)) {
    		sb.append(string).append(separator); 
    	}
    	sb.append(list.get(lastItemIndex));
    	
    	return new String(sb);
    }
}
