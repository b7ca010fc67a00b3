package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** articleService: the library, a tree of categories (table ArticleCategory) holding articles (table Article). */
class ArticleCalls {
	static void register(StubServer s) {
		Store st = s.store;
		// The sub-categories of a category (0 = root) as items of type 0, then the articles in it.
		s.on("articleService/findCategoryAndArticleByCategoryId", r -> {
			int categoryId = r.getInt("categoryId");
			JsonArray items = new JsonArray();
			for (JsonObject c : st.where("ArticleCategory", "parentId", categoryId)) {
				JsonObject o = new JsonObject();
				o.addProperty("id", Store.num(c, "id"));
				o.addProperty("typeId", 0);
				o.addProperty("title", Store.str(c, "name"));
				items.add(o);
			}
			items.addAll(Store.copy(st.where("Article", "categoryId", categoryId), "categoryId"));
			return items;
		});
	}
}
