/*
 * Holds a host, a port and an optional path parsed from user text. A Minecraft SRV lookup can
 * replace host and port. parse uses 25565 as the default port, parseWithPort a given one, and
 * resolveAsync the same parse plus SRV lookup on a background task. format and toString render the
 * address without the default port. The socket address is built lazily and cached.
 */
package me.lormerex.minecraftserverstatuslib.server;

import java.net.InetSocketAddress;

import org.xbill.DNS.DClass;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.Type;

public final class ServerAddress {

  /**
   * Not part of equals, hashCode or JSON; filled on first getSocketAddress.
   */
  private InetSocketAddress socketAddress;
  String host;
  int port;
  String path;

  public ServerAddress() {
  }

  private ServerAddress(String host, int port, String path) {
    this.host = host;
    this.port = port;
    this.path = path;
  }

  public static ServerAddress parse(String address) {
    return parseInternal(address, 25565, false);
  }

  public static ServerAddress parseWithPort(String address, int port) {
    return parseInternal(address, port, false);
  }

  public static void resolveAsync(String address, int port, ResolveCallback callback) {
    new ResolveTask(callback).execute(address, port);
  }

  static ServerAddress parseInternal(String address, int port, boolean resolveSRV) {
    int schemeIndex = address.indexOf("://");
    if (schemeIndex != -1)
      address = address.substring(schemeIndex + 3);

    int portIndex = address.indexOf(':');
    int pathIndex = address.indexOf('/');
    String host, path = null;

    if (portIndex != -1) {
      host = address.substring(0, portIndex);

      // parse specified port
      try {
        if (pathIndex != -1) {
          port = Integer.parseInt(address.substring(portIndex + 1, pathIndex));
          path = address.substring(pathIndex + 1);
        } else {
          port = Integer.parseInt(address.substring(portIndex + 1));
        }
      } catch (Exception e) {
        // invalid port: keep the given default
      }
    } else if (pathIndex != -1) { // has path
      host = address.substring(0, pathIndex);
      path = address.substring(pathIndex + 1);
    } else {
      host = address;
    }

    ServerAddress serverAddress = new ServerAddress(host, port, path);
    // The lookup only runs when asked and the port is still 25565, so an explicit other port skips
    // it.
    return resolveSRV && serverAddress.getPort() == 25565 ?
      resolveSrv(serverAddress) : serverAddress;
  }

  /**
   * Queries _minecraft._tcp.<host> with one retry and a 3 second timeout, and uses the first SRV
   * record with a nonzero port. Target "mc.example.com." with port 25580 becomes host
   * "mc.example.com", port 25580, and the path is dropped. With no record or on any error, the
   * input is returned unchanged.
   */
  private static ServerAddress resolveSrv(ServerAddress address) {
    try {
      // look up the Minecraft SRV record of the host
      String srv = String.format("_minecraft._tcp.%s", address.getHost());
      ExtendedResolver resolver = new ExtendedResolver();
      resolver.setRetries(1);
      resolver.setTimeout(3);
      Lookup lookup = new Lookup(srv, Type.SRV, DClass.IN);
      lookup.setResolver(resolver);
      Record[] records = lookup.run();
      if (records != null) {
        SRVRecord serviceRecord;
        for (Record record : records) {
          if (record != null && record instanceof SRVRecord) {
            serviceRecord = (SRVRecord) record;
            String hostName = serviceRecord.getTarget().toString().replaceFirst("\\.$", "");
            int port = serviceRecord.getPort();
            if (port != 0)
              return new ServerAddress(hostName, port, null);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return address;
  }

  public String getHost() {
    return host;
  }

  /**
   * Leaves the port out when it equals defaultPort. Example: port 25565 and no path gives "host" for
   * format(25565) and "host:25565" for format(80).
   */
  public String format(int defaultPort) {
    return port == defaultPort ?
      (path != null ? host + "/" + path : host) :
      (path != null ? host + ":" + port + "/" + path : host + ":" + port);
  }

  public int getPort() {
    return port;
  }

  /**
   * Returns a new instance and leaves this one, including its cached socket address, unchanged.
   */
  public ServerAddress withPort(int port) {
    return new ServerAddress(host, port, path);
  }

  public InetSocketAddress getSocketAddress() {
    // The InetSocketAddress constructor tries to resolve the host, so the first call may block.
    // The result, resolved or not, is kept for this instance's lifetime.
    if (socketAddress == null)
      socketAddress = new InetSocketAddress(host, port);
    return socketAddress;
  }

  /**
   * Compares host, port and path, as hashCode does; the cached socket address is ignored. Host
   * must be non-null.
   */
  @Override public boolean equals(final Object o) {
    return o instanceof ServerAddress ?
      host.equals(((ServerAddress) o).host) &&
      port == ((ServerAddress) o).port &&
      (path == null ? ((ServerAddress) o).path == null : path.equals(((ServerAddress) o).path)) :
      super.equals(o);
  }

  /**
   * Hashes the same three fields equals compares, so equal addresses hash alike.
   */
  @Override public int hashCode() {
    return (host.hashCode() * 31 + port) * 31 + (path == null ? 0 : path.hashCode());
  }

  @Override public String toString() {
    // Uses the Minecraft default, so "host:25565" prints as "host".
    return format(25565);
  }

}
