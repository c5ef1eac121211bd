/*
 * Stand-in of the portal's API server, which can't be had here. It answers the app's POST calls at
 * /api/<path> with JSON objects, from the seed data in stubs/seed.json (one agent, his records and rates,
 * the help-desk info), and keeps in memory what it is told: agents it registers, passwords it resets,
 * OTPs and tokens it issues. Started by the tests and by the start run on the port that the app's "url" names.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

public class ApiServer {

	private final HttpServer server;
	private final JsonObject seed;
	private final JsonObject users;
	private final HashMap<String, String[]> otps = new HashMap<>();
	private final HashMap<String, String> tokens = new HashMap<>();
	private final Random random = new Random();

	public ApiServer(int port) throws IOException {
		try (FileReader reader = new FileReader("stubs/seed.json")) {
			seed = JsonParser.parseReader(reader).getAsJsonObject();
		}
		users = seed.getAsJsonObject("users");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/", exchange -> {
			JsonObject in = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
			byte[] out = answer(exchange.getRequestURI().getPath().substring(5), in).toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized JsonObject answer(String path, JsonObject in) {
		JsonObject out = new JsonObject();
		String user = tokens.get(text(in, "app_token"));
		switch (path) {
			case "appInfo":
				out = seed.getAsJsonObject("appInfo").deepCopy();
				break;
			case "userLogin":
				if (in.has("otp")) {
					String[] issued = otps.get(text(in, "otp_token"));
					if (issued == null || !issued[1].equals(text(in, "otp"))) return refuse("Invalid OTP");
					otps.remove(text(in, "otp_token"));
					String token = UUID.randomUUID().toString();
					tokens.put(token, issued[0]);
					out.addProperty("app_token", token);
					out.addProperty("message", "Login successful");
				} else {
					String username = text(in, "username");
					if (!users.has(username) || !text(users.getAsJsonObject(username), "password").equals(text(in, "password"))) return refuse("Invalid username or password");
					String otp = String.valueOf(10000 + random.nextInt(90000));
					String token = UUID.randomUUID().toString();
					otps.put(token, new String[]{username, otp});
					out.addProperty("otp_token", token);
					out.addProperty("message", "OTP sent to your mobile, your OTP is " + otp);
				}
				break;
			case "userRegister":
				String mobile = text(in, "mobile");
				if (text(in, "name").isEmpty() || mobile.isEmpty() || text(in, "password").isEmpty()) return refuse("All fields are required");
				if (users.has(mobile)) return refuse("Mobile number already registered");
				JsonObject agent = new JsonObject();
				agent.addProperty("name", text(in, "name"));
				agent.addProperty("password", text(in, "password"));
				users.add(mobile, agent);
				out.addProperty("message", "Registered successfully, login with your mobile number");
				break;
			case "forgotPassword":
				if (!users.has(text(in, "username"))) return refuse("User not found");
				String password = String.valueOf(100000 + random.nextInt(900000));
				users.getAsJsonObject(text(in, "username")).addProperty("password", password);
				out.addProperty("message", "Your new password is " + password);
				break;
			case "rechargeHistory":
			case "tokensHistory":
			case "walletHistory":
				if (user == null) return refuse("Invalid token, please login again");
				JsonArray results = new JsonArray();
				for (JsonElement e : seed.getAsJsonArray(path)) {
					JsonObject record = e.getAsJsonObject();
					String date = text(record, "date_time").substring(0, 10);
					if (user.equals(text(record, "username")) && date.compareTo(text(in, "from_date")) >= 0 && date.compareTo(text(in, "to_date")) <= 0
						&& record.toString().contains(text(in, "search_input"))) results.add(record);
				}
				out.add("results", results);
				break;
			case "myCommission":
				if (user == null) return refuse("Invalid token, please login again");
				JsonObject rates = seed.getAsJsonObject("myCommission");
				out.add("results", rates.has(user) ? rates.get(user) : new JsonArray());
				break;
			default:
				return refuse("Unknown request");
		}
		out.addProperty("status", true);
		return out;
	}

	private static JsonObject refuse(String message) {
		JsonObject out = new JsonObject();
		out.addProperty("status", false);
		out.addProperty("message", message);
		return out;
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}
}
