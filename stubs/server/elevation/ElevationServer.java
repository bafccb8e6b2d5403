// Stand-in for the elevation web service the app asks (not reachable here): a small HTTP server on
// this machine that answers GET .../elevation/xml?locations=LAT,LON with the XML that
// cyd.altitude.elevation.ElevationParser reads (ElevationResponse/result/elevation). The height is
// interpolated (inverse distance squared) between the known heights of heights.csv beside this file.
// Run from the project's root: java stubs/server/elevation/ElevationServer.java [port] [heights.csv]
package elevation;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads rows of latitude, longitude and height, then answers each request on any path by parsing
 * the last locations value and returning one interpolated result, or status 400 with
 * INVALID_REQUEST when parsing fails.
 */
public class ElevationServer {
    public static final int PORT = 18089;
    private final List<double[]> known = new ArrayList<>();

    public ElevationServer(String heightsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(heightsFile))) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split(",");
            known.add(new double[]{Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2])});
        }
    }

    /** Metres above sea level at the point, from the known heights around it. */
    public double elevation(double latitude, double longitude) {
        double weights = 0, sum = 0;
        for (double[] k : known) {
            double north = (k[0] - latitude) * 111320.0;
            double east = (k[1] - longitude) * 111320.0 * Math.cos(Math.toRadians(latitude));
            double squared = north * north + east * east;
            if (squared < 1.0)
                return k[2];
            weights += 1 / squared;
            sum += k[2] / squared;
        }
        return sum / weights;
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String body;
            int status = 200;
            try {
                String locations = null;
                for (String pair : query.split("&"))
                    if (pair.startsWith("locations="))
                        locations = URLDecoder.decode(pair.substring(10), StandardCharsets.UTF_8);
                // Only one point is read, unlike the public service, which accepts a
                // pipe-separated list and answers with one result per point; here such a list
                // leaves the longitude unparsable and gives 400.
                String[] point = locations.split(",");
                double latitude = Double.parseDouble(point[0].trim()), longitude = Double.parseDouble(point[1].trim());
                body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ElevationResponse>\n <status>OK</status>\n <result>\n"
                        + "  <location><lat>" + latitude + "</lat><lng>" + longitude + "</lng></location>\n"
                        + "  <elevation>" + String.format("%.4f", elevation(latitude, longitude)) + "</elevation>\n"
                        + " </result>\n</ElevationResponse>\n";
            } catch (RuntimeException e) {
                status = 400;
                body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ElevationResponse>\n <status>INVALID_REQUEST</status>\n</ElevationResponse>\n";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        String heights = args.length > 1 ? args[1] : "stubs/server/elevation/heights.csv";
        new ElevationServer(heights).start(port);
        System.out.println("Elevation stand-in on http://localhost:" + port + "/maps/api/elevation/xml?locations=LAT,LON");
    }
}
