/*
 * Lets devices on the same Wi-Fi network find each other by a shared pin and exchange
 * request/response byte arrays. requestConnect and the Advertiser broadcast UDP advertisements.
 * Each peer's UdpListener registers an outgoing connection to an advertiser whose pin matches. The
 * advertiser's TcpListener then accepts that socket, and acceptConnection opens the reverse
 * connection and a WorkerState for the peer. requestDataToUser sends over the outgoing connection
 * and sleeps on that WorkerState until the incoming connection's receive callback fills it. The
 * three maps keyed by peer uid are shared by all these threads, and removeUser, dispose or the
 * optional connection checker tear them down.
 */
package udk.android.multiplay.nojoin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import udk.android.multiplay.MPListener;
import udk.android.multiplay.MPService;
import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;
import udk.android.util.enc.HexStringUtil;

/**
 * @see #NojoinService(Context, Configuration, MPListener)
 * @see #requestConnect(String)
 * @see #requestDataToUser(String, byte[])
 * @see #dispose()
 */
public class NojoinService implements MPService {

  private Context context;

  /**
   * Package-visible so JoinNotifier can report joins; it may be null, and every call site checks
   * it before use.
   */
  MPListener       listener;

  /**
   * Non-null exactly while connected; read and written under the monitor of this service.
   * Advertisements and accepted peers must carry this same pin to be registered.
   */
  private String   connectedPin;

  /**
   * Stamped with the current time on each requestConnect and sent in advertisements and
   * connection-check replies, so peers can tell a restarted session from the old one.
   */
  private long     buildTime;

  /**
   * Hex string of a digest of the local IP address; the constructor refuses any length other than
   * 32 characters.
   */
  private String   uid;

  private Configuration configuration;

  /**
   * Outgoing connections keyed by peer uid; the map itself is the lock for every access.
   */
  private Map<String, NojoinConnectionToServer> serverConnections   = new HashMap<String, NojoinConnectionToServer>();

  /**
   * Incoming connections keyed by peer uid; a peer is usable only when it is present here and in
   * serverConnections.
   */
  private Map<String, NojoinConnectionFromClient>   clientConnections   = new HashMap<String, NojoinConnectionFromClient>();

  /**
   * One WorkerState per joined peer; its monitor serializes requests to that peer and carries the
   * response from the receive callback to the waiting requester.
   */
  private Map<String, WorkerState> pendingResponses = new HashMap<String, WorkerState>();

  /**
   * Null means every peer is connection-checked; otherwise only the uids in this array are.
   */
  private String[] connectionCheckFilter;

  private StateObject<Boolean> disposedState = new StateObject<Boolean>(false);

  private UdpListener            udpListener;
  private TcpListener            tcpListener;
  private Advertiser advertiser;
  private ConnectionCheckServer connectionCheckServer;
  private ConnectionChecker connectionChecker;

  private NojoinNetUtil netUtil = new NojoinNetUtil();

  public NojoinService(Context context, Configuration configuration, MPListener listener) {
    try{
      MessageDigest digest  = MessageDigest.getInstance("");
      // A hex digest that is not 32 characters long makes the constructor fail with an Error.
      this.uid              = HexStringUtil.BinaryToHexString(digest.digest(NojoinNetUtil.getLocalIpAddress().getBytes()));

      if(uid.length() != 32){
        throw new Error("");
      }

      this.context          = context;
      // A null configuration falls back to the defaults in Configuration.
      this.configuration    = configuration == null ? new Configuration() : configuration;
      this.listener         = listener;

      udpListener = new UdpListener();
      udpListener.start();

      tcpListener = new TcpListener();
      tcpListener.start();

      if(this.configuration.CONTINUOUS_ADVERTISE){
        advertiser = new Advertiser();
        advertiser.start();
      }

      // The checker thread starts only when the check server is also enabled, so a sender setting
      // without CONTINUOUS_CONNECTION_CHECK has no effect.
      if(this.configuration.CONTINUOUS_CONNECTION_CHECK){
        connectionCheckServer = new ConnectionCheckServer();
        connectionCheckServer.start();

        if(this.configuration.CONTINUOUS_CONNECTION_CHECK_SENDER){
          connectionChecker = new ConnectionChecker();
          connectionChecker.start();
        }
      }

    } catch (Exception e) {
      // Critical error occurred.
      throw new Error(e);
    }
  }

  private void checkNotDisposed(){
    if(isDisposed()){
      throw new Error("");
    }
  }

  /**
   * Takes the first key on each pass rather than iterating, because removeUser deletes that key
   * from the map being walked; passing false suppresses onUserLeft for each peer.
   */
  private void removeAllServers(){
    synchronized(serverConnections){
      while(!serverConnections.isEmpty()){
        String uid = serverConnections.keySet().iterator().next();
        removeUser(uid, false);
      }
    }
  }

  /**
   * Returns true when an outgoing connection to the peer exists or was just created. It refuses a
   * null or different pin, a null uid and this device's own uid. If the peer is already known with
   * another build time (stored 100, advertised 200), the old entry is removed with a leave
   * notification and a fresh connection replaces it.
   */
  private boolean registerServerConnection(String pin, String uid, long build_time, InetAddress addr){
    NojoinConnectionToServer ret = null;

    if(pin == null || !pin.equals(connectedPin) || uid == null || uid.equals(this.uid)){
      return false;
    }

    synchronized(serverConnections){
      ret = serverConnections.get(uid);

      if(ret != null && ret.getBuildTime() != build_time){
        NojoinLog.log("" + ret.getBuildTime() + "" + build_time);
        removeUser(uid, true);
        ret = null;
      }

      if(ret == null){
        try{
          // When the connection closes itself, the peer is removed from all maps and onUserLeft
          // fires.
          ret = new NojoinConnectionToServer(uid, build_time, addr, configuration.TCP_PORT, this.uid, buildTime, new NojoinConnectionToServer.ConnectionStateListener() {
            @Override
            public void onClose(NojoinConnectionToServer connection) {
              removeUser(connection.getUid(), true);
            }
          });
          serverConnections.put(uid, ret);
        } catch (Exception e){
          // A connection that fails to open is only logged, leaving ret null so the method returns
          // false.
          LogUtil.e(e);
        }
      }
    }

    return ret != null;
  }

  private static void checkNotOnUiThread() {
    if(ThreadUtil.isUiThread()){
      throw new Error("");
    }
  }

  /**
   * Returns the peer's uid when the reverse registration succeeds, else null. The incoming
   * connection is stored either way, and each registered peer gets a fresh WorkerState.
   */
  final String acceptConnection(Socket socket){
    NojoinConnectionFromClient con = null;
    boolean success = false;
    String from_uid = null;

    try{
      con = new NojoinConnectionFromClient(socket, new NojoinConnectionFromClient.ConnectionStateListener() {
        @Override
        public void onClose(NojoinConnectionFromClient connection) {
          removeUser(connection.getUid(), true);
        }

        @Override
        public void onReceive(NojoinCommand command, byte[] binary) {

          byte[] data = binary;

          try{
            // TYPE_FIRST is an incoming request: it is answered through the listener and replied
            // to over this service's outgoing connection to the sender.
            if(command.getType() == NojoinCommand.TYPE_FIRST){

              boolean exceptioned = false;
              byte[] ret_data;

              try{
                if(listener == null){
                  throw new Exception("");
                }

                // getTo() holds the sender's uid, because senders build every command with their
                // own uid.
                ret_data = listener.onDataRequested(command.getTo(), data);

              } catch(Throwable e){
                exceptioned = true;

                // Any failure, including a missing listener, is turned into its text and sent back
                // as an error reply instead of data.
                ret_data = e.toString().getBytes("");
              }

              // Send the response back to the requester.
              NojoinConnectionToServer serv;
              synchronized(serverConnections){
                serv = serverConnections.get(command.getTo());
              }

              if(serv != null){
                try{
                  // TYPE_THIRD marks an error reply and TYPE_SECOND a normal one; a null result is
                  // sent with length 0. No reply is sent if there is no outgoing connection to the
                  // sender.
                  serv.sendCommand(new NojoinCommand(uid, exceptioned ? NojoinCommand.TYPE_THIRD : NojoinCommand.TYPE_SECOND,
                                    ret_data == null ? 0 : ret_data.length), ret_data);
                } catch(Exception e){
                  LogUtil.e(e);
                }
              }

            } else if(command.getType() == NojoinCommand.TYPE_THIRD){

              WorkerState worker;
              synchronized(pendingResponses){
                worker = pendingResponses.get(command.getTo());
              }

              if(worker != null){
                synchronized(worker){
                  worker.ready = true;
                  worker.running = true;
                  worker.data = data;
                  worker.notifyAll();
                }
              }

            } else if(command.getType() == NojoinCommand.TYPE_SECOND){

              WorkerState worker;
              synchronized(pendingResponses){
                worker = pendingResponses.get(command.getTo());
              }

              if(worker != null){
                synchronized(worker){
                  worker.ready = true;
                  worker.running = false;
                  worker.data = data;
                  worker.notifyAll();
                }
              }

            }

          } catch(Throwable e){
            // Failures while handling a command are fatal unless the service is already disposed,
            // when they are only logged.
            if(isDisposed()){
              LogUtil.e(e);
            } else {
              throw new Error(e);
            }
          }
        }
      });
      con.start();

      from_uid = con.getUid();
      long to_build_time = con.getBuildTime();

      synchronized(serverConnections){
        // The reverse connection uses the current pin, so a peer arriving before requestConnect or
        // after disconnect is not registered.
        success = registerServerConnection(connectedPin, from_uid, to_build_time, socket.getInetAddress());
      }

      synchronized(clientConnections){
        clientConnections.put(from_uid, con);
      }

      // Any existing WorkerState for this uid is marked done so a requester still waiting on it
      // fails, then it is replaced with a fresh one.
      if(success){
        synchronized(pendingResponses){
          if(pendingResponses.containsKey(from_uid)){
            WorkerState worker   = pendingResponses.remove(from_uid);

            synchronized(worker){
              worker.done   = true;
              worker.notifyAll();
            }
          }
          pendingResponses.put(from_uid, new WorkerState());
        }
      }


    } catch(Exception e){
      LogUtil.e(e);
    }

    return success ? from_uid : null;
  }

  /**
   * Removes the peer from all three maps, each under its own lock, then disposes whatever
   * connections were found. onUserLeft fires only when the flag is set and a connection actually
   * existed. The removed WorkerState is marked done so a blocked requester stops waiting.
   */
  private void removeUser(String to_uid, boolean necessary_of_notification){
    try{
      NojoinConnectionToServer serv;
      NojoinConnectionFromClient client;
      WorkerState worker;

      synchronized(serverConnections){
        serv =  serverConnections.remove(to_uid);
      }

      synchronized(clientConnections){
        client = clientConnections.remove(to_uid);
      }

      synchronized(pendingResponses){
        worker = pendingResponses.remove(to_uid);
      }

      if(serv != null || client != null){
        if(serv != null){
          serv.disposeEnd();
        }

        if(client != null){
          client.dispose();
        }

        if(necessary_of_notification && listener != null){
          listener.onUserLeft(to_uid);
        }
      }

      if(worker != null){
        synchronized(worker){
          worker.done   = true;
          worker.notifyAll();
        }
      }

    } catch(Throwable e){
      if(isDisposed()){
        LogUtil.e(e);
      } else {
        throw new Error(e);
      }
    }
  }

  public boolean isDisposed() {
    synchronized(disposedState){
      return disposedState.value;
    }
  }

  @Override
  public void dispose() {
    if(isDisposed()){
      return;
    }

    if(isConnected()){
      requestDisconnect();
    }

    synchronized(disposedState){
      disposedState.value = true;
    }

    udpListener.shutdown();
    ThreadUtil.joinQuietly(udpListener);

    tcpListener.shutdown();
    ThreadUtil.joinQuietly(tcpListener);
    tcpListener = null;

    if(advertiser != null){
      // Interrupting cuts the sleep short; the loop then sees the disposed flag and exits.
      advertiser.interrupt();
      ThreadUtil.joinQuietly(advertiser);
      advertiser = null;
    }

    if(connectionChecker != null){
      connectionChecker.interrupt();
      ThreadUtil.joinQuietly(connectionChecker);
      connectionChecker = null;
    }

    if(connectionCheckServer != null){
      connectionCheckServer.shutdown();
      ThreadUtil.joinQuietly(connectionCheckServer);
      connectionCheckServer = null;
    }

    netUtil = null;
  }

  public String getUid() {
    return uid;
  }

  @Override
  public void setListener(MPListener listener) {
    checkNotDisposed();
    this.listener = listener;
  }

  /**
   * Joins the group identified by the given pin and broadcasts an advertisement.
   *
   * @param pin
   * Only devices sharing the same pin connect to each other.
   * @return true if success.
   */
  @Override
  public boolean requestConnect(String pin) {
    // The network work and waiting must not run on the UI thread, and connecting twice is an
    // Error.
    checkNotOnUiThread();
    checkNotDisposed();

    if(isConnected()){
      throw new Error("");
    }

    if(pin == null){
      return false;
    }

    boolean ret = false;
    pin += "";

    {
      ConnectivityManager manager = (ConnectivityManager) context.getSystemService("");
      NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

      // Returns false without broadcasting when the Wi-Fi network info reports no connection.
      if(!info.isConnected()){
        return false;
      }
    }

    try{
      // A fresh build time per connect lets peers drop connections that belong to an earlier
      // session of this device.
      buildTime = System.currentTimeMillis();

      NojoinObject object = new NojoinObject();
      object.from_pin   = pin;
      object.from_uid   = uid;
      object.build_time = buildTime;
      object.intent     = "";

      NojoinLog.log("" + object);

      byte[] data = NojoinNetUtil.serialize(object);
      // Only one broadcast is sent here; later ones come from the Advertiser when continuous
      // advertising is on.
      NojoinNetUtil.broadcast(data, configuration.UDP_PORT);

      ret = true;

    }catch(Exception e){
      LogUtil.e(e);
    }

    // Connected state and onConnected are set only after the broadcast succeeded.
    if(ret){
      synchronized(this){
        connectedPin  = pin;
      }

      if(listener != null){
        listener.onConnected(uid);
      }
    }

    return ret;
  }

  /**
   * Sends a request to the given user and waits for its response.
   *
   * Concurrent requests to the same user are processed one at a time.
   *
   * @param to_uid
   * uid of the target user.
   *
   * @param data
   * data you requested.
   *
   * @throws IOException
   * When connection error occurred or error occurred remotely.
   */
  @Override
  public byte[] requestDataToUser(String to_uid, byte[] data) throws IOException{
    checkNotOnUiThread();
    checkNotDisposed();

    WorkerState worker;

    synchronized(pendingResponses){
      worker = pendingResponses.get(to_uid);
    }

    if(worker == null){
      throw new IOException("");
    }

    synchronized(worker){
      // worker.thread marks the request in progress. Other callers wait here, and each fails once
      // the peer stops being available.
      while(worker.thread != null){
        try{
          worker.wait(1000);
        } catch(Exception e){
          throw new IOException(e);
        }

        if(isAvailConnection(to_uid) == false){
          throw new IOException("");
        }
      }

      worker.thread = Thread.currentThread();

      try{
        NojoinConnectionToServer serv;

        synchronized(serverConnections){
          serv = serverConnections.get(to_uid);
        }

        if(serv == null){
          throw new IOException("");
        }

        // wait() below releases the worker's monitor, which lets the receive callback lock it and
        // store the reply.
        serv.sendCommand(new NojoinCommand(uid, NojoinCommand.TYPE_FIRST, data.length), data);

        {
          // wait
          long start_time = System.currentTimeMillis();

          // With the default 5000 ms timeout, the elapsed check runs after each wait of up to 1000
          // ms, so a silent peer fails after roughly 5 to 6 seconds.
          while(worker.ready == false && worker.done == false){
            try{
              worker.wait(1000);

              if(isAvailConnection(to_uid) == false){
                throw new Exception("");
              }

              if(System.currentTimeMillis() - start_time > configuration.REQUEST_DATA_WAIT_RESPONSE_TIMEOUT){
                throw new Exception("");
              }

            } catch(Exception e){
              throw new IOException(e);
            }
          }

          // done means the peer was removed or re-accepted while waiting.
          if(worker.done){
            throw new IOException("");
          }

          byte[] ret = worker.data;

          if(worker.running == true){
            // thrown remote exception

            throw new IOException(new String(ret, ""));
          }

          return ret;
        }

      } finally {
        // Resetting the fields and notifying lets the next queued caller proceed whether this call
        // returned or threw.
        worker.thread = null;
        worker.data = null;
        worker.running = false;
        worker.ready = false;
        worker.notifyAll();
      }
    }
  }

  @Override
  public boolean isAvailConnection(String to_uid){
    checkNotOnUiThread();

    if(isDisposed()){
      return false;
    }

    synchronized(serverConnections){
      if(!serverConnections.containsKey(to_uid) || !serverConnections.get(to_uid).isAvailConnection()){
        return false;
      }
    }

    synchronized(clientConnections){
      if(!clientConnections.containsKey(to_uid) || !clientConnections.get(to_uid).isAvailConnection()){
        return false;
      }
    }

    return true;
  }

  @Override
  public boolean isConnected(){
    checkNotDisposed();

    boolean ret = false;

    synchronized(this){
      if(connectedPin != null){
        ret = true;
      }
    }

    return ret;
  }

  @Override
  public void requestDisconnect(){
    checkNotDisposed();

    if(!isConnected()){
      throw new Error("");
    }

    synchronized(this){
      removeAllServers();
      connectedPin = null;
    }

    if(listener != null){
      listener.onDisconnected();
    }
  }

  /**
   * Receives advertisement datagrams of up to 10240 bytes and handles each on its own thread, so a
   * slow registration does not block receiving.
   */
  final class UdpListener extends Thread {

    private DatagramSocket socket;

    @Override
    public void run() {
      try{
        try{
          socket = new DatagramSocket(configuration.UDP_PORT, InetAddress.getByName(""));
          socket.setBroadcast(true);

        }catch(Exception e){
          throw new Error(e);
        }

        // shutdown closes the socket, which makes receive throw; the error is logged and the loop
        // then sees the disposed flag.
        while(isDisposed() == false){
          try{
            byte[] recv_buffer = new byte[10240];

            DatagramPacket packet = new DatagramPacket(recv_buffer, recv_buffer.length);

            socket.receive(packet);

            {
              final byte[] data = packet.getData();
              final int len     = packet.getLength();

              // A datagram is successsfully recieved.

              Thread worker = new Thread() {
                public void run() {
                  // Advertisements are ignored while this device is not connected to a pin.
                  if(isConnected()){
                    NojoinObject      nojoin_object = null;

                    String from_pin = null;
                    String from_uid = null;
                    long build_time = 0;
                    String intent = null;

                    try{
                      nojoin_object = NojoinNetUtil.deserialize(data, len);

                      NojoinLog.log("" + nojoin_object);

                      from_pin	= nojoin_object.from_pin;
                      from_uid	= nojoin_object.from_uid;
                      build_time	= nojoin_object.build_time;
                      intent		= nojoin_object.intent;

                    }catch(Exception e){
                      LogUtil.e(e);
                    }

                    // A datagram that fails to deserialize leaves intent null and is skipped. Only
                    // the intent value the advertisers send leads to a registration.
                    if("".equals(intent)){
                      InetAddress addr = packet.getAddress();

                      registerServerConnection(from_pin, from_uid, build_time, addr);
                    }
                  }
                };
              };
              worker.start();
            }

          }catch(Throwable e){
            LogUtil.e(e);
          }
        }

      }catch(Exception e){
        LogUtil.e(e);
      }

      NojoinLog.log("");
    }

    public void shutdown(){
      socket.close();
    }
  }

  /**
   * Accepts peer connections on TCP_PORT and hands each socket to a JoinNotifier on a separate
   * thread. The loop ends when shutdown closes the server socket and accept throws.
   */
  final class TcpListener extends Thread {
    ServerSocket serverSocket;

    @Override
    public void run() {
      try{
        try{
          serverSocket = new ServerSocket(configuration.TCP_PORT);
        }catch(Exception e){
          throw new Error( e);
        }

        while(isDisposed() == false){
          Socket socket;

          socket = serverSocket.accept();

          final Socket final_socket = socket;

          Thread worker = new Thread() {
            public void run() {
              new JoinNotifier(NojoinService.this, final_socket).start();
            }
          };
          worker.start();
        }

      }catch(Exception e){
        LogUtil.e(e);
      }
      NojoinLog.log("");
    }

    public void shutdown(){
      try{
        serverSocket.close();
      }catch(Exception e){
        LogUtil.e(e);
      }
    }
  }

  /**
   * While connected, rebroadcasts the pin, uid and build time every CONTINUOUS_ADVERTISE_TERM ms
   * (15000 by default), so peers that missed the first broadcast can still register.
   */
  final class Advertiser extends Thread {

    @Override
    public void run() {

      while(!isDisposed()){
        try{
          if(isConnected()){
            NojoinObject      nojoin_object = null;

            nojoin_object = new NojoinObject();
            nojoin_object.from_pin   = connectedPin;
            nojoin_object.from_uid   = uid;
            nojoin_object.build_time = buildTime;
            nojoin_object.intent     = "";

            NojoinLog.log("" + nojoin_object);

            byte[] data = netUtil.serialize(nojoin_object);
            netUtil.broadcast(data, configuration.UDP_PORT);

          } else {
            NojoinLog.log("");
          }

          Thread.sleep(configuration.CONTINUOUS_ADVERTISE_TERM);

        }catch(Exception e){
          LogUtil.e(e);
        }
      }

    }
  }

  /**
   * @param targets
   * null -> filter off
   */
  public void setContinuousConnectionCheckFilter(List<String> targets){
    // The list is copied into an array, so later changes to it do not affect the filter.
    this.connectionCheckFilter = targets == null ? null : targets.toArray(new String[0]);
  }

  /**
   * Every CONTINUOUS_CONNECTION_CHECK_TERM ms (30000 by default) it probes each outgoing peer's
   * check port and removes peers that do not answer with the expected build time.
   */
  final class ConnectionChecker extends Thread {

    /**
     * Reachable means the peer answered within the timeout with the same build time the connection
     * was opened with; a restarted peer sends a new time and counts as unreachable.
     */
    private boolean isServerReachable(NojoinConnectionToServer server) {
      Socket s = null;
      DataInputStream s_in = null;

      try{
        try{
          s  = new Socket();
          s.connect(new InetSocketAddress(server.getAddress().getHostAddress(), configuration.TCP_PORT_FOR_CONNECTION_CHECK), configuration.CONTINUOUS_CONNECTION_CHECK_TIMEOUT);
          s.setSoTimeout(configuration.CONTINUOUS_CONNECTION_CHECK_TIMEOUT);
          s_in    = new DataInputStream(s.getInputStream());

          long build_time = s_in.readLong();
          boolean ret = build_time == server.getBuildTime();
          if(ret == false){
            NojoinLog.log("" + build_time + "" + server.getBuildTime() + "");
          }
          return ret;

        } catch(Exception e){
          LogUtil.e(e);
          return false;

        }
      } finally {
        CloseUtil.close(s_in, s);
      }
    }

    @Override
    public void run() {

      while(isDisposed() == false){

        try{
          ThreadUtil.sleepQuietly(configuration.CONTINUOUS_CONNECTION_CHECK_TERM);
          // Uids are copied first so the slow network probes run without holding the map lock.
          LinkedList<String> targets = new LinkedList<String>();

          synchronized(serverConnections){
            for(NojoinConnectionToServer server : serverConnections.values()){
              targets.add(server.getUid());
            }
          }

          while(!targets.isEmpty()){
            String uid = targets.removeFirst();
            {
              // With a filter set, uids not listed are skipped.
              boolean is_filtered = AssignChecker.isAssigned(connectionCheckFilter) && !AssignChecker.inSilently(uid, connectionCheckFilter) ;

              if(is_filtered){
                continue;
              }
            }

            NojoinConnectionToServer serv;
            synchronized(serverConnections){
              serv = serverConnections.get(uid);
            }

            if(serv == null){
              continue;
            }

            boolean result =  isServerReachable(serv);
            // The optional second probe avoids dropping a peer after one lost reply.
            if(result == false && configuration.CONTINUOUS_CONNECTION_CHECK_DOUBLECHECK){
              result =  isServerReachable(serv);
            }

            if(result == false){
              synchronized(serverConnections){
                // The entry is looked up again under the lock; if the peer was replaced since the
                // probe, the result no longer applies and it is kept.
                NojoinConnectionToServer new_serv = serverConnections.get(uid);

                // Server is changed.
                if(new_serv != serv){
                  continue;
                }

                // Build time is changed.
                if(new_serv.getBuildTime() != serv.getBuildTime()){
                  continue;
                }

                removeUser(uid, true);
              }
            }
          }

        } catch(Exception e){
          // Unexpected failures are fatal while the service is running and only logged after
          // dispose.
          if(isDisposed() == false){
            throw new Error(e);
          } else {
            LogUtil.e(e);
          }
        }
      }
    }
  }

  /**
   * Answers each connection on the check port by writing this device's current build time as a
   * long and closing the socket.
   */
  final class ConnectionCheckServer extends Thread {
    ServerSocket serverSocket;

    @Override
    public void run() {
      try{
        try{
          serverSocket = new ServerSocket(configuration.TCP_PORT_FOR_CONNECTION_CHECK);
        }catch(Exception e){
          throw new Error( e);
        }

        while(isDisposed() == false){
          Socket socket;

          socket = serverSocket.accept();

          final Socket final_socket = socket;

          Thread worker = new Thread() {
            public void run() {
              Thread w = new Thread() {
                public void run() {
                  DataOutputStream s_out = null;

                  try{
                    try{

                      Socket socket = final_socket;

                      socket.setSoTimeout(configuration.CONTINUOUS_CONNECTION_CHECK_TIMEOUT);
                      s_out = new DataOutputStream(socket. getOutputStream());

                      s_out.writeLong(buildTime);
                      s_out.flush();

                    }catch(Exception e){
                      LogUtil.e(e);
                    }
                  } finally {
                    CloseUtil.close(s_out, final_socket);
                  }

                };
              };
              w.start();
            }
          };
          worker.start();
        }

      }catch(Exception e){
        LogUtil.e(e);
      }
      NojoinLog.log("");
    }

    public void shutdown(){
      try{
        serverSocket.close();
      }catch(Exception e){
        LogUtil.e(e);
      }
    }
  }

  /**
   * Defaults for ports, timing and optional threads; times are in milliseconds.
   */
  public static class Configuration {
    public int  UDP_PORT               = 8886;
    public int  TCP_PORT               = 8885;
    public int  TCP_PORT_FOR_CONNECTION_CHECK = 8884;

    public boolean  CONTINUOUS_ADVERTISE       = true;
    public long     CONTINUOUS_ADVERTISE_TERM  = 15 * 1000;
    /**
     * When this is on, the constructor starts the check server; the probe sender also needs
     * CONTINUOUS_CONNECTION_CHECK_SENDER.
     */
    public boolean  CONTINUOUS_CONNECTION_CHECK = false;
    public boolean  CONTINUOUS_CONNECTION_CHECK_DOUBLECHECK = false;

    public boolean  CONTINUOUS_CONNECTION_CHECK_SENDER = false;
    public long     CONTINUOUS_CONNECTION_CHECK_TERM = 15 * 2 * 1000;
    /**
     * Used as both the connect timeout and the read timeout of a probe, and as the write-side
     * socket timeout of the check server.
     */
    public int      CONTINUOUS_CONNECTION_CHECK_TIMEOUT = 5 * 1000;


    /**
     * How long requestDataToUser waits for a reply before throwing IOException.
     */
    public long     REQUEST_DATA_WAIT_RESPONSE_TIMEOUT = 5 * 1000;
  }
}
