/*
 * Stand-in for the platform's open-API host: loads the data file into the in-memory store, creates
 * the project's controllers and serves each @ApiPostMapping method as POST /{controller}/{mapping}
 * on localhost. Each JSON property of the body binds to the parameter of the same name (missing ->
 * null), the header X-User-Id sets the current user, and the returned CustomApiResult is written
 * as JSON. Arguments: [PORT [DATAFILE]], by default 8080 and stubs/data/sample.json.
 */
package kd.bos.openapi.host;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scmc.im.webapi.InvSchemeQueryApiService;
import kd.scmc.im.webapi.PurInbillListQueryController;

public final class ApiHost {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Map<String, Method> ROUTES = new HashMap<>();
    private static final Map<Class<?>, Object> CONTROLLERS = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        MemoryStore.load(Files.readString(Path.of(args.length > 1 ? args[1] : "stubs/data/sample.json")));
        for (Object controller : List.of(new InvSchemeQueryApiService(), new PurInbillListQueryController())) {
            CONTROLLERS.put(controller.getClass(), controller);
            String prefix = "/" + controller.getClass().getAnnotation(ApiController.class).value() + "/";
            for (Method method : controller.getClass().getMethods()) {
                ApiPostMapping mapping = method.getAnnotation(ApiPostMapping.class);
                if (mapping != null) {
                    ROUTES.put(prefix + mapping.value(), method);
                }
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ApiHost::handle);
        server.start();
        System.out.println("Serving " + ROUTES.keySet() + " on http://localhost:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Method method = ROUTES.get(exchange.getRequestURI().getPath());
        int status = 200;
        byte[] body;
        if (method == null || !"POST".equals(exchange.getRequestMethod())) {
            status = 404;
            body = ("No POST endpoint " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
        } else {
            try {
                Object[] arguments = bind(method, MAPPER.readTree(exchange.getRequestBody()));
                String userId = exchange.getRequestHeaders().getFirst("X-User-Id");
                UserServiceHelper.setCurrentUserId(userId == null ? null : Long.valueOf(userId));
                body = MAPPER.writeValueAsBytes(method.invoke(CONTROLLERS.get(method.getDeclaringClass()), arguments));
            } catch (InvocationTargetException e) {
                status = 500;
                body = String.valueOf(e.getCause().getMessage()).getBytes(StandardCharsets.UTF_8);
            } catch (IllegalArgumentException | IOException | IllegalAccessException e) {
                status = 400;
                body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Object[] bind(Method method, JsonNode json) {
        Parameter[] parameters = method.getParameters();
        Object[] arguments = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            JsonNode value = json == null ? null : json.get(parameters[i].getName());
            arguments[i] = value == null || value.isNull()
                    ? null : MAPPER.convertValue(value, MAPPER.constructType(parameters[i].getParameterizedType()));
        }
        return arguments;
    }
}
