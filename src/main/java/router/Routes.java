package router;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

import javax.inject.Inject;
import javax.inject.Singleton;

import play.inject.Injector;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.With;
import play.routing.RoutingDsl;

import scala.PartialFunction;
import scala.Tuple3;
import scala.collection.immutable.Seq;

/**
 * The server's routes (Play's default router class, play.http.router = router.Routes). Built with
 * the Java routing DSL; a controller method's action annotations (such as @Authentication) run
 * around it as Play's action composition runs them.
 */
@Singleton
public class Routes implements play.api.routing.Router {

    private final Injector injector;
    private final play.api.routing.Router routes;

    @Inject
    public Routes(RoutingDsl dsl, Injector injector) {
        this.injector = injector;
        this.routes = dsl
                .build().asScala();
    }

    /**
     * Runs body as the named controller method, wrapped in the actions that its annotations name
     * through @With, the outermost first.
     */
    @SuppressWarnings("unchecked")
    private CompletionStage<Result> action(Http.Request req, Class<?> controller, String methodName,
                                           Function<Http.Request, CompletionStage<Result>> body) {
        Method method = Arrays.stream(controller.getMethods())
                .filter(m -> m.getName().equals(methodName)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(controller.getName() + "." + methodName));
        Action<?> action = new Action.Simple() {
            @Override
            public CompletionStage<Result> call(Http.Request r) {
                return body.apply(r);
            }
        };
        Annotation[] annotations = method.getAnnotations();
        for (int i = annotations.length - 1; i >= 0; i--) {
            With with = annotations[i].annotationType().getAnnotation(With.class);
            if (with == null) continue;
            for (Class<? extends Action<?>> actionClass : with.value()) {
                Action<Object> outer = (Action<Object>) injector.instanceOf(actionClass);
                outer.configuration = annotations[i];
                outer.annotatedElement = method;
                outer.delegate = action;
                action = outer;
            }
        }
        return action.call(req);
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
