// Stand-in for the app's weather and location server, which can't be had: answers the app's
// requests from locations.txt and remote_config.properties beside this file.
// Run from the project root: java stubs/server/LocationServer.java PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves every path from one loopback handler, with locations.txt read once at startup and
 * remote_config.properties re-read on each request. /weather looks a location up by its "location"
 * parameter and every other path by "id". /search matches names as case-insensitive substrings,
 * and an empty q gives []. Weather temperature is computed from latitude and today's date, and
 * provider echoes the request or defaults to "stub".
 */
public class LocationServer {
   public static void main(String[] args) throws IOException {
      Path dir = Path.of("stubs/server");
      // each line: id|name|lat|lon
      List<String[]> locations = Files.readAllLines(dir.resolve("locations.txt")).stream()
              .filter(line -> !line.isBlank()).map(line -> line.split("\\|")).toList();
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
      server.createContext("/", exchange -> {
         Map<String, String> query = query(exchange);
         String path = exchange.getRequestURI().getPath();
         String[] location = find(locations, query.getOrDefault(path.equals("/weather") ? "location" : "id", ""));
         switch (path) {
            case "/remote_config" -> send(exchange, 200, Files.readString(dir.resolve("remote_config.properties")));
            case "/location_info" -> send(exchange, location == null ? 404 : 200, location == null ? "{}" : json(location));
            case "/search" -> {
               String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
               StringBuilder out = new StringBuilder();
               for (String[] each : locations) {
                  if (!q.isEmpty() && each[1].toLowerCase(Locale.ROOT).contains(q)) {
                     out.append(out.length() == 0 ? "" : ",").append(json(each));
                  }
               }
               send(exchange, 200, "[" + out + "]");
            }
            case "/weather" -> {
               if (location == null) {
                  send(exchange, 404, "{}");
                  return;
               }
               // Warmest at the equator, with a season that peaks in July in the north and in January in the south
               double lat = Double.parseDouble(location[2]);
               double season = Math.cos(2 * Math.PI * (LocalDate.now().getDayOfYear() - 196) / 365.0) * Math.signum(lat);
               double temperature = Math.round((28 - 0.45 * Math.abs(lat) + 12 * season * Math.abs(lat) / 90) * 10) / 10.0;
               String provider = query.getOrDefault("provider", "stub");
               send(exchange, 200, "{\"location\":\"" + location[0] + "\",\"request\":\"" + query.get("request")
                       + "\",\"provider\":\"" + provider + "\",\"temperature\":" + temperature + "}");
            }
            default -> send(exchange, 404, "{}");
         }
      });
      server.start();
      System.out.println("LocationServer on http://127.0.0.1:" + args[0] + "/");
   }

   private static String[] find(List<String[]> locations, String id) {
      return locations.stream().filter(each -> each[0].equals(id)).findFirst().orElse(null);
   }

   private static String json(String[] location) {
      return "{\"id\":\"" + location[0] + "\",\"name\":\"" + location[1] + "\",\"lat\":" + location[2] + ",\"lon\":" + location[3] + "}";
   }

   private static Map<String, String> query(HttpExchange exchange) {
      Map<String, String> result = new HashMap<>();
      String raw = exchange.getRequestURI().getRawQuery();
      for (String pair : raw == null ? new String[0] : raw.split("&")) {
         String[] parts = pair.split("=", 2);
         result.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length < 2 ? "" : URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
      }
      return result;
   }

   private static void send(HttpExchange exchange, int status, String body) throws IOException {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(bytes);
      }
   }
}
