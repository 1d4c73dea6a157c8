/*
 * Parent actor that spawns one injected UserActor for each websocket connection. On a Create
 * message it builds a child named after the connection id, running on the websockets.clients
 * dispatcher, and replies to the sender with the child's ActorRef. The factory gives each child
 * the socket's outgoing actor and the client's IP.
 */
package com.draradex.noms.websocket;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.akka.InjectedActorSupport;

public class ClientParentActor extends AbstractActor implements InjectedActorSupport {
  
  static private final Logger log = LoggerFactory.getLogger(ClientParentActor.class);
  
  private final UserActor.Factory childFactory; 
  
  @Inject
  public ClientParentActor(UserActor.Factory childFactory) {
    this.childFactory = childFactory;
  }
  
  @Override
  public Receive createReceive() {
    return receiveBuilder()
            .match(
                    Create.class, create -> {
                      // Child names must be unique under this parent, so a repeated Create id
                      // makes Akka reject the child's creation.
                      String actorName = "client-" + create.id;
                      log.debug("Created a new client {}", create);
                      ActorRef child = injectedChild(() -> childFactory.create(create.out, create.ip), actorName, props -> props.withDispatcher("websockets.clients"));
                      // Replying with the child ref lets the asking side route the socket's
                      // incoming frames to that child.
                      sender().tell(child, self());
                    }
            ).build();
  }
  
  /**
   * Create a new Client.
   *
   * @param id  ID of the client.
   * @param out Websocket out.
   * @param ip  IP of the client.
   */
  public static class Create {
    
    private final String id;
    private final ActorRef out;
    private final String ip;
    
    public Create(String id, ActorRef out, String ip) {
      this.id = id;
      this.out = out;
      this.ip = ip;
    }
    
    @Override
    public String toString() {
      return "ClientParentActor.Create(id=" + this.id + ", out=" + this.out + ", ip=" + this.ip + ")";
    }
  }
}
