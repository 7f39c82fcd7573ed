/*
 * Stand-in for the app's server: the data it keeps in memory (accounts, tokens, friendships,
 * notifications, guides, journals, check-ins, coupon baskets) and the small set it starts from
 * (places in a few categories and districts, badges, stencils, coupons of two companies, two users).
 */
package apistandin;

import static apistandin.ApiServer.Fail;
import static apistandin.ApiServer.date;
import static apistandin.ApiServer.o;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    static final String[] LANGS = {"en-US", "zh-HK", "zh-CN"};
    static final long DAY = 24L * 3600 * 1000;
    static final long TOKEN_LIFE = 30 * DAY;

    final ApiServer server;
    final long started = System.currentTimeMillis();

    // ---- the data it starts from: rows of a few tables ----

    /** CategoryId, names (en, zh-HK, zh-CN), then sub-categories as id:en:zh-HK:zh-CN; the ids are the app's CategoryData ones. */
    static final String[][] CATEGORIES = {
        {"9d7bcb4b-a4e5-4279-a1ff-7ce7dd068e80", "Highlight Attractions", "重點景點", "重点景点", "5c0e0000-0000-4000-8000-000000000001:Theme Parks:主題樂園:主题乐园", "5c0e0000-0000-4000-8000-000000000002:Landmarks:地標:地标"},
        {"89625645-d4a9-4231-b40b-34856ced00cc", "Events", "活動", "活动", "5c0e0000-0000-4000-8000-000000000011:Festivals:節慶:节庆", "5c0e0000-0000-4000-8000-000000000012:Exhibitions:展覽:展览"},
        {"a3b93a0b-c7b2-4ff9-a854-814705f8e6a4", "Arts & Performance", "藝術表演", "艺术表演", "5c0e0000-0000-4000-8000-000000000021:Museums:博物館:博物馆", "5c0e0000-0000-4000-8000-000000000022:Theatres:劇院:剧院"},
        {"ab10d8ad-8c98-4949-b6f8-e9711046b6d7", "Culture & Heritage", "文化古蹟", "文化古迹", "5c0e0000-0000-4000-8000-000000000031:Temples:廟宇:庙宇", "5c0e0000-0000-4000-8000-000000000032:Historic Buildings:歷史建築:历史建筑"},
        {"7ab5068c-ceae-45a4-bb47-07290c23b18e", "Great Outdoors", "戶外", "户外", "5c0e0000-0000-4000-8000-000000000041:Hiking:遠足:远足", "5c0e0000-0000-4000-8000-000000000042:Beaches:海灘:海滩"},
        {"cfb23566-974e-4ea7-8389-bc2b046bd2ac", "Dine & Drink", "美食", "美食", "9c6d56f7-978f-4146-b692-331127f6f921:Best of the Best:美食之最:美食之最", "e3ba5d70-102f-4296-b6cf-379413f49bab:Michelin:米芝蓮:米其林", "7d2701c5-2750-4be5-8751-4f2a3d2237a5:OpenRice:開飯喇:开饭喇"},
        {"2ab2a546-aa24-4662-9860-eb732bc21da2", "Shop", "購物", "购物", "5c0e0000-0000-4000-8000-000000000061:Markets:街市:街市", "5c0e0000-0000-4000-8000-000000000062:Malls:商場:商场"},
    };
    static final String[][] DISTRICTS = {
        {"d1570000-0000-4000-8000-000000000001", "Central and Western", "中西區", "中西区"}, {"d1570000-0000-4000-8000-000000000002", "Wan Chai", "灣仔", "湾仔"},
        {"d1570000-0000-4000-8000-000000000003", "Yau Tsim Mong", "油尖旺", "油尖旺"}, {"d1570000-0000-4000-8000-000000000004", "Sai Kung", "西貢", "西贡"},
        {"d1570000-0000-4000-8000-000000000005", "Islands", "離島", "离岛"},
    };
    /** PoiId, PoiAddressId, sub-category, district, lat, lng, check-star type, name en/zh, address en/zh, tel, hours, text en/zh, event days from/to now. */
    static final String[][] PLACES = {
        {"poi-peak", "addr-peak", "5c0e0000-0000-4000-8000-000000000002", "d1570000-0000-4000-8000-000000000001", "22.2712", "114.1500", "POI", "The Peak Tower", "山頂凌霄閣", "128 Peak Road, The Peak", "山頂道128號", "2849 0668", "10:00-23:00", "Views over the harbour from the top of the island.", "俯瞰維港景色。", "", ""},
        {"poi-museum", "addr-museum", "5c0e0000-0000-4000-8000-000000000021", "d1570000-0000-4000-8000-000000000003", "22.3017", "114.1774", "POI", "Museum of History", "歷史博物館", "100 Chatham Road South, Tsim Sha Tsui", "尖沙咀漆咸道南100號", "2724 9042", "10:00-18:00", "The story of the city from prehistory to today.", "由史前至今的城市故事。", "", ""},
        {"poi-buddha", "addr-buddha", "5c0e0000-0000-4000-8000-000000000002", "d1570000-0000-4000-8000-000000000005", "22.2540", "113.9050", "POI", "Big Buddha", "天壇大佛", "Ngong Ping, Lantau Island", "大嶼山昂坪", "2985 5248", "10:00-17:30", "A bronze Buddha on the hills of Lantau.", "大嶼山上的青銅佛像。", "", ""},
        {"poi-lantern", "addr-lantern", "5c0e0000-0000-4000-8000-000000000011", "d1570000-0000-4000-8000-000000000002", "22.2830", "114.1730", "Event", "Harbour Lantern Festival", "維港燈節", "Harbour Road, Wan Chai", "灣仔港灣道", "2508 1234", "18:00-23:00", "Lanterns along the waterfront every night.", "海濱每晚亮起花燈。", "-3", "30"},
        {"poi-dimsum", "addr-dimsum", "9c6d56f7-978f-4146-b692-331127f6f921", "d1570000-0000-4000-8000-000000000001", "22.2815", "114.1535", "QTS", "Harbour Tea House", "海港茶居", "18 Queen's Road Central", "皇后大道中18號", "2523 1111", "07:00-16:00", "Dim sum made by hand every morning.", "每朝人手製作點心。", "", ""},
        {"poi-sweet", "addr-sweet-1", "7d2701c5-2750-4be5-8751-4f2a3d2237a5", "d1570000-0000-4000-8000-000000000003", "22.2988", "114.1722", "QTS", "Sweet Corner", "甜品角", "12 Canton Road, Tsim Sha Tsui", "尖沙咀廣東道12號", "2366 2222", "13:00-01:00", "Mango and sago desserts.", "芒果西米甜品。", "", ""},
        {"poi-sweet", "addr-sweet-2", "7d2701c5-2750-4be5-8751-4f2a3d2237a5", "d1570000-0000-4000-8000-000000000002", "22.2775", "114.1730", "QTS", "Sweet Corner", "甜品角", "8 Lockhart Road, Wan Chai", "灣仔駱克道8號", "2527 3333", "13:00-00:00", "Mango and sago desserts.", "芒果西米甜品。", "", ""},
        {"poi-market", "addr-market", "5c0e0000-0000-4000-8000-000000000061", "d1570000-0000-4000-8000-000000000003", "22.3190", "114.1710", "POI", "Ladies' Market", "女人街", "Tung Choi Street, Mong Kok", "旺角通菜街", "2723 4444", "12:00-23:00", "A street market of clothes and souvenirs.", "售賣衣物及紀念品的街市。", "", ""},
    };
    /** BadgeId, names en/zh, rule: check-ins needed, or a category id that one check-in must be in. */
    static final String[][] BADGES = {
        {"bad9e000-0000-4000-8000-000000000001", "First Star", "第一顆星", "1"}, {"bad9e000-0000-4000-8000-000000000002", "Explorer", "探險家", "3"},
        {"bad9e000-0000-4000-8000-000000000003", "Foodie", "食家", "cfb23566-974e-4ea7-8389-bc2b046bd2ac"},
        {"bad9e000-0000-4000-8000-000000000004", "Art Lover", "藝術愛好者", "a3b93a0b-c7b2-4ff9-a854-814705f8e6a4"},
    };
    /** Brand id, company category, name, description, place whose address it is; then its coupons: id, name, type (1 unlimited, 2 limited), limit, days valid, terms. */
    static final String[][] BRANDS = {
        {"201", "1", "Harbour Tea House", "Cantonese tea house in Central.", "addr-dimsum"},
        {"202", "3", "Market Gifts", "Souvenirs from the Ladies' Market.", "addr-market"},
    };
    static final String[][] COUPONS = {
        {"301", "201", "10% off dim sum", "1", "0", "90", "One per table."},
        {"302", "201", "Free mango pudding", "2", "50", "60", "With any order over HK$100."},
        {"303", "202", "HK$50 off souvenirs", "2", "20", "30", "Spend HK$300 or more."},
    };
    /** Stencil id, sticker names, days old, then place address it belongs near (radius 2 km) or "". */
    static final String[][] STENCILS = {{"stencil-hk", "star,heart,junk", "40", ""}, {"stencil-peak", "tram,peak", "0", "addr-peak"}};

    // ---- kept data ----

    static final class User {
        String id = UUID.randomUUID().toString(), email, name, pw = "", fb = "", weibo = "", photo, cover, regMethod = "Email";
        String country = "", language = "", emailLang = "en-US";
        boolean readTandC, news;
        final Map<String, String> privacy = new LinkedHashMap<>(Map.of("WhoCanSeeMyGuide", "Everyone", "WhoCanSeeMyJournal", "Everyone", "WhoCanFindMe", "Everyone"));
        final Map<String, Boolean> noti = new LinkedHashMap<>();
        final Set<String> wish = new LinkedHashSet<>();
        final List<JsonObject> checkins = new ArrayList<>();
        final Map<String, Long> badges = new LinkedHashMap<>();
        final Map<String, Coupon> basket = new LinkedHashMap<>();
        final List<JsonObject> notes = new ArrayList<>();
        final List<String> feedback = new ArrayList<>();
        int shares;
        long basketUpdated = System.currentTimeMillis();
        String pushToken = "", registrationId = "";
        /** Code of the activation link an e-mail sign-up waits on; null once active. */
        String activation;
        User() { for (String k : new String[] {"AddMe", "AcceptMyFriendRequest", "SendMeFriendRequest", "InviteMe", "FaveMy", "ShareMy", "UpdateGuide"}) noti.put(k, true); }
    }

    static final class Place {
        String poiId, addrId, sub, cat, district, type;
        double lat, lng;
        String[] name, address, text;
        String tel, hours;
        Long eventFrom, eventTo;
        boolean inCategory(String c) { return c.equalsIgnoreCase(cat) || c.equalsIgnoreCase(sub); }
    }

    static final class Guide {
        String id = UUID.randomUUID().toString(), owner, thumb = "", lockedBy;
        JsonObject setting = new JsonObject();
        JsonArray slots = new JsonArray();
        final List<String> participants = new ArrayList<>();
        final Set<String> faves = new LinkedHashSet<>(), bookmarks = new LinkedHashSet<>();
        final List<JsonObject> comments = new ArrayList<>(), history = new ArrayList<>();
        long created = System.currentTimeMillis(), updated = created;
    }

    static final class Journal {
        String id = UUID.randomUUID().toString(), owner;
        JsonObject data = new JsonObject();
        final List<JsonObject> photos = new ArrayList<>(), comments = new ArrayList<>();
        final Set<String> faves = new LinkedHashSet<>();
        long updated = System.currentTimeMillis();
    }

    static final class Coupon {
        String id, brand, name, terms;
        int type, limit, downloads;
        long expires;
        Long redeemed, downloaded;
        Coupon copy() {
            Coupon c = new Coupon();
            c.id = id; c.brand = brand; c.name = name; c.terms = terms; c.type = type; c.limit = limit; c.expires = expires;
            return c;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Long> expiry = new HashMap<>();
    final Set<String> friends = new LinkedHashSet<>(), requests = new LinkedHashSet<>(), invitations = new LinkedHashSet<>();
    final List<Place> places = new ArrayList<>();
    final Map<String, Guide> guides = new LinkedHashMap<>();
    final Map<String, Journal> journals = new LinkedHashMap<>();
    final Map<String, Coupon> coupons = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    /** The last activation link to each e-mail address. */
    final Map<String, String> mailed = new HashMap<>();

    Store(ApiServer server) {
        this.server = server;
        for (String[] r : PLACES) {
            Place p = new Place();
            p.poiId = r[0]; p.addrId = r[1]; p.sub = r[2]; p.district = r[3];
            p.lat = Double.parseDouble(r[4]); p.lng = Double.parseDouble(r[5]); p.type = r[6];
            p.name = new String[] {r[7], r[8], r[8]}; p.address = new String[] {r[9], r[10], r[10]}; p.tel = r[11]; p.hours = r[12]; p.text = new String[] {r[13], r[14], r[14]};
            for (String[] c : CATEGORIES) for (int i = 4; i < c.length; i++) if (c[i].startsWith(p.sub + ":")) p.cat = c[0];
            if (!r[15].isEmpty()) { p.eventFrom = started + Long.parseLong(r[15]) * DAY; p.eventTo = started + Long.parseLong(r[16]) * DAY; }
            places.add(p);
        }
        for (String[] r : COUPONS) {
            Coupon c = new Coupon();
            c.id = r[0]; c.brand = r[1]; c.name = r[2]; c.type = Integer.parseInt(r[3]); c.limit = Integer.parseInt(r[4]);
            c.expires = started + Long.parseLong(r[5]) * DAY; c.terms = r[6];
            coupons.put(c.id, c);
        }
        User amy = newUser("amy@example.com", "Amy Chan", md5("amy-password"));
        User ben = newUser("ben@example.com", "Ben Wong", md5("ben-password"));
        friends.add(pair(amy.id, ben.id));
        Guide g = new Guide();
        g.owner = amy.id;
        g.setting = o("GuideName", "Two days in Kowloon", "ArrivalDate", date(started + 7 * DAY), "Duration", 2, "PrivacyWhoCanSee", "Everyone", "Description", "Museums by day, markets by night.");
        g.slots.add(o("Day", 1, "Morning", List.of(slot(place("addr-museum"), 0)), "Afternoon", List.of(slot(place("addr-sweet-1"), 0)), "Evening", List.of(slot(place("addr-market"), 0))));
        g.slots.add(o("Day", 2, "Morning", List.of(slot(place("addr-peak"), 0)), "Afternoon", List.of(slot(place("addr-dimsum"), 0)), "Evening", new ArrayList<>()));
        g.participants.add(ben.id);
        g.faves.add(ben.id);
        guides.put(g.id, g);
    }

    // ---- accounts ----

    static String md5(String s) {
        try {
            // the app's form: no leading zeros, so a reset password logs in whatever its hash
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    User newUser(String email, String name, String pw) {
        User u = new User();
        u.email = email; u.name = name; u.pw = pw;
        u.photo = "profile-" + u.id + ".png";
        u.cover = "cover-" + u.id + ".png";
        users.put(u.id, u);
        return u;
    }

    /** A fresh activation code for the account, and the link to it "mailed": printed, and kept in mailed (served at /Mailbox). */
    void mailActivation(User u) {
        u.activation = UUID.randomUUID().toString();
        String link = server.base + "/Account/Activate?code=" + u.activation;
        mailed.put(u.email.toLowerCase(), link);
        System.out.println("[api stand-in] mail to " + u.email + ": activate your account at " + link);
    }

    User byEmail(String email) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** A new login token for the user; the answer LoginBy* gives. */
    JsonObject login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        expiry.put(token, System.currentTimeMillis() + TOKEN_LIFE);
        return o("Token", token, "ExpiredTime", date(expiry.get(token)), "User", userJson(u, null));
    }

    /** The user a request's LoginToken belongs to: unknown fails with E010002, expired with E010024. */
    User me(JsonObject req) throws Fail {
        String token = ApiServer.str(req, "LoginToken");
        String id = tokens.get(token);
        if (id == null) throw new Fail("E010002");
        if (expiry.get(token) < System.currentTimeMillis()) throw new Fail("E010024");
        return users.get(id);
    }

    /** The logged-in user, or null for a guest (no or unknown token). */
    User meOrGuest(JsonObject req) {
        String id = tokens.get(ApiServer.str(req, "LoginToken"));
        return id == null ? null : users.get(id);
    }

    User user(String id) throws Fail {
        User u = users.get(id);
        if (u == null) throw new Fail("E020001");
        return u;
    }

    static String pair(String a, String b) { return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a; }

    String friendship(User me, User other) {
        if (me == null || other == null || me == other) return "Inactive";
        if (friends.contains(pair(me.id, other.id))) return "Active";
        if (requests.contains(me.id + ">" + other.id)) return "InactiveRequestSent";
        if (requests.contains(other.id + ">" + me.id)) return "InactiveRequestReceived";
        return "Inactive";
    }

    List<User> friendsOf(User u) {
        List<User> list = new ArrayList<>();
        for (User other : users.values()) if (friends.contains(pair(u.id, other.id))) list.add(other);
        return list;
    }

    JsonObject userJson(User u, User viewer) {
        String status = friendship(viewer, u);
        return o("UserId", u.id, "FullName", u.name, "UserEmail", u.email, "ProfilePhotoUrl", server.image(u.photo, "User"), "CoverPhotoUrl", server.image(u.cover, "User"),
                "ReadTandC", u.readTandC, "PrivacySetting", o("WhoCanSeeMyGuide", u.privacy.get("WhoCanSeeMyGuide"),
                        "WhoCanSeeMyJournal", u.privacy.get("WhoCanSeeMyJournal"), "WhoCanFindMe", u.privacy.get("WhoCanFindMe")),
                "FriendshipStatus", status, "FriendShipStatus", status, "IsFriended", status.equals("Active"));
    }

    /** Adds a notification for the user (if the user's setting for it is on). */
    void notify(User to, User actor, String action, String setting, String details) {
        if (to == null || to == actor || (setting != null && !to.noti.getOrDefault(setting, true))) return;
        to.notes.add(0, o("NotificationId", UUID.randomUUID().toString(), "Time", date(System.currentTimeMillis()), "Action", action,
                "ActorId", actor.id, "Details", details, "IsRead", false));
    }

    // ---- places ----

    static int lang(JsonObject req) { return Math.max(0, List.of(LANGS).indexOf(ApiServer.str(req, "LCID"))); }

    Place place(String addrId) {
        for (Place p : places) if (p.addrId.equalsIgnoreCase(addrId)) return p;
        return null;
    }

    List<Place> addresses(String poiId) {
        List<Place> list = new ArrayList<>();
        for (Place p : places) if (p.poiId.equalsIgnoreCase(poiId)) list.add(p);
        return list;
    }

    static String[] category(String id) {
        for (String[] c : CATEGORIES) {
            if (c[0].equals(id)) return new String[] {c[1], c[2], c[3]};
            for (int i = 4; i < c.length; i++) if (c[i].startsWith(id + ":")) return c[i].substring(id.length() + 1).split(":");
        }
        return new String[] {"", "", ""};
    }

    static String[] district(String id) {
        for (String[] d : DISTRICTS) if (d[0].equals(id)) return new String[] {d[1], d[2], d[3]};
        return new String[] {"", "", ""};
    }

    int checkinCount(Place p) {
        int n = 0;
        for (User u : users.values()) for (JsonObject c : u.checkins) if (ApiServer.str(c, "PoiAddressId").equals(p.addrId)) n++;
        return n;
    }

    /** One place as every list and detail answer gives it: the fields all the app's readers take. */
    JsonObject placeJson(Place p, int l) {
        List<JsonObject> display = new ArrayList<>();
        for (int i = 0; i < LANGS.length; i++) display.add(displayJson(p, i, LANGS[i]));
        int faves = 0;
        for (User u : users.values()) if (u.wish.contains(p.addrId)) faves++;
        JsonObject j = displayJson(p, l, LANGS[l]);
        j.remove("LCID");
        j.remove("districtName");
        for (Map.Entry<String, Object> e : Map.<String, Object>of("PoiId", p.poiId, "PoiAddressId", p.addrId, "PoiName", p.name[l],
                "CategoryId", p.cat, "SubCategoryList", List.of(p.sub), "DistrictId", p.district, "DistrictName", district(p.district)[l],
                "Latitude", p.lat, "Longitude", p.lng, "ThumbnailUrl", server.image(p.poiId + ".png", "Poi")).entrySet())
            j.add(e.getKey(), ApiServer.el(e.getValue()));
        j.addProperty("MapMarkerUrl", server.image("marker-" + p.cat + ".png", "Marker"));
        j.add("EventStartDate", ApiServer.el(p.eventFrom == null ? null : date(p.eventFrom)));
        j.add("EventEndDate", ApiServer.el(p.eventTo == null ? null : date(p.eventTo)));
        j.addProperty("CheckinCount", checkinCount(p));
        j.addProperty("FaveCount", faves);
        j.addProperty("Status", 1);
        j.addProperty("AddressTotal", addresses(p.poiId).size());
        j.addProperty("LastUpdateDate", date(started));
        j.add("DisplayList", ApiServer.el(display));
        return j;
    }

    private JsonObject displayJson(Place p, int l, String lcid) {
        return o("LCID", lcid, "Name", p.name[l], "CategoryName", category(p.sub)[l], "ViewDetailsUrl", "", "WebsiteUrl", "", "About", p.text[l], "Address", p.address[l], "districtName", district(p.district)[l],
                "HowToGetThere", (l == 0 ? "MTR, then walk to " : "乘港鐵後步行至") + p.address[l], "OpeningHours", p.hours, "Tel", p.tel,
                "PoiVenue", p.eventFrom == null ? "" : p.address[l], "PoiAdmission", p.eventFrom == null ? "" : (l == 0 ? "Free" : "免費"), "MobileDescription", p.text[l]);
    }

    /** Places of a category in the offline-package form: masters with their addresses. */
    List<JsonObject> packagePois(String cat) {
        Map<String, JsonObject> masters = new LinkedHashMap<>();
        for (Place p : places) if (p.inCategory(cat)) {
            JsonObject j = placeJson(p, 0);
            JsonObject m = masters.computeIfAbsent(p.poiId, k -> o("PoiId", p.poiId, "CategoryId", p.cat, "SubCategoryList", j.get("SubCategoryList").toString(),
                    "EventStartDate", j.get("EventStartDate"), "EventEndDate", j.get("EventEndDate"), "MapMarkerUrl", j.get("MapMarkerUrl"),
                    "ThumbnailUrl", j.get("ThumbnailUrl"), "DisplayList", j.get("DisplayList"), "PoiAddressList", new JsonArray()));
            m.getAsJsonArray("PoiAddressList").add(j);
        }
        return new ArrayList<>(masters.values());
    }

    static JsonObject slot(Place p, int order) {
        return o("PoiId", p.poiId, "PoiAddressId", p.addrId, "Ordering", order, "PoiName", p.name[0], "DistrictId", p.district, "DistrictName", district(p.district)[0]);
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        return Directions.distance(new double[] {lat1, lng1}, new double[] {lat2, lng2});
    }
}
