package controllers;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;
import akka.pattern.Patterns;
import akka.stream.Materializer;
import akka.stream.OverflowStrategy;
import akka.stream.javadsl.AsPublisher;
import akka.stream.javadsl.Flow;
import akka.stream.javadsl.Keep;
import akka.stream.javadsl.Sink;
import akka.stream.javadsl.Source;

import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.noms.app.auth.GlobalController;
import com.draradex.noms.websocket.ClientParentActor;

import java.time.Duration;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.reactivestreams.Publisher;

import play.libs.F;
import play.mvc.WebSocket;

/**
 * The desktop client's websocket: each connection gets its own UserActor, made by the
 * ClientParentActor, which receives the client's JSON frames and writes its own to the socket.
 */
@Singleton
public class ClientSocketController extends GlobalController {

    private final ActorRef clientParent;
    private final Materializer materializer;

    @Inject
    public ClientSocketController(@Named("client-parent-actor") ActorRef clientParent, Materializer materializer) {
        this.clientParent = clientParent;
        this.materializer = materializer;
    }

    public WebSocket socket() {
        return WebSocket.Json.acceptOrResult(request -> {
            akka.japi.Pair<ActorRef, Publisher<JsonNode>> out = Source.<JsonNode>actorRef(64, OverflowStrategy.dropNew())
                    .toMat(Sink.asPublisher(AsPublisher.WITHOUT_FANOUT), Keep.both()).run(materializer);
            ClientParentActor.Create create =
                    new ClientParentActor.Create(String.valueOf(request.id()), out.first(), request.remoteAddress());
            // The client's frames go to the actor, which is stopped when the client closes the
            // socket; an actor that stops first closes the socket itself, after its last frames.
            return Patterns.ask(clientParent, create, Duration.ofSeconds(10)).thenApply(ActorRef.class::cast).thenApply(child ->
                    F.Either.Right(Flow.fromSinkAndSource(
                            Sink.<JsonNode>foreach(frame -> child.tell(frame, ActorRef.noSender())).mapMaterializedValue(done ->
                                    done.whenComplete((d, e) -> child.tell(PoisonPill.getInstance(), ActorRef.noSender()))),
                            Source.fromPublisher(out.second()))));
        });
    }
}
