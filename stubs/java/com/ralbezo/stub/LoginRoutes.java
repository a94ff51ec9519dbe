// Stand-in for the app's backend (for local runs and tests): login, certificate state, message
// counts and the Me tab's summary.
package com.ralbezo.stub;

import com.google.gson.JsonObject;

import java.util.List;

/** Dwzapi/get_captcha, Dwzapi/login, dwzapi/is_verify, dwzapi/msg_number, dwzapi/personal_data. */
final class LoginRoutes {

	/** Login: wrong captcha. */
	static final String WRONG_CAPTCHA = "100013";
	/** Login: the phone belongs to an account of the car owners' app. */
	static final String OWNER_PHONE = "100020";

	private LoginRoutes() {
	}

	static void register(final StubServer s) {
		final StubState st = s.state();
		s.route("Dwzapi/get_captcha", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				String phone = req.str("telephone", "").trim();
				if (phone.isEmpty()) {
					return Reply.of(Reply.MISSING, new JsonObject());
				}
				String code = s.newCaptcha(phone);
				StubServer.log("captcha for " + phone + ": " + code);
				return Reply.ok(Reply.obj("telephone", phone));
			}
		});
		s.route("Dwzapi/login", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				String phone = req.str("telephone", "").trim();
				String expected = st.captcha(phone);
				if (expected == null || !expected.equals(req.str("captcha", "").trim())) {
					return Reply.fail(WRONG_CAPTCHA);
				}
				if (st.ownerByPhone(phone) != null) {
					return Reply.fail(OWNER_PHONE);
				}
				JsonObject user = st.userByPhone(phone);
				if (user == null) {
					user = st.createUser(phone);
					StubServer.log("new technician account " + StubState.str(user, "id") + " for " + phone);
				}
				return Reply.ok(Reply.pick(user, "id", "userIcon", "sex", "brand_id", "emusername",
						"empassword", "certificate", "name", "telephone"));
			}
		});
		s.route("dwzapi/is_verify", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				JsonObject user = st.user(req.userId());
				if (user == null) {
					return Reply.fail(Reply.NO_USER);
				}
				String certificate = StubState.str(user, "certificate");
				return Reply.ok(Reply.obj("certificate", certificate,
						"success", "1".equals(certificate) ? "1" : "0"));
			}
		});
		s.route("dwzapi/msg_number", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				String id = req.userId();
				if (st.user(id) == null) {
					return Reply.fail(Reply.NO_USER);
				}
				List<JsonObject> news = st.findAll("system_news", "user_id", id);
				int mine = unread(st.findAll("messages", "user_id", id));
				int system = unread(StubState.where(news, "category", "0"));
				int money = unread(StubState.where(news, "category", "1"));
				int all = mine + system + money;
				return Reply.ok(Reply.obj("countType", all > 0 ? "1" : "0", "countNum", String.valueOf(all),
						"myMsgNum", String.valueOf(mine), "systemNum", String.valueOf(system),
						"moneyNum", String.valueOf(money)));
			}
		});
		s.route("dwzapi/personal_data", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				JsonObject user = st.user(req.userId());
				if (user == null) {
					return Reply.fail(Reply.NO_USER);
				}
				JsonObject me = Reply.pick(user, "name", "utitle", "answer_num", "adopted_rate",
						"diagnosis_speed", "userIcon");
				// shown as the total income on the Me tab
				me.addProperty("money", StubState.str(user, "count_profit"));
				return Reply.ok(me);
			}
		});
	}

	/** How many of these messages have not been read ("read" other than "1"). */
	static int unread(List<JsonObject> messages) {
		int n = 0;
		for (JsonObject m : messages) {
			if (!"1".equals(StubState.str(m, "read"))) {
				n++;
			}
		}
		return n;
	}
}
