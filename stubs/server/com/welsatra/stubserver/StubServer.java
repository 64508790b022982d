// Stands in for the app's backend, which can't be had: a loopback HTTP server seeded from seed.json,
// with all state in memory. POST /api/<call> (form-encoded), GET /images/<path>.
package com.welsatra.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private record Order(String id, String emp, LocalDate date, int qty, double amount, JsonArray lines) {}

    private static final Gson GSON = new Gson();
    private final HttpServer server;
    private final JsonObject seed;
    private final JsonArray users, categories, outlets;
    private final List<JsonObject> punches = new ArrayList<>(), expenses = new ArrayList<>(), farmers = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Float> stock = new HashMap<>();

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            seed = GSON.fromJson(new InputStreamReader(in, UTF_8), JsonObject.class);
        }
        users = seed.getAsJsonArray("users");
        categories = seed.getAsJsonArray("categories");
        outlets = seed.getAsJsonArray("outlets");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", ex -> {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            String body = handle(ex.getRequestURI().getPath().substring(5), p);
            send(ex, body == null ? null : body.getBytes(UTF_8), body != null && (body.startsWith("{") || body.startsWith("["))
                    ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        });
        server.createContext("/images/", ex -> {
            try (InputStream in = StubServer.class.getResourceAsStream("images/" + ex.getRequestURI().getPath().substring(8))) {
                send(ex, in == null ? null : in.readAllBytes(), "image/png");
            }
        });
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
    }

    private static void send(HttpExchange ex, byte[] b, String type) throws IOException {
        if (b == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
        }
        ex.close();
    }

    public synchronized String handle(String call, Map<String, String> params) {
        try {
            return answer(call, params);
        } catch (RuntimeException e) {
            return res(false, "Invalid request..!", null);
        }
    }

    private String answer(String call, Map<String, String> p) {
        JsonObject user = find(users, "user_id", v(p, p.containsKey("empId") ? "empId" : "user_id"));
        switch (call) {
            case "user_login": {
                JsonObject o = new JsonObject();
                user = find(users, "username", v(p, "username"));
                if (!filled(p, "username", "password", "mobileInfo")) o.addProperty("status", "error");
                else if (user == null || !user.get("password").getAsString().equals(v(p, "password"))) o.addProperty("status", "invalid_user");
                else if (!user.get("active").getAsBoolean()) o.addProperty("status", "deactive_user");
                else {
                    o.addProperty("status", "success");
                    for (String k : new String[]{"user_id", "user_name", "user_type", "minLocationRadius", "minLocationCheckCount", "locationTryTimeout"})
                        o.add(k, user.get(k));
                    JsonObject last = null;
                    for (JsonObject punch : punches) if (punch.get("user_id").equals(user.get("user_id"))) last = punch;
                    o.addProperty("lastLatitude", last == null ? 0 : last.get("latitude").getAsDouble());
                    o.addProperty("lastLongitude", last == null ? 0 : last.get("longitude").getAsDouble());
                    o.addProperty("inPunch", String.valueOf(last != null && last.get("in_out_status").getAsString().equals("1")
                            && last.get("date").getAsString().equals(LocalDate.now().toString())));
                }
                return o.toString();
            }
            case "add_in_out_details": {
                if (user == null) return res(false, "Invalid user..!", null);
                Double.parseDouble(v(p, "latitude"));
                Double.parseDouble(v(p, "longitude"));
                punches.add(record(p));
                return res(true, "Record Submitted Successfully.!", null);
            }
            case "get_category_product_details": {
                JsonArray a = new JsonArray();
                for (JsonElement c : categories) {
                    JsonObject o = pick(c.getAsJsonObject(), "fld_category_id", "fld_category_name", "fld_category_path");
                    o.add("product", products(c, "fld_product_id", "fld_product_name", "fld_product_path", "fld_product_contents",
                            "fld_product_dosage", "fld_product_short_details"));
                    a.add(o);
                }
                return a.toString();
            }
            case "getProductUpdatedDate":
                return seed.get("catalogueDate").getAsString();
            case "getNotificationList": {
                JsonArray a = new JsonArray();
                for (JsonElement n : seed.getAsJsonArray("notifications")) {
                    String owner = n.getAsJsonObject().get("user_id").getAsString();
                    if (owner.isEmpty() || v(p, "isLogin").equals("true") && owner.equals(v(p, "userId")))
                        a.add(pick(n.getAsJsonObject(), "fld_notification_id", "fld_title", "fld_message", "notificationDate", "notificationTime"));
                }
                return a.toString();
            }
            case "add_expense_details": {
                if (user == null) return res(false, "Invalid user..!", null);
                expenses.add(record(p));
                return res(true, "Expense Added Successfully.!", null);
            }
            case "getRefreshmentData": {
                JsonObject o = new JsonObject();
                o.add("fld_screen_refresh_mobile", seed.get("screenRefreshMinutes"));
                JsonArray a = new JsonArray();
                a.add(o);
                return res(true, "", a);
            }
            case "getEmployeeAchievement": {
                if (user == null) return res(false, "Invalid employee..!", null);
                int month = Integer.parseInt(v(p, "monthNo")), year = Integer.parseInt(v(p, "targetForYear"));
                double sale = 0;
                for (Order o : orders)
                    if (o.emp.equals(v(p, "empId")) && o.date.getMonthValue() == month && o.date.getYear() == year) sale += o.amount;
                JsonObject r = new JsonObject();
                r.add("target", user.get("monthlyTarget"));
                r.addProperty("achievedSale", sale);
                return res(true, "", r);
            }
            case "get_dealer_details": {
                JsonArray a = new JsonArray();
                for (JsonElement d : outlets)
                    if (d.getAsJsonObject().get("user_id").getAsString().equals(v(p, "user_id")))
                        a.add(pick(d.getAsJsonObject(), "outlet_id", "fld_outlet_name", "fld_outlet_person"));
                return a.size() == 0 ? res(false, "No dealer found..!", null) : res(true, "Record Found", a);
            }
            case "getProducts": {
                JsonArray a = new JsonArray();
                for (JsonElement c : categories) {
                    JsonObject o = pick(c.getAsJsonObject(), "fld_category_name", "fld_category_path");
                    o.addProperty("fld_category_id", c.getAsJsonObject().get("fld_category_id").getAsInt());
                    o.add("product", products(c, "fld_product_id", "fld_product_name", "fld_product_path", "fld_product_description",
                            "fld_strength", "fld_product_mrp"));
                    a.add(o);
                }
                return res(true, "Record Found", a);
            }
            case "getProductStock": {
                JsonObject c = find(categories, "fld_category_id", v(p, "categoryId"));
                if (c == null) return res(false, "No product found..!", null);
                JsonArray a = products(c, "fld_product_id", "fld_product_name");
                for (JsonElement e : a) {
                    JsonObject o = e.getAsJsonObject();
                    o.addProperty("fld_closing_stock", stock.getOrDefault(v(p, "dealerId") + ":" + o.get("fld_product_id").getAsString(), 0f));
                }
                return res(true, "Record Found", a);
            }
            case "addStock": {
                JsonArray rows = GSON.fromJson(v(p, "productsJson"), JsonArray.class);
                if (user == null || find(outlets, "outlet_id", v(p, "dealerId")) == null) return res(false, "Invalid user or dealer..!", null);
                if (rows == null || rows.size() == 0) return res(false, "No products to submit..!", null);
                Map<String, Float> add = new HashMap<>();
                for (JsonElement e : rows) {
                    JsonObject r = e.getAsJsonObject();
                    if (!r.has("closingStock") || r.get("closingStock").isJsonNull()) return res(false, "Closing stock missing..!", null);
                    add.put(v(p, "dealerId") + ":" + r.get("productId").getAsString(), r.get("closingStock").getAsFloat());
                }
                stock.putAll(add);
                return res(true, "Stock Submitted Successfully.!", null);
            }
            case "placeOrder": {
                JsonArray rows = GSON.fromJson(v(p, "productJsonString"), JsonArray.class);
                if (user == null) return res(false, "Invalid employee..!", null);
                if (rows == null || rows.size() == 0) return res(false, "No products in the order..!", null);
                JsonArray lines = new JsonArray();
                int qty = 0;
                double amount = 0;
                for (JsonElement e : rows) {
                    JsonObject r = e.getAsJsonObject(), prod = product(r.get("productId").getAsString());
                    if (prod == null) return res(false, "Unknown product..!", null);
                    int q = r.get("quantity").getAsInt();
                    double amt = q * prod.get("fld_product_mrp").getAsDouble();
                    JsonObject l = pick(prod, "fld_product_path", "fld_product_name");
                    l.addProperty("fld_qty", String.valueOf(q));
                    l.addProperty("fld_product_amt", String.valueOf(amt));
                    l.addProperty("fld_total_case_quantity", String.valueOf(q));
                    lines.add(l);
                    qty += q;
                    amount += amt;
                }
                orders.add(new Order(String.valueOf(orders.size() + 1), v(p, "empId"), LocalDate.now(), qty, amount, lines));
                return res(true, "Order Placed Successfully.!", new JsonPrimitive("success"));
            }
            case "getOrderHistory": {
                if (user == null) return res(false, "Invalid employee..!", null);
                JsonArray a = new JsonArray();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    Order o = orders.get(i);
                    if (!o.emp.equals(v(p, "empId"))) continue;
                    JsonObject r = new JsonObject();
                    r.addProperty("fld_order_id", o.id);
                    r.addProperty("fld_order_date", o.date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
                    r.addProperty("fld_total_quantity", String.valueOf(o.qty));
                    r.addProperty("fld_total_amount", String.valueOf(o.amount));
                    r.add("orderDetailList", o.lines);
                    a.add(r);
                }
                return res(true, a.size() == 0 ? "No order found..!" : "Record Found", a);
            }
            case "add_farmer_details": {
                if (user == null || !filled(p, "farmer_name", "mobile_no", "village", "latitude", "longitude"))
                    return res(false, "Please fill all details..!", null);
                farmers.add(record(p));
                return res(true, "Farmer Registered Successfully.!", null);
            }
            case "add_outlet_details": {
                if (user == null || !filled(p, "outlet_name", "outlet_person", "mobile_no", "address"))
                    return res(false, "Please fill all details..!", null);
                int id = 0;
                for (JsonElement d : outlets) id = Math.max(id, d.getAsJsonObject().get("outlet_id").getAsInt());
                JsonObject o = record(p);
                o.addProperty("outlet_id", String.valueOf(id + 1));
                o.addProperty("fld_outlet_name", v(p, "outlet_name"));
                o.addProperty("fld_outlet_person", v(p, "outlet_person"));
                outlets.add(o);
                return res(true, "Outlet Added Successfully.!", null);
            }
            case "update_outlet_location": {
                JsonObject d = find(outlets, "outlet_id", v(p, "outlet_id"));
                if (user == null || d == null || !d.get("user_id").getAsString().equals(v(p, "user_id")) || !filled(p, "latitude", "longitude"))
                    return res(false, "Invalid outlet or location..!", null);
                for (String k : new String[]{"latitude", "longitude", "geoAddress"}) d.addProperty(k, v(p, k));
                return res(true, "Location Updated Successfully.!", null);
            }
            case "update_mobile_info": {
                if (user == null) return res(false, "Invalid user..!", null);
                user.addProperty("mobileInfo", v(p, "mobileInfo"));
                return res(true, "Mobile Info Updated.!", null);
            }
            default:
                return null;
        }
    }

    private static String v(Map<String, String> p, String k) {
        return p.getOrDefault(k, "").trim();
    }

    private static boolean filled(Map<String, String> p, String... keys) {
        for (String k : keys) if (v(p, k).isEmpty()) return false;
        return true;
    }

    private static String res(boolean status, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (result != null) o.add("result", result);
        return o.toString();
    }

    private static JsonObject record(Map<String, String> p) {
        JsonObject o = GSON.toJsonTree(p).getAsJsonObject();
        o.addProperty("date", LocalDate.now().toString());
        return o;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src.get(k));
        return o;
    }

    private static JsonArray products(JsonElement category, String... keys) {
        JsonArray a = new JsonArray();
        for (JsonElement e : category.getAsJsonObject().getAsJsonArray("product")) a.add(pick(e.getAsJsonObject(), keys));
        return a;
    }

    private JsonObject product(String id) {
        for (JsonElement c : categories) {
            JsonObject prod = find(c.getAsJsonObject().getAsJsonArray("product"), "fld_product_id", id);
            if (prod != null) return prod;
        }
        return null;
    }
}
