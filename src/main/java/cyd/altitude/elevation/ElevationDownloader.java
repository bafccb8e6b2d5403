/*
 * Fetches an elevation XML document with an HTTP GET and hands the stream to ElevationParser,
 * returning the elevation text it extracts. downloadUrl opens the connection, and
 * loadXmlFromNetwork calls it, parses the result and closes the stream. A download failure gives
 * null from downloadUrl, and any failure while parsing gives an empty string from
 * loadXmlFromNetwork.
 */
package cyd.altitude.elevation;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 주어진 URL 에서 Elevation XML 을 받아 엘리베이션 값을 추출한다.
public class ElevationDownloader {
    public InputStream downloadUrl(String urlString) {
        URL url;
        InputStream result = null;

        try {
            url = new URL(urlString);
            HttpURLConnection conn= (HttpURLConnection)url.openConnection();
            // A 1000 ms read timeout and a 1500 ms connect timeout bound the wait; a timeout
            // throws, is swallowed below, and leaves result null.
            conn.setReadTimeout(1000);
            conn.setConnectTimeout(1500);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect(); //연결
            result = conn.getInputStream();
        } catch(Exception e) { }

        // Null when the URL is malformed or the connection or request fails.
        return  result;
    }


    public String loadXmlFromNetwork(String urlString) throws IOException {
        InputStream stream = null;
        ElevationParser elevResult = new ElevationParser();
        String parseResult = "";

        try {
            stream = downloadUrl(urlString);
            parseResult = elevResult.parse(stream);
        } catch (Exception e) {

        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return parseResult;
    }
}
