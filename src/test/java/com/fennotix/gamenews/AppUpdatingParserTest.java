/*
 * Checks that AppUpdatingParser.parseXml turns update-info XML bytes into a JSONObject with
 * version, release, url, md5 and a desc array of lines, and that it returns null for XML whose
 * tags do not match.
 */
package com.fennotix.gamenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUpdatingParserTest {

    /**
     * Wraps the string's UTF-8 bytes in a stream, so each test can pass XML text directly.
     */
    private static JSONObject parse(String xml) throws Exception {
        return new AppUpdatingParser().parseXml(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void readsFirstAttributesAndDescLines() throws Exception {
        // The input uses an upper-case VERSION tag and padded values, and the assertions expect '
        // 7 ' to read as the int 7 and ' one ' as "one". That means the tag is matched regardless
        // of case and the text is trimmed.
        JSONObject info = parse("<info><VERSION value=' 7 '/><release value='2.0'/>"
                + "<url value='http://d.example/a.apk'/><md5 value='abc'/>"
                + "<desc><line> one </line><line>two</line></desc></info>");
        assertEquals(7, info.getInt("version"));
        assertEquals("2.0", info.getString("release"));
        assertEquals("http://d.example/a.apk", info.getString("url"));
        assertEquals("abc", info.getString("md5"));
        assertEquals("one", info.getJSONArray("desc").getString(0));
        assertEquals(2, info.getJSONArray("desc").length());
    }

    @Test
    public void brokenXmlGivesNull() throws Exception {
        // The closing </other> does not match <info>, and the result must be null rather than a
        // thrown exception.
        assertNull(parse("<info><version value='1'/></other>"));
    }
}
