// Stand-in for the game's server (the PHP scripts and the content hosts), used by tests and the
// runner. It is not the real server. This file: the scripts under /serverside/ and the in-memory
// state they read and change (accounts, tokens, favourites, blitz boards, gift cards, gallery, subscriptions).
package server;

import static server.StubJson.*;

import com.google.gson.*;
import java.util.*;
import java.util.stream.*;
import server.StubCatalog.Img;
import server.StubCatalog.Pack;

final class StubScripts {
    static final Set<String> SCRIPTS = Set.of("cnp_cats_and2.php", "cnp_list_and.php", "cnp_recs.php",
            "cnp_search.php", "fb_pack_info.php", "shop_do.php", "usercheck2.php", "subs_update.php",
            "check_purchase_tokens.php", "blitz_start.php", "blitz_finish.php", "blitz_get_data.php",
            "blitz_get_board.php", "blitz_prep_sharemsg.php", "ntfcen_get.php", "feedback.php",
            "gal_pieces.php", "gal_prep_sharemsg.php", "completed_mark.php");
    static final Map<String, String> ROWS = Map.of("~USER", "My Puzzles", "~all", "All Puzzles", "~free", "Free",
            "~theme", "Themes", "~recommend", "Recommended");
    /**
     * In this stub the blitz is fixed. One id, one image and one difficulty serve the whole run,
     * and it ends three days after the server starts (blitzEnd). Later blitzes never start, so
     * after that blitz_start and blitz_finish answer "blitz is over".
     */
    static final int BLITZ_ID = 1;
    static final String BLITZ_UID = "p3/0001";
    static final int BLITZ_DIFF = 1;
    // The current blitz's prize, and the finished blitz before it (its board stays for "previous results").
    static final String NEXT_CARD = "$10";
    static final int PREV_BLITZ_ID = BLITZ_ID - 1;
    static final String PREV_BLITZ_UID = "p1/0002";
    // Pieces per difficulty, as in the app (GameDataLoader.piecesByDiff).
    static final int[] PIECES = {42, 80, 154, 238, 252, 374, 520, 572, 690, 832, 1110, 20, 1400};

    /**
     * bonus = user_state.bfbonus (spent on revoked and token packs); favs = the user's packs ("~USER"); cards = the gift
     * cards won, newCards = the codes of those not shown yet; blitzNotified = the current blitz was announced.
     */
    static final class Account {
        final String id;
        final Set<String> favs = new LinkedHashSet<>(), completed = new LinkedHashSet<>(), newCards = new LinkedHashSet<>();
        final List<JsonObject> cards = new ArrayList<>();
        /**
         * Every account this stub creates, including the shared "anon" one, starts with 3 bonus
         * packs and no gallery pieces. The counts last only as long as the process.
         */
        int bonus = 3, galPieces;
        boolean blitzNotified;
        String idfa;

        Account(String id) {
            this.id = id;
        }
    }

    record Who(Account acc, String token) {}

    record Entry(String account, String name, String avatar, float time) {}

    private final StubCatalog cat;
    private final long start, blitzEnd;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // minotec token -> account id
    private final Map<String, String> tokenOf = new HashMap<>(); // account id -> minotec token
    private final Map<String, long[]> subs = new LinkedHashMap<>(); // sku -> {start, expiry}
    private final List<String> feedback = new ArrayList<>();
    private final List<Entry> board = new ArrayList<>(); // blitz board, best time first
    private final List<Entry> prevBoard = new ArrayList<>(); // the previous blitz's final board
    private final Map<String, String> games = new HashMap<>(); // blitz game id -> account id
    private final Map<String, String> lastGame = new HashMap<>(); // account id -> latest game id
    private final Set<String> finished = new HashSet<>();
    private final JsonArray notifications = new JsonArray();
    private boolean tokenExpired;
    private boolean refusingAuth;
    private int counter;

    StubScripts(StubCatalog cat, long start) {
        this.cat = cat;
        this.start = start;
        this.blitzEnd = start + 3L * 24 * 3600 * 1000;
        // The current and previous boards start with fixed bot entries, so board windows and
        // "previous results" have rows before any player finishes. prevBoard never changes, so
        // "last_card_winner" is always Dana.
        board.add(new Entry("bot_anna", "Anna", null, 95.5f));
        board.add(new Entry("bot_boris", "Boris", null, 130.25f));
        board.add(new Entry("bot_chen", "Chen", null, 210f));
        prevBoard.add(new Entry("bot_dana", "Dana", null, 88f));
        prevBoard.add(new Entry("bot_anna", "Anna", null, 102.75f));
        Pack p = cat.packs.get("p6");
        JsonObject pack = o("name", p.name(), "id", p.id(), "url", cat.base + "/contentnp/" + p.id() + "/",
                "name:l", o("en", p.name()));
        // The two notifications are made once, at start. ntfcen_get answers the same list to every
        // account and never marks one as read. The "newblitz" data is built with a null account,
        // so its gameId is empty.
        notifications.add(o("id", 1, "updated_at", start / 1000 - 3600, "type", "newpack", "data", o("pack", pack).toString()));
        notifications.add(o("id", 2, "updated_at", start / 1000, "type", "newblitz",
                "data", o("blitz_data", blitzData(null)).toString()));
    }

    synchronized void setSubscription(String sku, long expiresAtMillis) {
        if (expiresAtMillis <= 0) subs.remove(sku);
        else subs.put(sku, new long[] {System.currentTimeMillis(), expiresAtMillis});
    }

    synchronized void awardCard(String accountId, String code, String nominal) {
        Account a = account(accountId);
        a.cards.add(o("card_code", code, "card_nominal", nominal, "updated_at", System.currentTimeMillis() / 1000));
        a.newCards.add(code);
    }

    synchronized List<String> feedbackReceived() {
        return List.copyOf(feedback);
    }

    synchronized void setTokenExpired(boolean on) {
        tokenExpired = on;
    }

    synchronized void setRefusingAuth(boolean on) {
        refusingAuth = on;
    }

    /** Answers one script; null when the script is unknown. */
    synchronized GameServerStub.Reply call(String script, Map<String, String> query, String text) {
        if (!SCRIPTS.contains(script)) return null;
        if (script.equals("feedback.php")) return ok(feedback(query, text));
        JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        if (script.equals("fb_pack_info.php") && !body.has("id")) { // GET ?id=..&locale=all[&img_count=N]
            JsonObject q = new JsonObject();
            query.forEach(q::addProperty);
            JsonObject file = cat.packFile(s(q, "id"), i(q, "img_count", 0));
            return file == null ? GameServerStub.Reply.json(404, err("not_found", "no pack " + s(q, "id"))) : ok(file);
        }
        JsonObject user = obj(body, "user");
        boolean exchange = script.equals("usercheck2.php") && !body.has("set_idfa")
                && blank(s(user, "minotec_token")) && !blank(s(user, "access_token"));
        Who w;
        if (exchange) { // Google/Facebook token + account id -> this server's token for the account
            if (blank(s(user, "account_id"))) return ok(err("wrong_params", "account_id is missing"));
            Account a = account(s(user, "account_id"));
            w = new Who(a, issue(a.id));
        } else {
            w = auth(user);
            if (w == null) return ok(o("error", "auth", "error_text", "token expired or unknown"));
        }
        Account a = w.acc();
        JsonObject r = switch (script) {
            case "usercheck2.php" -> exchange ? new JsonObject() : idfa(a, body);
            case "cnp_cats_and2.php" -> cats(a, body);
            case "cnp_list_and.php" -> b(body, "spec_packs") ? gallery(a) : list(a, body);
            case "cnp_recs.php" -> recs(body);
            case "cnp_search.php" -> search(a, body);
            case "fb_pack_info.php" -> packInfo(a, body);
            case "shop_do.php" -> shop(a, body);
            case "subs_update.php" -> subsUpdate();
            case "check_purchase_tokens.php" -> checkToken(body);
            case "blitz_start.php" -> blitzStart(a, body);
            case "blitz_finish.php" -> blitzFinish(a, body);
            case "blitz_get_data.php" -> blitzGetData(a, body);
            case "blitz_get_board.php" -> o("boards", boards(a, objs(body, "show")));
            // The message id here is only "blitz1_" plus a shared counter, given when the account
            // is on the current board. This stub keeps no message under that id.
            case "blitz_prep_sharemsg.php" -> o("message_id", entry(a.id) == null ? null : "blitz" + BLITZ_ID + "_" + ++counter);
            case "ntfcen_get.php" -> o("notifications", notifications.deepCopy());
            case "gal_pieces.php" -> galPieces(a, body);
            case "gal_prep_sharemsg.php" -> galShare(body);
            case "completed_mark.php" -> completedMark(a, body);
            default -> throw new IllegalStateException(script);
        };
        r.add("user_state", o("gal_pieces", a.galPieces, "bfbonus", a.bonus, "bfa2", 0));
        if (w.token() != null) r.add("user", o("minotec_token", w.token()));
        return ok(r);
    }

    private static GameServerStub.Reply ok(JsonObject j) {
        return GameServerStub.Reply.json(200, j);
    }

    private Account account(String id) {
        return accounts.computeIfAbsent(id, Account::new);
    }

    private String issue(String accountId) {
        return tokenOf.computeIfAbsent(accountId, k -> {
            String t = "mt_" + UUID.randomUUID().toString().replace("-", "");
            tokens.put(t, k);
            return t;
        });
    }

    /**
     * Who sends the request: no token -> the shared "anon" account; a minotec_token must be one this
     * server issued; a bare access_token (Facebook/Google) is taken as is for its account_id. Null
     * means answer {"error":"auth"}; an expiry set by the test hook fires once, a refusal lasts.
     */
    private Who auth(JsonObject user) {
        String mt = s(user, "minotec_token"), at = s(user, "access_token"), id = s(user, "account_id");
        if (refusingAuth) return null;
        if (blank(mt) && blank(at)) return new Who(account("anon"), null);
        // The test-hook expiry is used up by the first request that carries any token, whichever
        // account or token it is. The flag is cleared before the token is looked up.
        if (tokenExpired) { tokenExpired = false; return null; }
        if (!blank(mt)) {
            String acc = tokens.get(mt);
            return acc == null ? null : new Who(account(acc), mt);
        }
        // This stub does not check a bare access_token. Any non-blank value is accepted. Without
        // account_id, the account is named from the token's hash, for example "at_" plus the hex
        // of hashCode(). A server token is issued for it on the spot.
        String acc = blank(id) ? "at_" + Integer.toHexString(at.hashCode()) : id;
        return new Who(account(acc), issue(acc));
    }

    private JsonObject idfa(Account a, JsonObject body) {
        if (body.has("set_idfa")) a.idfa = s(body, "set_idfa");
        return o("cache", o("tasks_timestamp", start / 1000));
    }

    private String status(Account a, Pack p) {
        return p.tagged() || a.favs.contains(p.id()) ? "playable" : "buyable";
    }

    private JsonObject catItem(Pack p) {
        return o("uid", p.imgs().get(0).uid(), "name", p.name(), "cat", p.cat());
    }

    private List<Pack> free() {
        return cat.packs.values().stream().filter(p -> p.costType().equals("free")).toList();
    }

    /** The start tab rows asked for in cat_types; a row type this server does not know is left out. */
    private JsonObject cats(Account a, JsonObject body) {
        JsonArray out = new JsonArray();
        for (String type : strs(body, "cat_types")) {
            List<JsonObject> items = switch (type) {
                case "~USER" -> a.favs.stream().map(id -> catItem(cat.packs.get(id))).toList();
                case "~all" -> cat.packs.values().stream().map(this::catItem).toList();
                case "~free" -> free().stream().map(this::catItem).toList();
                case "~theme" -> cat.cats.stream().map(c -> o("uid", cat.packsOf(c.id()).get(0).imgs().get(0).uid(),
                        "name", c.name(), "cat", c.id())).toList();
                case "~recommend" -> recGroups(strs(body, "img_uids"), true, 1).entrySet().stream().map(e -> o(
                        "uid", e.getValue().get(0).uid(), "name", cat.tags.get(e.getKey()),
                        "cat", cat.packs.get(e.getValue().get(0).pack()).cat(),
                        "tag", o("tag", e.getKey(), "tag_display", cat.tags.get(e.getKey())))).toList();
                default -> null;
            };
            if (items != null) out.add(o("cat_type", type, "name", ROWS.get(type), "items", items));
        }
        return o("cats", out);
    }

    /** One page of packs as GetPacksResponse, with extra_pack when asked for and known. */
    private JsonObject page(Account a, List<Pack> ps, JsonObject body, int imgLimit) {
        int per = Math.max(1, i(body, "packsPerPage", 16)), from = Math.max(0, i(body, "nPage", 0)) * per;
        boolean compact = b(body, "compact_urls");
        JsonArray arr = new JsonArray();
        for (Pack p : ps.subList(Math.min(from, ps.size()), Math.min(from + per, ps.size()))) {
            arr.add(cat.packData(p, status(a, p), compact, false, imgLimit));
        }
        Pack extra = cat.find(s(body, "extra_pack"));
        return o("packs", arr, "total_packs", ps.size(),
                "extra_pack", extra == null ? null : cat.packData(extra, status(a, extra), compact, false, imgLimit));
    }

    private JsonObject list(Account a, JsonObject body) {
        String c = s(obj(body, "showPacks"), "cat");
        List<Pack> ps;
        if ("~USER".equals(c)) ps = a.favs.stream().map(cat.packs::get).toList();
        else if ("~all".equals(c)) ps = List.copyOf(cat.packs.values());
        else if ("~free".equals(c)) ps = free();
        else if (cat.cats.stream().anyMatch(x -> x.id().equals(c))) ps = cat.packsOf(c);
        else return err("not_found", "unknown category " + c);
        return page(a, ps, body, 0);
    }

    private JsonObject gallery(Account a) {
        JsonArray imgs = new JsonArray();
        cat.gallery.forEach(g -> imgs.add(o("uid", g.uid(), "diff", g.diff(), "rotate", g.rotate())));
        return o("total_packs", 1, "packs", List.of(o("id", StubCatalog.GALLERY_ID, "name", "Gallery", "imgs", imgs)),
                "completed", List.copyOf(a.completed));
    }

    /** For each tag of the given images, the images carrying it (the given ones left out if exclude). */
    private Map<String, List<Img>> recGroups(List<String> uids, boolean exclude, int count) {
        Map<String, List<Img>> groups = new LinkedHashMap<>();
        for (String uid : uids) {
            Img im = cat.images.get(uid);
            if (im == null) continue;
            for (String t : im.tags()) {
                if (groups.containsKey(t)) continue;
                List<Img> l = cat.images.values().stream().filter(x -> x.tags().contains(t))
                        .filter(x -> !exclude || !uids.contains(x.uid())).limit(Math.max(1, count)).toList();
                if (!l.isEmpty()) groups.put(t, l);
            }
        }
        return groups;
    }

    private JsonObject recs(JsonObject body) {
        JsonArray packs = new JsonArray();
        boolean compact = b(body, "compact_urls");
        recGroups(strs(body, "img_uids"), b(body, "exclude_uids"), i(body, "img_count", 5)).forEach((t, imgs) -> {
            JsonArray arr = new JsonArray();
            imgs.forEach(im -> arr.add(cat.img(im, compact, false)));
            packs.add(o("tags", List.of(o("tag", t, "tag_display", cat.tags.get(t))), "imgs", arr));
        });
        return o("packs", packs, "total_packs", packs.size());
    }

    /** Packs whose name or tags hold every word of search_query and, when tags are given, any of them. */
    private JsonObject search(Account a, JsonObject body) {
        List<String> want = objs(body, "tags").stream().map(t -> s(t, "tag")).filter(t -> !blank(t))
                .map(String::toLowerCase).toList();
        String q = s(body, "search_query");
        List<String> words = blank(q) ? List.of() : List.of(q.toLowerCase().trim().split("\\s+"));
        Map<Pack, Long> hits = new LinkedHashMap<>();
        for (Pack p : cat.packs.values()) {
            Set<String> pt = cat.packTags(p);
            long n = want.stream().filter(pt::contains).count();
            String hay = (p.name() + " " + String.join(" ", pt) + " "
                    + pt.stream().map(cat.tags::get).collect(Collectors.joining(" "))).toLowerCase();
            if ((want.isEmpty() || n > 0) && words.stream().allMatch(hay::contains)) hits.put(p, n);
        }
        List<Pack> sorted = new ArrayList<>(hits.keySet());
        sorted.sort(Comparator.comparing(hits::get).reversed());
        return page(a, sorted, body, i(body, "img_count", 10));
    }

    private JsonObject packInfo(Account a, JsonObject body) {
        Pack p = cat.find(s(body, "id"));
        if (p == null) return err("not_found", "no pack " + s(body, "id"));
        return o("pack", cat.packData(p, status(a, p), b(body, "compact_urls"), b(body, "tags"), 0));
    }

    /** shop_do.php: "revoke" removes a pack from the user's packs, "buy" adds it, "buy_revoked" unlocks a revoked or token one with bonus packs. */
    private JsonObject shop(Account a, JsonObject body) {
        String revoke = s(body, "revoke"), id = revoke != null ? revoke : s(body, "buy");
        Pack p = id == null ? null : cat.packs.get(id);
        boolean revoked = p != null && p.costType().equals("revoked"), buyRevoked = b(body, "buy_revoked");
        boolean bonusPack = p != null && List.of("revoked", "tokens", "ad_or_tokens").contains(p.costType());
        int cost = p == null || !(buyRevoked || b(body, "bfbonus") && !p.costType().equals("free")) ? 0 : p.costQty();
        JsonObject r = p == null ? err("not_found", "unknown pack " + id) : new JsonObject();
        String msg;
        if (p == null) msg = "unknown pack " + id;
        else if (revoke != null) msg = a.favs.remove(id) ? "ok" : "pack is not in your puzzles";
        else if (a.favs.contains(id)) msg = "ok, already in your puzzles";
        else if (revoked && !buyRevoked) msg = "pack was revoked, unlock it with a bonus pack";
        else if (buyRevoked && !bonusPack) msg = "pack can't be unlocked with a bonus pack";
        else if (a.bonus < cost) msg = "not enough bonus packs";
        else {
            a.bonus -= cost;
            a.favs.add(id);
            msg = "ok";
        }
        r.addProperty("shop_success", msg.startsWith("ok"));
        r.addProperty("message", msg);
        r.add("fav_pics", StubJson.arr(a.favs.stream().map(f -> cat.iconUrl(cat.packs.get(f).imgs().get(0).uid())).toList()));
        return r;
    }

    private long[] bestSub() {
        // Subscriptions are not tied to an account in this stub. Every caller sees the entry, set
        // by the test hook, with the latest expiry.
        return subs.values().stream().max(Comparator.comparingLong(x -> x[1])).orElse(null);
    }

    private JsonObject subsUpdate() {
        long[] sub = bestSub();
        boolean active = sub != null && sub[1] > System.currentTimeMillis();
        return o("subscriptions", o("android_subscription", sub == null ? null : o("active", active,
                "autoRenewing", active, "startTimeMillis", sub[0], "expiryTimeMillis", sub[1], "hijacked", false)));
    }

    private JsonObject checkToken(JsonObject body) {
        // This stub reads the purchase token only to check that it is not blank. Any non-blank
        // token gets the latest-expiring subscription set by the hook. autoRenewing is true
        // exactly while that subscription has not expired.
        if (blank(s(body, "android_subs_token"))) return o("android_subs_token_error", "no purchase token");
        long[] sub = bestSub();
        if (sub == null) return o("android_subs_token_error", "no subscription for this token");
        return o("android_subs_token", o("startTimeMillis", sub[0], "expiryTimeMillisLong", sub[1],
                "autoRenewing", sub[1] > System.currentTimeMillis()));
    }

    private JsonObject blitzData(Account a) {
        long endsIn = (blitzEnd - System.currentTimeMillis()) / 1000;
        return o("uid", BLITZ_UID, "diff", BLITZ_DIFF, "rotate", false, "blitz_id", BLITZ_ID, "ends_in", endsIn,
                "next_starts_in", endsIn + 3600, "gameId", a == null ? "" : lastGame.getOrDefault(a.id, ""));
    }

    private int place(String accountId) {
        return place(board, accountId);
    }

    private static int place(List<Entry> board, String accountId) {
        for (int k = 0; k < board.size(); k++) if (board.get(k).account().equals(accountId)) return k + 1;
        return -1;
    }

    private Entry entry(String accountId) {
        int p = place(accountId);
        return p < 0 ? null : board.get(p - 1);
    }

    private JsonObject item(Entry e, int place, Account me) {
        return o("time", e.time(), "user_data", o("avatar", e.avatar(), "name", e.name()),
                "is_myself", e.account().equals(me.id), "place", place);
    }

    /** One board per "show": rel_to_user windows start at the user's place plus "from". */
    private JsonArray boards(Account a, List<JsonObject> shows) {
        JsonArray out = new JsonArray();
        for (JsonObject sh : shows) {
            JsonArray rows = new JsonArray();
            int id = i(sh, "blitz_id", -1);
            List<Entry> board = id == BLITZ_ID ? this.board : id == PREV_BLITZ_ID ? prevBoard : null;
            boolean known = board != null;
            int me = known ? place(board, a.id) - 1 : -1, from = i(sh, "from", 0), count = Math.max(0, i(sh, "count", 10));
            int first = b(sh, "rel_to_user") && me >= 0 ? Math.max(0, Math.min(me, me + from)) : Math.max(0, from);
            for (int k = first; known && k < Math.min(board.size(), first + count); k++) rows.add(item(board.get(k), k + 1, a));
            out.add(o("total", known ? board.size() : 0, "my_place", me < 0 ? -1 : me + 1, "board", rows));
        }
        return out;
    }

    private JsonObject blitzStart(Account a, JsonObject body) {
        if (i(body, "blitz_id", -1) != BLITZ_ID) return o("message", "no such blitz");
        if (System.currentTimeMillis() >= blitzEnd) return o("message", "blitz is over");
        String g = "g" + ++counter;
        games.put(g, a.id);
        lastGame.put(a.id, g);
        return o("message", "ok", "played_now", o("blitz_id", BLITZ_ID, "game_id", g));
    }

    /** Enters the time on the board when it beats the user's best; answers with the boards asked in "show". */
    private JsonObject blitzFinish(Account a, JsonObject body) {
        float time = (float) d(body, "time", Double.NaN);
        String g = s(body, "game_id"), msg;
        Entry before = entry(a.id);
        int placeBefore = place(a.id);
        boolean improved = false;
        if (i(body, "blitz_id", -1) != BLITZ_ID) msg = "no such blitz";
        else if (System.currentTimeMillis() >= blitzEnd) msg = "blitz is over";
        else if (g == null || !a.id.equals(games.get(g))) msg = "unknown game";
        else if (!(time > 0)) msg = "bad time";
        else if (!finished.add(g)) msg = "game already finished";
        else {
            msg = "ok";
            improved = before == null || time < before.time();
            if (improved) {
                JsonObject ud = obj(body, "user_data");
                board.removeIf(e -> e.account().equals(a.id));
                board.add(new Entry(a.id, blank(s(ud, "name")) ? "Player" : s(ud, "name"), s(ud, "avatar"), time));
                board.sort(Comparator.comparingDouble(Entry::time));
            }
        }
        Entry after = entry(a.id);
        return o("message", msg, "score_improved", improved,
                "score_before", o("time", before == null ? 0 : before.time(), "place", placeBefore),
                "score_after", o("time", after == null ? 0 : after.time(), "place", place(a.id)),
                "boards", boards(a, objs(body, "show")));
    }

    /** The account's blitz state; the announcement and new cards count as shown unless the request says otherwise. */
    private JsonObject blitzGetData(Account a, JsonObject body) {
        JsonArray leaders = new JsonArray();
        for (int k = 0; k < Math.min(3, board.size()); k++) leaders.add(item(board.get(k), k + 1, a));
        boolean notified = a.blitzNotified;
        if (!b(body, "ignore_usernotify")) a.blitzNotified = true;
        List<String> fresh = b(body, "show_new_win_cards") ? List.copyOf(a.newCards) : List.of();
        a.newCards.removeAll(fresh);
        long prevEnd = (start - System.currentTimeMillis()) / 1000;
        JsonObject prev = o("uid", PREV_BLITZ_UID, "diff", BLITZ_DIFF, "rotate", false, "blitz_id", PREV_BLITZ_ID,
                "ends_in", prevEnd, "next_starts_in", prevEnd, "gameId", "");
        Entry winner = prevBoard.get(0); // the previous blitz's card went to its best time
        return o("blitz_data", blitzData(a), "next_card", NEXT_CARD, "cards", a.cards, "new_win_cards", fresh,
                "last_card_winner", o("avatar", winner.avatar(), "name", winner.name()),
                "last_blitzes", List.of(prev), "leaders", b(body, "leaders") ? leaders : null, "user_newblitz_notified", notified);
    }

    private JsonObject galPieces(Account a, JsonObject body) {
        int add = Math.max(0, i(body, "add_pieces", 0));
        // This stub adds the requested pieces without any limit or check against completed images.
        // Negative counts are clamped to 0, and "collected" echoes the amount added.
        a.galPieces += add;
        return o("collected", add);
    }

    private JsonObject galShare(JsonObject body) {
        int diff = i(body, "diff", -1);
        if (diff < 0 || diff >= PIECES.length) return err("wrong_params", "unknown diff " + diff);
        // The share text here is fixed English built from PIECES[diff], for example diff 2 gives
        // "154-piece". The message id is only a counter, and this stub stores no message under it.
        return o("message", "I completed a " + PIECES[diff] + "-piece puzzle in the Puzzle+ gallery!",
                "message_id", "gal" + ++counter);
    }

    private JsonObject completedMark(Account a, JsonObject body) {
        String id = s(body, "image_id");
        if (cat.gallery.stream().noneMatch(g -> g.uid().equals(id))) return err("not_found", "no gallery image " + id);
        a.completed.add(id);
        return new JsonObject();
    }

    /** feedback.php: the fields come in the URL query; result 1 = recorded, 0 = refused (no message). */
    private JsonObject feedback(Map<String, String> query, String text) {
        if (blank(query.get("message"))) return o("result", 0, "error", "wrong_params", "error_text", "message is empty");
        String rec = query.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        // Feedback is kept only in memory, in arrival order. The request body is appended after a
        // newline unless it is blank or an empty JSON object.
        feedback.add(text.isBlank() || text.trim().equals("{}") ? rec : rec + "\n" + text);
        return o("result", 1);
    }
}
