package stub.server;

/** clientMusicService and clientTypeService: background music and versions. */
class ClientCalls {
	static void register(StubServer s) {
		Store st = s.store;
		// The background music of a client type (name, content key, lastModified).
		s.on("clientMusicService/find", r -> Store.copy(st.where("ClientMusic", "typeId", r.getInt("typeId"))));
		// A client type with its current version; an unknown id gives an empty body.
		s.on("clientTypeService/get", r -> st.get("ClientType", r.getInt("id")));
	}
}
