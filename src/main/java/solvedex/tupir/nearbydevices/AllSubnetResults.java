/*
 * Keeps one results table per subnet, keyed by the dotted three-part prefix, with each table an
 * array indexed by the last part of an address. addSubnet trims any address to three parts with
 * toIP3, formats it with ipFormatter and stores a new SubnetResults under that key. addResult and
 * clear find the table the same way, then write slot ip[3]. getAll flattens the filled slots of
 * every subnet, in HashMap order.
 */
package solvedex.tupir.nearbydevices;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Results of searching the addresses of each subnet for matching devices
 */
public class AllSubnetResults {
   final IPAddressFormatter ipFormatter = new IPAddressFormatter();

   private final Map<String, SubnetResults> subnets = new HashMap<>();

   public int size() {
      return subnets.size();
   }

   public static class ToIP3 implements UnaryOperator<int[]> {

      @Override
      public int[] apply(int[] ip) {
         // Three-part input is returned as the same array, not copied.
         if (ip.length == 3) {
            return ip;
         }

         // Longer input is trimmed, so {192,168,0,7} becomes {192,168,0}.
         int[] ip3 = new int[3];

         ip3[0] = ip[0];
         ip3[1] = ip[1];
         ip3[2] = ip[2];

         return ip3;
      }

   }

   public static class ToIP4 implements UnaryOperator<int[]> {

      @Override
      public int[] apply(int[] ip3) {
         int[] result = new int[4];

         // Remaining positions stay zero, so {192,168,0} becomes {192,168,0,0}, ready for the
         // caller to set index 3.
         System.arraycopy(ip3, 0, result, 0, ip3.length);

         return result;
      }

   }

   /**
    * Shared static instances, also used by NearbyDeviceFinder.run to build addresses.
    */
   protected static UnaryOperator<int[]> toIP4 = new ToIP4();
   protected static UnaryOperator<int[]> toIP3 = new ToIP3();

   /**
    * 192.168.0.n where n=0..255 We only have three ints
    */
   public List<int[]> getIP3Ranges() {
      List<int[]> result = new ArrayList<>();

      // Returns the stored prefix arrays themselves, in HashMap order.
      for (SubnetResults r : subnets.values()) {
         result.add(r.ip3);
      }

      return result;
   }

   public List<String> getIP3RangesAsString() {
      List<String> result = new ArrayList<>();

      for (SubnetResults r : subnets.values()) {
         result.add(ipFormatter.apply(r.ip3));
      }

      return result;
   }

   public SubnetResults addSubnet(String additionalNetwork, int values) {
      int[] ip = RawFmtUtils.splitInt(additionalNetwork, '.');

      return addSubnet(ip, values);
   }

   public SubnetResults addSubnet(int[] ip4, int values) {
      int[] ip3 = toIP3.apply(ip4);

      SubnetResults r = new SubnetResults(ip3, values);
      // Key is e.g. "192.168.0"; adding the same prefix again replaces the earlier table and its
      // results.
      subnets.put(ipFormatter.apply(ip3), r);

      return r;
   }

   public Collection<Map<String, Object>> getAll() {
      List<Map<String, Object>> result = new ArrayList<>();

      for (SubnetResults s : subnets.values()) {
         result.addAll(s.getAll());
      }

      return result;
   }

   private SubnetResults getSubnet(int[] ip) {
      // A four-part address such as {10,0,0,5} finds the table keyed "10.0.0".
      int[] ip3 = toIP3.apply(ip);

      String f = ipFormatter.apply(ip3);

      return subnets.get(f);
   }

   public void clear(int[] checkIP) {
      // The last address part picks the slot; with values of 256 the slots are 0..255.
      getSubnet(checkIP).clear(checkIP[3]);
   }

   public void addResult(int[] checkIP4, Map<String, Object> data) {
      // A null result leaves the slot as it is, so an earlier clear stays in effect.
      if (data == null) {
         return;
      }

      getSubnet(checkIP4).set(checkIP4[3], data);
   }

   public static class SubnetResults {
      private final Map<String, Object>[] data;
      final int[] ip3;

      @SuppressWarnings("unchecked")
      public SubnetResults(int[] ip3, int values) {
         // Every slot starts null until set is called.
         this.data = new Map[values];
         this.ip3 = ip3;
      }

      public void clear(int v) {
         this.data[v] = null;
      }

      public void set(int v, Map<String, Object> result) {
         this.data[v] = result;
      }

      public Collection<Map<String, Object>> getAll() {
         List<Map<String, Object>> result = new ArrayList<>();

         // Empty slots are skipped, so results come out in ascending order of the last address
         // part.
         for (int i = 0; i < data.length; i++) {
            if (data[i] != null) {
               result.add(data[i]);
            }
         }

         return result;
      }

   }
}
