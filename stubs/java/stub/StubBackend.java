package stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the workshop's booking backend, which can't be had here. It serves the web
 * services the app calls (register.ws, token.ws, webform.ws, cardata.ws, notice_pic.ws and the
 * brand logos) on loopback, from stubs/backend-data.json, computing every answer from the request.
 * Start it by hand with: mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=stub.StubBackend -Dstub.port=PORT and point the app at
 * http://127.0.0.1:PORT/taller through the system property toyotoshi.backend.
 */
public class StubBackend {

    public static final String DATA = "stubs/backend-data.json";

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern DIGITS = Pattern.compile("\\d+");
    private static final Color GREY = new Color(153, 153, 153);

    private final HttpServer server;
    private final Map<String, Object> data;
    private final AtomicLong lastDevice = new AtomicLong();
    private final AtomicLong lastBooking = new AtomicLong();
    private final Set<Long> devices = ConcurrentHashMap.newKeySet();
    private final Map<Long, String> tokens = new ConcurrentHashMap<>();
    private final Map<Long, Map<String, String>> bookings = new ConcurrentHashMap<>();

    private StubBackend(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, new TypeToken<Map<String, Object>>() { }.getType());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubBackend start(int port) throws IOException {
        return new StubBackend(port);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The bookings accepted so far, by id, with the fields as posted.
     */
    public Map<Long, Map<String, String>> getBookings() {
        return bookings;
    }

    public String getToken(long device) {
        return tokens.get(device);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("stub.port", 8080);
        start(port);
        System.out.println("Stand-in backend on http://127.0.0.1:" + port + "/taller");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String service = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> body = post ? form(read(exchange.getRequestBody())) : new LinkedHashMap<>();
        try {
            if ("register.ws".equals(service) && post) {
                long id = lastDevice.incrementAndGet();
                devices.add(id);
                json(exchange, HttpURLConnection.HTTP_OK, Map.of("id", String.valueOf(id)));
            } else if ("token.ws".equals(service) && post) {
                json(exchange, HttpURLConnection.HTTP_OK, Map.of("success", token(body)));
            } else if ("webform.ws".equals(service) && post) {
                book(exchange, body);
            } else if ("webform.ws".equals(service)) {
                json(exchange, HttpURLConnection.HTTP_OK, formData(exchange));
            } else if ("cardata.ws".equals(service)) {
                Map<String, Object> brand = find("brands", query.get("id"));
                json(exchange, HttpURLConnection.HTTP_OK, brand == null ? List.of() : models(brand));
            } else if ("logo.ws".equals(service) && find("brands", query.get("id")) != null) {
                Color color = Color.decode((String) find("brands", query.get("id")).get("color"));
                png(exchange, color, GREY);
            } else if ("notice_pic.ws".equals(service) && query.containsKey("id")) {
                Color color = new Color(Math.abs(query.get("id").hashCode()) * 2654435 & 0xFFFFFF);
                png(exchange, color, color);
            } else {
                json(exchange, HttpURLConnection.HTTP_NOT_FOUND, Map.of("error", "not found"));
            }
        } catch (RuntimeException e) {
            json(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR,
                    Map.of("error", String.valueOf(e)));
        }
    }

    private boolean token(Map<String, String> body) {
        String token = body.get("token");
        try {
            long id = Long.parseLong(body.get("id"));
            if (devices.contains(id) && token != null && !token.isEmpty()) {
                tokens.put(id, token);
                return true;
            }
        } catch (NumberFormatException e) {
            // not a registered id
        }
        return false;
    }

    /**
     * The form data as the app reads it: brands wrapped in "CarBrand" with their logo's address
     * on this server, the branches as they are, services wrapped in "Service".
     */
    private Map<String, Object> formData(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host")
                + path.substring(0, path.lastIndexOf('/') + 1);
        List<Object> brands = new ArrayList<>();
        for (Map<String, Object> brand : list("brands")) {
            Map<String, Object> carBrand = new LinkedHashMap<>();
            carBrand.put("id", brand.get("id"));
            carBrand.put("name", brand.get("name"));
            carBrand.put("status", brand.get("status"));
            carBrand.put("logo", base + "logo.ws?id=" + brand.get("id"));
            brands.add(Map.of("CarBrand", carBrand));
        }
        List<Object> services = new ArrayList<>();
        for (Map<String, Object> service : list("services")) {
            services.add(Map.of("Service", service));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("brands", brands);
        result.put("branches", data.get("branches"));
        result.put("services", services);
        return result;
    }

    private List<Object> models(Map<String, Object> brand) {
        List<Object> models = new ArrayList<>();
        for (Object raw : (List<?>) brand.get("models")) {
            Map<String, Object> model = new LinkedHashMap<>((Map<String, Object>) raw);
            model.put("brand_id", brand.get("id"));
            models.add(model);
        }
        return models;
    }

    /**
     * Checks the posted booking: 406 with each field's messages, or the new booking's id.
     */
    private void book(HttpExchange exchange, Map<String, String> form) throws IOException {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        for (String field : new String[]{"name", "last_name", "document", "telephone", "email",
                "doctype", "notiftype", "brand_id", "model_id", "year", "cardoctype", "cardocument",
                "branch_id", "order_schedule"}) {
            if (blank(form.get(field))) {
                error(errors, field, "Campo obligatorio");
            }
        }
        boolean repair = "reparacion".equals(form.get("type"));
        if (!repair && blank(form.get("service_id"))) {
            error(errors, "service_id", "Campo obligatorio");
        }
        check(errors, form, "email", EMAIL, "Formato de correo no v\u00e1lido");
        check(errors, form, "telephone", Pattern.compile("[\\d ()+-]+"), "Tel\u00e9fono no v\u00e1lido");
        check(errors, form, "year", Pattern.compile("(19|20)\\d\\d"), "A\u00f1o no v\u00e1lido");
        check(errors, form, "km", DIGITS, "Debe ser un n\u00famero");
        check(errors, form, "doctype", Pattern.compile("ci|ruc"), "Tipo no v\u00e1lido");
        check(errors, form, "cardoctype", Pattern.compile("chapa|chasis"), "Tipo no v\u00e1lido");
        check(errors, form, "notiftype", Pattern.compile("email|telefono|email_telefono"),
                "Opci\u00f3n no v\u00e1lida");
        Map<String, Object> brand = find("brands", form.get("brand_id"));
        if (!blank(form.get("brand_id")) && brand == null) {
            error(errors, "brand_id", "Marca inexistente");
        }
        if (!blank(form.get("model_id")) && (brand == null
                || !models(brand).stream().anyMatch(m -> form.get("model_id").equals(((Map<?, ?>) m).get("id"))))) {
            error(errors, "model_id", "Modelo inexistente para la marca");
        }
        if (!blank(form.get("branch_id")) && find("branches", form.get("branch_id")) == null) {
            error(errors, "branch_id", "Taller inexistente");
        }
        if (!repair && !blank(form.get("service_id")) && find("services", form.get("service_id")) == null) {
            error(errors, "service_id", "Servicio inexistente");
        }
        if (!blank(form.get("order_schedule"))) {
            try {
                SimpleDateFormat formal = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                formal.setLenient(false);
                if (formal.parse(form.get("order_schedule")).getTime() < System.currentTimeMillis()) {
                    error(errors, "order_schedule", "La fecha ya pas\u00f3");
                }
            } catch (ParseException e) {
                error(errors, "order_schedule", "Fecha no v\u00e1lida");
            }
        }
        long device;
        try {
            device = Long.parseLong(form.get("device_id"));
        } catch (NumberFormatException e) {
            device = 0;
        }
        if (!errors.isEmpty() || !devices.contains(device)) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("error", errors.isEmpty() ? "Dispositivo no registrado" : "Datos no v\u00e1lidos");
            result.put("validation", errors);
            json(exchange, HttpURLConnection.HTTP_NOT_ACCEPTABLE, result);
            return;
        }
        long id = lastBooking.incrementAndGet();
        bookings.put(id, form);
        json(exchange, HttpURLConnection.HTTP_OK, Map.of("id", String.valueOf(id)));
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static void error(Map<String, List<String>> errors, String field, String message) {
        errors.computeIfAbsent(field, k -> new ArrayList<>()).add(message);
    }

    private static void check(Map<String, List<String>> errors, Map<String, String> form,
                              String field, Pattern pattern, String message) {
        String value = form.get(field);
        if (!blank(value) && !pattern.matcher(value.trim()).matches()) {
            error(errors, field, message);
        }
    }

    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    private Map<String, Object> find(String key, String id) {
        for (Map<String, Object> item : list(key)) {
            if (item.get("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void json(HttpExchange exchange, int status, Object body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, status, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A 48x48 placeholder: the top half in top, the bottom half in bottom.
     */
    private static void png(HttpExchange exchange, Color top, Color bottom) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, (y < 24 ? top : bottom).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, HttpURLConnection.HTTP_OK, out.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        // No keep-alive, so a client never reuses a connection to a stopped server.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
