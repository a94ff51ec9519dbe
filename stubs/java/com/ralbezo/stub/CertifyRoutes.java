// Stand-in for the app's backend (for local runs and tests): certification (technician and
// after-sales consultant), photo uploads, and the technician's good-at / bound brands.
package com.ralbezo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Dwzapi/verify_index, dwzapi/getinto_verify, dwzapi/verify_step, dwzapi/verify_msg,
 * cwzapi/inquiry_reload_img, dwzapi/verify_save, dwzapi/begoodat_brand, dwzapi/brand_switch,
 * dwzapi/brand_save, dwzapi/brand_remove, cwzapi/get_brand_list.
 */
final class CertifyRoutes {

	/** verify_msg: invite code unknown, already used, or for the other identity. */
	static final String CODE_WRONG = "200005";
	/** verify_msg: invite code expired. */
	static final String CODE_EXPIRED = "200008";
	/** brand_remove: the bound brand cannot be removed. */
	static final String BRAND_BOUND = "200017";
	/** getinto_verify: the technician has no (bound) brand yet. */
	static final String NO_BRAND = "200022";
	/** The stub's own code (not from the app): a brand or image id names nothing of this user. */
	static final String UNKNOWN_ID = "100003";

	private CertifyRoutes() {
	}

	static void register(final StubServer s) {
		final StubState st = s.state();
		s.route("Dwzapi/verify_index", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				JsonObject user = st.user(req.userId());
				if (user == null) {
					return Reply.fail(Reply.NO_USER);
				}
				JsonObject info = Reply.pick(user, "name", "sex", "worktime");
				info.addProperty("brand_name", StubState.str(st.brand(StubState.str(user, "brand_id")), "brand_name"));
				return Reply.ok(info);
			}
		});
		s.route("dwzapi/getinto_verify", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				JsonObject user = st.user(req.userId());
				if (user == null) {
					return Reply.fail(Reply.NO_USER);
				}
				String name = req.decoded("name");
				String sex = req.str("sex", "");
				String worktime = req.str("worktime", "");
				if (name == null || name.trim().isEmpty() || sex.isEmpty() || worktime.isEmpty()) {
					return Reply.fail(Reply.MISSING);
				}
				if (st.brand(StubState.str(user, "brand_id")) == null) {
					return Reply.fail(NO_BRAND);
				}
				user.addProperty("name", name.trim());
				user.addProperty("sex", sex);
				user.addProperty("worktime", worktime);
				return Reply.ok(Reply.pick(user, "name", "sex", "worktime"));
			}
		});
		s.route("dwzapi/verify_step", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				JsonObject user = st.user(req.userId());
				if (user == null) {
					return Reply.fail(Reply.NO_USER);
				}
				return Reply.ok(Reply.pick(st.brand(StubState.str(user, "brand_id")), "brand_name", "qqgroup"));
			}
		});
		s.route("dwzapi/verify_msg", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				JsonObject user = st.user(req.userId());
				if (user == null) {
					return Reply.fail(Reply.NO_USER);
				}
				JsonObject code = st.find("invite_codes", "code", req.str("incode", "").trim());
				if (code == null || !StubState.str(code, "used_by").isEmpty()
						|| !StubState.str(code, "identity_id").equals(req.str("identity_id", ""))) {
					return Reply.fail(CODE_WRONG);
				}
				if ("1".equals(StubState.str(code, "expired"))) {
					return Reply.fail(CODE_EXPIRED);
				}
				code.addProperty("used_by", StubState.str(user, "id"));
				// a recommend code that is another user's invite code makes this user that user's friend
				String recode = req.str("recode", "").trim();
				JsonObject inviter = recode.isEmpty() ? null : st.find("users", "invite_code", recode);
				if (inviter != null && inviter != user) {
					user.addProperty("invited_by", StubState.str(inviter, "id"));
					user.addProperty("timecreated", StubState.today());
				}
				JsonObject info = Reply.pick(user, "name", "worktime", "education", "technical", "professional");
				info.addProperty("brand_name", StubState.str(st.brand(StubState.str(user, "brand_id")), "brand_name"));
				return Reply.ok(info);
			}
		});
		s.route("cwzapi/inquiry_reload_img", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				String userId = req.userId();
				if (st.user(userId) == null) {
					return Reply.fail(Reply.NO_USER);
				}
				StubRequest.Part file = req.part("userfile1");
				String slot = req.str("image", "");
				if (file == null || file.data.length == 0 || slot.isEmpty()) {
					return Reply.fail(Reply.MISSING);
				}
				String id = st.nextId("images", "img_id");
				String path = "uploads/img_" + id + ".jpg";
				st.putFile(path, file.data);
				st.add("images", Reply.obj("img_id", id, "user_id", userId, "image", slot, "path", path));
				return Reply.ok(Reply.obj("image", slot, "img_id", id));
			}
		});
		s.route("dwzapi/verify_save", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				JsonObject user = st.user(req.userId());
				if (user == null) {
					return Reply.fail(Reply.NO_USER);
				}
				String identity = req.str("identity_id", "");
				boolean technician = "3".equals(identity);
				if (!technician && !"4".equals(identity)) {
					return Reply.fail(Reply.MISSING);
				}
				// a technician also gives education and titles, and a qualification certificate
				String[] texts = technician ? new String[] {"education", "technical", "professional"} : new String[0];
				String[] photos = technician ? new String[] {"idcard", "certification", "personal"}
						: new String[] {"idcard", "personal"};
				JsonObject saved = new JsonObject();
				for (String field : texts) {
					String v = req.decoded(field);
					if (v == null || v.isEmpty()) {
						return Reply.fail(Reply.MISSING);
					}
					saved.addProperty(field, v);
				}
				for (String field : photos) {
					JsonObject image = st.find("images", "img_id", req.str(field, ""));
					if (image == null || !StubState.str(image, "user_id").equals(req.userId())) {
						return Reply.fail(UNKNOWN_ID);
					}
					saved.addProperty(field, StubState.str(image, "path"));
				}
				for (String field : saved.keySet()) {
					user.add(field, saved.get(field));
				}
				user.addProperty("identity_id", identity);
				user.addProperty("certificate", "-1");
				return Reply.ok(Reply.obj("certificate", "-1"));
			}
		});
		s.route("dwzapi/begoodat_brand", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				JsonObject user = st.user(req.userId());
				if (user == null) {
					return Reply.fail(Reply.NO_USER);
				}
				JsonArray mine = new JsonArray();
				for (JsonElement id : brands(user)) {
					JsonObject brand = Reply.pick(st.brand(id.getAsString()), "brand_id", "brand_name", "icon");
					brand.addProperty("category", id.getAsString().equals(StubState.str(user, "brand_id")) ? "1" : "0");
					mine.add(brand);
				}
				JsonObject datas = new JsonObject();
				datas.add("mybrand", mine);
				return Reply.ok(datas);
			}
		});
		s.route("dwzapi/brand_switch", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				JsonObject user = st.user(req.userId());
				if (user == null) {
					return Reply.fail(Reply.NO_USER);
				}
				String id = req.str("brand_id", "");
				if (!brands(user).contains(new JsonPrimitive(id))) {
					return Reply.fail(UNKNOWN_ID);
				}
				user.addProperty("brand_id", id);
				return Reply.ok(Reply.obj("brand_id", id));
			}
		});
		s.route("dwzapi/brand_save", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				JsonObject user = st.user(req.userId());
				if (user == null) {
					return Reply.fail(Reply.NO_USER);
				}
				String id = req.str("brand_id", "");
				if (st.brand(id) == null) {
					return Reply.fail(UNKNOWN_ID);
				}
				if (!brands(user).contains(new JsonPrimitive(id))) {
					brands(user).add(id);
				}
				return Reply.ok(Reply.obj("brand_id", id));
			}
		});
		s.route("dwzapi/brand_remove", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				JsonObject user = st.user(req.userId());
				if (user == null) {
					return Reply.fail(Reply.NO_USER);
				}
				String id = req.str("brand_id", "");
				if (!brands(user).contains(new JsonPrimitive(id))) {
					return Reply.fail(UNKNOWN_ID);
				}
				if (id.equals(StubState.str(user, "brand_id"))) {
					return Reply.fail(BRAND_BOUND);
				}
				brands(user).remove(new JsonPrimitive(id));
				return Reply.ok(Reply.obj("brand_id", id));
			}
		});
		s.route("cwzapi/get_brand_list", new Route() {
			@Override
			public JsonObject handle(StubRequest req) {
				JsonArray all = new JsonArray();
				for (JsonObject brand : st.all("brands")) {
					all.add(Reply.pick(brand, "brand_id", "brand_name", "icon"));
				}
				return Reply.ok(all);
			}
		});
	}

	/** The user's good-at brand ids (live array, created when missing). */
	private static JsonArray brands(JsonObject user) {
		if (!user.has("brands") || !user.get("brands").isJsonArray()) {
			user.add("brands", new JsonArray());
		}
		return user.getAsJsonArray("brands");
	}
}
