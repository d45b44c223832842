/*
 * Stand-in for the app's own API server, which can't be had here: a small in-memory replacement on
 * the loopback address that answers the multipart POSTs of com.bralatra.psytalk.tasks with the JSON
 * they read, and serves the pictures uploaded to it. It is compiled with the tests and the start
 * launcher only, never into the app.
 */
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import apps.dotone.library.TaskResult;

import com.bralatra.psytalk.Article;
import com.bralatra.psytalk.Category;
import com.bralatra.psytalk.PsyTalk;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer implements HttpHandler {

    /** The system property GosangsoBaseTask reads its base URL from. */
    private static final String BASE_URL_PROPERTY = "psytalk.base_url";
    /** The system property AddImageTask reads the uploaded pictures' address from. */
    private static final String IMAGE_URL_PROPERTY = "psytalk.image_url";
    private static final String IMAGES = "/images/gosangso2/";

    /** Articles or advices in one page of a list. */
    public static final int PAGE = 10;

    /** Likes that make an article hot. */
    private static final int HOT_LIKES = 3;

    /** Category's filter flags, above the category bits. */
    private static final int FILTERS = 0xFC000000;

    /** Status bits that only the server sets; an edit keeps them. */
    private static final int SERVER_STATUS = PsyTalk.STATUS_DELETED | PsyTalk.STATUS_SELECTED
            | PsyTalk.STATUS_REPORTED | Article.STATUS_HOT;

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final Map<String, JSONObject> mUsers = new HashMap<String, JSONObject>();
    private final TreeMap<Integer, JSONObject> mArticles = new TreeMap<Integer, JSONObject>();
    private final TreeMap<Integer, JSONObject> mAdvices = new TreeMap<Integer, JSONObject>();
    /** "api:id:uid" of every like and hate, so each counts once a user. */
    private final Set<String> mVotes = new HashSet<String>();
    private final Map<String, byte[]> mImages = new HashMap<String, byte[]>();
    /** Articles and advices share one id sequence. */
    private int mLastId = 0;
    /** The form of the request being answered, each value its bytes as ISO-8859-1 text. */
    private Map<String, String> mParams;

    /**
     * Starts the one server of this run on a free loopback port, unless it runs already, and
     * points the app's base URL and picture address at it.
     */
    public static synchronized String start() throws IOException {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ApiServer api = new ApiServer();
            server.createContext("/gosangso2/", api);
            server.createContext(IMAGES, api::image);
            server.start();
            String host = "http://127.0.0.1:" + server.getAddress().getPort();
            url = host + "/gosangso2";
            System.setProperty(IMAGE_URL_PROPERTY, host + IMAGES);
            System.setProperty(BASE_URL_PROPERTY, url);
        }
        return url;
    }

    /** A refused request: its status and message. */
    private static class Refusal extends RuntimeException {
        final int mStatus;

        Refusal(int status, String msg) {
            super(msg);
            mStatus = status;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            mParams = parts(exchange);
            reply = answer(exchange.getRequestURI().getPath().split("/")[2]).put(PsyTalk.STATUS, TaskResult.ERR_NONE);
        } catch (Refusal e) {
            reply = new JSONObject(Map.of(PsyTalk.STATUS, e.mStatus, "msg", e.getMessage()));
        } catch (JSONException | RuntimeException e) {
            reply = new JSONObject(Map.of(PsyTalk.STATUS, TaskResult.ERR_GENERAL, "msg", "Bad request: " + e));
        }
        byte[] body = reply.toString().getBytes(UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Answers a GET of an uploaded picture with its bytes, an unknown one with not found. */
    private void image(HttpExchange exchange) throws IOException {
        byte[] image = mImages.get(exchange.getRequestURI().getPath().substring(IMAGES.length()));
        exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
        if (image != null)
            exchange.getResponseBody().write(image);
        exchange.close();
    }

    private static Map<String, String> parts(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        Map<String, String> params = new HashMap<String, String>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (head > 0 && name.find() && name.start() < head)
                params.put(name.group(1), part.substring(head + 4, part.length() - 2));
        }
        return params;
    }

    private String text(String name) {
        return new String(mParams.get(name).getBytes(ISO_8859_1), UTF_8);
    }

    private int number(String name) {
        return Integer.parseInt(text(name));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static <K> JSONObject find(Map<K, JSONObject> map, K key, String what) {
        JSONObject found = map.get(key);
        if (found == null)
            throw new Refusal(TaskResult.ERR_GENERAL, "No such " + what + ": " + key);
        return found;
    }

    private static JSONObject mine(JSONObject found, String iam) throws JSONException {
        if (!iam.equals(found.getString("uid")))
            throw new Refusal(TaskResult.ERR_GENERAL, "That isn't yours");
        return found;
    }

    private static boolean has(JSONObject found, int status) throws JSONException {
        return (found.getInt(PsyTalk.STATUS) & status) != 0;
    }

    private static void flag(JSONObject found, int status) throws JSONException {
        found.put(PsyTalk.STATUS, found.getInt(PsyTalk.STATUS) | status);
    }

    /** Takes the form's status, keeping the bits only the server sets. */
    private void status(JSONObject found) throws JSONException {
        found.put(PsyTalk.STATUS, found.getInt(PsyTalk.STATUS) & SERVER_STATUS | number("status"));
    }

    private JSONObject user(String uid) throws JSONException {
        JSONObject user = new JSONObject(find(mUsers, uid, "user").toString());
        int articles = 0, advices = 0, bests = 0;
        for (JSONObject article : mArticles.values())
            if (uid.equals(article.getString("uid")) && !has(article, PsyTalk.STATUS_DELETED))
                articles++;
        for (JSONObject advice : mAdvices.values()) {
            if (uid.equals(advice.getString("uid")) && !has(advice, PsyTalk.STATUS_DELETED))
                advices++;
            if (uid.equals(advice.getString("uid")) && has(advice, PsyTalk.STATUS_SELECTED))
                bests++;
        }
        return user.put("articles", articles).put("advices", advices).put("bests", bests);
    }

    private JSONObject article(JSONObject stored) throws JSONException {
        int advices = 0;
        for (JSONObject advice : mAdvices.values())
            if (advice.getInt("articleid") == stored.getInt("articleid") && !has(advice, PsyTalk.STATUS_DELETED))
                advices++;
        return new JSONObject(stored.toString()).put("advices", advices).put("user", user(stored.getString("uid")));
    }

    private JSONObject advice(JSONObject stored) throws JSONException {
        return new JSONObject(stored.toString()).put("user", user(stored.getString("uid")));
    }

    private JSONObject answer(String api) throws JSONException {
        String iam = text("iam");
        JSONObject reply = new JSONObject();
        if (api.equals("registerUser")) {
            if (!mUsers.containsKey(iam))
                mUsers.put(iam, new JSONObject().put("uid", iam).put("year", 2000).put("gender", 0)
                        .put("nickname", "").put("profiles", "[]").put("gcmid", "").put("memo", "")
                        .put("greeting", "").put("status", 0).put("timestamp", now()));
            return reply;
        }
        JSONObject me = find(mUsers, iam, "user");
        switch (api) {
        case "registerGcmid":
            me.put("gcmid", text("gcmid"));
            break;
        case "user":
            reply.put("user", user(text("uid")));
            break;
        case "editUser":
            me.put("gender", number("gender")).put("nickname", text("nickname")).put("year", number("year"))
                    .put("profiles", text("profiles"));
            break;
        case "articles": {
            int mask = number("category");
            JSONArray page = new JSONArray();
            for (JSONObject article : mArticles.headMap(number("lastid"), false).descendingMap().values()) {
                boolean keep = (mask & FILTERS) != 0 || (article.getInt(Category.CATEGORY) & mask) != 0;
                if ((mask & Category.CATEGORY_MY_ARTICLE) != 0)
                    keep &= iam.equals(article.getString("uid"));
                if ((mask & Category.CATEGORY_MY_ADVICE) != 0)
                    keep &= advised(iam, article.getInt("articleid"));
                if ((mask & Category.CATEGORY_UNRESOLVED) != 0)
                    keep &= !has(article, PsyTalk.STATUS_SELECTED);
                if ((mask & Category.CATEGORY_HOT) != 0)
                    keep &= has(article, Article.STATUS_HOT);
                if ((mask & Category.CATEGORY_REPORTED) != 0)
                    keep &= has(article, PsyTalk.STATUS_REPORTED);
                keep &= (mask & Category.CATEGORY_DELETED) != 0 == has(article, PsyTalk.STATUS_DELETED);
                if (keep && page.length() < PAGE)
                    page.put(article(article));
            }
            reply.put("articles", page);
            break;
        }
        case "article":
            reply.put("article", article(find(mArticles, number("articleid"), "article")));
            break;
        case "addArticle": {
            int id = ++mLastId;
            JSONObject article = new JSONObject().put("articleid", id).put("uid", iam).put("status", 0)
                    .put("views", 0).put("likes", 0).put("hates", 0).put("timestamp", now());
            mArticles.put(id, write(article));
            break;
        }
        case "editArticle":
            write(mine(find(mArticles, number("articleid"), "article"), iam));
            break;
        case "deleteArticle": {
            JSONObject article = mine(find(mArticles, number("articleid"), "article"), iam);
            if (has(article, Article.STATUS_DISALLOW_SELF_DELETE))
                throw new Refusal(TaskResult.ERR_GENERAL, "Its author can't delete this article");
            flag(article, PsyTalk.STATUS_DELETED);
            break;
        }
        case "viewArticle": {
            JSONObject article = find(mArticles, number("articleid"), "article");
            article.put("views", article.getInt("views") + 1);
            break;
        }
        case "likeArticle":
        case "hateArticle":
        case "likeAdvice":
        case "hateAdvice": {
            boolean isArticle = api.endsWith("Article");
            String key = isArticle ? "articleid" : "adviceid";
            JSONObject found = find(isArticle ? mArticles : mAdvices, number(key), key);
            if (!mVotes.add(api + ":" + found.getInt(key) + ":" + iam))
                throw new Refusal(TaskResult.ERR_DUPLICATE, "You did that already");
            String count = api.startsWith("like") ? "likes" : "hates";
            found.put(count, found.getInt(count) + 1);
            if (isArticle && found.getInt("likes") >= HOT_LIKES)
                flag(found, Article.STATUS_HOT);
            break;
        }
        case "advices": {
            int articleid = number("articleid");
            int lastid = number("lastid");
            // The recent advices of every article newest first, or one article's oldest first.
            Collection<JSONObject> advices = articleid == 0 ? mAdvices.headMap(lastid, false).descendingMap().values()
                    : mAdvices.tailMap(lastid, false).values();
            JSONArray page = new JSONArray();
            for (JSONObject advice : advices)
                if (page.length() < PAGE && (articleid == 0 || advice.getInt("articleid") == articleid)
                        && !has(advice, PsyTalk.STATUS_DELETED))
                    page.put(advice(advice));
            reply.put("advices", page);
            break;
        }
        case "advice":
            reply.put("advice", advice(find(mAdvices, number("adviceid"), "advice")));
            break;
        case "addAdvice": {
            int articleid = find(mArticles, number("articleid"), "article").getInt("articleid");
            int id = ++mLastId;
            int parentid = number("parentid");
            JSONObject advice = new JSONObject().put("adviceid", id).put("articleid", articleid)
                    .put("parentid", parentid == 0 ? id : parentid).put("uid", iam).put("status", 0)
                    .put("likes", 0).put("hates", 0).put("timestamp", now()).put("content", text("content"));
            status(advice);
            mAdvices.put(id, advice);
            break;
        }
        case "editAdvice": {
            JSONObject advice = mine(find(mAdvices, number("adviceid"), "advice"), iam);
            advice.put("content", text("content"));
            status(advice);
            break;
        }
        case "deleteAdvice":
            flag(mine(find(mAdvices, number("adviceid"), "advice"), iam), PsyTalk.STATUS_DELETED);
            break;
        case "selectAdvice": {
            JSONObject article = mine(find(mArticles, number("articleid"), "article"), iam);
            JSONObject advice = find(mAdvices, number("adviceid"), "advice");
            if (advice.getInt("articleid") != article.getInt("articleid"))
                throw new Refusal(TaskResult.ERR_GENERAL, "That advice isn't on this article");
            flag(article, PsyTalk.STATUS_SELECTED);
            flag(advice, PsyTalk.STATUS_SELECTED);
            break;
        }
        case "addImage": {
            String filename = (mImages.size() + 1) + ".jpg";
            mImages.put(filename, mParams.get("userfile").getBytes(ISO_8859_1));
            reply.put("filename", filename);
            break;
        }
        default:
            throw new Refusal(TaskResult.ERR_GENERAL, "No such API: " + api);
        }
        return reply;
    }

    /** Takes an article's fields from the form. */
    private JSONObject write(JSONObject article) throws JSONException {
        article.put(Category.CATEGORY, number("category")).put("title", text("title"))
                .put("content", text("content")).put("pictures", text("pictures"));
        status(article);
        return article;
    }

    private boolean advised(String uid, int articleid) throws JSONException {
        for (JSONObject advice : mAdvices.values())
            if (advice.getInt("articleid") == articleid && uid.equals(advice.getString("uid")))
                return true;
        return false;
    }
}
