package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the weather server's UV index API that SunIntentService asks, which can't be had
 * here. GET /data/2.5/uvi?lat=..&lon=..&appid=.. answers {"lat":..,"lon":..,"value":..}, where
 * value is the clear-sky UV index at local solar noon of today for that place, for a total ozone
 * of 300 DU: 12.5 * cos(sza)^2.42, sza being the noon solar zenith angle. lat or lon missing or
 * not a number: HTTP 400. The appid is not checked.
 * Run: java stubs/UvIndexServer.java PORT
 */
public class UvIndexServer {

    public static void main(String[] args) throws IOException {
        System.out.println("UV index stand-in on http://127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort());
    }

    /** Serves on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/uvi", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            int status = 200;
            String body;
            try {
                double lat = Double.parseDouble(query.get("lat"));
                double lon = Double.parseDouble(query.get("lon"));
                body = "{\"lat\":" + lat + ",\"lon\":" + lon + ",\"value\":" + noonUvIndex(lat, LocalDate.now()) + "}";
            } catch (NullPointerException | NumberFormatException e) {
                status = 400;
                body = "{\"cod\":\"400\",\"message\":\"lat and lon must be numbers\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** Clear-sky UV index at solar noon, rounded to two decimals; 0 in the polar night. */
    public static double noonUvIndex(double lat, LocalDate date) {
        double declination = 23.44 * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0);
        double sza = Math.abs(lat - declination);
        if (sza >= 90) {
            return 0;
        }
        return Math.round(1250 * Math.pow(Math.cos(Math.toRadians(sza)), 2.42)) / 100.0;
    }
}
