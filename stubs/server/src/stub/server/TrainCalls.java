package stub.server;

/** training classes, enrolments, lessons, sign-ins and lesson content. */
class TrainCalls {
	static void register(StubServer s) {
	}
}
