package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Stand-in calls for training classes, enrolments, lessons, sign-ins, teacher comments and lesson
 * content (tables TrainClass, TrainClassStudent, TrainClassLesson, TrainClassSignin,
 * TrainClassComment, TrainLessonTextbook, TrainLessonCopybook, TrainLessonVideo, TrainClassDatum).
 */
class TrainCalls {
	/** Enrolment state names by stateId. */
	private static final String[] STUDENT_STATES = { "", "已报名" };

	static void register(StubServer s) {
		Store st = s.store;
		// Classes, with the teacher's name joined.
		s.on("trainClassService/findWithNameByStateId", r -> classes(st, st.where("TrainClass", "stateId", r.get("stateId"))));
		s.on("trainClassService/findWithNameByStudentUserId", r -> classes(st, st.where("TrainClass",
				c -> enrolled(st, c, r.get("userId")))));
		s.on("trainClassService/findWithNameByStudentUserId2", r -> classes(st, st.where("TrainClass",
				c -> Store.str(c, "stateId").equals(r.get("stateId")) && enrolled(st, c, r.get("userId")))));
		// The running classes (state 4) that the teacher teaches.
		s.on("trainClassService/findWithNameByLookTeacherId", r -> classes(st, st.where("TrainClass",
				c -> Store.str(c, "teacherId").equals(r.get("teacherId")) && Store.num(c, "stateId") == 4)));

		// The user's own enrolment in the class (rows) and the number of students enrolled (total).
		s.on("trainClassStudentService/findStudentAndCountById2", r -> {
			List<JsonObject> all = st.where("TrainClassStudent", "classId", r.get("classId"));
			JsonObject page = new JsonObject();
			page.add("rows", students(st, st.where("TrainClassStudent", t -> Store.str(t, "classId").equals(r.get("classId"))
					&& Store.str(t, "userId").equals(r.get("userId")))));
			page.addProperty("total", all.size());
			return page;
		});
		s.on("trainClassStudentService/set", r -> st.set("TrainClassStudent", r));
		s.on("trainClassStudentService/del", r -> st.del("TrainClassStudent", r.getInt("id")));
		s.on("trainClassStudentService/findWithStateName", r -> students(st, st.where("TrainClassStudent", "classId", r.get("classId"))));

		// Lessons in lesson order; the teacher's variant only for the class's teacher, with the works waiting for correction.
		s.on("trainClassLessonService/find", r -> lessons(st, r.get("classId")));
		s.on("trainClassLessonService/findWithStateName", r -> lessons(st, r.get("classId")));
		s.on("trainClassLessonService/findWithStateNameByTeacherId", r -> {
			JsonObject c = st.get("TrainClass", r.getInt("classId"));
			JsonArray out = new JsonArray();
			if (c == null || !Store.str(c, "teacherId").equals(r.get("teacherId"))) return out;
			for (JsonObject l : sorted(st.where("TrainClassLesson", "classId", r.get("classId")), "lessonOrder")) {
				JsonObject o = l.deepCopy();
				o.addProperty("workCount", st.where("TrainClassWork", w -> Store.num(w, "lessonId") == Store.num(l, "id")
						&& Store.str(w, "teacherId").equals(r.get("teacherId")) && Store.num(w, "stateId") == 2).size());
				out.add(o);
			}
			return out;
		});

		// Roll call: one row per student enrolled in the class, the lesson's sign-in record or a placeholder with id 0.
		s.on("trainClassSigninService/findAllWithNameByLessonId", r -> {
			JsonObject c = st.get("TrainClass", r.getInt("classId"));
			JsonObject lesson = st.get("TrainClassLesson", r.getInt("lessonId"));
			JsonArray out = new JsonArray();
			if (c == null || lesson == null) return out;
			for (JsonObject e : st.where("TrainClassStudent", "classId", r.get("classId"))) {
				out.add(signin(st, c, lesson, e, Store.num(c, "typeId")));
			}
			return out;
		});
		// A student's sign-ins: one row per lesson of the class.
		s.on("trainClassSigninService/findAllWithNameByStudentUserId", r -> {
			JsonObject c = st.get("TrainClass", r.getInt("classId"));
			JsonArray out = new JsonArray();
			List<JsonObject> mine = st.where("TrainClassStudent", t -> Store.str(t, "classId").equals(r.get("classId"))
					&& Store.str(t, "userId").equals(r.get("userId")));
			if (c == null || mine.isEmpty()) return out;
			for (JsonObject l : sorted(st.where("TrainClassLesson", "classId", r.get("classId")), "lessonOrder")) {
				out.add(signin(st, c, l, mine.get(0), r.getInt("classTypeId")));
			}
			return out;
		});
		s.on("trainClassSigninService/set", r -> {
			JsonObject row = st.set("TrainClassSignin", r);
			row.addProperty("signinTime", Store.now());
			return row;
		});

		// All students' comments on a teacher (type 2), newest first.
		s.on("trainClassCommentService/findWithNameByTeacherIdAll", r -> {
			List<JsonObject> rows = st.where("TrainClassComment", c -> Store.str(c, "teacherId").equals(r.get("teacherId"))
					&& Store.num(c, "typeId") == 2);
			rows.sort(Comparator.comparing((JsonObject c) -> Store.str(c, "commentDate")).reversed());
			return WorkCalls.comments(st, rows);
		});

		// Lesson content: textbook pages, copybook characters and videos of a lesson, material of a class.
		s.on("trainLessonTextbookService/findWithNameByLessonId", r -> Store.copy(st.where("TrainLessonTextbook", "lessonId", r.get("lessonId"))));
		s.on("trainLessonCopybookService/findWithNameByLessonId", r -> Store.copy(st.where("TrainLessonCopybook", "lessonId", r.get("lessonId"))));
		s.on("trainLessonVideoService/findWithNameByLessonId", r -> Store.copy(st.where("TrainLessonVideo", "lessonId", r.get("lessonId"))));
		s.on("trainClassDatumService/findWithTypeName", r -> Store.copy(st.where("TrainClassDatum", "classId", r.get("classId"))));
	}

	private static boolean enrolled(Store st, JsonObject c, String userId) {
		return !st.where("TrainClassStudent", t -> Store.num(t, "classId") == Store.num(c, "id")
				&& Store.str(t, "userId").equals(userId)).isEmpty();
	}

	private static JsonArray classes(Store st, List<JsonObject> rows) {
		JsonArray out = new JsonArray();
		for (JsonObject c : rows) {
			JsonObject o = c.deepCopy();
			o.addProperty("teacherName", st.name("User", Store.num(c, "teacherId"), "name"));
			out.add(o);
		}
		return out;
	}

	private static JsonArray students(Store st, List<JsonObject> rows) {
		JsonArray out = new JsonArray();
		for (JsonObject t : rows) {
			JsonObject o = t.deepCopy();
			o.addProperty("userName", st.name("User", Store.num(t, "userId"), "name"));
			int state = Store.num(t, "stateId");
			o.addProperty("stateName", state < STUDENT_STATES.length ? STUDENT_STATES[state] : "");
			out.add(o);
		}
		return out;
	}

	private static JsonArray lessons(Store st, String classId) {
		return Store.copy(sorted(st.where("TrainClassLesson", "classId", classId), "lessonOrder"));
	}

	private static List<JsonObject> sorted(List<JsonObject> rows, String field) {
		rows.sort(Comparator.comparingInt(o -> Store.num(o, field)));
		return rows;
	}

	/**
	 * The sign-in row of an enrolment for a lesson: its record if there is one, else id 0. A class of
	 * type 1 (fixed times) can be signed only while the lesson is on (lesson state 2); other types always.
	 */
	private static JsonObject signin(Store st, JsonObject c, JsonObject lesson, JsonObject enrolment, int classTypeId) {
		List<JsonObject> found = st.where("TrainClassSignin", g -> Store.num(g, "lessonId") == Store.num(lesson, "id")
				&& Store.num(g, "studentId") == Store.num(enrolment, "id"));
		JsonObject o = found.isEmpty() ? new JsonObject() : found.get(0).deepCopy();
		if (found.isEmpty()) o.addProperty("id", 0);
		o.addProperty("classId", Store.num(c, "id"));
		o.addProperty("lessonId", Store.num(lesson, "id"));
		o.addProperty("studentId", Store.num(enrolment, "id"));
		o.addProperty("userId", Store.num(enrolment, "userId"));
		o.addProperty("studentName", st.name("User", Store.num(enrolment, "userId"), "name"));
		o.addProperty("className", Store.str(c, "name"));
		o.addProperty("lessonOrder", Store.num(lesson, "lessonOrder"));
		if (lesson.has("beginTime")) o.add("beginTime", lesson.get("beginTime"));
		if (lesson.has("endTime")) o.add("endTime", lesson.get("endTime"));
		o.addProperty("lessonStateName", Store.str(lesson, "stateName"));
		o.addProperty("canSignin", classTypeId != 1 || Store.num(lesson, "stateId") == 2 ? 1 : 0);
		return o;
	}
}
