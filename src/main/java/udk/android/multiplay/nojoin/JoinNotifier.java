/*
 * Runs an accepted TCP socket through the service's acceptConnection on its own thread and, when
 * that yields an assigned uid and a listener is set, reports that uid through onUserJoined.
 */
package udk.android.multiplay.nojoin;

import java.net.Socket;

import udk.android.util.AssignChecker;

final class JoinNotifier extends Thread {
  final Socket socket;
  final NojoinService service;

  JoinNotifier(NojoinService _client, Socket _socket){
    super();
    service = _client;
    socket = _socket;
  }

  @Override
  public void run() {
    String uid = service.acceptConnection(socket);
    if(AssignChecker.isAssigned(uid) && service.listener != null){
      service.listener.onUserJoined(uid);
    }
  }
}
