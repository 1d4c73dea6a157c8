/*
 * Authenticates a websocket client's 'auth' request and binds it to a stored client record. It
 * reads credentials and machine details from the request parameters, checks the login and refuses
 * a second online client for the same user. It then finds the client by user and machine id, or
 * creates one, marks it online, saves it and attaches it to the actor. It updates the user's last
 * login and sends an 'auth' success frame. On any exception it sends an 'auth' failed frame with
 * the message, stops the actor and returns null.
 */
package com.draradex.noms.websocket;

import com.draradex.core.defines.acts.ActivityAction;
import com.draradex.core.exceptions.NomsException;
import com.draradex.noms.app.auth.check.LoginCheck;
import com.draradex.noms.websocket.helpers.ClientRequest;

import java.sql.Timestamp;
import java.util.Date;

import models.users.User;
import models.users.UserClient;

public class UserRegister {

  public static UserClient register(UserActor actor, ClientRequest request, String ipAddress) {
    try {
      boolean newClient = false;
      
      // Required parameters are read with get(...).textValue(); a missing one throws and ends in
      // the generic failure branch.
      String username = request.parameters.get("email").textValue().trim();
      String password = request.parameters.get("password").textValue().trim();
      // The machine id defaults to 'mac' and is replaced by 'uuid' when that parameter is present.
      String uuid = request.parameters.get("mac").textValue().trim();
      if (request.parameters.containsKey("uuid"))
        uuid = request.parameters.get("uuid").textValue().trim();
      
      String os = request.parameters.get("os").textValue().trim();
      String pcinfo = request.parameters.get("pcinfo").textValue().trim();
      String hostname = request.parameters.get("hostname").textValue().trim();
      // winuser is optional and stays empty when not sent.
      String winuser = "";
      String localdir = request.parameters.get("localdir").textValue().trim();
      if (request.parameters.containsKey("winuser"))
        winuser = request.parameters.get("winuser").textValue().trim();

      User authUser = LoginCheck.check(username, password, ipAddress, request.agent);

      if (authUser == null)
        throw new NomsException("Email/Password is wrong!");
      
      // Allows one online client per user: a new connection is refused while another client of
      // that user is marked online.
      UserClient onlineClient = authUser.getOnlineClient();
      if (onlineClient != null) {
        throw new NomsException("Another Client is connected from: " +
                onlineClient.getHostname());
      }

      UserClient client = UserClient.getbyUUID(authUser.getId(), uuid);
      if (client == null) {
        client = UserClient.createClient(authUser.getId(), uuid, os,
                pcinfo, hostname, localdir, ipAddress);
        
        client.logger().info("Created a New client with id:" +
                client.getId() + ", Hostname: " + client.getHostname());
        authUser.addActivity(ActivityAction.CONNECTED_CLIENT, authUser.getId(), client.getId(),
                new String[]{String.valueOf(client.getId()), hostname, ipAddress});
        // A new client already got these details at creation, so only an existing client gets them
        // updated below.
        newClient = true;
      }
      
      client.setStatus("online");
      client.setAgent(request.agent);
      client.setUsername(winuser);
      if (!newClient) {
        client.setLastip(ipAddress);
        client.setOs(os);
        client.setPcinfo(pcinfo);
        client.setHostname(hostname);
        client.setLocaldir(localdir);
      }

      client.save();
      // Attaching the client is what lets later requests pass UserActor's authentication gate.
      actor.setClient (client);
      
      ClientLogger.logger.info("Client connected: " + client.getHostname() + ", IP: " + ipAddress
              + ", User: " + client.getUser().getDisplayName()
              + " (Total Online Clients: " + ClientsShared.onlineUsers.size() + ")");
      client.logger().info("Client connected: "
              + client.getHostname() + " Agent: " + request.agent + ".");
      
      // Reloads the user by id, then saves only the new last-login time.
      authUser = User.getuserbyid(authUser.getId());
      authUser.setLastlogin(new Timestamp(new Date().getTime()));
      authUser.save();
      
      ClientRequest msgRequest = new ClientRequest("auth", "success");
      msgRequest.message = "Connected.";
      actor.sendMessage(msgRequest);
      
      return client;
      
    } catch (NomsException e) {
      ClientLogger.logger.error("Client - Register failed with error: "+e.getMessage());
      ClientRequest msgRequest = new ClientRequest("auth", "failed");
      msgRequest.message = e.getMessage();
      actor.sendMessage(msgRequest);
      actor.disconnect(e.getMessage(), false);
      return null;
    } catch (Exception e) {
      ClientLogger.logger.error("Client - Register failed with error: "+e.getMessage(), e);
      ClientRequest msgRequest = new ClientRequest("auth", "failed");
      msgRequest.message = e.getMessage();
      actor.sendMessage(msgRequest);
      actor.disconnect(e.getMessage(), false);
      return null;
    }

  }

}
