// Stand-in for the app's backend (for local runs and tests): the Me tab's screens: base and Alipay
// information, income and withdrawal, rankings, technician details and likes, my data, invites.
package com.ralbezo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * dwzapi/basic_data, edit_basic_data, alipay_msg, edit_alipay_msg, money, balance_msg, balance_cash,
 * balance_log, technicianRankList, get_salesConsultantList_msg, my_data, invite_settled;
 * cwzapi/get_technicianOne, get_salesConsultantOne, click_like_user.
 */
final class MeRoutes {

	/** click_like_user: this user has already liked that one. */
	static final String ALREADY_LIKED = "100012";
	/** The stub's own code (not from the app): the sum is not a positive number or exceeds the balance. */
	static final String BAD_SUM = "100009";

	private MeRoutes() {
	}

	/** Route whose handler gets the requesting user (NO_USER when user_id names none). */
	private abstract static class UserRoute implements Route {
		private final StubState st;

		UserRoute(StubState st) {
			this.st = st;
		}

		@Override
		public JsonObject handle(StubRequest req) throws Exception {
			JsonObject user = st.user(req.userId());
			return user == null ? Reply.fail(Reply.NO_USER) : handle(req, user);
		}

		abstract JsonObject handle(StubRequest req, JsonObject user) throws Exception;
	}

	static void register(StubServer s) {
		final StubState st = s.state();
		s.route("dwzapi/basic_data", new UserRoute(st) {
			@Override
			JsonObject handle(StubRequest req, JsonObject user) {
				JsonObject o = Reply.pick(user, "name", "sex", "worktime", "brand_id");
				o.addProperty("brand_name", brandName(st, user));
				return Reply.ok(o);
			}
		});
		s.route("dwzapi/edit_basic_data", new UserRoute(st) {
			@Override
			JsonObject handle(StubRequest req, JsonObject user) {
				String name = req.decoded("name");
				if (name == null || name.trim().isEmpty()) {
					return Reply.fail(Reply.MISSING);
				}
				user.addProperty("name", name.trim());
				String sex = req.str("sex", "");
				if (!sex.isEmpty()) {
					user.addProperty("sex", "0".equals(sex) ? "女" : "男");
				}
				if (!req.str("brand_id", "").isEmpty()) {
					user.addProperty("brand_id", req.str("brand_id"));
				}
				user.addProperty("worktime", req.str("worktime", ""));
				return Reply.ok(null);
			}
		});
		s.route("dwzapi/alipay_msg", new UserRoute(st) {
			@Override
			JsonObject handle(StubRequest req, JsonObject user) {
				return Reply.ok(Reply.pick(user, "name", "idcardnum", "alipay"));
			}
		});
		s.route("dwzapi/edit_alipay_msg", new UserRoute(st) {
			@Override
			JsonObject handle(StubRequest req, JsonObject user) {
				String alipay = req.str("alipay", "").trim();
				String idcard = req.str("idcardnum", "").trim();
				if (alipay.isEmpty() || idcard.isEmpty()) {
					return Reply.fail(Reply.MISSING);
				}
				user.addProperty("alipay", alipay);
				user.addProperty("idcardnum", idcard);
				return Reply.ok(null);
			}
		});
		s.route("dwzapi/money", new UserRoute(st) {
			@Override
			JsonObject handle(StubRequest req, JsonObject user) {
				JsonObject o = Reply.pick(user, "money", "count_profit", "qt_profit", "qd_profit", "cn_profit",
						"xt_profit");
				o.addProperty("user_id", req.userId());
				return Reply.ok(o);
			}
		});
		s.route("dwzapi/balance_msg", new UserRoute(st) {
			@Override
			JsonObject handle(StubRequest req, JsonObject user) {
				return Reply.ok(Reply.pick(user, "alipay", "money"));
			}
		});
		s.route("dwzapi/balance_cash", new UserRoute(st) {
			@Override
			JsonObject handle(StubRequest req, JsonObject user) {
				String alipay = req.str("alipay", "").trim();
				if (alipay.isEmpty()) {
					return Reply.fail(Reply.MISSING);
				}
				BigDecimal sum;
				try {
					sum = new BigDecimal(req.str("money", "").trim());
				} catch (NumberFormatException e) {
					return Reply.fail(BAD_SUM);
				}
				BigDecimal balance = new BigDecimal(StubState.str(user, "money"));
				if (sum.signum() <= 0 || sum.compareTo(balance) > 0) {
					return Reply.fail(BAD_SUM);
				}
				user.addProperty("money", balance.subtract(sum).setScale(2).toPlainString());
				JsonObject record = Reply.obj("id", st.nextId("withdrawals", "id"), "user_id", req.userId(),
						"money", sum.toPlainString(), "alipay", alipay, "timecreated", StubState.nowSeconds(),
						"timedate", StubState.nowText());
				st.add("withdrawals", record);
				return Reply.ok(Reply.pick(user, "alipay", "money"));
			}
		});
		s.route("dwzapi/balance_log", new UserRoute(st) {
			@Override
			JsonObject handle(StubRequest req, JsonObject user) {
				List<JsonObject> records = st.findAll("withdrawals", "user_id", req.userId());
				// newest first
				Collections.reverse(records);
				JsonArray out = new JsonArray();
				for (JsonObject r : records) {
					out.add(Reply.pick(r, "money", "timecreated", "timedate"));
				}
				return Reply.ok(out);
			}
		});
		s.route("dwzapi/technicianRankList", ranking(st, "technician"));
		s.route("dwzapi/get_salesConsultantList_msg", ranking(st, "sales"));
		s.route("cwzapi/get_technicianOne", detail(st));
		s.route("cwzapi/get_salesConsultantOne", detail(st));
		s.route("cwzapi/click_like_user", new UserRoute(st) {
			@Override
			JsonObject handle(StubRequest req, JsonObject user) {
				JsonObject target = st.user(req.str("ouser_id", req.str("tech_id", "")));
				if (target == null) {
					return Reply.fail(Reply.NO_USER);
				}
				String targetId = StubState.str(target, "id");
				for (JsonObject like : st.findAll("likes", "user_id", req.userId())) {
					if (targetId.equals(StubState.str(like, "tech_id"))) {
						return Reply.fail(ALREADY_LIKED);
					}
				}
				st.add("likes", Reply.obj("user_id", req.userId(), "tech_id", targetId));
				target.addProperty("zan_num", String.valueOf(Integer.parseInt(StubState.str(target, "zan_num")) + 1));
				return Reply.ok(null);
			}
		});
		s.route("dwzapi/my_data", new UserRoute(st) {
			@Override
			JsonObject handle(StubRequest req, JsonObject user) {
				return Reply.ok(Reply.pick(user, "name", "userIcon", "sex", "telephone"));
			}
		});
		s.route("dwzapi/invite_settled", new UserRoute(st) {
			@Override
			JsonObject handle(StubRequest req, JsonObject user) {
				JsonArray friends = new JsonArray();
				for (JsonObject friend : st.findAll("users", "invited_by", req.userId())) {
					friends.add(Reply.pick(friend, "name", "userIcon", "timecreated"));
				}
				JsonObject o = Reply.pick(user, "invite_code");
				o.add("friends", friends);
				return Reply.ok(o);
			}
		});
	}

	/** The user's header (name, grade, icon, pm = own rank or "") and the ranked list of a category. */
	private static Route ranking(final StubState st, final String category) {
		return new UserRoute(st) {
			@Override
			JsonObject handle(StubRequest req, JsonObject user) {
				List<JsonObject> ranks = st.findAll("rankings", "category", category);
				Collections.sort(ranks, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						return Integer.parseInt(StubState.str(a, "order")) - Integer.parseInt(StubState.str(b, "order"));
					}
				});
				JsonObject o = Reply.pick(user, "name", "grade");
				o.addProperty("icon", StubState.str(user, "userIcon"));
				o.addProperty("pm", "");
				JsonArray list = new JsonArray();
				for (JsonObject rank : ranks) {
					JsonObject ranked = st.user(StubState.str(rank, "user_id"));
					if (ranked == null) {
						continue;
					}
					JsonObject t = Reply.pick(ranked, "id", "name", "grade", "worktime", "answer_num", "adopted_rate",
							"diagnosis_speed");
					t.addProperty("brand_name", brandName(st, ranked));
					t.addProperty("order", StubState.str(rank, "order"));
					t.addProperty("icon", StubState.str(ranked, "userIcon"));
					list.add(t);
					if (req.userId().equals(StubState.str(ranked, "id"))) {
						o.addProperty("pm", StubState.str(rank, "order"));
					}
				}
				o.add("technicianList", list);
				return Reply.ok(o);
			}
		};
	}

	/** One technician's or after-sales consultant's detail (tech_id); zan_status "1" when the caller liked them. */
	private static Route detail(final StubState st) {
		return new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				JsonObject user = st.user(req.str("tech_id", ""));
				if (user == null) {
					return Reply.fail(Reply.NO_USER);
				}
				JsonObject o = Reply.pick(user, "id", "name", "sex", "zan_num", "timecreated", "education", "technical",
						"professional", "answer_num", "adopted_rate", "diagnosis_speed", "worktime", "certification",
						"personal");
				o.addProperty("brand_name", brandName(st, user));
				o.addProperty("icon", StubState.str(user, "userIcon"));
				// reward income, as the Me tab shows it
				o.addProperty("money", StubState.str(user, "count_profit"));
				// friends who joined with this technician's invite code
				o.addProperty("invite_num", String.valueOf(st.findAll("users", "invited_by", req.str("tech_id")).size()));
				String liked = "0";
				for (JsonObject like : st.findAll("likes", "tech_id", req.str("tech_id"))) {
					if (req.userId().equals(StubState.str(like, "user_id"))) {
						liked = "1";
					}
				}
				o.addProperty("zan_status", liked);
				return Reply.ok(o);
			}
		};
	}

	private static String brandName(StubState st, JsonObject user) {
		return StubState.str(st.brand(StubState.str(user, "brand_id")), "brand_name");
	}
}
