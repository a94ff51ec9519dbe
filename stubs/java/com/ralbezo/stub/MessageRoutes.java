// Stand-in for the app's backend (for local runs and tests): the Message tab (my messages, the
// follow-up conversation on an answer, system and reward messages).
package com.ralbezo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * dwzapi/my_news, dwzapi/question_consultation, dwzapi/question_comment, dwzapi/system_news,
 * dwzapi/news_list. A message counts as unread (msg_number) until it is read: question_consultation
 * reads the message of its comment, news_list reads the messages of its category.
 */
final class MessageRoutes {

	/** The stub's own code (not from the app): the comment is not this technician's (or does not exist). */
	static final String NO_COMMENT = "100003";
	/** my_news rows per page; small so that the seed's few messages span pages. */
	static final int PAGE_SIZE = 2;

	private MessageRoutes() {
	}

	static void register(final StubServer s) {
		final StubState st = s.state();
		s.route("dwzapi/my_news", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				JsonObject me = st.user(req.userId());
				if (me == null) {
					return Reply.fail(Reply.NO_USER);
				}
				List<JsonObject> mine = StubState.where(st.findAll("messages", "user_id", req.userId()),
						"status", req.str("status", "0"));
				sortByTime(mine, "timedate", true);
				JsonArray rows = new JsonArray();
				int from = (Math.max(req.integer("page", 1), 1) - 1) * PAGE_SIZE;
				for (int i = from; i < mine.size() && i < from + PAGE_SIZE; i++) {
					JsonObject m = mine.get(i);
					JsonObject q = st.question(StubState.str(m, "question_id"));
					JsonObject asker = st.owner(StubState.str(q, "asker_id"));
					JsonObject row = Reply.pick(m, "category_id", "question_id", "status", "qttype",
							"remind_num", "award", "comment_id", "timedate");
					row.addProperty("name", StubState.str(asker, "name"));
					row.addProperty("userIcon", StubState.str(asker, "userIcon"));
					row.addProperty("sex", "女".equals(StubState.str(asker, "sex")) ? "0" : "1");
					row.addProperty("region_name", StubState.str(q, "region_name"));
					row.addProperty("brand_name", StubState.str(st.brand(StubState.str(q, "brand_id")), "brand_name"));
					row.addProperty("content", StubState.str(q, "content"));
					row.addProperty("myIcon", StubState.str(me, "userIcon"));
					rows.add(row);
				}
				return Reply.ok(rows);
			}
		});
		s.route("dwzapi/question_consultation", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				String commentId = req.str("question_comment_id", "");
				if (!ownComment(st, req.userId(), commentId)) {
					return Reply.fail(NO_COMMENT);
				}
				List<JsonObject> records = st.findAll("consultations", "comment_id", commentId);
				sortByTime(records, "timecreated", false);
				JsonArray rows = new JsonArray();
				for (JsonObject c : records) {
					String uid = StubState.str(c, "user_id");
					JsonObject who = st.user(uid) != null ? st.user(uid) : st.owner(uid);
					JsonObject row = Reply.pick(c, "user_id", "content", "timecreated");
					row.addProperty("owm", StubState.str(who, "name"));
					row.addProperty("userIcon", StubState.str(who, "userIcon"));
					rows.add(row);
				}
				for (JsonObject m : StubState.where(st.findAll("messages", "user_id", req.userId()),
						"comment_id", commentId)) {
					m.addProperty("read", "1");
				}
				return Reply.ok(rows);
			}
		});
		s.route("dwzapi/question_comment", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				String commentId = req.str("question_comment_id", "");
				String content = req.str("content", "").trim();
				if (content.isEmpty()) {
					return Reply.fail(Reply.MISSING);
				}
				if (!ownComment(st, req.userId(), commentId)) {
					return Reply.fail(NO_COMMENT);
				}
				JsonObject c = Reply.obj("id", st.nextId("consultations", "id"), "comment_id", commentId,
						"question_id", StubState.str(st.comment(commentId), "question_id"), "from", "technician",
						"user_id", req.userId(), "content", content, "timecreated", StubState.nowSeconds());
				st.add("consultations", c);
				return Reply.ok(Reply.pick(c, "id"));
			}
		});
		s.route("dwzapi/system_news", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				if (st.user(req.userId()) == null) {
					return Reply.fail(Reply.NO_USER);
				}
				List<JsonObject> news = st.findAll("system_news", "user_id", req.userId());
				JsonObject summary = new JsonObject();
				String[][] categories = {{"0", "system"}, {"1", "money"}};
				for (String[] cat : categories) {
					List<JsonObject> these = StubState.where(news, "category", cat[0]);
					sortByTime(these, "timecreated", true);
					JsonObject latest = these.isEmpty() ? null : these.get(0);
					summary.addProperty(cat[1] + "_num", String.valueOf(LoginRoutes.unread(these)));
					summary.addProperty(cat[1] + "_msg", StubState.str(latest, "content"));
					summary.addProperty(cat[1] + "_timedate", StubState.str(latest, "timedate"));
					summary.addProperty(cat[1] + "_timecreated", StubState.str(latest, "timecreated"));
				}
				return Reply.ok(summary);
			}
		});
		s.route("dwzapi/news_list", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				if (st.user(req.userId()) == null) {
					return Reply.fail(Reply.NO_USER);
				}
				String category = req.str("category", "");
				if (category.isEmpty()) {
					return Reply.fail(Reply.MISSING);
				}
				List<JsonObject> these = StubState.where(st.findAll("system_news", "user_id", req.userId()),
						"category", category);
				sortByTime(these, "timecreated", true);
				JsonArray rows = new JsonArray();
				for (JsonObject n : these) {
					rows.add(Reply.pick(n, "content", "timedate"));
					n.addProperty("read", "1");
				}
				return Reply.ok(rows);
			}
		});
	}

	/** True when that comment exists and was written by that technician. */
	static boolean ownComment(StubState st, String userId, String commentId) {
		JsonObject comment = st.comment(commentId);
		return comment != null && !userId.isEmpty() && userId.equals(StubState.str(comment, "user_id"));
	}

	/** Sorts (stably) by a time compared as text: Unix seconds of equal length, or "yyyy-MM-dd HH:mm". */
	static void sortByTime(List<JsonObject> items, final String field, final boolean newestFirst) {
		Collections.sort(items, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int c = StubState.str(a, field).compareTo(StubState.str(b, field));
				return newestFirst ? -c : c;
			}
		});
	}
}
