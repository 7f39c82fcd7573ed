/*
 * Stand-in for the app's server: the eCoupon part (Coupon/...): most popular coupons, companies by
 * category, a company's coupons, coupon details, download to the basket, the basket in all
 * languages, removal and redemption.
 */
package apistandin;

import static apistandin.ApiServer.Api;
import static apistandin.ApiServer.Fail;
import static apistandin.ApiServer.arr;
import static apistandin.ApiServer.num;
import static apistandin.ApiServer.o;
import static apistandin.ApiServer.str;

import apistandin.Store.Coupon;
import apistandin.Store.Place;
import apistandin.Store.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class CouponApis {

    private static final int PAGE = 10;

    private final Store s;

    CouponApis(Store s) { this.s = s; }

    void register(Map<String, Api> api) {
        api.put("Coupon/GetIndex", r -> {
            List<Coupon> list = new ArrayList<>(s.coupons.values());
            list.sort(Comparator.comparingInt(c -> -c.downloads));
            User me = s.meOrGuest(r);
            List<JsonObject> items = new ArrayList<>();
            for (Coupon c : list) items.add(o("name", brand(c.brand)[2], "coupon", coupon(c, me, 0)));
            return o("Data", o("coupon", items));
        });
        api.put("Coupon/GetCompanyListByCategoryList", r -> {
            List<String> cats = new ArrayList<>();
            for (JsonElement c : arr(r, "CategoryList")) cats.add(c.getAsString());
            List<JsonObject> brands = new ArrayList<>();
            for (String[] b : Store.BRANDS) if (cats.isEmpty() || cats.contains(b[1])) brands.add(brandJson(b, 0));
            int page = Math.max(1, (int) num(r, "Page", 1)), pages = Math.max(1, (brands.size() + PAGE - 1) / PAGE);
            return o("Data", o("brands", brands.subList(Math.min((page - 1) * PAGE, brands.size()), Math.min(page * PAGE, brands.size())), "totalpage", pages));
        });
        api.put("Coupon/GetCompanyCouponList", r -> {
            String[] b = brand(str(r, "BrandID"));
            User me = s.meOrGuest(r);
            List<JsonObject> list = new ArrayList<>();
            for (Coupon c : s.coupons.values()) if (c.brand.equals(b[0])) list.add(coupon(c, me, 0));
            return o("Data", o("brand", brandJson(b, 0), "coupon", list));
        });
        api.put("Coupon/GetCouponDetail", r -> o("Data", o("coupon", coupon(find(str(r, "CouponID")), s.meOrGuest(r), 0))));
        api.put("Coupon/CouponDownload", r -> {
            User me = s.me(r);
            Coupon c = find(str(r, "CouponID"));
            boolean ok = me.basket.containsKey(c.id);
            if (!ok && c.expires > System.currentTimeMillis() && (c.type != 2 || c.downloads < c.limit)) {
                Coupon mine = c.copy();
                mine.downloaded = System.currentTimeMillis();
                me.basket.put(c.id, mine);
                changed(me);
                c.downloads++;
                ok = true;
            }
            return o("Data", o("is_download", ok, "coupondetail", coupon(c, me, 0)));
        });
        api.put("Coupon/GetCouponFromBastketOfAllLang", r -> {
            User me = s.me(r);
            List<JsonObject> all = new ArrayList<>();
            for (Coupon mine : me.basket.values())
                for (int l = 0; l < Store.LANGS.length; l++) {
                    JsonObject j = coupon(mine, me, l);
                    j.addProperty("LCID", Store.LANGS[l]);
                    all.add(j);
                }
            int skip = (int) num(r, "skip", 0), take = r.has("take") ? (int) num(r, "take", PAGE) : all.size();
            return o("Data", o("LastUpdateDate", time(me.basketUpdated), "Total", all.size(),
                    "coupon", all.subList(Math.min(skip, all.size()), Math.min(skip + take, all.size()))));
        });
        api.put("Coupon/RemoveCouponFromBastket", r -> {
            User me = s.me(r);
            if (me.basket.remove(str(r, "CouponID")) == null) throw new Fail("E190505");
            changed(me);
            return o("Data", o("is_remove", true));
        });
        api.put("Coupon/CouponRedeem", r -> {
            User me = s.me(r);
            Coupon mine = me.basket.get(str(r, "CouponID"));
            boolean ok = mine != null && mine.redeemed == null && mine.expires > System.currentTimeMillis();
            if (ok) {
                mine.redeemed = System.currentTimeMillis();
                changed(me);
            }
            return o("Data", o("is_redeem", ok, "coupon", mine == null ? null : coupon(mine, me, 0)));
        });
    }

    private Coupon find(String id) throws Fail {
        Coupon c = s.coupons.get(id);
        if (c == null) throw new Fail("E190404");
        return c;
    }

    private static String[] brand(String id) throws Fail {
        for (String[] b : Store.BRANDS) if (b[0].equals(id)) return b;
        throw new Fail("E190404");
    }

    /** Coupon dates in the "yyyy-MM-dd'T'HH:mm:ss" Hong Kong time that Ecoupon parses. */
    /** A change to the user's basket: its LastUpdateDate, given to the second, moves on even within the second of the last change. */
    private static void changed(User me) {
        me.basketUpdated = Math.max(System.currentTimeMillis(), (me.basketUpdated / 1000 + 1) * 1000);
    }

    private static String time(Long ms) {
        if (ms == null) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return f.format(new Date(ms));
    }

    private List<JsonObject> shops(String[] b, int l) {
        List<JsonObject> list = new ArrayList<>();
        Place p = s.place(b[4]);
        if (p != null) list.add(o("latitude", p.lat, "longitude", p.lng, "address", p.address[l], "contact", p.tel));
        return list;
    }

    private JsonObject brandJson(String[] b, int l) {
        return o("id", b[0], "name", b[2], "imgpath", s.server.image("brand-" + b[0] + ".png", "Brand"), "description", b[3],
                "description_short", b[3], "CategoryId", b[1], "location", shops(b, l));
    }

    /** A coupon as the app reads it; a basket copy carries its own download and redemption. */
    private JsonObject coupon(Coupon c, User me, int l) throws Fail {
        String[] b = brand(c.brand);
        Coupon mine = me == null ? null : me.basket.get(c.id);
        Coupon shared = s.coupons.get(c.id);
        return o("id", c.id, "name", c.name, "banner", s.server.image("coupon-" + c.id + ".png", "Coupon"), "imgpath", s.server.image("brand-" + b[0] + ".png", "Brand"),
                "brand", brandJson(b, l), "address", shops(b, l), "limit", c.limit, "download_count", shared.downloads, "expirytime", time(c.expires),
                "type", c.type, "tnc", c.terms, "IsDownload", mine != null, "IsRedeem", mine != null && mine.redeemed != null,
                "DownloadDate", mine == null ? null : time(mine.downloaded), "RedeemDate", mine == null ? null : time(mine.redeemed));
    }
}
