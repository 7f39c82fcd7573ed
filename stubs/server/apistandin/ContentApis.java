/*
 * Stand-in for the app's server: home page, weather, categories and districts, places (search,
 * details, addresses, suggestions, cache), wishlist, Check Star (check-ins, badges), stencils,
 * guides (sync, create, update, lock, fave, comments, history) and journals (sync, photos, comments).
 */
package apistandin;

import static apistandin.ApiServer.Api;
import static apistandin.ApiServer.Fail;
import static apistandin.ApiServer.arr;
import static apistandin.ApiServer.bool;
import static apistandin.ApiServer.date;
import static apistandin.ApiServer.num;
import static apistandin.ApiServer.o;
import static apistandin.ApiServer.str;

import apistandin.Store.Guide;
import apistandin.Store.Journal;
import apistandin.Store.Place;
import apistandin.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

final class ContentApis {

    /** Hong Kong's mean temperature by month. */
    private static final double[] MEAN_C = {16.3, 16.8, 19.1, 22.6, 25.9, 27.9, 28.8, 28.6, 27.7, 25.5, 21.8, 17.9};
    private static final double CHECKIN_REACH_M = 300;
    private static final long LOCK_MS = 10 * 60 * 1000;

    private final Store s;

    ContentApis(Store s) { this.s = s; }

    void register(Map<String, Api> api) {
        api.put("GetWeather", r -> weather());
        api.put("GetHomePage", this::home);
        api.put("GetCategoryList", r -> {
            List<JsonObject> cats = new ArrayList<>();
            for (String[] c : Store.CATEGORIES) {
                List<JsonObject> subs = new ArrayList<>();
                for (int i = 4; i < c.length; i++) {
                    String[] sub = c[i].split(":");
                    subs.add(o("CategoryId", sub[0], "DisplayName", names(sub[1], sub[2], sub[3]), "Grouping", "", "Status", true));
                }
                cats.add(o("CategoryId", c[0], "DisplayName", names(c[1], c[2], c[3]), "Status", true, "SubCategoryList", subs));
            }
            return o("CategoryList", cats);
        });
        api.put("GetDistrictList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (String[] d : Store.DISTRICTS) list.add(o("DistrictId", d[0], "DisplayName", names(d[1], d[2], d[3]), "Status", true));
            return o("DistrictList", list);
        });

        // ---- places ----
        api.put("GetPOIListM", r -> {
            List<Place> found = search(r);
            Map<String, Place> byPoi = new LinkedHashMap<>();
            for (Place p : found) byPoi.putIfAbsent(p.poiId, p);
            List<JsonObject> list = new ArrayList<>();
            for (Place p : byPoi.values()) {
                JsonObject j = s.placeJson(p, Store.lang(r));
                j.addProperty("AddressTotal", found.stream().filter(x -> x.poiId.equals(p.poiId)).count());
                list.add(j);
            }
            int from = (int) num(r, "ListFrom", 0), size = (int) num(r, "ListSize", 50);
            return o("ListTotal", list.size(), "PoiList", list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
        });
        api.put("GetPoiAddressList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Place p : s.addresses(str(r, "PoiId"))) list.add(s.placeJson(p, Store.lang(r)));
            if (list.isEmpty()) throw new Fail("E040001");
            return o("PoiAddressList", list);
        });
        api.put("GetPoiDetails", r -> o("PoiDetails", s.placeJson(place(str(r, "PoiAddressId")), Store.lang(r))));
        api.put("GetSuggestKeywordList", r -> {
            Set<String> words = new LinkedHashSet<>();
            for (Place p : search(r)) words.add(p.name[Store.lang(r)]);
            return o("SuggestKeywordList", new ArrayList<>(words));
        });
        api.put("GetCheckinPoiList", r -> o("PoiList", json(search(r), r)));
        api.put("GetPoiListForCache", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement id : arr(r, "PoiAddressId")) list.add(s.placeJson(place(id.getAsString()), Store.lang(r)));
            return o("PoiDetailsList", list);
        });

        // ---- wishlist ----
        api.put("AddToWishList", r -> {
            User me = s.me(r);
            for (JsonElement item : arr(r, "WishListItems")) me.wish.add(place(str(item.getAsJsonObject(), "PoiAddressId")).addrId);
            return o("CurrentTime", date(System.currentTimeMillis()));
        });
        api.put("RemoveFromWishList", r -> {
            s.me(r).wish.remove(place(str(r, "PoiAddressId")).addrId);
            return o("CurrentTime", date(System.currentTimeMillis()));
        });
        api.put("GetWishList", r -> {
            List<Place> list = new ArrayList<>();
            for (String a : s.me(r).wish) list.add(s.place(a));
            return o("WishList", json(list, r));
        });

        // ---- Check Star ----
        api.put("GetNearbyCheckStarList", r -> {
            User me = s.meOrGuest(r);
            List<String> types = new ArrayList<>();
            for (JsonElement t : arr(r, "PoiTypeList")) types.add(t.getAsString());
            double lat = num(r, "Latitude", 0), lng = num(r, "Longitude", 0), max = num(r, "MaxDistance", 200);
            List<JsonObject> list = new ArrayList<>();
            for (Place p : s.places) {
                double m = Store.metres(lat, lng, p.lat, p.lng);
                if (m > max || (!types.isEmpty() && !types.contains(p.type))) continue;
                JsonObject j = s.placeJson(p, Store.lang(r));
                j.addProperty("Distance", Math.round(m));
                j.addProperty("IsChecked", me != null && checkedToday(me, p));
                list.add(j);
            }
            list.sort(Comparator.comparingDouble(j -> j.get("Distance").getAsDouble()));
            return o("ListTotal", list.size(), "CheckStarList", list);
        });
        api.put("EarnCheckStar", r -> {
            User me = s.me(r);
            Place p = place(str(r, "PoiAddressId"));
            if (Store.metres(num(r, "Latitude", 0), num(r, "Longitude", 0), p.lat, p.lng) > CHECKIN_REACH_M) throw new Fail("E060001");
            if (checkedToday(me, p)) throw new Fail("E060002");
            long now = System.currentTimeMillis();
            me.checkins.add(o("PoiId", p.poiId, "PoiAddressId", p.addrId, "CreateDate", date(now)));
            List<JsonObject> earned = new ArrayList<>();
            for (String[] b : Store.BADGES) {
                if (me.badges.containsKey(b[0])) continue;
                boolean won = b[3].matches("\\d+") ? me.checkins.size() >= Integer.parseInt(b[3]) : p.cat.equals(b[3]);
                if (won) {
                    me.badges.put(b[0], now);
                    earned.add(badgeJson(b, now));
                }
            }
            return o("EarnedBadgeList", earned, "CheckStarPoi", s.placeJson(p, Store.lang(r)));
        });
        api.put("GetCheckStarHistory", r -> {
            User me = s.me(r);
            List<JsonObject> list = new ArrayList<>();
            for (int i = me.checkins.size() - 1; i >= 0; i--) {
                JsonObject c = me.checkins.get(i);
                list.add(o("PoiAddressId", c.get("PoiAddressId"), "CreateDate", c.get("CreateDate"), "CheckStarPoi", s.placeJson(s.place(str(c, "PoiAddressId")), Store.lang(r))));
            }
            int from = (int) num(r, "ListFrom", 0), size = (int) num(r, "ListSize", 1000);
            return o("ListTotal", list.size(), "CheckStarHistoryList", list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
        });
        api.put("GetEarnedBadgeList", r -> {
            User me = s.me(r);
            List<JsonObject> list = new ArrayList<>();
            for (String[] b : Store.BADGES) if (me.badges.containsKey(b[0])) list.add(badgeJson(b, me.badges.get(b[0])));
            return o("EarnedBadgeList", list);
        });
        api.put("GetBadgeList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (String[] b : Store.BADGES) list.add(badgeJson(b, null));
            return o("BadgeList", list, "LastUpdateDate", date(s.started));
        });
        api.put("GetUserStencilList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (String[] st : Store.STENCILS) {
                long made = s.started - Long.parseLong(st[2]) * Store.DAY;
                List<JsonObject> items = new ArrayList<>();
                for (String name : st[1].split(",")) items.add(o("ItemUrl", s.server.image("sticker-" + name + ".png", "Stencil")));
                JsonObject j = o("StencilId", st[0], "IsNew", System.currentTimeMillis() - made < 7 * Store.DAY, "StartDate", date(made), "EndDate", null, "ItemList", items);
                Place near = s.place(st[3]);
                if (near != null) {
                    j.addProperty("Latitude", near.lat);
                    j.addProperty("Longitude", near.lng);
                    j.addProperty("Radius", 2000);
                }
                list.add(j);
            }
            return o("StencilList", list);
        });

        // ---- guides ----
        api.put("GetMyGuideList", r -> {
            User me = s.me(r);
            List<JsonObject> mine = new ArrayList<>(), faves = new ArrayList<>();
            for (Guide g : s.guides.values()) {
                if (g.owner.equals(me.id) || g.participants.contains(me.id)) mine.add(guideJson(s, g, me));
                else if (g.bookmarks.contains(me.id)) faves.add(guideJson(s, g, me));
            }
            return o("MyGuideList", mine, "MyFavouriteList", faves, "CurrentTime", date(System.currentTimeMillis()));
        });
        api.put("CreateGuide", r -> {
            User me = s.me(r);
            Guide g = new Guide();
            g.owner = me.id;
            s.guides.put(g.id, g);
            update(g, me, r, true);
            return o("GuideId", g.id, "CurrentTime", date(g.updated));
        });
        api.put("UpdateGuide", r -> {
            User me = s.me(r);
            Guide g = editable(me, str(r, "GuideId"));
            update(g, me, r, false);
            return o("GuideId", g.id, "CurrentTime", date(g.updated));
        });
        api.put("RemoveGuide", r -> {
            User me = s.me(r);
            Guide g = editable(me, str(r, "GuideId"));
            if (g.owner.equals(me.id)) s.guides.remove(g.id);
            else g.participants.remove(me.id);
            return o("CurrentTime", date(System.currentTimeMillis()));
        });
        api.put("BookmarkGuide", r -> {
            User me = s.me(r);
            Guide g = visible(me, str(r, "GuideId"));
            if (!r.has("Bookmark") || bool(r, "Bookmark")) g.bookmarks.add(me.id);
            else g.bookmarks.remove(me.id);
            return o("CurrentTime", date(System.currentTimeMillis()));
        });
        api.put("SetFaveToGuide", r -> {
            User me = s.me(r);
            Guide g = visible(me, str(r, "GuideId"));
            if (bool(r, "Fave")) {
                if (g.faves.add(me.id)) s.notify(s.users.get(g.owner), me, "FaveGuide", "FaveMy", str(g.setting, "GuideName"));
            } else {
                g.faves.remove(me.id);
            }
            return o("FaveCount", g.faves.size(), "IsFaved", g.faves.contains(me.id), "CurrentTime", date(System.currentTimeMillis()));
        });
        api.put("CreateGuideComment", r -> {
            User me = s.me(r);
            Guide g = visible(me, str(r, "GuideId"));
            JsonObject c = o("CommentId", UUID.randomUUID().toString(), "UserId", me.id, "Content", str(r, "Comment"), "CreateTime", date(System.currentTimeMillis()));
            g.comments.add(0, c);
            return o("CommentId", c.get("CommentId"), "CurrentTime", c.get("CreateTime"));
        });
        api.put("GetGuideDetails", r -> o("GuideDetails", guideJson(s, visible(s.meOrGuest(r), str(r, "GuideId")), s.meOrGuest(r))));
        api.put("LockGuide", r -> {
            User me = s.me(r);
            Guide g = editable(me, str(r, "GuideId"));
            g.lockedBy = me.id + "@" + System.currentTimeMillis();
            return o("GuideId", g.id);
        });
        api.put("UnlockGuide", r -> {
            User me = s.me(r);
            Guide g = editable(me, str(r, "GuideId"));
            g.lockedBy = null;
            return o("GuideId", g.id);
        });
        api.put("LogShareGuide", r -> {
            User me = s.me(r);
            Guide g = visible(me, str(r, "GuideId"));
            User owner = s.users.get(g.owner);
            owner.shares++;
            s.notify(owner, me, "ShareGuide", "ShareMy", str(g.setting, "GuideName"));
            return o("Platform", str(r, "Platform"));
        });
        api.put("GetGuideCommentList", r -> {
            User me = s.meOrGuest(r);
            Guide g = visible(me, str(r, "GuideId"));
            long until = ApiServer.parseDate(str(r, "ListFromTimeStamp"), Long.MAX_VALUE);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject c : g.comments) if (ApiServer.parseDate(str(c, "CreateTime"), 0) <= until) items.add(comment(c, me));
            int from = (int) num(r, "ListFromIndex", 0);
            return o("GuideCommentList", o("ListTotal", items.size(), "Items", items.subList(Math.min(from, items.size()), items.size())));
        });
        api.put("GetGuideHistoryList", r -> {
            Guide g = visible(s.me(r), str(r, "GuideId"));
            long until = ApiServer.parseDate(str(r, "ListFromTimeStamp"), Long.MAX_VALUE);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject h : g.history) if (ApiServer.parseDate(str(h, "Time"), 0) <= until) items.add(h);
            return o("GuideHistoryList", o("ListTotal", items.size(), "Items", items));
        });

        // ---- journals ----
        api.put("GetMyJournalList", r -> {
            User me = s.me(r);
            List<JsonObject> list = new ArrayList<>();
            for (Journal j : s.journals.values()) if (j.owner.equals(me.id)) list.add(journalJson(s, j, me));
            return o("JournalList", list, "CurrentTime", date(System.currentTimeMillis()));
        });
        api.put("CreateJournal", r -> {
            User me = s.me(r);
            Journal j = new Journal();
            j.owner = me.id;
            updateJournal(j, r.getAsJsonObject("Journal"));
            s.journals.put(j.id, j);
            return o("JournalId", j.id, "CurrentTime", date(j.updated));
        });
        api.put("UpdateJournal", r -> {
            User me = s.me(r);
            JsonObject data = r.getAsJsonObject("Journal");
            Journal j = s.journals.get(str(data, "JournalId"));
            if (j == null || !j.owner.equals(me.id)) throw new Fail("E070001");
            updateJournal(j, data);
            return o("JournalId", j.id, "CurrentTime", date(j.updated));
        });
        api.put("CreateJournalComment", r -> {
            User me = s.me(r);
            Journal j = visibleJournal(me, str(r, "JournalId"));
            j.comments.add(0, o("UserId", me.id, "Content", str(r, "Comment"), "CreateTime", date(System.currentTimeMillis())));
            return o("CurrentTime", date(System.currentTimeMillis()));
        });
        api.put("SetFaveToJournal", r -> {
            User me = s.me(r);
            Journal j = visibleJournal(me, str(r, "JournalId"));
            if (bool(r, "Fave")) j.faves.add(me.id); else j.faves.remove(me.id);
            return o("FaveCount", j.faves.size(), "IsFaved", j.faves.contains(me.id));
        });
    }

    // ---- weather and home ----

    private static Calendar hongKongNow() { return Calendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong")); }

    /**
     * Temperature from the month's mean and the hour of the day (warmest at 15:00), or the setting
     * tb.weather.temperature (degrees C) when it is given: 33 and above bring a very hot, 12 and below a cold weather warning.
     */
    private static double temperature(Calendar c) {
        String set = System.getProperty("tb.weather.temperature", "").trim();
        if (!set.isEmpty()) return Double.parseDouble(set);
        double t = MEAN_C[c.get(Calendar.MONTH)] + 3 * Math.sin(2 * Math.PI * (c.get(Calendar.HOUR_OF_DAY) - 9) / 24.0);
        return Math.round(t * 10) / 10.0;
    }

    private static JsonObject weather() {
        Calendar c = hongKongNow();
        int hour = c.get(Calendar.HOUR_OF_DAY), month = c.get(Calendar.MONTH) + 1;
        boolean day = hour >= 7 && hour < 19, wet = month >= 5 && month <= 9;
        double t = temperature(c);
        String code = t >= 32 ? "HT" : day ? (wet ? (hour >= 14 && hour < 18 ? "TS" : "SI") : "SU") : (wet ? "MC" : "FN");
        return o("CurrentTime", date(c.getTimeInMillis()), "Temperature", t, "WeatherCode", code);
    }

    private static List<JsonObject> warnings() {
        Calendar c = hongKongNow();
        double t = temperature(c);
        List<JsonObject> list = new ArrayList<>();
        long issued = c.getTimeInMillis() - 3600 * 1000;
        if (t >= 33) list.add(o("Code", "VeryHotWeatherWarning", "IssueTime", date(issued)));
        if (t <= 12) list.add(o("Code", "ColdWeatherWarning", "IssueTime", date(issued)));
        return list;
    }

    private JsonObject home(JsonObject r) {
        User me = s.meOrGuest(r);
        int l = Store.lang(r);
        long now = System.currentTimeMillis();
        List<JsonObject> promos = new ArrayList<>(), events = new ArrayList<>(), sights = new ArrayList<>(), guides = new ArrayList<>(), mine = new ArrayList<>();
        for (String[] b : Store.BRANDS) {
            String best = "";
            for (Store.Coupon c : s.coupons.values()) if (c.brand.equals(b[0]) && best.isEmpty()) best = c.name;
            promos.add(o("PromotionId", "promo-" + b[0], "PromotionName", b[2], "Display", List.of(o("Field", "SubTitle", "Content", best)),
                    "ThumbnailUrl", s.server.image("brand-" + b[0] + ".png", "Promotion"), "TargetType", 104, "TargetData", o("Merchant_id", b[0]).toString()));
        }
        List<Place> byNear = new ArrayList<>(s.places);
        if (r.has("Latitude")) byNear.sort(Comparator.comparingDouble(p -> Store.metres(num(r, "Latitude", 0), num(r, "Longitude", 0), p.lat, p.lng)));
        Set<String> seen = new LinkedHashSet<>();
        for (Place p : byNear) {
            if (!seen.add(p.poiId)) continue;
            if (p.eventTo != null && p.eventTo > now) {
                events.add(s.placeJson(p, l));
                promos.add(o("PromotionId", "promo-" + p.poiId, "PromotionName", p.name[l], "Display", List.of(o("Field", "SubTitle", "Content", p.text[l])),
                        "ThumbnailUrl", s.server.image(p.poiId + ".png", "Poi"), "TargetType", 205, "TargetData", o("PoiId", p.poiId, "PoiAddressId", p.addrId).toString()));
            } else if (p.eventTo == null) {
                sights.add(s.placeJson(p, l));
            }
        }
        JsonObject planned = null;
        for (Guide g : s.guides.values()) {
            boolean own = me != null && (g.owner.equals(me.id) || g.participants.contains(me.id));
            if (own) {
                mine.add(guideJson(s, g, me));
                long arrival = ApiServer.parseDate(str(g.setting, "ArrivalDate"), -1);
                int day = arrival < 0 ? -1 : (int) Math.floorDiv(now - arrival, Store.DAY);
                if (planned == null && day >= 0 && day < g.slots.size()) planned = enrich(g.slots.get(day).getAsJsonObject(), l);
            } else if (canSee(s, me, s.users.get(g.owner), str(g.setting, "PrivacyWhoCanSee"))) {
                guides.add(guideJson(s, g, me));
            }
        }
        guides.sort(Comparator.comparingInt(g -> -g.get("FaveCount").getAsInt()));
        JsonObject res = o("WeatherWarnings", warnings(), "PromotionList", list(promos, r, "PromotionListSize"), "EventList", list(events, r, "EventListSize"),
                "AttractionList", list(sights, r, "AttractionListSize"), "GuideList", list(guides, r, "GuideListSize"), "MyGuideInitList", list(mine, r, "MyGuideListSize"));
        if (num(r, "JournalListSize", 0) > 0) {
            List<JsonObject> journals = new ArrayList<>();
            for (Journal j : s.journals.values()) if (canSee(s, me, s.users.get(j.owner), str(j.data, "PrivacyWhoCanSee"))) journals.add(journalJson(s, j, me));
            res.add("JournalList", list(journals, r, "JournalListSize"));
        }
        if (planned != null) res.add("PlannedPoiList", planned);
        return res;
    }

    private static JsonObject list(List<JsonObject> items, JsonObject r, String sizeKey) {
        int size = (int) num(r, sizeKey, 10);
        return o("ListTotal", items.size(), "Items", items.subList(0, Math.min(size, items.size())));
    }

    private static JsonObject names(String en, String hk, String cn) { return o("en-US", en, "zh-HK", hk, "zh-CN", cn); }

    // ---- places ----

    private Place place(String addrId) throws Fail {
        Place p = s.place(addrId);
        if (p == null) throw new Fail("E040001");
        return p;
    }

    /** Places matching Keyword and CategoryList (category or sub-category ids), sorted by SortBy. */
    private List<Place> search(JsonObject r) {
        String key = str(r, "Keyword").trim().toLowerCase();
        List<String> cats = new ArrayList<>();
        for (JsonElement c : arr(r, "CategoryList")) cats.add(c.getAsString());
        List<Place> list = new ArrayList<>();
        for (Place p : s.places) {
            boolean catOk = cats.isEmpty() || cats.stream().anyMatch(p::inCategory);
            boolean keyOk = key.isEmpty() || (p.name[0] + "\n" + p.name[1] + "\n" + p.address[0] + "\n" + p.address[1]).toLowerCase().contains(key);
            if (catOk && keyOk) list.add(p);
        }
        int l = Store.lang(r);
        if (r.has("Latitude") && !str(r, "SortBy").equals("PoiName"))
            list.sort(Comparator.comparingDouble(p -> Store.metres(num(r, "Latitude", 0), num(r, "Longitude", 0), p.lat, p.lng)));
        else list.sort(Comparator.comparing(p -> p.name[l]));
        return list;
    }

    private List<JsonObject> json(List<Place> places, JsonObject r) {
        List<JsonObject> list = new ArrayList<>();
        for (Place p : places) if (p != null) list.add(s.placeJson(p, Store.lang(r)));
        return list;
    }

    private boolean checkedToday(User me, Place p) {
        Calendar today = hongKongNow();
        for (JsonObject c : me.checkins) {
            Calendar at = hongKongNow();
            at.setTimeInMillis(ApiServer.parseDate(str(c, "CreateDate"), 0));
            if (str(c, "PoiAddressId").equals(p.addrId) && at.get(Calendar.YEAR) == today.get(Calendar.YEAR) && at.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) return true;
        }
        return false;
    }

    private JsonObject badgeJson(String[] b, Long earned) {
        String url = s.server.image(b[0] + ".png", "Badge");
        List<JsonObject> display = new ArrayList<>();
        for (int i = 0; i < Store.LANGS.length; i++) display.add(o("LCID", Store.LANGS[i], "DisplayItem", o("BadgeName", b[i == 0 ? 1 : 2], "MobileThumbnailUrl", url)));
        JsonObject j = o("BadgeId", b[0], "MobileThumbnailUrl", url, "DisplayList", display);
        if (earned != null) j.addProperty("EarnedTime", date(earned));
        return j;
    }

    // ---- guides ----

    static boolean canSee(Store s, User viewer, User owner, String privacy) {
        if (owner == null) return false;
        if (viewer == owner || privacy.isEmpty() || privacy.equalsIgnoreCase("Everyone")) return true;
        return viewer != null && privacy.equalsIgnoreCase("Friends") && s.friends.contains(Store.pair(viewer.id, owner.id));
    }

    private Guide visible(User me, String id) throws Fail {
        Guide g = s.guides.get(id);
        if (g == null || !(g.participants.contains(me == null ? "" : me.id) || canSee(s, me, s.users.get(g.owner), str(g.setting, "PrivacyWhoCanSee")))) throw new Fail("E030001");
        return g;
    }

    /** A guide the user owns or takes part in, not locked by someone else. */
    private Guide editable(User me, String id) throws Fail {
        Guide g = s.guides.get(id);
        if (g == null || !(g.owner.equals(me.id) || g.participants.contains(me.id))) throw new Fail("E030001");
        if (g.lockedBy != null && !g.lockedBy.startsWith(me.id + "@") && System.currentTimeMillis() - Long.parseLong(g.lockedBy.substring(g.lockedBy.indexOf('@') + 1)) < LOCK_MS)
            throw new Fail("E030042");
        return g;
    }

    private void update(Guide g, User me, JsonObject r, boolean created) {
        boolean all = created || !(r.has("UpdateSetting") || r.has("UpdateSlots") || r.has("UpdateParticipant"));
        JsonObject set = r.has("GuideSetting") && r.get("GuideSetting").isJsonObject() ? r.getAsJsonObject("GuideSetting") : new JsonObject();
        if (all || bool(r, "UpdateSetting"))
            for (String k : new String[] {"GuideName", "ArrivalDate", "Duration", "PrivacyWhoCanSee", "Description"}) if (set.has(k)) g.setting.add(k, set.get(k));
        if ((all || bool(r, "UpdateSlots")) && r.has("GuideSlots")) g.slots = arr(r, "GuideSlots");
        if (r.has("ParticipantList") && g.owner.equals(me.id)) {
            List<String> before = new ArrayList<>(g.participants);
            g.participants.clear();
            for (JsonElement p : arr(r, "ParticipantList")) {
                String id = p.isJsonObject() ? str(p.getAsJsonObject(), "UserId") : p.getAsString();
                if (s.users.containsKey(id) && !id.equals(g.owner) && !g.participants.contains(id)) g.participants.add(id);
            }
            for (String id : g.participants) if (!before.contains(id)) s.notify(s.users.get(id), me, "InviteToGuide", "InviteMe", str(g.setting, "GuideName"));
        }
        if (r.has("ThumbnailUrl")) g.thumb = str(r, "ThumbnailUrl");
        for (JsonElement h : arr(r, "HistoryList"))
            g.history.add(0, o("Action", str(h.getAsJsonObject(), "Action"), "ActionUserName", me.name, "Affected", affected(str(h.getAsJsonObject(), "Affected")),
                    "Time", h.getAsJsonObject().has("Time") ? h.getAsJsonObject().get("Time") : date(System.currentTimeMillis())));
        g.updated = System.currentTimeMillis();
        if (!created) {
            List<String> team = new ArrayList<>(g.participants);
            team.add(g.owner);
            for (String id : team) s.notify(s.users.get(id), me, "UpdateGuide", "UpdateGuide", str(g.setting, "GuideName"));
        }
    }

    /** History entries name places and people: ids become their names. */
    private String affected(String id) {
        if (s.users.containsKey(id)) return s.users.get(id).name;
        Place p = s.place(id);
        return p != null ? p.name[0] : id;
    }

    /** A day's slots with the place fields the guide screens read merged into each item. */
    private static JsonObject enrich(Store s, JsonObject day, int l) {
        JsonObject out = day.deepCopy();
        for (String period : new String[] {"Morning", "Afternoon", "Evening"}) {
            JsonArray items = new JsonArray();
            for (JsonElement e : arr(day, period)) {
                JsonObject item = e.getAsJsonObject();
                Place p = s.place(str(item, "PoiAddressId"));
                JsonObject full = p == null ? new JsonObject() : s.placeJson(p, l);
                for (String k : item.keySet()) full.add(k, item.get(k));
                items.add(full);
            }
            out.add(period, items);
        }
        return out;
    }

    private JsonObject enrich(JsonObject day, int l) { return enrich(s, day, l); }

    static JsonObject guideJson(Store s, Guide g, User viewer) {
        User owner = s.users.get(g.owner);
        List<JsonObject> people = new ArrayList<>();
        List<String> ids = new ArrayList<>(List.of(g.owner));
        ids.addAll(g.participants);
        for (String id : ids) {
            User u = s.users.get(id);
            if (u != null) people.add(o("UserId", u.id, "FullName", u.name, "ProfilePhotoUrl", s.server.image(u.photo, "User"), "IsOwner", id.equals(g.owner)));
        }
        JsonArray slots = new JsonArray();
        int count = 0;
        String firstImage = "";
        for (JsonElement day : g.slots) {
            JsonObject d = enrich(s, day.getAsJsonObject(), 0);
            for (String period : new String[] {"Morning", "Afternoon", "Evening"})
                for (JsonElement e : d.getAsJsonArray(period)) {
                    count++;
                    if (firstImage.isEmpty()) firstImage = str(e.getAsJsonObject(), "ThumbnailUrl");
                }
            slots.add(d);
        }
        List<JsonObject> comments = new ArrayList<>();
        for (JsonObject c : g.comments) comments.add(comment(s, c, viewer));
        String arrival = str(g.setting, "ArrivalDate");
        return o("GuideId", g.id, "GuideName", str(g.setting, "GuideName"), "Description", str(g.setting, "Description"),
                "AuthorUserId", g.owner, "AuthorName", owner == null ? "" : owner.name, "FaveCount", g.faves.size(),
                "IsFaved", viewer != null && g.faves.contains(viewer.id), "ThumbnailUrl", g.thumb.isEmpty() ? firstImage : g.thumb,
                "ArrivalDate", arrival.isEmpty() ? null : arrival, "Duration", (int) num(g.setting, "Duration", Math.max(1, g.slots.size())),
                "PrivacyWhoCanSee", g.setting.has("PrivacyWhoCanSee") ? str(g.setting, "PrivacyWhoCanSee") : "Everyone",
                "CreateDate", date(g.created), "LastUpdateDate", date(g.updated), "PoiCount", count, "ParticipantList", people, "GuideSlots", slots,
                "GuideCommentList", o("ListTotal", comments.size(), "Items", comments), "GuideSetting", g.setting.deepCopy(), "IsLocked", g.lockedBy != null);
    }

    private JsonObject comment(JsonObject c, User viewer) { return comment(s, c, viewer); }

    private static JsonObject comment(Store s, JsonObject c, User viewer) {
        User u = s.users.get(str(c, "UserId"));
        return o("UserId", u.id, "UserName", u.name, "FullName", u.name, "ProfilePhotoUrl", s.server.image(u.photo, "User"),
                "Content", c.get("Content"), "CreateTime", c.get("CreateTime"), "isYou", viewer == u, "IsYou", viewer == u);
    }

    // ---- journals ----

    private Journal visibleJournal(User me, String id) throws Fail {
        Journal j = s.journals.get(id);
        if (j == null || !canSee(s, me, s.users.get(j.owner), str(j.data, "PrivacyWhoCanSee"))) throw new Fail("E070001");
        return j;
    }

    private void updateJournal(Journal j, JsonObject data) {
        for (String k : new String[] {"JournalName", "JournalDate", "JournalContent", "CheckinPoi", "MetaTagList", "PrivacyWhoCanSee", "Type"}) if (data.has(k)) j.data.add(k, data.get(k));
        for (JsonElement e : arr(data, "PhotoList")) {
            JsonObject photo = e.getAsJsonObject();
            String id = str(photo, "PhotoId").isEmpty() ? UUID.randomUUID().toString() : str(photo, "PhotoId");
            j.photos.removeIf(p -> str(p, "PhotoId").equals(id) && (photo.has("PhotoFile") || str(photo, "PhotoStatus").equals("Remove")));
            if (photo.has("PhotoFile")) {
                String name = "journal-" + id + "." + (str(photo, "PhotoExt").isEmpty() ? "jpg" : str(photo, "PhotoExt"));
                s.uploads.put(name, Base64.getMimeDecoder().decode(str(photo, "PhotoFile")));
                j.photos.add(o("PhotoId", id, "File", name));
            }
        }
        j.updated = System.currentTimeMillis();
    }

    static JsonObject journalJson(Store s, Journal j, User viewer) {
        List<JsonObject> photos = new ArrayList<>(), comments = new ArrayList<>();
        for (JsonObject p : j.photos) {
            String url = s.server.image(str(p, "File"), "Journal");
            photos.add(o("PhotoId", p.get("PhotoId"), "PhotoUrl", url, "ServerPath", url, "AssetUrl", "", "LocalPath", "", "Status", 1, "IsVideo", false));
        }
        for (JsonObject c : j.comments) comments.add(comment(s, c, viewer));
        JsonElement checkin = j.data.get("CheckinPoi");
        return o("JournalId", j.id, "JournalName", str(j.data, "JournalName"), "JournalDate", j.data.has("JournalDate") ? j.data.get("JournalDate") : date(j.updated),
                "JournalContent", str(j.data, "JournalContent"), "CheckinPoi", checkin == null || (checkin.isJsonObject() && checkin.getAsJsonObject().size() == 0) ? null : checkin,
                "MetaTagList", j.data.has("MetaTagList") ? j.data.get("MetaTagList") : new JsonArray(), "Type", str(j.data, "Type"),
                "PrivacyWhoCanSee", j.data.has("PrivacyWhoCanSee") ? str(j.data, "PrivacyWhoCanSee") : "Noone", "ThumbnailURL", photos.isEmpty() ? "" : str(photos.get(0), "PhotoUrl"),
                "IsFaved", viewer != null && j.faves.contains(viewer.id), "FaveCount", j.faves.size(), "PhotoList", photos, "CommentList", comments, "LastUpdateDate", date(j.updated));
    }
}
