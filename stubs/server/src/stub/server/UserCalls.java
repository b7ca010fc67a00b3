package stub.server;

import com.google.gson.JsonObject;

/** the user's profile, addresses, contacts, relations and member card. */
class UserCalls {
	static void register(StubServer s) {
		// A user's profile, without the password (null when there is no such user).
		s.on("userService/get", r -> {
			JsonObject u = s.store.get("User", r.getInt("id"));
			return u == null ? null : Store.copy(u, "password");
		});
	}
}
