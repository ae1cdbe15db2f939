// Stand-in for the game's server (the PHP scripts and the content hosts), used by tests and the
// runner. It is not the real server. This file: the catalogue (categories, packs, images, tags,
// gallery) and the content host under /contentnp/ (icons, image.enc files, tag lists).
package server;

import static server.StubJson.*;

import com.google.gson.*;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import javax.crypto.*;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class StubCatalog {
    /** An image; uid is "<pack>/<4-digit folder>", the path under /contentnp/ of its files. */
    record Img(String uid, String pack, int index, List<String> tags) {}

    /** A pack; costType is one of free, ad_or_tokens, tokens, default, revoked. */
    record Pack(String id, String name, String cat, String costType, int costQty, List<Img> imgs) {
        boolean tagged() {
            return id.startsWith("tagged/");
        }
    }

    record Cat(String id, String name) {}

    record GalImg(String uid, int diff, boolean rotate) {}

    static final String GALLERY_ID = "spec/gal_base";

    final String base;
    // Ids match the app's built-in category list (ViewConfig / GalleryCatalog).
    final List<Cat> cats = List.of(new Cat("Nature", "Nature"), new Cat("Animals", "Animals"), new Cat("Art", "Art"));
    final Map<String, Pack> packs = new LinkedHashMap<>();
    final Map<String, Img> images = new LinkedHashMap<>();
    final Map<String, String> tags = new TreeMap<>(); // tag -> tag_display
    final List<GalImg> gallery = List.of(new GalImg(GALLERY_ID + "/0000", 11, false),
            new GalImg(GALLERY_ID + "/0001", 0, false), new GalImg(GALLERY_ID + "/0002", 1, true));
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final String lastModified;

    StubCatalog(String base, long startMillis) {
        this.base = base;
        // One string per image: its tags; five images a pack, one full row in a pack list.
        add("p1", "Mountain Lakes", "Nature", "free", 0, "mountain lake", "lake water", "mountain forest", "mountain", "lake");
        add("p2", "Forest Paths", "Nature", "ad_or_tokens", 1, "forest", "forest river water", "river", "forest water", "forest");
        add("p3", "Cats and Kittens", "Animals", "free", 0, "cat kitten", "cat", "kitten", "cat", "kitten");
        add("p4", "Wild Birds", "Animals", "revoked", 1, "bird", "bird water", "bird", "water", "bird");
        add("p5", "Old Masters", "Art", "free", 0, "painting portrait", "painting", "portrait", "painting", "portrait");
        add("p6", "Street Murals", "Art", "ad_or_tokens", 1, "painting city", "city", "city", "painting", "city");
        lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(startMillis).atZone(ZoneOffset.UTC));
    }

    void add(String id, String name, String cat, String cost, int qty, String... imgTags) {
        List<Img> list = new ArrayList<>();
        for (int k = 0; k < imgTags.length; k++) {
            Img im = new Img(id + "/" + folder(k), id, k, List.of(imgTags[k].split(" ")));
            list.add(im);
            images.put(im.uid(), im);
            for (String t : im.tags()) tags.put(t, Character.toUpperCase(t.charAt(0)) + t.substring(1));
        }
        packs.put(id, new Pack(id, name, cat, cost, qty, List.copyOf(list)));
    }

    /** The app's folder names for a pack's images: 0000, 0001, ... */
    static String folder(int k) {
        return (k < 10 ? "000" : "00") + k;
    }

    /** A pack by id; "tagged/<tag>" is a free pack of every image carrying that tag (null when none). */
    Pack find(String id) {
        if (id == null) return null;
        if (id.startsWith("tagged/")) {
            String t = id.substring(7);
            List<Img> l = images.values().stream().filter(im -> im.tags().contains(t)).toList();
            return l.isEmpty() ? null : new Pack(id, tags.get(t), null, "free", 0, l);
        }
        return packs.get(id);
    }

    Set<String> packTags(Pack p) {
        Set<String> s = new LinkedHashSet<>();
        p.imgs().forEach(im -> s.addAll(im.tags()));
        return s;
    }

    List<Pack> packsOf(String catId) {
        return packs.values().stream().filter(p -> p.cat().equals(catId)).toList();
    }

    String iconUrl(String uid) {
        return base + "/contentnp/" + uid + "/icon.jpg";
    }

    private String url(String rel, boolean compact) {
        return compact ? rel : base + "/contentnp/" + rel;
    }

    /** GetPacksResponse.ImgData; compact urls are relative to /contentnp/. */
    JsonObject img(Img im, boolean compact, boolean withTags) {
        return o("uid", im.uid(), "icon_url", url(im.uid() + "/icon.jpg", compact),
                "url", url(im.uid() + "/image.enc", compact), "high_res_url", url(im.uid() + "/image_x2.enc", compact),
                "tags", withTags ? im.tags() : null);
    }

    /** GetPacksResponse.PackData; limit > 0 caps the number of images. */
    JsonObject packData(Pack p, String status, boolean compact, boolean withTags, int limit) {
        JsonArray imgs = new JsonArray();
        for (Img im : cap(p.imgs(), limit)) imgs.add(img(im, compact, withTags));
        return o("id", p.id(), "name", p.name(), "cost", o("quantity", p.costQty(), "type", p.costType()),
                "imgs", imgs, "status", status);
    }

    /** The file the app stores as pack.json (DownloadManager.PackJson), served by fb_pack_info.php GET. */
    JsonObject packFile(String id, int limit) {
        Pack p = find(id);
        if (p == null) return null;
        JsonArray img = new JsonArray();
        for (Img im : cap(p.imgs(), limit)) {
            // Regular packs: folders relative to the pack (<pack>/0000/...); tagged packs: image uids.
            String dir = p.tagged() ? im.uid() : folder(im.index());
            img.add(o("uid", p.tagged() ? im.uid() : null, "icon_url", dir + "/icon.jpg",
                    "url", dir + "/image.enc", "high_res_url", dir + "/image_x2.enc"));
        }
        return o("id", p.id(), "cats", p.cat() == null ? List.of() : List.of(p.cat()), "name", p.name(),
                "name:l", o("en", p.name()), "img", img);
    }

    private static <T> List<T> cap(List<T> l, int limit) {
        return limit > 0 && limit < l.size() ? l.subList(0, limit) : l;
    }

    /** GET /contentnp/<rest>: tag lists and the files of known images; null (404) otherwise. */
    GameServerStub.Reply content(String rest) {
        if (rest.matches("statics/tags_[A-Za-z_-]+\\.json")) {
            JsonArray list = new JsonArray();
            tags.forEach((t, d) -> list.add(o("tag", t, "tag_display", d)));
            GameServerStub.Reply r = GameServerStub.Reply.json(200, o("tags", list));
            return new GameServerStub.Reply(200, r.type(), r.body(), Map.of("Last-Modified", lastModified));
        }
        int slash = rest.lastIndexOf('/');
        if (slash < 0) return null;
        String uid = rest.substring(0, slash), file = rest.substring(slash + 1);
        boolean known = images.containsKey(uid) || gallery.stream().anyMatch(g -> g.uid().equals(uid));
        if (!known || !List.of("icon.jpg", "image.jpg", "image.enc", "image_x2.enc").contains(file)) return null;
        byte[] bytes = files.computeIfAbsent(rest, k -> make(uid, file));
        return new GameServerStub.Reply(200, file.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", bytes, Map.of());
    }

    /** Placeholder picture: one solid colour per image uid. */
    private static byte[] make(String uid, String file) {
        int rgb = ((uid.hashCode() * 0x9E3779B1) >>> 8 & 0xFFFFFF) | 0x202020;
        try {
            return switch (file) {
                case "icon.jpg" -> draw(rgb, 128, "jpg");
                case "image.jpg" -> draw(rgb, 512, "jpg"); // the plain image a pack-update push shows
                case "image.enc" -> encrypt(draw(rgb, 512, "png"), uid);
                default -> encrypt(draw(rgb, 1024, "png"), uid);
            };
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] draw(int rgb, int size, String fmt) throws IOException {
        BufferedImage im = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) im.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(im, fmt, out)) throw new IOException("no image writer for " + fmt);
        return out.toByteArray();
    }

    /**
     * The app's image.enc format (DecryptorManager): "IMGE", a 16-byte seed, then the image under
     * RC4 whose key is the seed read as 4 little-endian ints, each XOR 0x34aa55bc.
     */
    static byte[] encrypt(byte[] plain, String uid) throws GeneralSecurityException {
        byte[] seed = new byte[16];
        new Random(uid.hashCode()).nextBytes(seed);
        ByteBuffer in = ByteBuffer.wrap(seed).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer key = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        for (int k = 0; k < 4; k++) key.putInt(in.getInt() ^ 0x34aa55bc);
        Cipher rc4 = Cipher.getInstance("RC4");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.array(), "RC4"));
        byte[] body = rc4.doFinal(plain);
        return ByteBuffer.allocate(20 + body.length).put("IMGE".getBytes(StandardCharsets.US_ASCII))
                .put(seed).put(body).array();
    }
}
