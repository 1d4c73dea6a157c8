/*
 * Static registry shared by the websocket actors: onlineUsers maps each session token to its
 * UserActor, and acksQueue holds client replies as JSON strings keyed by request id.
 * sendAndWaitForAck finds the actor by client id and, optionally, checks the caller's IP against
 * the client's last IP. It then sends the request and polls the ack queue every 10 ms until a
 * reply arrives, the actor disappears or the timeout passes. Replies enter the queue through
 * pushAck, called from UserActor.process. When the client is offline and the request allows retry,
 * the request is stored as a pending command.
 */
package com.draradex.noms.websocket;

import com.draradex.core.exceptions.ClientNotSameHost;
import com.draradex.core.exceptions.ClientOfflineException;
import com.draradex.core.helpers.NSystem;
import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.websocket.helpers.ClientRequest;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import models.system.SettingProperty;
import models.users.UserClient;
import models.users.UserClientCmd;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientsShared {
  
  static private final Logger log = LoggerFactory.getLogger(ClientsShared.class);
  
  /**
   * Keyed by the random UUID token each UserActor creates in preStart and removes in postStop;
   * public so actors register and unregister themselves.
   */
  public static ConcurrentMap<String, UserActor> onlineUsers
          = new ConcurrentHashMap<>();
  /**
   * Request id to serialized reply; getAck removes an entry once it reads it, so each reply is
   * consumed once.
   */
  private static ConcurrentMap<Integer, String> acksQueue = new ConcurrentHashMap<>();
  
  /**
   * Recreates the map only if the field was set to null; since it is initialised at class load,
   * this normally returns the existing map.
   */
  private static ConcurrentMap<Integer, String> getAcksQueue() {
    if (acksQueue == null)
      acksQueue = new ConcurrentHashMap<>();
    return acksQueue;
  }

  public static void pushAck(@NotNull ClientRequest request) {
    // putIfAbsent keeps the first reply for an id; a second reply with the same reqid is dropped
    // until the first has been consumed.
    getAcksQueue().putIfAbsent(request.reqid, request.toJsonString());
  }
  
  @Nullable
  public static UserActor getActorbyClientid(int clientid) {
    for (Map.Entry<String, UserActor> entry : onlineUsers.entrySet()) {
      UserActor actor = entry.getValue();
      if (actor.getClient() != null && actor.getClient().getId() == clientid)
        return actor;
    }
    return null;
  }
  
  @Nullable
  public static UserActor getActorByToken(String token) {
    
    // The separate get can return null if the entry is removed after containsKey, which matches
    // the not-found result anyway.
    if (onlineUsers.containsKey(token))
      return onlineUsers.get(token);
    
    return null;
  }
  
  public static boolean sendRequest(String srcIp, int clientid, ClientRequest request) throws ClientNotSameHost {
    log.trace("SendRequest " + clientid + ", Source: ...");
    UserActor actor = getActorbyClientid(clientid);
    if (actor != null) {
      // The host check runs only when a source IP is given and the CheckClientAndDevice setting is
      // on; a null or empty srcIp skips it.
      if (srcIp != null && !srcIp.isEmpty()) {
        boolean isCheck
                = SettingProperty.getSettingsBoolean("CheckClientAndDevice");
        if (isCheck && !NSystem.isSameIp(actor.getClient().getLastip(), srcIp)) {
          throw new ClientNotSameHost("Your client is not connected from this machine: " + srcIp
                  + ", It's connected from " + actor.getClient().getHostname() + " (" + actor.getClient().getLastip() + ")");
        }
      }
      
      // True means the request was handed to the actor, not that the client received it.
      actor.sendMessage(request);
      return true;
    }
    return false;
  }
  
  @SuppressWarnings("unused")
  public static boolean disconnectAll() {
    
    // The result only tells the caller whether any client was connected when shutdown began.
    boolean threadWait = !onlineUsers.isEmpty();
    
    log.info("Disconnecting all connected clients (" + onlineUsers.size() + ") ....");
    
    for (Map.Entry<String, UserActor> entry : onlineUsers.entrySet()) {
      // Each actor sends a disconnect frame and queues its own stop, so stops happen
      // asynchronously and entries may remain in the map after this loop.
      entry.getValue().disconnect("(Server Shutting down)", true);
    }

    log.info("Finished Disconnecting connected clients.");
    
    return threadWait;
  }
  
  @Nullable
  public static ClientRequest getAck(UserActor actor, int reqid, long requestStartTime) {
    // Logs the round-trip time to the client's logger, or to this class's logger when no actor is
    // given, then removes the entry.
    if (getAcksQueue().containsKey(reqid)) {
      ClientRequest response = ClientRequest.importFrom(getAcksQueue().get(reqid));
      assert response != null;
      if (actor != null)
        actor.logger().info("UsersShared - Got response: #" + reqid + ", Method: " + response.method + " . (Took: " + TextHelper.endTime(requestStartTime) + ")");
      else
        log.info("UsersShared (Cluster Node) - Got response: #" + reqid + ", Method: " + response.method + " . (Took: " + TextHelper.endTime(requestStartTime) + ")");

      getAcksQueue().remove(reqid);
      return response;
    }
    return null;
  }
  
  @NotNull
  private static ClientRequest waitForAck(int clientid, int reqid, long requestStartTime, Duration timeOut)
          throws RuntimeException {
    
    // A client with no authenticated actor fails at once with ClientOfflineException instead of
    // waiting.
    UserActor actor = getActorbyClientid(clientid);
    
    if (actor != null) {
      log.debug("Waiting for Client {} RequestId {}, Timeout: {}",
              actor.getClient().getHostname(),
              reqid, timeOut);
      
      actor.logger().info("Waiting for response #{} ...", reqid);
      // Counts polls so the actor lookup runs only on every fifth 10 ms poll, which detects a
      // disconnect within about 50 ms and reports it as a RuntimeException.
      int loops = 0;
      long startTime = System.currentTimeMillis();
      
      while (true) {
        ClientRequest response = getAck(actor, reqid, requestStartTime);
        if (response != null)
          return response;

        //Check if actor still alive
        if (loops % 5 == 0) {
          actor = getActorbyClientid(clientid);
          if (actor == null)
            throw new RuntimeException("Client '" + clientid + "' was shutdown during operation!");
        }
        
        //Check for timeout
        long timeOutNow = System.currentTimeMillis();
        // Timeout runs from when waiting began, not from the send; with a 30 s timeout it fails
        // once more than 30000 ms have passed since startTime.
        if (startTime < (timeOutNow - timeOut.toMillis()))
          throw new RuntimeException("Client '" + clientid + "' timeout while waiting for client's acknowledgment (Timeout: " + timeOut + ")");
        
        //Sleep to save cpu usage
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
          // Restores the interrupt flag before wrapping the interruption in an unchecked
          // exception, so code further up can still see it.
          Thread.currentThread().interrupt();
          throw new RuntimeException("Client '" + clientid + "' interrupted while waiting for client's acknowledgment", e);
        }
        loops++;
      }
    } else {
      throw new ClientOfflineException("Client '" + clientid + "' is offline!");
    }
  }
  
  @NotNull
  public static ClientRequest sendAndWaitForAck(String srcIp, int clientid,
                                                ClientRequest request, Duration timeOut) throws RuntimeException {
    try {
      //Record start time
      long requestStartTime = TextHelper.startTime();
      
      //Send the message
      boolean success = sendRequest(srcIp, clientid, request);
      //Client might be offline, so skip
      if (!success) {
        log.error("Client '" + clientid + "' is offline, failed to run: ("+request+")");
        throw new ClientOfflineException("Client '" + clientid + "' is offline!");
      }
      
      //Wait for reply
      ClientRequest response =
              waitForAck(clientid, request.reqid, requestStartTime, timeOut);
      // A reply without a status counts as a failure even though it arrived.
      if (response.status == null) {
        log.error("Failed to get response for request: " + request.message);
        throw new RuntimeException("Failed to get response for request: " + request.message);
      }
      return response;
    } catch (ClientOfflineException e) {
      // Only offline failures are saved for retry; a mid-wait shutdown, a timeout or a host
      // mismatch propagates without being recorded. The exception is rethrown after saving.
      if (request.retry) {
        //Save the command so it can be retried later
        UserClient client = UserClient.getbyid(clientid);
        UserClientCmd.CreateRequest(client, request);
      }
      throw e;
    }
  }
  
}
