/*
 * Pulls the text of an elevation element out of an XML response whose root is ElevationResponse.
 * parse sets up a pull parser without namespace processing, moves to the root tag and passes
 * control to readFeed, which walks the children: elevation goes through readElevation and
 * readText, and unknown elements are skipped whole by skip. Any exception while parsing turns into
 * an empty result.
 */
package cyd.altitude.elevation;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ElevationParser {
    /**
     * A null namespace makes require check only the event type and tag name, never the namespace.
     */
    private final String ns = null; // We don't use namespaces

    private String readElevation(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "elevation");
        String resultData = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "elevation");
        return resultData;
    }

    private String readFeed(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "ElevationResponse");
        String resultData = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // A result element is not skipped, so the loop steps into its children and finds
            // elevation there; the result's closing tag then ends the while loop, so only the
            // first result is read.
            if (name.equals("result")) {
                parser.getName();
            } else if (name.equals("elevation")) {
                resultData = readElevation(parser);
            } else {
                skip(parser);
            }
        }
        return resultData;
    }

    // Extracts the text value of the current tag.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element next() returns END_TAG and the parser stays on it, which
        // readElevation's closing require accepts; otherwise nextTag moves past the text onto the
        // end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // For <a><b/></a>, depth goes from 1 to 2 at <b>, back to 1 at </b>, and 0 at </a>, which
        // leaves the parser on a's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    // 엘리베이션 값만 받아낸다.
    public String parse(InputStream in) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves past the prolog to the root start tag, which readFeed requires to be
            // ElevationResponse.
            parser.nextTag();
            return readFeed(parser);
        } catch (Exception e) {

        } finally {
            in.close();
        }

        // Reached only when setup or parsing threw, for example on a tag mismatch caught by
        // require.
        return "";
    }
}
