/*
 * Static network helpers. They find a local IPv4 address, send one UDP datagram to every
 * interface's broadcast address, and turn NojoinObject values into bytes and back with Java object
 * serialization.
 */
package udk.android.multiplay.nojoin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;

final class NojoinNetUtil {

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order. It returns an
	 * empty string when none is found or the lookup throws.
	 */
	static String getLocalIpAddress() {
		try {
			final List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (final NetworkInterface intf : interfaces) {
				final List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (final InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						final String ipAddr = addr.getHostAddress().toUpperCase();
						if (InetAddressUtils.isIPv4Address(ipAddr)) {
							return ipAddr;
						}
					}
				}
			}
		} catch (final Exception e) {
		}

		return "";
	}

	static void broadcast(byte[] buff, int port) throws Exception {
		final DatagramSocket socket = new DatagramSocket();
		try {
			socket.setBroadcast(true);
			
			try{
				socket.send(new DatagramPacket(buff, buff.length, InetAddress.getByName(""), port));
			}catch(final Exception e){
				LogUtil.e(e);
			}
			
			
			// Each interface that is up and not loopback gets the packet once for every address
			// that has a broadcast address. Addresses without one, such as IPv6 addresses, are
			// skipped. A failed send is logged and the rest still go out.
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				final NetworkInterface networkInterface = interfaces.nextElement();

				if (networkInterface.isLoopback())
					continue; // Don't want to broadcast to the loopback interface
				if (!networkInterface.isUp())
					continue;
				for (final InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
					final InetAddress broadcast = interfaceAddress.getBroadcast();
					if (broadcast == null) {
						continue;
					}

					// Use this address
					try {
						DatagramPacket sendPacket = new DatagramPacket(buff, buff.length, broadcast, port);
						socket.send(sendPacket);
					} catch (final Exception e1) {
						LogUtil.e(e1);
					}
				}
			}
		} finally {
			// Closing here in finally releases the socket even when listing the interfaces throws.
			socket.close();
		}

	}

	static byte[] serialize(NojoinObject obj) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream os = null;
		try {
			// The stream is closed before toByteArray is read, so the returned bytes hold the
			// complete serialized object.
			os = new ObjectOutputStream(out);
			os.writeObject(obj);
			os.flush();
		} finally {
			CloseUtil.close(os);
		}
		return out.toByteArray();
	}

	static NojoinObject deserialize(byte[] buff, int length) throws IOException, ClassNotFoundException {
		ObjectInputStream os = null;
		try {
			// Only the first length bytes of buff are read, and an object of any other class fails
			// with ClassCastException.
			os = new ObjectInputStream(new ByteArrayInputStream(buff, 0, length));
			return (NojoinObject) os.readObject();
		} finally {
			CloseUtil.close(os);
		}
	}

}
