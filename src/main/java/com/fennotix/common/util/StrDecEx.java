/*
 * Maps each letter or digit to the character 49 places further along a fixed 62-character table,
 * wrapping around at the end, and copies every other character unchanged.
 */
package com.fennotix.common.util;

public class StrDecEx {
	private static StringBuffer strKeepBuf = null;
	private static final int CHAR_OFFSET_BUTT = 62;
	private static final int DEC_CHAR_OFFSET = 49;
	private static final int CHAR_COUNT = 52/2;
	private static final int DIGIT_COUNT = 10;
	public static final int INVALID_INDEX = -1;
	private StrDecEx(){}
	static{
		strKeepBuf = new StringBuffer();
		
		char[] charArray = {'a', 'A', '0'};
		int[] countArray = {CHAR_COUNT, CHAR_COUNT, DIGIT_COUNT};
		
		for(int i = 0; i < charArray.length; i++){
			for(int j = 0; j < countArray[i]; j++){
				strKeepBuf.append((char)(charArray[i] + j));
			}
		}
	}

	private static int getIndex(char ch){
		int keepLen = strKeepBuf.length();
		for(int i = 0; i < keepLen; i++){
			char toCom = strKeepBuf.charAt(i);
			if(ch == toCom){
				return i;
			}
		}
		return INVALID_INDEX;
	}
	private static char getChar(int index){
		return strKeepBuf.charAt(index);
	}
	
	public static String decrypt(String str){
		StringBuffer srcStr = new StringBuffer(str);
		StringBuffer temp = new StringBuffer();
		
		int srcLen = srcStr.length();
		for(int i = 0; i < srcLen; i++){
			char srcChar = srcStr.charAt(i);
			int srcIndex =getIndex(srcChar);
			if(srcIndex != INVALID_INDEX){
				// Example: 'a' has index 0, and (0 + 49) % 62 = 49, which is 'X'; '0' has index
				// 52, and 101 % 62 = 39, which is 'N'.
				char dstChar = getChar((srcIndex + DEC_CHAR_OFFSET) % CHAR_OFFSET_BUTT);
				temp.append(dstChar);
			}else{
				temp.append(srcChar);
			}
		}
		
		return temp.toString();
	}
}
