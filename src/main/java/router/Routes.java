package router;

import javax.inject.Inject;
import javax.inject.Singleton;

import play.core.routing.HandlerInvokerFactory;
import play.mvc.Http;
import play.mvc.Result;
import play.routing.RequestFunctions;
import play.routing.RoutingDsl;

import scala.PartialFunction;
import scala.Tuple3;
import scala.collection.immutable.Seq;

/**
 * The server's routes (Play's default router class, play.http.router = router.Routes), built with
 * the Java routing DSL.
 */
@Singleton
public class Routes implements play.api.routing.Router {

    private final play.api.routing.Router routes;

    @Inject
    public Routes(RoutingDsl dsl, controllers.LoginController login,
                  controllers.ClientSocketController clientSocket,
                  controllers.ConsoleController console, controllers.FilesController files) {
        this.routes = dsl
                .GET("/user/login").routingTo(login::login)
                .POST("/user/login").routingTo(login::doLogin)
                .GET("/user/logout").routingTo(login::logout)
                .GET("/user/autologin/*rest").routingTo(p1(login::autoLogin))
                .GET("/session/free/*rest").routingTo(p1(login::freeSession))
                .POST("/api/console/remoterun").routingTo(console::remoteRun)
                .GET("/api/console/initrun/*rest").routingTo(p1(console::initRun))
                .GET("/api/files/v/:ts/:token/:id").routingTo(p3(files::viewFile))
                .GET("/api/files/thumb/:ts/:token/:id.jpg").routingTo(p3(files::thumbnail))
                .GET("/server/download/:ts/:token/*rest").routingTo(p3((req, ts, token, rest) -> files.serverDownload(req, ts, token)))
                .POST("/api/client/upload").routingTo(files::clientUpload)
                .build().asScala()
                .orElse(webSocket("/ws/client", clientSocket::socket));
    }

    /**
     * The routing DSL reads the path parameter types from the handler's class, which a lambda's
     * class does not carry (it reads as unknown and the router fails to build): handlers of String
     * path parameters are handed over as classes.
     */
    private static RequestFunctions.Params1<String, Result> p1(RequestFunctions.Params1<String, Result> handler) {
        return new RequestFunctions.Params1<String, Result>() {
            @Override
            public Result apply(Http.Request req, String p) {
                return handler.apply(req, p);
            }
        };
    }

    private static RequestFunctions.Params3<String, String, String, Result> p3(RequestFunctions.Params3<String, String, String, Result> handler) {
        return new RequestFunctions.Params3<String, String, String, Result>() {
            @Override
            public Result apply(Http.Request req, String p1, String p2, String p3) throws Throwable {
                return handler.apply(req, p1, p2, p3);
            }
        };
    }

    /**
     * A route to a Play Java WebSocket, which the routing DSL cannot hold.
     */
    private static play.api.routing.Router webSocket(String path, scala.Function0<play.mvc.WebSocket> socket) {
        play.api.mvc.Handler handler = HandlerInvokerFactory.javaWebSocket().createInvoker(socket, null).call(socket);
        return play.api.routing.Router.from(scala.Function.unlift(
                (play.api.mvc.RequestHeader rh) -> scala.Option.apply(rh.path().equals(path) ? handler : null)));
    }

    @Override
    public PartialFunction<play.api.mvc.RequestHeader, play.api.mvc.Handler> routes() {
        return routes.routes();
    }

    @Override
    public Seq<Tuple3<String, String, String>> documentation() {
        return routes.documentation();
    }

    @Override
    public play.api.routing.Router withPrefix(String prefix) {
        return routes.withPrefix(prefix);
    }
}
