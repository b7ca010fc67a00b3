package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** auditService: login, menu and the account calls (register, password recovery, password change). */
class AuditCalls {
	static void register(StubServer s) {
		Store st = s.store;
		// Checks name, password and that the user may use this client type; hands out a token.
		s.on("auditService/login", r -> {
			for (JsonObject u : st.where("User", "loginName", r.get("loginName"))) {
				if (Store.str(u, "password").equals(r.get("password"))
						&& Arrays.asList(Store.str(u, "clientTypeIds").split(",")).contains(r.get("clientTypeId"))) {
					String token = UUID.randomUUID().toString();
					s.tokens.put(token, Store.num(u, "id"));
					JsonObject reply = Store.copy(u, "password");
					reply.addProperty("token", token);
					return reply;
				}
			}
			return null;
		});
		// The menu tree of a client type: top-level modules, each with the children the user's role may use;
		// a top-level module with an action is a tile of its own (the TV's menu is flat).
		s.on("auditService/getMenu", r -> {
			String role = Store.str(st.get("User", r.userId), "roleId");
			JsonArray menu = new JsonArray();
			for (JsonObject top : st.where("Module", m -> Store.num(m, "parentId") == 0
					&& Store.str(m, "clientTypeId").equals(r.get("clientTypeId")) && allows(m, role))) {
				JsonArray children = Store.copy(st.where("Module", m -> Store.num(m, "parentId") == Store.num(top, "id")
						&& allows(m, role)), "parentId", "clientTypeId", "roleIds");
				if (children.size() == 0 && Store.str(top, "action").isEmpty()) continue;
				JsonObject o = Store.copy(top, "parentId", "clientTypeId", "roleIds");
				o.add("children", children);
				menu.add(o);
			}
			return menu;
		});
		// Creates the user with the role and fields sent; a login name already taken gives an empty body.
		s.on("auditService/register", r -> {
			if (r.get("loginName").isEmpty() || !st.where("User", "loginName", r.get("loginName")).isEmpty()) return null;
			JsonObject u = st.set("User", r);
			u.addProperty("clientTypeIds", "2,3");
			u.addProperty("registerDate", Store.now());
			u.addProperty("lastModified", Store.now());
			return Store.copy(u, "password");
		});
		// The security phones (contacts of type 1, 手机) of the user with that login name.
		s.on("auditService/getContacts", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject u : st.where("User", "loginName", r.get("loginName"))) {
				for (JsonObject c : st.where("UserContact", c -> Store.num(c, "userId") == Store.num(u, "id") && Store.num(c, "typeId") == 1)) {
					JsonObject o = Store.copy(c);
					o.addProperty("typeName", st.name("ContactType", Store.num(c, "typeId"), "name"));
					out.add(o);
				}
			}
			return out;
		});
		// Makes a code for the contact and "texts" it (there is no SMS service: it goes to the log).
		Map<Integer, String> codes = new ConcurrentHashMap<>();
		Random random = new Random();
		s.on("auditService/getCode", r -> {
			JsonObject c = st.get("UserContact", r.getInt("userContactId"));
			if (c == null) return 0;
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(Store.num(c, "id"), code);
			s.log("SMS to " + Store.str(c, "uri") + ": code " + code);
			return 1;
		});
		// A right code sets a new password for the contact's user and "texts" it; a wrong one replies 0.
		s.on("auditService/identifyCode", r -> {
			JsonObject c = st.get("UserContact", r.getInt("userContactId"));
			JsonObject u = c == null ? null : st.get("User", Store.num(c, "userId"));
			if (u == null || !r.get("iCode").equals(codes.get(Store.num(c, "id")))) return 0;
			codes.remove(Store.num(c, "id"));
			String password = String.format("%06d", random.nextInt(1000000));
			u.addProperty("password", password);
			s.log("SMS to " + Store.str(c, "uri") + ": password " + password);
			return 1;
		});
		// Sets the new password of user id if the old one is right; replies the number of users changed.
		s.on("auditService/changePW", r -> {
			JsonObject u = st.get("User", r.getInt("id"));
			if (u == null || !Store.str(u, "password").equals(r.get("password0"))) return 0;
			u.addProperty("password", r.get("password"));
			return 1;
		});
	}

	private static boolean allows(JsonObject module, String role) {
		String roles = Store.str(module, "roleIds");
		return roles.isEmpty() || Arrays.asList(roles.split(",")).contains(role);
	}
}
