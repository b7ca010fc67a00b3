package stub.server;

/** clientMusicService and clientTypeService: background music and versions. */
class ClientCalls {
	static void register(StubServer s) {
	}
}
