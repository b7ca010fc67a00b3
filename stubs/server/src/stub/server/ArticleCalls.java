package stub.server;

/** articleService: the library. */
class ArticleCalls {
	static void register(StubServer s) {
	}
}
