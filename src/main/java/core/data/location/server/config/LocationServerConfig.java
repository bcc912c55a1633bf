package core.data.location.server.config;

public final class LocationServerConfig {
   /** Base url of the location and weather server, ending with "/". */
   public static String url;
}
