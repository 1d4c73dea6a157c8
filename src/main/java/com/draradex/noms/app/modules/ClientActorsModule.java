package com.draradex.noms.app.modules;

import com.google.inject.AbstractModule;
import com.draradex.noms.websocket.ClientParentActor;
import com.draradex.noms.websocket.UserActor;

import play.libs.akka.AkkaGuiceSupport;

/**
 * The desktop clients' actors: one ClientParentActor, which makes an injected UserActor for each
 * websocket connection.
 */
public class ClientActorsModule extends AbstractModule implements AkkaGuiceSupport {

    @Override
    protected void configure() {
        bindActor(ClientParentActor.class, "client-parent-actor");
        bindActorFactory(UserActor.class, UserActor.Factory.class);
    }
}
