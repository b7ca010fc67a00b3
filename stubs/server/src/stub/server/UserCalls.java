package stub.server;

/** the user's profile, addresses, contacts, relations and member card. */
class UserCalls {
	static void register(StubServer s) {
	}
}
