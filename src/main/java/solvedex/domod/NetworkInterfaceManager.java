/*
 * Lists the machine's network interfaces with their addresses and picks out site-local addresses
 * on interfaces that are up and not loopback. getAllInterfaces wraps each NetworkInterface,
 * attaches each of its InetAddress values as a wrapper that points back to that interface, and
 * sorts the list by interface index. getLocalIPCandidates walks that list. AddressRangeEnum
 * provides separate prefix tests on the text form of an address.
 */
package solvedex.domod;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class NetworkInterfaceManager {

	/**
	 * Wraps the address the JDK resolves for the local host name, with no parent interface.
	 */
	public InetAddressWrapper getCurrentIP() throws Exception {

		return new InetAddressWrapper(null,InetAddress.getLocalHost());

	}

	public List<InetAddressWrapper> getLocalIPCandidates() throws Exception {
		List<InetAddressWrapper> result = new ArrayList<>();
		for(NetworkInterfaceWrapper ni:this.getAllInterfaces()){
			// isSiteLocalAddress is the JDK range test, covering 10/8, 172.16/12 and 192.168/16
			// for IPv4.
			if(!ni.i.isLoopback() &&ni.i.isUp()) {
				for(InetAddressWrapper w:ni) {
					if(w.isLocalAddress()) {
						result.add(w);
					}
				}
			}
		}
		return result;
	}

	public List<NetworkInterfaceWrapper> getAllInterfaces() throws Exception {

		List<NetworkInterfaceWrapper> result = new ArrayList<>();

		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

		while (interfaces.hasMoreElements()){
			NetworkInterface i = interfaces.nextElement();
			if(i!=null) {
				NetworkInterfaceWrapper wrapper = new NetworkInterfaceWrapper(i);
				result.add(wrapper);
				Enumeration<InetAddress> addresses = i.getInetAddresses();
				while (addresses.hasMoreElements()){
					wrapper.addInetAddress(addresses.nextElement());
				}
			}
		}
		// Orders the list by ascending interface index, through compareTo.
		Collections.sort(result);
		return result;
	}

	public static class NetworkInterfaceWrapper implements Iterable<InetAddressWrapper>,Comparable<NetworkInterfaceWrapper> {

		private final NetworkInterface i;
		private final List<InetAddressWrapper> inetAddresses = new ArrayList<>();

		/**
		 * Private, so addresses are attached only while getAllInterfaces builds the list.
		 */
		private InetAddressWrapper addInetAddress(InetAddress w) {
			InetAddressWrapper iA = new InetAddressWrapper(this,w);
			inetAddresses.add(iA);
			return iA;

		}
		private NetworkInterfaceWrapper(NetworkInterface ni){
			this.i = ni;
		}

		public NetworkInterface getSrc() {
			return i;
		}


		public int getIndex() {
			return i.getIndex();
		}

		@Override
		public Iterator<InetAddressWrapper> iterator() {
			return this.inetAddresses.iterator();
		}

		@Override
		public int compareTo(NetworkInterfaceWrapper o) {
			return this.getIndex()-o.getIndex();
		}
	}
	public static class InetAddressWrapper{

		private final InetAddress address;
		/**
		 * Null for the wrapper made by getCurrentIP.
		 */
		private NetworkInterfaceWrapper parent;

		public String getHostName() {
			return this.address.getHostName();
		}

		public String getHostAddress() {
			return this.address.getHostAddress();
		}

		/**
		 * address bytes as unsigned values
		 */
		public int[] asIntArray() {
			// There are 4 bytes for IPv4 and 16 for IPv6; each signed byte is widened, so 192
			// stays 192 rather than -64.
			byte[] values = this.address.getAddress();
			int[] result = new int[values.length];
			for(int i=0;i<result.length;i++) {
				result[i] = Byte.toUnsignedInt(values[i]);
			}
			return result;
		}

		private InetAddressWrapper(NetworkInterfaceWrapper p,InetAddress address) {
			this.address = address;
			parent = p;
		}
		public InetAddress getSrc() {
			return address;
		}
		public boolean isLoopback() {
			return AddressRangeEnum.isLoopback(this.getHostAddress());
		}

		public boolean isLocal() {
			return AddressRangeEnum.isLocal(this.getHostAddress());

		}

		public boolean isLocalAddress() {
			return this.address.isSiteLocalAddress();
		}

	}

	public enum AddressRangeEnum {
		_127("127."),_192_168 ("192.168"),_10("10."),_172_16("172.16");

		private String starting;


		AddressRangeEnum(String s) {
			this.starting = s;
		}

		public boolean test(String address) {
			return address.indexOf(this.starting)==0;
		}

		public static boolean isLocal(String hostAddress) {
			return _192_168.test(hostAddress) || _10.test(hostAddress) || _172_16.test(hostAddress);

		}

		public static boolean isLoopback(String hostAddress) {
			return _127.test(hostAddress);
		}

	}
}
