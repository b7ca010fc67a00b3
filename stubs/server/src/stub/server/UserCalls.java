package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;

/**
 * The user's profile (User), addresses (UserAddress, AddressType, AddressProvince, AddressCity,
 * AddressDistrict), contacts (UserContact, ContactType), relations (UserRelation, RelationType),
 * skills (UserSkill, Font, SkillLevel) and member card (MemberCard, MemberCardLevel,
 * MemberCardAccount, CardAccount, CardOperate).
 */
class UserCalls {
	static void register(StubServer s) {
		Store st = s.store;
		// Any user's record, without the password.
		s.on("userService/get", r -> {
			JsonObject u = st.get("User", r.getInt("id"));
			return u == null ? null : Store.copy(u, "password");
		});
		// Updates the fields of the profile form; a birthday that is not yyyy-MM-dd fails.
		s.on("userService/set", r -> {
			JsonObject u = st.get("User", r.getInt("id"));
			if (u == null || !isDate(r.get("birthday"))) return null;
			for (String f : new String[] { "nickName", "name", "sex", "cardId", "birthday", "description" }) {
				u.addProperty(f, r.get(f));
			}
			return Store.copy(u, "password");
		});

		s.on("userSkillService/findByUserId", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject k : st.where("UserSkill", "userId", r.get("userId"))) {
				out.add(name(st, name(st, k.deepCopy(), "font", "Font"), "level", "SkillLevel"));
			}
			return out;
		});

		s.on("userAddressService/findByUserId", r -> addresses(st, st.where("UserAddress", "userId", r.get("userId"))));
		s.on("userAddressService/set", r -> addresses(st, List.of(st.set("UserAddress", r))).get(0));
		s.on("userAddressService/del", r -> st.del("UserAddress", r.getInt("id")));
		s.on("addressTypeService/find", r -> Store.copy(st.rows("AddressType")));
		s.on("addressProvinceService/find", r -> Store.copy(st.rows("AddressProvince")));
		s.on("addressCityService/find", r -> Store.copy(st.where("AddressCity", "provinceId", r.get("provinceId"))));
		s.on("addressDistrictService/find", r -> Store.copy(st.where("AddressDistrict", "cityId", r.get("cityId"))));

		s.on("userContactService/findByUserId", r -> typed(st, st.where("UserContact", "userId", r.get("userId")), "ContactType"));
		s.on("userContactService/set", r -> typed(st, List.of(st.set("UserContact", r)), "ContactType").get(0));
		s.on("userContactService/del", r -> st.del("UserContact", r.getInt("id")));
		s.on("contactTypeService/find", r -> Store.copy(st.rows("ContactType")));

		s.on("userRelationService/findByUserId", r -> typed(st, st.where("UserRelation", "userId", r.get("userId")), "RelationType"));
		s.on("userRelationService/set", r -> typed(st, List.of(st.set("UserRelation", r)), "RelationType").get(0));
		s.on("userRelationService/del", r -> st.del("UserRelation", r.getInt("id")));
		s.on("relationTypeService/find", r -> Store.copy(st.rows("RelationType")));

		s.on("memberCardService/find", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject c : st.where("MemberCard", "userId", r.get("userId"))) out.add(card(st, c));
			return out;
		});
		// The user's own card, when the old password matches: 1, else 0.
		s.on("memberCardService/changePW", r -> {
			JsonObject c = st.get("MemberCard", r.getInt("id"));
			if (c == null || Store.num(c, "userId") != r.userId || !Store.str(c, "password").equals(r.get("password0"))) return 0;
			c.addProperty("password", r.get("password"));
			return 1;
		});
		s.on("memberCardAccountService/findByCardId", r -> {
			JsonArray out = new JsonArray();
			List<JsonObject> rows = st.where("MemberCardAccount", "cardId", r.get("cardId"));
			rows.sort(Comparator.comparing(a -> Store.str(a, "chargeDate")));
			for (JsonObject a : rows) out.add(entry(st, a));
			return out;
		});
		// Operation 1 adds the amount to the balance, 2 takes it off; each records an account entry.
		s.on("memberCardService/accountOperate", r -> {
			JsonObject c = st.get("MemberCard", r.getInt("cardId"));
			JsonObject info = new JsonObject();
			info.addProperty("id", 0);
			BigDecimal amount = new BigDecimal(r.get("amount"));
			BigDecimal balance = c == null ? null : c.get("balance").getAsBigDecimal();
			int op = r.getInt("operateId");
			if (c == null || Store.num(c, "userId") != r.userId) {
				info.addProperty("msg", "会员卡不存在");
			} else if (!Store.str(c, "password").equals(r.get("password"))) {
				info.addProperty("msg", "交易口令错误");
			} else if (op != 1 && op != 2) {
				info.addProperty("msg", "无效的账目操作");
			} else if (op == 2 && balance.compareTo(amount) < 0) {
				info.addProperty("msg", "余额不足");
			} else {
				c.addProperty("balance", op == 1 ? balance.add(amount) : balance.subtract(amount));
				JsonObject a = new JsonObject();
				int id = 0;
				for (JsonObject o : st.rows("MemberCardAccount")) id = Math.max(id, Store.num(o, "id"));
				a.addProperty("id", id + 1);
				a.addProperty("cardId", Store.num(c, "id"));
				a.addProperty("chargeDate", Store.now());
				a.addProperty("accountId", r.getInt("accountId"));
				a.addProperty("operateId", op);
				a.addProperty("chargeValue", amount);
				a.addProperty("bizId", r.getInt("bizId"));
				a.addProperty("description", r.get("description"));
				st.rows("MemberCardAccount").add(a);
				info.addProperty("id", id + 1);
				info.addProperty("msg", "操作成功");
				info.add("card", card(st, c));
				info.add("account", entry(st, a));
			}
			return info;
		});
	}

	private static boolean isDate(String s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try {
			f.parse(s);
			return s.matches("\\d{4}-\\d{2}-\\d{2}");
		} catch (Exception ex) {
			return false;
		}
	}

	/** Sets <prefix>Name from the name of record <prefix>Id in the table; returns the row. */
	private static JsonObject name(Store st, JsonObject row, String prefix, String table) {
		row.addProperty(prefix + "Name", st.name(table, Store.num(row, prefix + "Id"), "name"));
		return row;
	}

	private static JsonArray typed(Store st, List<JsonObject> rows, String typeTable) {
		JsonArray out = new JsonArray();
		for (JsonObject row : rows) out.add(name(st, row.deepCopy(), "type", typeTable));
		return out;
	}

	private static JsonArray addresses(Store st, List<JsonObject> rows) {
		JsonArray out = new JsonArray();
		for (JsonObject row : rows) {
			JsonObject o = name(st, name(st, row.deepCopy(), "type", "AddressType"), "province", "AddressProvince");
			out.add(name(st, name(st, o, "city", "AddressCity"), "district", "AddressDistrict"));
		}
		return out;
	}

	/** A card with its user's names and its level name, without the password. */
	private static JsonObject card(Store st, JsonObject c) {
		JsonObject o = name(st, Store.copy(c, "password"), "level", "MemberCardLevel");
		o.addProperty("loginName", st.name("User", Store.num(c, "userId"), "loginName"));
		o.addProperty("nickName", st.name("User", Store.num(c, "userId"), "nickName"));
		o.addProperty("userName", st.name("User", Store.num(c, "userId"), "name"));
		return o;
	}

	private static JsonObject entry(Store st, JsonObject a) {
		return name(st, name(st, a.deepCopy(), "account", "CardAccount"), "operate", "CardOperate");
	}
}
