package stub.server;

/** homework and comments. */
class WorkCalls {
	static void register(StubServer s) {
	}
}
