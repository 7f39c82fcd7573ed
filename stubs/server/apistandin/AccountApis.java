/*
 * Stand-in for the app's server: accounts (sign-up, log-in by e-mail, Facebook and Weibo, tokens,
 * passwords, settings, profiles), friends and invitations, notifications, push registration and the
 * country of the caller's address.
 */
package apistandin;

import static apistandin.ApiServer.Api;
import static apistandin.ApiServer.Fail;
import static apistandin.ApiServer.arr;
import static apistandin.ApiServer.bool;
import static apistandin.ApiServer.date;
import static apistandin.ApiServer.o;
import static apistandin.ApiServer.str;

import apistandin.Store.Guide;
import apistandin.Store.Journal;
import apistandin.Store.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

final class AccountApis {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");
    private static final String EMPTY_MD5 = Store.md5("");

    private final Store s;

    AccountApis(Store s) { this.s = s; }

    void register(Map<String, Api> api) {
        api.put("SignUp", r -> {
            if (str(r, "FullName").trim().isEmpty()) throw new Fail("W010001");
            if (!EMAIL.matcher(str(r, "UserEmail")).matches()) throw new Fail("W010011");
            if (str(r, "Password").isEmpty() || str(r, "Password").equals(EMPTY_MD5)) throw new Fail("W010021");
            if (s.byEmail(str(r, "UserEmail")) != null) throw new Fail("W020002");
            User u = s.newUser(str(r, "UserEmail").trim(), str(r, "FullName").trim(), str(r, "Password"));
            s.mailActivation(u);
            return o("UserId", u.id);
        });
        api.put("LoginByEmail", r -> {
            User u = s.byEmail(str(r, "UserEmail"));
            if (u == null) throw new Fail("E020001");
            if (!u.pw.equalsIgnoreCase(str(r, "Password"))) throw new Fail("E010031");
            if (u.activation != null) throw new Fail("E010004");
            return s.login(u);
        });
        api.put("LoginByFacebook", r -> {
            User u = snsUser(str(r, "FbToken"), true);
            for (JsonElement id : arr(r, "FbIdList"))
                for (User friend : s.users.values()) if (friend.fb.equals(id.getAsString())) s.notify(friend, u, "FbJoinHKGuide", "AddMe", "");
            return s.login(u);
        });
        api.put("LoginByWeibo", r -> s.login(snsUser(str(r, "WeiboId"), false)));
        api.put("ExtendLoginToken", r -> {
            String token = str(r, "LoginToken");
            if (!s.tokens.containsKey(token)) throw new Fail("E010002");
            s.expiry.put(token, System.currentTimeMillis() + Store.TOKEN_LIFE);
            return o("ExpiredTime", date(s.expiry.get(token)));
        });
        api.put("RenewToken", r -> {
            String old = str(r, "LoginToken");
            if (!s.tokens.containsKey(old)) throw new Fail("E010002");
            JsonObject fresh = s.login(s.users.get(s.tokens.remove(old)));
            s.expiry.remove(old);
            return o("LoginToken", fresh.get("Token"), "ExpiredTime", fresh.get("ExpiredTime"));
        });
        api.put("ResetPassword", r -> {
            User u = s.byEmail(str(r, "UserEmail"));
            if (u == null) throw new Fail("E020001");
            String pw = UUID.randomUUID().toString().substring(0, 8);
            u.pw = Store.md5(pw);
            System.out.println("[api stand-in] mail to " + u.email + ": your new password is " + pw);
            return o();
        });
        api.put("ResendActivation", r -> {
            // only an account still waiting for activation gets a new link
            User u = s.byEmail(str(r, "UserEmail"));
            if (u == null || u.activation == null) throw new Fail("E020001");
            s.mailActivation(u);
            return o();
        });
        api.put("ChangePassword", r -> {
            User u = s.me(r);
            if (!u.pw.isEmpty() && !u.pw.equalsIgnoreCase(str(r, "OldPassword"))) throw new Fail("E010033");
            if (str(r, "NewPassword").isEmpty() || str(r, "NewPassword").equals(EMPTY_MD5)) throw new Fail("W010031");
            u.pw = str(r, "NewPassword");
            return o();
        });
        api.put("GetCurrentUser", r -> o("CurrentUser", s.userJson(s.me(r), null)));
        api.put("GetAccountSetting", r -> {
            User u = s.me(r);
            JsonObject set = s.userJson(u, null);
            set.addProperty("IsOldPwExist", !u.pw.isEmpty());
            set.addProperty("CountryCode", u.country);
            set.addProperty("Language", u.language);
            set.addProperty("EmailLang", u.emailLang);
            set.addProperty("SubscribeNews", u.news);
            set.addProperty("RegMethod", u.regMethod);
            JsonObject noti = new JsonObject();
            u.noti.forEach(noti::addProperty);
            set.add("NotificationSetting", noti);
            set.add("Facebook", o("AllowShare", !u.fb.isEmpty(), "IsConnected", !u.fb.isEmpty(), "NotifyWhenFdsSignUp", u.noti.get("AddMe"), "SnsId", u.fb));
            set.add("Weibo", o("AllowShare", !u.weibo.isEmpty(), "IsConnected", !u.weibo.isEmpty(), "NotifyWhenFdsSignUp", u.noti.get("AddMe"), "SnsId", u.weibo));
            return o("AccountSetting", set);
        });
        api.put("UpdateAccountSetting", r -> {
            User u = s.me(r);
            if (r.has("FullName")) {
                if (str(r, "FullName").trim().isEmpty()) throw new Fail("W010001");
                u.name = str(r, "FullName").trim();
            }
            if (r.has("ReadTandC")) u.readTandC = bool(r, "ReadTandC");
            if (r.has("EmailLang")) u.emailLang = str(r, "EmailLang");
            JsonObject list = r.has("SettingList") && r.get("SettingList").isJsonObject() ? r.getAsJsonObject("SettingList") : new JsonObject();
            for (String k : list.keySet()) if (k.startsWith("Noti")) u.noti.put(k.substring(4), bool(list, k));
            if (list.has("PrivacyWhoCanFindMe")) u.privacy.put("WhoCanFindMe", str(list, "PrivacyWhoCanFindMe"));
            if (list.has("PrivacyWhoCanSeeGuide")) u.privacy.put("WhoCanSeeMyGuide", str(list, "PrivacyWhoCanSeeGuide"));
            if (list.has("PrivacyWhoCanSeeJournal")) u.privacy.put("WhoCanSeeMyJournal", str(list, "PrivacyWhoCanSeeJournal"));
            if (r.has("ProfilePhoto")) u.photo = upload(str(r, "ProfilePhoto"), str(r, "ProfilePhotoExt"));
            if (r.has("CoverPhoto")) u.cover = upload(str(r, "CoverPhoto"), str(r, "CoverPhotoExt"));
            JsonObject me = s.userJson(u, null);
            return o("ProfilePhotoUrl", me.get("ProfilePhotoUrl"), "CoverPhotoUrl", me.get("CoverPhotoUrl"));
        });
        api.put("ConnectFacebook", r -> connect(s.me(r), str(r, "FbToken"), true));
        api.put("ConnectWeibo", r -> connect(s.me(r), str(r, "WeiboToken"), false));
        api.put("DisconnectFacebook", r -> { s.me(r).fb = ""; return o(); });
        api.put("DisconnectWeibo", r -> { s.me(r).weibo = ""; return o(); });
        api.put("EnewsSubscription", r -> {
            User u = s.meOrGuest(r);
            if (u == null) u = s.byEmail(str(r, "Email"));
            if (u == null) throw new Fail("E020001");
            u.news = true;
            u.country = str(r, "CountryCode");
            u.language = str(r, "Language");
            return o();
        });
        api.put("SendUserFeedback", r -> { s.me(r).feedback.add(str(r, "Feedback")); return o(); });
        api.put("GetPersonalProfile", r -> {
            User u = s.me(r);
            int faves = 0;
            for (Guide g : s.guides.values()) if (g.owner.equals(u.id)) faves += g.faves.size();
            return o("PersonalProfile", o("CheckStarCount", u.checkins.size(), "GuideFaveCount", faves, "GuideShareCount", u.shares, "FriendCount", s.friendsOf(u).size()));
        });
        api.put("GetUserProfile", r -> {
            User me = s.meOrGuest(r), u = s.user(str(r, "Uid"));
            JsonObject p = s.userJson(u, me);
            List<JsonObject> friends = new ArrayList<>(), guides = new ArrayList<>(), journals = new ArrayList<>(), wish = new ArrayList<>();
            // the viewer is left out of the profile's friends: the app adds the viewer itself when they are friends
            for (User f : s.friendsOf(u)) if (f != me) friends.add(s.userJson(f, me));
            for (Guide g : s.guides.values()) if (g.owner.equals(u.id) && ContentApis.canSee(s, me, u, g.setting.has("PrivacyWhoCanSee") ? str(g.setting, "PrivacyWhoCanSee") : "Everyone")) guides.add(ContentApis.guideJson(s, g, me));
            for (Journal j : s.journals.values()) if (j.owner.equals(u.id) && ContentApis.canSee(s, me, u, str(j.data, "PrivacyWhoCanSee"))) journals.add(ContentApis.journalJson(s, j, me));
            for (String a : u.wish) if (s.place(a) != null) wish.add(s.placeJson(s.place(a), Store.lang(r)));
            p.add("FriendList", ApiServer.el(friends));
            p.add("GuideList", ApiServer.el(guides));
            if (bool(r, "GetJournal")) p.add("JournalList", ApiServer.el(journals));
            if (bool(r, "GetWishList")) p.add("WishList", ApiServer.el(wish));
            return o("UserProfile", p);
        });

        // ---- friends ----
        api.put("GetFriendList", r -> {
            User me = s.me(r);
            List<JsonObject> list = new ArrayList<>();
            for (User f : s.friendsOf(me)) list.add(s.userJson(f, me));
            return o("FriendList", list);
        });
        api.put("GetFriendRequestList", r -> {
            User me = s.me(r);
            List<JsonObject> list = new ArrayList<>();
            for (User u : s.users.values()) if (s.requests.contains(u.id + ">" + me.id)) list.add(s.userJson(u, me));
            // request rows carry no friendship status: the app tells them from friend rows by that
            for (JsonObject j : list) { j.remove("FriendshipStatus"); j.remove("FriendShipStatus"); }
            return o("FriendRequestList", list);
        });
        api.put("SendFriendRequest", r -> {
            User me = s.me(r), to = s.user(str(r, "FriendId"));
            if (to == me || s.friends.contains(Store.pair(me.id, to.id))) throw new Fail("E050001");
            if (s.requests.remove(to.id + ">" + me.id)) {
                s.friends.add(Store.pair(me.id, to.id));
                s.notify(to, me, "AcceptFriendRequest", "AcceptMyFriendRequest", "");
            } else if (s.requests.add(me.id + ">" + to.id)) {
                s.notify(to, me, "ReceiveFriendRequest", "SendMeFriendRequest", "");
            }
            return o("FriendshipStatus", s.friendship(me, to));
        });
        api.put("AcceptFriendRequest", r -> {
            User me = s.me(r), from = s.user(str(r, "FriendId"));
            if (!s.requests.remove(from.id + ">" + me.id)) throw new Fail("E050002");
            s.friends.add(Store.pair(me.id, from.id));
            s.notify(from, me, "AcceptFriendRequest", "AcceptMyFriendRequest", "");
            return o("FriendshipStatus", "Active");
        });
        api.put("RejectFriendRequest", r -> request(r, false));
        api.put("CancelFriendRequest", r -> request(r, true));
        api.put("RemoveFriend", r -> {
            User me = s.me(r), f = s.user(str(r, "FriendId"));
            if (!s.friends.remove(Store.pair(me.id, f.id))) throw new Fail("E050002");
            return o("FriendshipStatus", "Inactive");
        });
        api.put("FindUser", r -> {
            User me = s.me(r);
            String key = str(r, "Keyword").trim().toLowerCase();
            List<JsonObject> list = new ArrayList<>();
            for (User u : s.users.values())
                if (u != me && !key.isEmpty() && (u.name.toLowerCase().contains(key) || (u.email != null && u.email.equalsIgnoreCase(key)))
                        && ContentApis.canSee(s, me, u, u.privacy.get("WhoCanFindMe")))
                    list.add(s.userJson(u, me));
            return o("UserList", o("ListTotal", list.size(), "Items", list));
        });
        api.put("FindUserBySns", r -> {
            User me = s.me(r);
            List<String> fb = new ArrayList<>(), weibo = new ArrayList<>();
            // the app sends Facebook's friend list as the Graph API gave it, [{"id": ...}, ...]; Weibo's as ids
            for (JsonElement e : arr(r, "FbIdList")) fb.add(e.isJsonObject() ? str(e.getAsJsonObject(), "id") : e.getAsString());
            for (JsonElement e : arr(r, "WeiboIdList")) weibo.add(e.getAsString());
            List<JsonObject> list = new ArrayList<>();
            for (User u : s.users.values())
                if (u != me && ((!u.fb.isEmpty() && fb.contains(u.fb)) || (!u.weibo.isEmpty() && weibo.contains(u.weibo)))) list.add(s.userJson(u, me));
            return o("UserList", list);
        });
        api.put("SendInvitation", r -> {
            User me = s.me(r);
            List<String> emails = new ArrayList<>();
            for (JsonElement e : arr(r, "InviteeEmail"))
                for (String one : e.getAsString().split("[,;]")) if (!one.trim().isEmpty()) emails.add(one.trim().toLowerCase());
            for (String e : emails) if (s.invitations.contains(me.id + ">" + e)) throw new Fail("E050042");
            for (String e : emails) {
                s.invitations.add(me.id + ">" + e);
                System.out.println("[api stand-in] mail to " + e + ": " + me.name + " invites you to the app");
            }
            return o("InvitedCount", emails.size());
        });

        // ---- notifications and push ----
        api.put("GetNotificationList", r -> {
            User me = s.me(r);
            long from = ApiServer.parseDate(str(r, "ListFromTimeStamp"), Long.MAX_VALUE);
            int start = (int) ApiServer.num(r, "ListFromIndex", 0), size = (int) ApiServer.num(r, "ListSize", 20);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject n : me.notes) if (ApiServer.parseDate(str(n, "Time"), 0) <= from) items.add(n);
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject n : items.subList(Math.min(start, items.size()), Math.min(start + size, items.size()))) {
                User actor = s.users.get(str(n, "ActorId"));
                JsonObject item = n.deepCopy();
                item.add("Actor", o("UserId", actor.id, "FullName", actor.name, "ProfilePhotoUrl", s.server.image(actor.photo, "User")));
                page.add(item);
            }
            return o("NotificationList", o("ListTotal", items.size(), "Items", page));
        });
        api.put("ReadAllNotifications", r -> {
            for (JsonObject n : s.me(r).notes) n.addProperty("IsRead", true);
            return o();
        });
        api.put("GetCountryCodeByIP", r -> {
            InetAddress ip = s.server.client;
            // Addresses of this machine or its network are placed where the machine's locale is.
            boolean local = ip.isLoopbackAddress() || ip.isSiteLocalAddress() || ip.isLinkLocalAddress();
            return o("CountryCode", local ? Locale.getDefault().getCountry() : "", "IP", ip.getHostAddress());
        });
        api.put("GetRegistrationId", r -> o("RegistrationId", UUID.randomUUID().toString()));
        api.put("PushRegistration", r -> {
            User u = s.meOrGuest(r);
            String id = str(r, "RegistrationId").isEmpty() ? UUID.randomUUID().toString() : str(r, "RegistrationId");
            if (u != null) {
                u.pushToken = str(r, "PushToken");
                u.registrationId = id;
            }
            return o("RegistrationId", id);
        });
    }

    /** The account a Facebook or Weibo sign-in stands for, made on its first sign-in. */
    private User snsUser(String snsId, boolean facebook) throws Fail {
        if (snsId.isEmpty()) throw new Fail(facebook ? "E080012" : "E080022");
        for (User u : s.users.values()) if ((facebook ? u.fb : u.weibo).equals(snsId)) return u;
        User u = s.newUser(null, (facebook ? "Facebook user " : "Weibo user ") + snsId.substring(0, Math.min(6, snsId.length())), "");
        if (facebook) u.fb = snsId; else u.weibo = snsId;
        u.regMethod = facebook ? "Facebook" : "Weibo";
        return u;
    }

    private JsonObject connect(User me, String snsId, boolean facebook) throws Fail {
        if (snsId.isEmpty()) throw new Fail(facebook ? "E080013" : "E080023");
        for (User u : s.users.values()) if (u != me && (facebook ? u.fb : u.weibo).equals(snsId)) throw new Fail(facebook ? "E080014" : "E080024");
        if (facebook) me.fb = snsId; else me.weibo = snsId;
        return o("SnsId", snsId);
    }

    /** Reject (a request to me) or cancel (my request). */
    private JsonObject request(JsonObject r, boolean mine) throws Fail {
        User me = s.me(r), other = s.user(str(r, "FriendId"));
        if (!s.requests.remove(mine ? me.id + ">" + other.id : other.id + ">" + me.id)) throw new Fail("E050002");
        return o("FriendshipStatus", "Inactive");
    }

    private String upload(String base64, String ext) throws Fail {
        try {
            String name = "upload-" + UUID.randomUUID() + "." + (ext.isEmpty() ? "jpg" : ext);
            s.uploads.put(name, Base64.getMimeDecoder().decode(base64));
            return name;
        } catch (IllegalArgumentException e) {
            throw new Fail("E000001");
        }
    }
}
