package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.UUID;

/** auditService: login, menu and the account calls. */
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
	}

	private static boolean allows(JsonObject module, String role) {
		String roles = Store.str(module, "roleIds");
		return roles.isEmpty() || Arrays.asList(roles.split(",")).contains(role);
	}
}
