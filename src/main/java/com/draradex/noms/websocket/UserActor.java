/*
 * Akka actor behind one websocket connection. On start it creates a random token, registers itself
 * in ClientsShared.onlineUsers and sends a welcome frame carrying that token. Incoming JSON frames
 * become ClientRequests: pings are echoed, 'auth' registers the client through UserRegister, and
 * any other method requires an authenticated client and goes to process. In process, unmatched
 * methods with a positive reqid are queued as replies for ClientsShared waiters. disconnect
 * optionally sends a final frame and stops the actor; postStop marks the client offline,
 * unregisters the token and completes the outgoing stream.
 */
package com.draradex.noms.websocket;

import akka.Done;
import akka.actor.AbstractActor;
import akka.actor.Actor;
import akka.actor.ActorRef;
import akka.actor.PoisonPill;
import akka.actor.Status;

import ch.qos.logback.classic.Logger;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.assistedinject.Assisted;
import com.draradex.noms.app.auth.AutoLoginLink;
import com.draradex.noms.websocket.cmds.ClientPrintJob;
import com.draradex.noms.websocket.cmds.ClientUpdate;
import com.draradex.noms.websocket.helpers.ClientAfterLoginThread;
import com.draradex.noms.websocket.helpers.ClientRequest;

import java.util.UUID;

import javax.inject.Inject;

import models.users.UserClient;

import org.jetbrains.annotations.NotNull;

public class UserActor extends AbstractActor {
  private final ActorRef out;
  private final String ip;
  private final UserPing ping;
  /**
   * Set in preStart, so it is null until the actor starts; it is the key into onlineUsers and is
   * stamped on every outgoing frame.
   */
  private String token = null;
  /**
   * Null until a successful auth; a non-null client is what lets requests reach process and adds
   * the client id to outgoing frames.
   */
  private UserClient client;
  /**
   * Reason recorded by disconnect; onReceive and postStop treat an empty value as no reason
   * recorded yet.
   */
  private String lastMessage;
  
  @Inject
  public UserActor(@Assisted ActorRef out, @Assisted String ip) {
    this.ping = new UserPing();
    this.client = null;
    this.token = null;
    this.lastMessage = "";
    
    this.out = out;
    this.ip = ip;
  }
  
  @Override
  public void preStart() throws Exception {
    
    super.preStart();
    
    // The token must exist before registration and before sendMessage, which copies it onto the
    // welcome frame.
    this.token = UUID.randomUUID().toString();
    ClientsShared.onlineUsers.put(this.getToken(), this);
    ClientLogger.logger.debug("UserActor - Start session for: " +
            this.getName() + ", Token: " + this.getToken());
    
    ClientRequest msgRequest = new ClientRequest(this.getToken(), "welcome", "success");
    sendMessage(msgRequest);
  }
  
  public Receive createReceive() {
    return receiveBuilder().match(Object.class, this::onReceive).build();
  }
  
  public void onReceive(Object msg) {
    ClientLogger.logger.trace("Received from: " + ip + ", Message: " + msg);
    JsonNode event;
    // A message that is not a JsonNode fails the cast and is dropped without disconnecting.
    try { //Validate json
      event = (JsonNode) msg;
    } catch (Exception e) {
      ClientLogger.logger.warn("UserActor - Message is not json: '" + msg + "' (Ignored)");
      return;
    }
    
    ClientRequest request = ClientRequest.importFrom(event);
    // An unparseable request sends a disconnect frame and stops the actor.
    if (request == null) {
      ClientLogger.logger.error("Invalid request from client: " + msg);
      disconnect("Invalid request", true);
      return;
    }
    
    // Before authentication the request carries client id 0.
    request.setClientid((client != null) ? client.getId() : 0);

    // Pings refresh the ping time and are echoed back, even before authentication.
    if (request.isPing()) {
      this.ping.updatePing();
      sendMessage(request);
    } else {
    
      if (request.method.equals("auth")) { //Auth client
        // register sends its own auth reply and, on failure, already calls disconnect and records
        // a reason; the extra disconnect below runs only when that recorded reason is empty.
        UserClient loginClient = UserRegister.register(this, request, ip);
        if (loginClient != null) {
          try {
            // Blocks this actor for 50 ms before the post-login actions run; the auth reply was
            // already sent.
            Thread.sleep(50);
          } catch (InterruptedException ignored) {}
          // Runs synchronously on this actor, after register has attached the client.
          ClientAfterLoginThread.performActions(request, loginClient);
        } else if (lastMessage.isEmpty())
          disconnect("Failed to register.", false);
      } else if (this.client == null) {
        // Any non-auth method before authentication stops the actor without sending a disconnect
        // frame.
        ClientLogger.logger.error("Client didn't authenticate and tried to perform method: '"
                + request.method + "', Disconnecting.");
        disconnect("No authentication", false);
      } else {
        process(request);
      }
    }
  }
  
  /**
   * Dispatches authenticated methods by name; an unmatched method with a reqid of 0 or less is
   * silently ignored.
   */
  private void process(@NotNull final ClientRequest request) {
    ClientLogger.logger.debug("(Received) " + request);
    if (request.method.equals("autologin")) {
      sendLink();
    } else if (request.method.equals("checkupdate")) {
      try {
        ClientUpdate cUpdating = new ClientUpdate();
        ClientRequest reqToSend =
                cUpdating.updateClient();
        
        sendMessage(reqToSend);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (request.method.equals("savesettings")) {
      try {
        // A missing or non-text 'display' parameter throws here, and the catch only prints the
        // stack trace, so the client gets no reply either way.
        String displayName = request.parameters.get("display").textValue().trim();
        this.client.logger().info("Got save request: '" + displayName + "'.");
        this.client.setDisplay(displayName);
        this.client.save();
        ClientPrintJob.syncPrintersList(this.client);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (request.method.equals("printerslist")) {
      ClientPrintJob cPrinting = new ClientPrintJob();
      cPrinting.performSync(this.client, request);
    } else if (request.reqid > 0) {
      ClientsShared.pushAck(request);
    } // This is part of awaiting for reply from client
  }
  
  /**
   * Builds an auto-login link for the client's user and sends it back in an 'autologin' frame,
   * with the link under 'url'.
   */
  private void sendLink() {
    ClientLogger.logger.debug("Got auto login request from: " + this.client.getId());
    
    String userName = this.client.getUser().getUsername();
    String loginLink = AutoLoginLink.generateLink(true,
            "", this.client.getId(), userName, "", "");
    
    ClientRequest response = new ClientRequest("");
    response.method = "autologin";
    response.parameters.put("url", ClientRequest.String2JsonNode(loginLink));
    sendMessage(response);
  }
  
  
  /**
   * Runs once when the actor stops, whether through disconnect or the socket closing; with no
   * recorded reason it assumes the client closed the connection.
   */
  public void postStop() {
    if (lastMessage.isEmpty())
      lastMessage = "Connection Closed from client.";
    
    try {
      if (this.client != null) {
        // Reloads the client so the offline check uses the stored status rather than this actor's
        // copy.
        client = UserClient.getbyid(this.client.getId());
        if (!this.client.getStatus().equals("offline")) {
          try {
            this.client.setStatus("offline");
            this.client.save();
          } catch (Exception e) {
            ClientLogger.logger.warn("Client Actor '" + this.getName() + "' - failed to set offline.");
          }
          Thread.sleep(120);
          this.client.logger().info("Client  '" + this.client.getHostname()
                  + "' disconnected " + this.lastMessage);
          this.client.closeLogger();
        }
      } else {
        ClientLogger.logger.warn("Client Actor '" + this.getName() + "' - " + this.lastMessage);
      }
    } catch (Exception e) {
      ClientLogger.logger.error("Client '{}' - Failed while status change",
              this.getName(), e);
    }
    
    // Unregisters only after the status update, so ClientsShared can still find this actor while
    // the client is being marked offline.
    removeFromOnline();
    if (this.client != null) {
      this.client.closeLogger();
    }
    // Completes the socket's outgoing stream (after the frames already sent), which closes it.
    out.tell(new Status.Success(Done.getInstance()), ActorRef.noSender());
  }
  
  public void removeFromOnline() {
    ClientsShared.onlineUsers.remove(getToken());
    ClientLogger.logger.debug("User disconnected: {} - {}", this.getName(), this.lastMessage);
  }
  
  /**
   * The actor's path, used as a readable name in log lines.
   */
  public String getName() {
    return this.getSelf().path().toString();
  }
  
  public String getToken() {
    return this.token;
  }
  
  /**
   * Sends in the caller's order; the last frames before a disconnect are sent before the socket
   * closes. The token and client id are stamped just before sending.
   */
  public void sendMessage(ClientRequest request) {
      try {
        request.token = getToken();
        // Pings carry only the token; other frames also get the client id and are written to the
        // client's own log once the client is authenticated.
        if (client != null && !request.isPing()) {
          request.setClientid(client.getId());
          ClientLogger.logger.debug("(Sending) {}", request);
          client.logger().info("Sending request: " + request);
        }
        // Hands the JSON to the socket's outgoing actor, with this actor as sender.
        out.tell(request.toJson(), self());
      } catch (Exception e) {
        ClientLogger.logger.error("Failed while sending request: "
                + request.method + ", Client could be offline!", e);
      }
  }
  
  /**
   * With sendDisconnect true, a 'disconnect' frame goes out before the stop.
   */
  public void disconnect(String message, boolean sendDisconnect) {
    if (sendDisconnect) {
      try {
        ClientRequest msgRequest = new ClientRequest("disconnect", "success");
        msgRequest.message = "Disconnect " + message;
        sendMessage(msgRequest);
      } catch (Exception e) {
        ClientLogger.logger.warn("Client '" + client.getHostname() + "' - doesn't have an open socket.");
      }
    }
    lastMessage = message;
    // A PoisonPill is processed like an ordinary message, so messages already in the mailbox are
    // handled before postStop.
    self().tell(PoisonPill.getInstance(), self());
  }
  
  /**
   * Requires an authenticated client; ClientsShared calls it only on actors found by client id,
   * which always have one.
   */
  public Logger logger() {
    return client.logger();
  }
  
  public UserPing getPing() {
    return this.ping;
  }
  
  public UserClient getClient() {
    return this.client;
  }
  
  /**
   * Called by UserRegister after a successful auth.
   */
  public void setClient(UserClient client) {
    this.client = client;
  }
  
  /**
   * Assisted-injection factory that ClientParentActor uses to build each child with its socket and
   * IP.
   */
  public interface Factory {
    Actor create(ActorRef out, String ip);
  }
  
  
}
