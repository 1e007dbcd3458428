package solvedex.tupir.nearbydevices;

import java.util.function.Function;

/**
 * Builds the config URL of a device from its address parts and a fixed port.
 */
public class DeviceUrlFormatter implements Function<int[], String> {
   final int port;

   public DeviceUrlFormatter(int pt) {
      this.port = pt;
   }

   @Override
   public String apply(int[] ip) {
      // builds http://a.b.c.d:port/json/config
      StringBuilder result = new StringBuilder();

      result.append("http://");
      for (int i = 0; i < ip.length - 1; i++) {
         result.append(ip[i]);
         result.append('.');
      }
      result.append(ip[ip.length - 1]);

      result.append(':');

      result.append(this.port);

      result.append('/');
      result.append("json/config");

      return result.toString();
   }

}
