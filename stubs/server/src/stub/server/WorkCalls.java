package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Stand-in calls for homework and comments between students and teachers (tables TrainClassWork and
 * TrainClassComment, names joined from User, TrainClass and TrainClassLesson).
 */
class WorkCalls {
	/** Work state names by stateId. */
	private static final String[] WORK_STATES = { "", "写作中", "待批改", "已批改" };
	/** Comment type names by typeId. */
	private static final String[] COMMENT_TYPES = { "", "老师评价学生", "学生评价老师" };

	static void register(StubServer s) {
		Store st = s.store;
		// A student's works in a class, by lesson order.
		s.on("trainClassWorkService/findWithNameByUserId", r -> works(st, st.where("TrainClassWork",
				w -> Store.str(w, "classId").equals(r.get("classId")) && Store.str(w, "userId").equals(r.get("userId")))));
		// The works of one lesson handed to this teacher.
		s.on("trainClassWorkService/findWithNameByTeacherId", r -> works(st, st.where("TrainClassWork",
				w -> Store.str(w, "classId").equals(r.get("classId")) && Store.str(w, "lessonId").equals(r.get("lessonId"))
						&& Store.str(w, "teacherId").equals(r.get("teacherId")))));
		// Creates a work (id 0) or updates the fields sent; the others keep their values.
		s.on("trainClassWorkService/set", r -> {
			JsonObject w = st.set("TrainClassWork", r);
			for (String f : new String[] { "comments", "workContent", "correctContent" }) {
				if (!w.has(f)) w.addProperty(f, "");
			}
			w.addProperty("lastModified", Store.now());
			return work(st, w);
		});
		s.on("trainClassWorkService/del", r -> st.del("TrainClassWork", r.getInt("id")));

		// A student's comments on the class's teacher, and a teacher's comments on the class's students.
		s.on("trainClassCommentService/findWithNameByStudentId", r -> comments(st, st.where("TrainClassComment",
				c -> Store.str(c, "classId").equals(r.get("classId")) && Store.str(c, "studentId").equals(r.get("studentId"))
						&& Store.num(c, "typeId") == 2)));
		s.on("trainClassCommentService/findWithNameByTeacherId", r -> comments(st, st.where("TrainClassComment",
				c -> Store.str(c, "classId").equals(r.get("classId")) && Store.str(c, "teacherId").equals(r.get("teacherId"))
						&& Store.num(c, "typeId") == 1)));
		s.on("trainClassCommentService/set", r -> {
			JsonObject c = st.set("TrainClassComment", r);
			int type = Store.num(c, "typeId");
			c.addProperty("typeName", type < COMMENT_TYPES.length ? COMMENT_TYPES[type] : "");
			c.addProperty("commentDate", Store.now());
			return c;
		});
		s.on("trainClassCommentService/del", r -> st.del("TrainClassComment", r.getInt("id")));
	}

	private static JsonArray works(Store st, List<JsonObject> rows) {
		rows.sort(Comparator.comparingInt((JsonObject w) -> lessonOrder(st, w)).thenComparingInt(w -> Store.num(w, "id")));
		JsonArray out = new JsonArray();
		for (JsonObject w : rows) out.add(work(st, w));
		return out;
	}

	/** A work with the class, lesson, student, teacher and state names joined. */
	private static JsonObject work(Store st, JsonObject w) {
		JsonObject o = w.deepCopy();
		o.addProperty("className", st.name("TrainClass", Store.num(w, "classId"), "name"));
		o.addProperty("lessonOrder", lessonOrder(st, w));
		o.addProperty("userName", st.name("User", Store.num(w, "userId"), "name"));
		o.addProperty("teacherName", st.name("User", Store.num(w, "teacherId"), "name"));
		int state = Store.num(w, "stateId");
		o.addProperty("stateName", state < WORK_STATES.length ? WORK_STATES[state] : "");
		return o;
	}

	private static int lessonOrder(Store st, JsonObject w) {
		String order = st.name("TrainClassLesson", Store.num(w, "lessonId"), "lessonOrder");
		return order.isEmpty() ? 0 : Integer.parseInt(order);
	}

	/** Comments with the student's and the teacher's names joined. */
	static JsonArray comments(Store st, List<JsonObject> rows) {
		JsonArray out = new JsonArray();
		for (JsonObject c : rows) {
			JsonObject o = c.deepCopy();
			o.addProperty("studentName", st.name("User", Store.num(c, "studentId"), "name"));
			o.addProperty("teacherName", st.name("User", Store.num(c, "teacherId"), "name"));
			out.add(o);
		}
		return out;
	}
}
