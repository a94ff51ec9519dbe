// Stand-in for the app's backend (for local runs and tests): the question lists, a question with
// its answers, answering, and price quotes.
package com.ralbezo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** dwzapi/index, dwzapi/price_msg, dwzapi/question_msg, dwzapi/comment_save, dwzapi/get_price_table. */
final class QuestionRoutes {

	/** get_price_table: this technician already quoted the question. */
	static final String ALREADY_QUOTED = "200012";
	/** Questions per page of dwzapi/index. */
	static final int PAGE_SIZE = 4;

	private QuestionRoutes() {
	}

	static void register(final StubServer s) {
		final StubState st = s.state();
		s.route("dwzapi/index", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				String category = req.str("category", "");
				List<JsonObject> questions = category.isEmpty() ? st.all("questions")
						: st.findAll("questions", "category", category);
				// newest first
				Collections.sort(questions, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						return Long.compare(seconds(b), seconds(a));
					}
				});
				int from = (Math.max(req.integer("page", 1), 1) - 1) * PAGE_SIZE;
				JsonArray page = new JsonArray();
				for (int i = from; i < questions.size() && i < from + PAGE_SIZE; i++) {
					JsonObject q = questions.get(i);
					JsonObject row = Reply.pick(q, "question_id", "qttype", "status", "region_name", "content",
							"timecreated", "qtfiles");
					asker(st, q, row);
					page.add(row);
				}
				return Reply.ok(page);
			}
		});
		Route detail = new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				JsonObject q = st.question(req.str("question_id"));
				if (q == null) {
					return Reply.fail(Reply.MISSING);
				}
				JsonObject d = Reply.pick(q, "question_id", "qttype", "status", "region_name", "content",
						"reward", "timecreated", "qtfiles");
				asker(st, q, d);
				JsonArray comments = new JsonArray();
				for (JsonObject c : st.findAll("comments", "question_id", StubState.str(q, "question_id"))) {
					comments.add(comment(st, c));
				}
				d.add("comments", comments);
				return Reply.ok(d);
			}
		};
		s.route("dwzapi/price_msg", detail);
		s.route("dwzapi/question_msg", detail);
		s.route("dwzapi/comment_save", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				if (st.user(req.userId()) == null) {
					return Reply.fail(Reply.NO_USER);
				}
				JsonObject q = st.question(req.str("question_id"));
				String content = req.str("content", "").trim();
				if (q == null || content.isEmpty()) {
					return Reply.fail(Reply.MISSING);
				}
				JsonObject c = newComment(st, q, req.userId());
				c.addProperty("content", content);
				return Reply.ok(Reply.pick(c, "comment_id"));
			}
		});
		s.route("dwzapi/get_price_table", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				if (st.user(req.userId()) == null) {
					return Reply.fail(Reply.NO_USER);
				}
				JsonObject q = st.question(req.str("question_id"));
				JsonArray rows = new JsonArray();
				try {
					for (JsonElement e : JsonParser.parseString(req.str("table", "")).getAsJsonArray()) {
						JsonObject r = e.getAsJsonObject();
						// whole numbers, as the app's running total needs
						Integer.parseInt(StubState.str(r, "labor"));
						Integer.parseInt(StubState.str(r, "price"));
						rows.add(Reply.obj("name", StubRequest.urlDecode(StubState.str(r, "name")),
								"labor", StubState.str(r, "labor"), "price", StubState.str(r, "price")));
					}
				} catch (RuntimeException badTable) {
					rows = new JsonArray();
				}
				if (q == null || rows.size() == 0) {
					return Reply.fail(Reply.MISSING);
				}
				for (JsonObject c : st.findAll("comments", "question_id", StubState.str(q, "question_id"))) {
					if (req.userId().equals(StubState.str(c, "user_id")) && tableOf(c).size() > 0) {
						return Reply.fail(ALREADY_QUOTED);
					}
				}
				JsonObject c = newComment(st, q, req.userId());
				c.add("table", rows);
				return Reply.ok(Reply.pick(c, "comment_id"));
			}
		});
	}

	/** Fills name, sex, userIcon (the asker's) and brand_name into a question row. */
	private static void asker(StubState st, JsonObject q, JsonObject row) {
		JsonObject owner = st.owner(StubState.str(q, "asker_id"));
		for (String key : new String[] {"name", "sex", "userIcon"}) {
			row.addProperty(key, StubState.str(owner, key));
		}
		row.addProperty("brand_name", StubState.str(st.brand(StubState.str(q, "brand_id")), "brand_name"));
	}

	/** An answer as price_msg / question_msg show it: the technician's figures and the price table. */
	private static JsonObject comment(StubState st, JsonObject c) {
		JsonObject tech = st.user(StubState.str(c, "user_id"));
		JsonObject o = Reply.pick(tech, "name", "utitle", "worktime", "userIcon");
		o.addProperty("brand_name", StubState.str(st.brand(StubState.str(tech, "brand_id")), "brand_name"));
		for (String key : new String[] {"comment_id", "content", "zan_num", "timecreated", "status"}) {
			o.addProperty(key, StubState.str(c, key));
		}
		JsonArray tables = new JsonArray();
		JsonArray table = tableOf(c);
		if (table.size() > 0) {
			tables.add(row("1", "服务项目", "工时费", "材料费", ""));
			int count = 0;
			for (JsonElement e : table) {
				JsonObject r = e.getAsJsonObject();
				tables.add(row("2", StubState.str(r, "name"), StubState.str(r, "labor"), StubState.str(r, "price"), ""));
				count += Integer.parseInt(StubState.str(r, "labor")) + Integer.parseInt(StubState.str(r, "price"));
			}
			tables.add(row("3", "", "", "", String.valueOf(count)));
		}
		o.add("tables", tables);
		return o;
	}

	private static JsonObject row(String tbtype, String name, String labor, String price, String count) {
		return Reply.obj("tbtype", tbtype, "name", name, "labor", labor, "price", price, "count", count);
	}

	/** Adds an answer of that technician to the question, with no text and no table yet. */
	private static JsonObject newComment(StubState st, JsonObject q, String userId) {
		JsonObject c = Reply.obj("comment_id", st.nextId("comments", "comment_id"),
				"question_id", StubState.str(q, "question_id"), "user_id", userId, "content", "",
				"status", "0", "zan_num", "0", "timecreated", StubState.nowSeconds());
		c.add("pictures", new JsonArray());
		c.add("table", new JsonArray());
		return st.add("comments", c);
	}

	/** The answer's price rows; none when it has no "table". */
	private static JsonArray tableOf(JsonObject c) {
		return c.has("table") && c.get("table").isJsonArray() ? c.getAsJsonArray("table") : new JsonArray();
	}

	private static long seconds(JsonObject q) {
		try {
			return Long.parseLong(StubState.str(q, "timecreated"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
