// Stand-in of the app's backend (not the real one): HTTP on 127.0.0.1 for every endpoint of
// network/WebService.kt under /server/mobile/ and /LepinServer/mobile/, the pages the app opens
// (help pages, message detail, invite page) and its images (default avatar, ad banners: one placeholder PNG).
package com.norvaria.backend;

import com.google.gson.GsonBuilder;
import com.norvaria.backend.Store.Order;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.*;

/** The backend stand-in: {@code BackendServer PORT [STEP_MS]}, or {@link #start} in process; orders step every STEP_MS. */
public final class BackendServer {
  public static final long DEFAULT_STEP_MS = 15_000;
  /** The one image it serves for every avatar and ad: a solid shape. */
  private static final byte[] PLACEHOLDER;
  private final Backend backend;
  private final HttpServer http;
  private final ExecutorService pool = Executors.newFixedThreadPool(4, BackendServer::daemon);
  private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(BackendServer::daemon);

  static {
    try (var in = BackendServer.class.getResourceAsStream("placeholder.png")) {
      PLACEHOLDER = in.readAllBytes();
    } catch (IOException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private BackendServer(int port, long stepMillis) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    backend = new Backend(stepMillis, "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port() + "/");
    http.setExecutor(pool);
    http.createContext("/", this::handle);
    long tick = Math.max(20, Math.min(1000, backend.step / 4));
    timer.scheduleAtFixedRate(backend::tick, tick, tick, TimeUnit.MILLISECONDS);
    http.start();
  }

  private static Thread daemon(Runnable r) {
    Thread t = new Thread(r, "backend-stand-in");
    t.setDaemon(true);
    return t;
  }

  /** Starts on 127.0.0.1:port (0 = any free port); every order moves one lifecycle step each stepMillis. */
  public static BackendServer start(int port, long stepMillis) throws IOException {
    return new BackendServer(port, stepMillis);
  }

  public int port() {
    return http.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
    timer.shutdownNow();
    pool.shutdownNow();
  }

  /** The last SMS code sent to a phone and not used yet, or null. */
  public String lastSmsCode(String phone) {
    synchronized (backend) {
      Store.Sms s = backend.sms.get(phone);
      return s == null ? null : s.code;
    }
  }

  /** The balance of the user with this phone, 0 for an unknown phone. */
  public double balance(String phone) {
    synchronized (backend) {
      return backend.userByPhone(phone) == null ? 0 : backend.userByPhone(phone).balance;
    }
  }

  /** Sets the balance of the user with this phone (created if new), with a system entry in the ledger. */
  public void setBalance(String phone, double yuan) {
    synchronized (backend) {
      Store.User u = backend.user(phone);
      double diff = World.round(yuan - u.balance);
      if (diff != 0) backend.ledger(u, Math.abs(diff), diff < 0 ? 1 : 0, 6, null, "系统调整");
    }
  }

  /** Gives the user with this phone a coupon "spend fullMoney, save money" of a book_type (0 = any), without end; its id. */
  public String giveCoupon(String phone, String title, int bookType, double money, double fullMoney) {
    synchronized (backend) {
      return backend.giveCoupon(backend.user(phone), new World.Template("test", title, bookType, 2, money, fullMoney, money, -1)).id;
    }
  }

  /**
   * Completes a payment made outside the server (Alipay or WeChat): a recharge order (of amount, or of the amount given
   * to payByWechat when amount is 0), a fare due (status 5 → 6) or a cancellation fee (→ 2). False when nothing was owed.
   */
  public boolean completePayment(String orderId, double amount) {
    return backend.completePayment(orderId, amount);
  }

  /** Moves an order one lifecycle step now, as if its step time had passed (for a booking far ahead, say). */
  public void advanceOrder(String orderId) {
    synchronized (backend) {
      Order o = backend.orders.get(orderId);
      if (o != null && o.nextAt > 0) backend.advance(o, System.currentTimeMillis());
    }
  }

  /** The status of an order, -1 for an unknown id. */
  public int orderStatus(String orderId) {
    synchronized (backend) {
      return backend.orders.containsKey(orderId) ? backend.orders.get(orderId).status : -1;
    }
  }

  /** An order as the app reads it (book_type, owner_id, cc_order_type, car_type_id, ...), null for an unknown id. */
  @SuppressWarnings("unchecked")
  public Map<String, Object> order(String orderId) {
    synchronized (backend) {
      Order o = backend.orders.get(orderId);
      return o == null ? null : (Map<String, Object>) backend.orderJson(o).get("netsendsingle");
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 1 || args.length > 2) {
      System.err.println("usage: BackendServer PORT [STEP_MS]   (PORT 0 = any free port; STEP_MS default " + DEFAULT_STEP_MS + ")");
      System.exit(2);
    }
    BackendServer s = start(Integer.parseInt(args[0]), args.length > 1 ? Long.parseLong(args[1]) : DEFAULT_STEP_MS);
    System.out.println(s.port());
    System.out.flush();
    Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    new CountDownLatch(1).await();
  }

  // ---- HTTP ----

  private void handle(HttpExchange ex) {
    try (ex) {
      String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8), rest = path.substring(1);
      Map<String, String> f = new LinkedHashMap<>();
      parse(ex.getRequestURI().getRawQuery(), f);
      parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), f);
      for (String p : new String[] {"/server/mobile/", "/LepinServer/mobile/"}) if (path.startsWith(p)) rest = path.substring(p.length());
      if (backend.has(rest)) {
        send(ex, 200, "application/json", new GsonBuilder().disableHtmlEscaping().create().toJson(backend.call(rest, f)).getBytes(StandardCharsets.UTF_8));
      } else if (rest.endsWith(".png")) {
        send(ex, 200, "image/png", PLACEHOLDER);
      } else {
        String html = page(rest, f);
        send(ex, html == null ? 404 : 200, "text/html", (html == null ? html("未找到", "页面不存在：" + esc(rest)) : html).getBytes(StandardCharsets.UTF_8));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void parse(String text, Map<String, String> into) {
    for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
      int eq = pair.indexOf('=');
      into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
          eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
  }

  private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
    ex.sendResponseHeaders(status, bytes.length);
    ex.getResponseBody().write(bytes);
  }

  // ---- pages ----

  static String esc(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static String html(String title, String body) {
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
        + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px;line-height:1.6}td,th{border:1px solid #ddd;padding:6px}"
        + "table{border-collapse:collapse;width:100%}textarea{width:100%;height:120px}</style></head><body><h2>" + esc(title) + "</h2>"
        + body + "</body></html>";
  }

  private String page(String rest, Map<String, String> f) {
    synchronized (backend) {
      switch (rest) {
        case "help/helpCenter.html":
          StringBuilder sb = new StringBuilder("<table><tr><th>城市</th><th>服务</th><th>客服电话</th></tr>");
          for (World.City c : World.CITIES) {
            sb.append("<tr><td>").append(c.name()).append("</td><td>");
            for (int num : new int[] {1, 2, 3, 4, 7}) if (World.menuOpen(c, num)) sb.append(World.MENU_NAMES[num]).append(' ');
            sb.append("</td><td>").append(c.phone()).append("</td></tr>");
          }
          return html("帮助中心", "<h3>叫车</h3><p>预约需在出发前" + Backend.BOOKING_LEAD / Backend.MIN + "分钟以上下单；无司机接单的订单"
              + Backend.DISPATCH_TIMEOUT / Backend.MIN + "分钟后自动取消。</p><h3>取消</h3><p>司机接单前免费；接单后收取" + World.money(Backend.FEE_ACCEPTED)
              + "元，司机到达后" + World.money(Backend.FEE_ARRIVED) + "元；预约单出发前" + Backend.FREE_CANCEL_BEFORE / Backend.MIN
              + "分钟以上免费。城际按行程费用的20%（司机到达后30%，最低5元）。</p><h3>支付</h3><p>按实际里程计费，免费等候" + World.FREE_WAIT_MINUTES
              + "分钟。优先使用余额，不足部分可用支付宝或微信支付，可用一张优惠券。</p>" + sb + "</table><p>全国客服：" + World.NATIONAL_PHONE + "</p>");
        case "help/feedbackAdvice.html":
          return html("意见反馈", f.getOrDefault("content", "").isBlank() ? "<form method=\"post\"><textarea name=\"content\"></textarea><button>提交</button></form>"
              : "<p>感谢您的反馈，我们会尽快处理。</p>");
        case "help/individualprivacy.html":
          return html("隐私政策", "<p>我们只收集出行所需的信息：手机号（登录、联系司机）、上下车地点与行程轨迹（派单、计费、安全）、支付记录（结算）。"
              + "信息不出售给第三方；注销账号请致电" + World.NATIONAL_PHONE + "。</p>");
        case "help/serviceAgreement.html":
          return html("城际拼车服务协议", "<p>拼座按座位计费，专享包下全部座位。出发前" + Backend.FREE_CANCEL_BEFORE / Backend.MIN
              + "分钟以上取消免费，之后收取行程费用的20%（司机到达后30%，最低5元）。司机最多等候" + World.FREE_WAIT_MINUTES + "分钟。</p>");
        case "help/pricedetail.html":
          return priceDetail(f.getOrDefault("from_city", ""), f.getOrDefault("from_district", ""), f.getOrDefault("from_book_type", "3"));
        case "tongchengdache/index_a.html":
          Store.User u = backend.users.get(f.getOrDefault("id", ""));
          return html("推荐好友", u == null ? "<p>登录后即可邀请好友。</p>" : "<p>" + esc(u.name()) + "（" + u.phone.replaceAll("(\\d{3})\\d{4}", "$1****")
              + "）邀请您使用诺瓦出行：登录后在“优惠券”中输入兑换码 <b>WELCOME10</b>，即得快车满20元减10元券。</p>");
        case "message/getMessage":
          Store.Notice n = backend.notice(f.getOrDefault("id", ""));
          return n == null ? html("消息", "<p>消息不存在。</p>")
              : html(n.title(), "<p>" + Backend.time(n.time()) + "</p><p>" + esc(n.body()).replace("\n", "<br>") + "</p>");
        default:
          return null;
      }
    }
  }

  private static String priceDetail(String city, String district, String bookType) {
    World.City c = World.city(city);
    int type = bookType.matches("[234]") ? Integer.parseInt(bookType) : 3;
    String title = city + district + " " + World.MENU_NAMES[type - 1] + "计价规则";
    if (World.tariff(c, type, 0) == null) return html(title, "<p>该城市暂未开通此服务。</p>");
    StringBuilder sb = new StringBuilder("<table>");
    for (int m = 0; m <= (type == 2 ? 1 : 0); m++) {
      World.Tariff t = World.tariff(c, type, m);
      sb.append("<tr><th colspan=2>").append(type == 2 ? (m == 1 ? "女神专车" : "普通专车") : World.MENU_NAMES[type - 1]).append("</th></tr><tr><td>起步价（含")
          .append(Backend.plain(t.startKm())).append("公里）</td><td>").append(World.money(t.startFee())).append("元</td></tr><tr><td>里程费</td><td>")
          .append(World.money(t.perKm())).append("元/公里</td></tr><tr><td>远途费（超过").append(Backend.plain(t.longKm())).append("公里）</td><td>")
          .append(World.money(t.longPerKm())).append("元/公里</td></tr><tr><td>等候费（免费等候").append(World.FREE_WAIT_MINUTES).append("分钟后）</td><td>")
          .append(World.money(t.waitPerMin())).append("元/分钟</td></tr><tr><td>平台优惠</td><td>")
          .append(t.reductionRate() > 0 ? Math.round(t.reductionRate() * 100) + "%，最多" + World.money(t.reductionCap()) + "元" : "无").append("</td></tr>");
    }
    return html(title, sb.append("</table><p>里程按上下车点之间的路线计算；感谢费全额付给司机。</p>").toString());
  }
}
