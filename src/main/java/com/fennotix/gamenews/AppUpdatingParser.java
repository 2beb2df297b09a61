/*
 * Reads an update-descriptor XML stream into a JSONObject. A start tag named version, release,
 * url, size or md5, matched ignoring case, stores its first attribute's trimmed value under that
 * lowercase key. A desc tag puts a new JSON array under desc, and each later line tag appends its
 * trimmed text to that array. Any XML, I/O or JSON error is logged and the method returns null.
 */
package com.fennotix.gamenews;

import android.util.Xml;

import com.fennotix.common.util.LOG;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppUpdatingParser {

	public static final String TAG = AppUpdatingParser.class.getSimpleName();

	/**
	 * Tag names that parseXml matches; it also uses them as keys in the result.
	 */
	public static final String APK_URL_XML_FLAG = "url";

	public static final String APK_MD5_XML_FLAG = "md5";

	public static final String APK_SIZE_XML_FLAG = "size";

	public static final String VER_DESC_XML_FLAG = "desc";
	
	public static final String VER_DESC_LINE_XML_FLAG = "line";

	public static final String VER_CODE_XML_FLAG = "version";

	public static final String VER_NAME_XML_FLAG = "release";

	public static final String FILE_XML_FLAG = "file";

	public static final String FILE_NAME_XML_FLAG = "FILENAME";

	public static final String INFO_XML_FLAG = "info";

	public static final String APK_HASH_XML_FLAG = "hash";

	public static final String APK_HASHTYPE_XML_FLAG = "hashtype";

	public JSONObject parseXml(InputStream inPutStream) {
		JSONObject aObject = null;
		XmlPullParser parser = null;
		try {
			parser = Xml.newPullParser();
			parser.setInput(inPutStream, "UTF-8");
			int type = parser.getEventType();
			String name = null;
			boolean isInProcess = true;
			JSONArray versionDescObj = null;
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					// The parser's first event is START_DOCUMENT, so the result object exists
					// before any tag is handled.
					aObject = new JSONObject();
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (VER_CODE_XML_FLAG.equalsIgnoreCase(name) && isInProcess) {
						// Takes the attribute at index 0 whatever its name: <version code="12"/>
						// stores "12" under version. A repeated tag overwrites the earlier value.
						aObject.put(VER_CODE_XML_FLAG, parser.getAttributeValue(0).trim());
					}
					if (VER_NAME_XML_FLAG.equalsIgnoreCase(name) && isInProcess) {
						aObject.put(VER_NAME_XML_FLAG, parser.getAttributeValue(0).trim());
					}
					if (APK_URL_XML_FLAG.equalsIgnoreCase(name) && isInProcess) {
						aObject.put(APK_URL_XML_FLAG, parser.getAttributeValue(0).trim());
					}
					if (APK_SIZE_XML_FLAG.equalsIgnoreCase(name) && isInProcess) {
						aObject.put(APK_SIZE_XML_FLAG, parser.getAttributeValue(0).trim());
					}
					if (APK_MD5_XML_FLAG.equalsIgnoreCase(name) && isInProcess) {
						aObject.put(APK_MD5_XML_FLAG, parser.getAttributeValue(0).trim());
					}
					if (VER_DESC_XML_FLAG.equalsIgnoreCase(name) && isInProcess) {
						// A second desc tag replaces the array, so lines collected before it drop
						// out of the result.
						versionDescObj = new JSONArray();
						aObject.put(VER_DESC_XML_FLAG, versionDescObj);
					}
					// Line tags met before any desc tag are skipped because versionDescObj is
					// still null. After a desc, line tags anywhere later are collected.
					if(VER_DESC_LINE_XML_FLAG.equalsIgnoreCase(name) && isInProcess && null != versionDescObj) {
						// nextText reads the element's text and stops on its end tag, so the
						// loop's next() continues after it. A line containing child tags throws
						// and makes the whole result null.
						versionDescObj.put(parser.nextText().trim());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			LOG.e(TAG, e);
			// Any failure discards partial data, so callers get either a full parse or null.
			aObject = null;
		} catch (IOException e) {
			LOG.e(TAG, e);
			aObject = null;
		} catch (JSONException e) {
			LOG.e(TAG, e);
			aObject = null;
		}
		return aObject;
	}
}
