// Stand-in of the app's backend (not the real one): the state in memory and the rules behind every
// endpoint of network/WebService.kt. No driver app exists, so tick() plays the drivers.
package com.norvaria.backend;

import com.norvaria.backend.Store.*;
import com.norvaria.backend.World.City;
import com.norvaria.backend.World.Line;
import com.norvaria.backend.World.Region;
import com.norvaria.backend.World.Tariff;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

final class Backend {
  static final int SMS_DAILY_LIMIT = 5;
  static final long MIN = 60_000, SMS_TTL = 5 * MIN, DISPATCH_TIMEOUT = 5 * MIN, HOLD_BEFORE = 10 * MIN, BOOKING_LEAD = 15 * MIN,
      FREE_CANCEL_BEFORE = 60 * MIN;
  static final double FEE_ACCEPTED = 5, FEE_ARRIVED = 10;
  static final String WEB = "http://app.example:8081/";
  static final Set<Integer> OPEN = Set.of(0, 1, 3, 31, 4, 42, 5), CURRENT = Set.of(0, 1, 3, 31, 4, 5);
  static final List<String> PROFILE = List.of("name", "headImgUrl", "sex", "age", "realname", "cardnum", "card_front_id",
      "provincename", "cityname", "areaname");
  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

  enum Auth { NONE, OPTIONAL, USER }

  interface Handler { Object handle(Req r); }

  record Endpoint(Auth auth, Handler handler) {}

  record Fare(double start, double mileage, double distance, double waitFee, double add, double total, double reduction, double price) {}

  /** A refusal with the code the app reads. */
  static final class Fail extends RuntimeException {
    final String code;

    Fail(String code, String message) {
      super(message);
      this.code = code;
    }
  }

  /** One request: its query and form fields, and the user they authenticate. */
  static final class Req {
    final Map<String, String> f;
    User u;

    Req(Map<String, String> f) {
      this.f = f;
    }

    String s(String k) {
      return f.getOrDefault(k, "").trim();
    }

    double d(String k, double def) {
      try {
        return s(k).isEmpty() ? def : Double.parseDouble(s(k));
      } catch (NumberFormatException e) {
        throw new Fail("07", "参数错误: " + k);
      }
    }

    int i(String k, int def) {
      return (int) d(k, def);
    }

    double[] pt(String k) {
      double[] p = World.point(s(k));
      if (p == null) throw new Fail("07", "坐标有误: " + k);
      return p;
    }
  }

  final long step, startedAt = System.currentTimeMillis();
  /** Where the images it hands out are served: its own address. */
  final String images, avatar;
  private final Random random = new Random();
  private final Map<String, Endpoint> endpoints = new HashMap<>();
  final Map<String, User> users = new LinkedHashMap<>();
  final Map<String, Sms> sms = new HashMap<>();
  final Map<String, Driver> drivers = new LinkedHashMap<>();
  final Map<String, Order> orders = new LinkedHashMap<>();
  final Map<String, Route> routes = new LinkedHashMap<>();
  final Map<String, Recharge> recharges = new HashMap<>();
  final List<Campaign> campaigns = new ArrayList<>();
  final Map<String, String> promoCodes = new HashMap<>(Map.of("WELCOME10", "T1", "ZC85", "T2", "TAXI5", "T3", "INTERCITY20", "T4"));
  final List<Notice> notices = new ArrayList<>();
  private int seq;
  private long lastTick = System.currentTimeMillis();

  Backend(long step, String images) {
    this.step = Math.max(1, step);
    this.images = images;
    this.avatar = images + "mrtx.png";
    seed();
    register();
  }

  private String id(int base) {
    return String.valueOf(base + ++seq);
  }

  // ---- seed state: drivers of every service city, published routes, gift packs ----

  private Driver newDriver(City c, int type, boolean routeOnly) {
    Driver d = new Driver();
    d.id = id(20000);
    d.name = "王李张刘陈杨赵黄周吴".charAt(random.nextInt(10)) + "建国,志强,海峰,明,伟,俊杰,晓东,国平,永刚,春生".split(",")[random.nextInt(10)];
    d.phone = "139" + String.format("%08d", random.nextInt(100_000_000));
    d.carNum = c.plate() + "·" + "DFGHJK".charAt(random.nextInt(6)) + String.format("%04d", random.nextInt(10_000));
    d.carColor = "白色,黑色,银色,蓝色".split(",")[random.nextInt(4)];
    d.brand = type == 2 ? "奥迪A6L" : type == 3 ? "大众朗逸" : type == 4 ? "比亚迪秦" : "别克GL8";
    d.type = type;
    d.city = c.name();
    d.routeOnly = routeOnly;
    d.homeLat = c.lat();
    d.homeLng = c.lng();
    double a = random.nextDouble() * 2 * Math.PI, r = random.nextDouble() * 3 / 111.0;
    moveTo(d, c.lat() + r * Math.cos(a), c.lng() + r * Math.sin(a) / Math.cos(Math.toRadians(c.lat())));
    drivers.put(d.id, d);
    return d;
  }

  private void seed() {
    for (City c : World.CITIES) {
      for (int type = c.premium() ? 2 : 3; type <= 5; type++) for (int n = 0; n < (type == 5 ? 2 : 3); n++) newDriver(c, type, false);
    }
    // on every intercity city pair a driver publishes two departures a day, today and the next two days
    Set<String> pairs = new LinkedHashSet<>();
    for (Line l : World.LINES) if (l.flag() == 1) pairs.add(l.from() + ">" + l.to());
    for (String pair : pairs) {
      String[] p = pair.split(">");
      List<World.Stop> a = World.stops(p[0]), b = World.stops(p[1]);
      Driver d = newDriver(World.city(p[0]), 5, true);
      moveTo(d, a.get(0).lat(), a.get(0).lng());
      for (int n = 0; n < 6; n++) {
        Route r = new Route();
        r.id = id(700000);
        r.driverId = d.id;
        r.fromCity = p[0];
        r.toCity = p[1];
        r.from = n % 2 == 0 ? a.get(0) : a.get(a.size() - 1);
        r.to = n % 2 == 0 ? b.get(0) : b.get(b.size() - 1);
        r.goTime = LocalDate.now().plusDays(n / 2).atTime(n % 2 == 0 ? 9 : 15, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        r.seats = r.remaining = 4;
        double km = World.km(r.from.lat(), r.from.lng(), r.to.lat(), r.to.lng());
        r.sign = new double[] {Math.round(km * 0.45), 5, 0, Math.round(km * 0.08), 2};
        r.all = new double[5];
        for (int k = 0; k < 5; k++) r.all[k] = World.round(r.sign[k] * r.seats * (k == 4 ? 1 : 0.85));
        routes.put(r.id, r);
      }
    }
    long day = 24 * 60 * MIN;
    campaigns.add(new Campaign("C1", "云湖新客礼包", "东江省", "云湖市", "", startedAt - day, startedAt + 30 * day, List.of("T1", "T3", "T5")));
    campaigns.add(new Campaign("C2", "北岚城际礼包", "西岭省", "北岚市", "岚城区", startedAt + 7 * day, startedAt + 37 * day, List.of("T4")));
    StringBuilder body = new StringBuilder();
    for (Line l : World.LINES) body.append(l.flag() == 1 ? "城际 " : "景区 ").append(l.from()).append(" — ").append(l.to()).append(l.toArea()).append('\n');
    notify(null, "已开通城际与景区线路" + World.LINES.size() + "条", body.toString());
  }

  // ---- dispatch ----

  boolean has(String path) {
    return endpoints.containsKey(path);
  }

  /** Runs one endpoint: checks user_id/secret_key ("02" when missing where needed, "403" when wrong), then its rules. */
  synchronized Object call(String path, Map<String, String> fields) {
    Endpoint e = endpoints.get(path);
    Req r = new Req(fields);
    try {
      if (e.auth() != Auth.NONE && !r.s("user_id").isEmpty()) {
        r.u = users.get(r.s("user_id"));
        if (r.u == null || r.u.secretKey == null || !r.u.secretKey.equals(r.s("secret_key"))) throw new Fail("403", "登录已失效，请重新登录");
      } else if (e.auth() == Auth.USER) {
        throw new Fail("02", "请先登录");
      }
      return e.handler().handle(r);
    } catch (Fail x) {
      return map("returnCode", x.code, "message", x.getMessage());
    } catch (RuntimeException x) {
      return map("returnCode", "07", "message", "系统错误: " + x);
    }
  }

  private void on(String path, Auth auth, Handler h) {
    endpoints.put(path, new Endpoint(auth, h));
  }

  private void register() {
    Auth none = Auth.NONE, any = Auth.OPTIONAL, user = Auth.USER;
    on("user/getIdentifyingCode", none, this::getCode);
    on("user/login", none, this::login);
    on("user/getUserInfo", user, r -> ok(userInfo(r.u)));
    on("user/updateUserInfo", user, r -> {
      for (String k : PROFILE) if (r.f.containsKey(k)) r.u.profile.put(k, r.s(k));
      return ok(userInfo(r.u));
    });
    on("idcard/query", none, this::verifyCard);
    on("user/getCompanyPhone", any, r -> ok(World.city(r.s("regn_name")) == null ? World.NATIONAL_PHONE : World.city(r.s("regn_name")).phone()));
    on("appmenu/getMenList", any, this::menus);
    on("advertisement/getAdvertisement", any, this::ads);
    on("user/getDriversAround", any, this::driversAround);
    on("user/getDriversPoints", any, this::driverPoints);
    on("netsendsingle/fareCalculation_server", any, this::estimate);
    on("netsendsingle/sendnetarrange", user, this::createOrder);
    on("netsendsingle/getnetOrderDetailByid", user, r -> ok(orderJson(own(r, "nid"))));
    on("netsendsingle/getnetarrange", user, r -> map("returnCode", "00", "message", "成功", "netSendsingle", orderInfo(own(r, "id"))));
    on("netsendsingle/getNetStatus", user, r -> ok(map("status", own(r, "nid").status)));
    on("netsendsingle/setstatus", user, this::setStatus);
    on("netsendsingle/getnetlist", user, r -> ok(orderList(r.u, true, 1, Integer.MAX_VALUE, r.i("iffp", 0))));
    on("netsendsingle/getafternetlist", user, r -> ok(orderList(r.u, false, r.i("pageNum", 1), r.i("pageSize", 10), r.i("iffp", 0))));
    on("lable/getEvaluateLabel", any, r -> {
      List<Object> list = new ArrayList<>();
      for (World.Label l : World.LABELS) if (l.userType() == r.i("usertype", 0)) list.add(map("id", l.id(), "content", l.content(),
          "create_by", "system", "create_name", "平台", "type", String.valueOf(l.userType())));
      return ok(list);
    });
    on("evaluate/commit", user, this::evaluate);
    on("transcity/getEndAreaByStartPoint", any, r -> {
      Region start = World.locate(r.pt("startPoint"));
      List<Object> list = new ArrayList<>();
      for (Line l : start == null ? List.<Line>of() : World.lines(start.city(), r.i("flag", 1))) list.add(map("area", l.toArea(), "city", l.to(), "province", l.toProvince()));
      return ok(list);
    });
    on("transcity/routeCarType", any, r -> {
      Line l = World.line(r.pt("start_point"), r.pt("end_point"), r.i("flag", 1));
      List<Object> list = new ArrayList<>();
      for (World.CarType t : l == null ? List.<World.CarType>of() : l.carTypes()) {
        list.add(map("create_time", time(startedAt), "id", t.id(), "seat_num", t.seats(), "title", t.title()));
      }
      return ok(list);
    });
    on("transcity/futurePricesOrder", any, this::intercityPrice);
    on("transcity/sendTransCityOrder", user, this::createIntercityOrder);
    on("transcity/getDriverRouteListsByCity", any, this::routeStops);
    on("transcity/getDriverRouteLists", any, this::routeList);
    on("transcity/passengerChoiceRoute", user, this::joinRoute);
    on("transcity/getusercoupon", user, r -> {
      double fee = routeFee(route(r), r.i("cc_usercar_type", 1), Math.max(1, r.i("seat_num", 1)));
      List<Coupon> list = usable(r.u, fee, 5);
      return ok(map("couponid", list.isEmpty() ? "0" : list.get(0).id, "coupon_fee", list.isEmpty() ? 0 : list.get(0).discount(fee, 5)));
    });
    on("balance/getBalanceInfo", user, this::balanceInfo);
    on("alipay/userPay_pre", user, r -> ok(map("orderid", newRecharge(r.u, 0, "").id)));
    on("phonewxpay", user, this::wechatRecharge);
    on("netweixinpaycontroller", user, this::wechatPay);
    on("balance/gepayres", user, r -> {
      Recharge k = recharges.get(r.s("orderid"));
      if (k == null || !k.userId.equals(r.u.id)) throw new Fail("07", "订单不存在");
      if (!k.paid) throw new Fail("08", "尚未支付");
      return ok(map("orderid", k.id, "money", k.amount, "balance", World.money(r.u.balance)));
    });
    on("cs/payByyuefee", user, this::payByBalance);
    on("cs/couponPrice", user, this::couponPrice);
    on("cs/getNetSendCoupons", user, r -> {
      Order o = own(r, "orderId");
      return ok(couponList(usable(r.u, o.status == 5 ? o.price : o.wyPrice, o.bookType)));
    });
    on("cs/getCarSeableList", user, r -> {
      List<Coupon> list = new ArrayList<>();
      for (Coupon c : r.u.coupons) if (c.status == 0) list.add(0, c);
      return ok(couponList(list));
    });
    on("cs/couponCode", user, this::redeemCode);
    on("cs/registMarketingList", any, this::campaignList);
    on("cs/receiveRegistMarketing", user, this::claimGiftPack);
    on("message/getMessageList", user, r -> {
      List<Object> out = new ArrayList<>();
      for (Notice n : notices) if (n.userId() == null || n.userId().equals(r.u.id)) out.add(0, map("id", n.id(), "create_time", time(n.time()), "notice", n.title()));
      return ok(out);
    });
  }

  // ---- helpers ----

  /** A JSON object from key, value pairs; Gson leaves out null values. */
  static Map<String, Object> map(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int n = 0; n < kv.length; n += 2) m.put((String) kv[n], kv[n + 1]);
    return m;
  }

  static Map<String, Object> ok(Object data) {
    return map("returnCode", "00", "message", "成功", "data", data);
  }

  static String time(long ms) {
    return ms <= 0 ? "" : TIME.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()));
  }

  /** "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm" to ms; -1 when it is neither. */
  static long parseTime(String t) {
    try {
      return LocalDateTime.parse(t.length() == 16 ? t + ":00" : t, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    } catch (RuntimeException e) {
      return -1;
    }
  }

  static String md5(String text) {
    try {
      StringBuilder sb = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
      return sb.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private String hex(int bytes) {
    StringBuilder sb = new StringBuilder();
    for (int n = 0; n < bytes; n++) sb.append(String.format("%02x", random.nextInt(256)));
    return sb.toString();
  }

  static String plain(double v) {
    return java.math.BigDecimal.valueOf(World.round(v)).stripTrailingZeros().toPlainString();
  }

  User userByPhone(String phone) {
    for (User u : users.values()) if (u.phone.equals(phone)) return u;
    return null;
  }

  User user(String phone) {
    User u = userByPhone(phone);
    if (u == null) {
      u = new User(id(10000), phone, "乘客" + phone.substring(Math.max(0, phone.length() - 4)));
      users.put(u.id, u);
    }
    return u;
  }

  private Order own(Req r, String field) {
    Order o = orders.get(r.s(field));
    if (o == null || !o.userId.equals(r.u.id)) throw new Fail("07", "订单不存在");
    return o;
  }

  void notify(String userId, String title, String body) {
    notices.add(new Notice(id(600000), userId, title, body, System.currentTimeMillis()));
  }

  /** A balance movement: incomeType 1 = expense, 0 = income; listType 0 fare, 3 recharge, 6 system, 8 cancellation. */
  void ledger(User u, double amount, int incomeType, int listType, Order o, String source) {
    u.balance = World.round(u.balance + (incomeType == 1 ? -amount : amount));
    u.ledger.add(new Entry(id(800000), System.currentTimeMillis(), World.round(amount), incomeType, listType,
        o == null ? "" : o.startLoc, o == null ? "" : o.endLoc, source));
  }

  // ---- account ----

  private Object getCode(Req r) {
    String phone = r.s("phone"), key = "SALT_PLACEHOLDER" + phone;
    for (int n = 0; n < 3; n++) key = md5(key).toUpperCase(); // as LoginActivity signs it
    if (!phone.matches("1\\d{10}")) throw new Fail("07", "手机号有误");
    if (!key.equals(r.s("key"))) throw new Fail("07", "签名错误");
    Sms m = sms.computeIfAbsent(phone, p -> new Sms());
    if (!LocalDate.now().toString().equals(m.day)) {
      m.day = LocalDate.now().toString();
      m.countToday = 0;
    }
    if (m.countToday >= SMS_DAILY_LIMIT) throw new Fail("050", "今日短信发送数量已达上限");
    m.code = String.format("%06d", random.nextInt(1_000_000));
    m.sentAt = System.currentTimeMillis();
    m.countToday++;
    System.out.println("SMS to " + phone + ": 【诺瓦出行】您的验证码是" + m.code + "，5分钟内有效。");
    System.out.flush();
    return map("returnCode", "00", "message", "发送成功");
  }

  private Object login(Req r) {
    String phone = r.s("phone"), code = r.s("code");
    if ("ONE_KEY_LOGIN_CODE".equals(code)) throw new Fail("07", "一键登录不可用，请使用验证码登录");
    Sms m = sms.get(phone);
    if (m == null || !code.equals(m.code) || System.currentTimeMillis() - m.sentAt > SMS_TTL) throw new Fail("03", "验证码错误或已过期");
    m.code = null;
    User u = user(phone);
    u.secretKey = hex(16);
    if (u.logins++ == 0) notify(u.id, "欢迎加入诺瓦出行", "您好，" + u.name() + "！专车、快车、出租车、城际与景区直通车，随叫随到。");
    return ok(map("secretKey", u.secretKey, "isFisrtLog", u.logins == 1 ? "1" : "0", "userId", u.id, "name", u.name()));
  }

  private String head(User u) {
    String h = u.profile.get("headImgUrl");
    return h == null || h.isEmpty() ? avatar : h;
  }

  Map<String, Object> userInfo(User u) {
    Map<String, Object> m = map("id", u.id, "phone", u.phone, "cardNo", u.profile.get("cardnum"));
    m.putAll(u.profile);
    m.put("headImgUrl", head(u));
    return m;
  }

  /** The ID-card check API: res 1 when the number is a valid 18-digit resident ID and a name is given, else 2. */
  private Object verifyCard(Req r) {
    if (r.s("key").isEmpty()) return map("reason", "请求KEY错误", "error_code", 10001);
    String id = r.s("idcard").toUpperCase();
    int sum = 0;
    for (int n = 0; n < 17 && id.matches("\\d{17}[\\dX]"); n++) sum += (id.charAt(n) - '0') * ((1 << (17 - n)) % 11);
    boolean valid = id.matches("\\d{17}[\\dX]") && "10X98765432".charAt(sum % 11) == id.charAt(17);
    return map("reason", "成功", "result", map("realname", r.s("realname"), "idcard", id, "res", valid && !r.s("realname").isEmpty() ? 1 : 2), "error_code", 0);
  }

  // ---- home: menus, ads, drivers ----

  private static final int[] MENUS = {1, 2, 3, 4, 7};

  private Object menus(Req r) {
    City c = World.city(r.s("city_name"));
    List<Object> list = new ArrayList<>();
    for (int num : MENUS) list.add(map("isDisplay", World.menuOpen(c, num) ? 0 : 1, "menuName", World.MENU_NAMES[num], "menuNum", num, "menuType", r.i("menuType", 0)));
    return ok(list);
  }

  /** A banner per service open in the city (to its price page); the pop-up shows the region's gift pack if one runs. */
  private Object ads(Req r) {
    City c = World.city(r.s("city_name"));
    List<Object> ads = new ArrayList<>();
    Object pop = map("image", images + "ad/platform.png", "url", WEB + "help/helpCenter.html");
    for (int num : MENUS) {
      if (World.menuOpen(c, num)) ads.add(map("image", images + "ad/" + World.CITIES.indexOf(c) + "-" + num + ".png", "url", WEB + (num > 3
          ? "help/helpCenter.html" : "help/pricedetail.html?from_city=" + java.net.URLEncoder.encode(c.name(), StandardCharsets.UTF_8) + "&from_book_type=" + (num + 1))));
    }
    double money = 0;
    for (Campaign k : campaignsFor("", c == null ? "" : c.name(), r.s("area_name"))) {
      if (!k.open(System.currentTimeMillis())) continue;
      pop = map("image", images + "ad/" + k.id() + ".png", "url", WEB + "help/helpCenter.html");
      for (String t : k.templates()) money += World.template(t).max();
    }
    return ok(map("ads", ads, "firstLogin", r.u != null && r.u.logins <= 1, "money", plain(money), "pop", ads.isEmpty() || money > 0 ? pop : ads.get(0)));
  }

  /** A driver on an order under way (not a booking still far off); route drivers serve only their routes. */
  private boolean busy(Driver d, Order except) {
    for (Order o : orders.values()) {
      if (o != except && d.id.equals(o.driverId) && o.routeId == null && (o.status == 3 || o.status == 31 || o.status == 4) && !o.held(System.currentTimeMillis())) return true;
    }
    return false;
  }

  /** The recent positions, newest first: "lat,lng-lat,lng-…". */
  private static String trail(Driver d) {
    StringJoiner j = new StringJoiner("-");
    d.trail.descendingIterator().forEachRemaining(p -> j.add(World.text(p)));
    return j.toString();
  }

  private Object driversAround(Req r) {
    double[] p = World.gcjToBd(r.d("pointy", 0), r.d("pointx", 0)); // the app sends GCJ-02 here
    List<Driver> near = new ArrayList<>();
    for (Driver d : drivers.values()) if (!d.routeOnly && World.km(p[0], p[1], d.lat, d.lng) <= 5 && !busy(d, null)) near.add(d);
    near.sort(Comparator.comparingDouble(d -> World.km(p[0], p[1], d.lat, d.lng)));
    List<Object> list = new ArrayList<>();
    for (Driver d : near.subList(0, Math.min(10, near.size()))) {
      list.add(map("carLastDirection", String.valueOf(Math.round(d.heading)), "carLoc", trail(d), "ownerType", String.valueOf(d.type), "owner_id", d.id));
    }
    return ok(list);
  }

  /** The latest points of a driver, by driver id or by the id of an order the driver took. */
  private Object driverPoints(Req r) {
    Order o = orders.get(r.s("owner_id"));
    Driver d = drivers.get(o != null && o.driverId != null ? o.driverId : r.s("owner_id"));
    if (d == null) throw new Fail("07", "司机不存在");
    return ok(map("carLastDirection", String.valueOf(Math.round(d.heading)), "carLoc", trail(d), "driverType", String.valueOf(d.type),
        "BizStatus", busy(d, null) ? "2" : "1", "owner_id", d.id));
  }

  // ---- fares and coupons ----

  static Fare fare(Tariff t, double km, double waitMinutes, double add) {
    double start = World.round(t.startFee()), mileage = World.round(Math.max(0, km - t.startKm()) * t.perKm());
    double distance = World.round(Math.max(0, km - t.longKm()) * t.longPerKm()), wait = World.round(waitMinutes * t.waitPerMin());
    double base = start + mileage + distance + wait, reduction = World.round(Math.min(base * t.reductionRate(), t.reductionCap()));
    double total = World.round(base + add);
    return new Fare(start, mileage, distance, wait, World.round(add), total, reduction, World.round(total - reduction));
  }

  /** The per-seat price of a line times the seats; a charter pays 80 % of every seat of its car type. */
  static double linePrice(Line l, double km, int cc, World.CarType type, int seats) {
    return World.round((l.basePrice() + Math.max(0, km - l.baseKm()) * l.perKm()) * (cc == 2 ? type.seats() * 0.8 : seats));
  }

  /** The user's coupons that apply to a fare, the largest discount first. */
  private List<Coupon> usable(User u, double fare, int bookType) {
    List<Coupon> list = new ArrayList<>();
    if (u != null) for (Coupon c : u.coupons) if (!c.expired(System.currentTimeMillis()) && c.discount(fare, bookType) > 0) list.add(c);
    list.sort(Comparator.comparingDouble((Coupon c) -> c.discount(fare, bookType)).reversed());
    return list;
  }

  private double bestDiscount(User u, double fare, int bookType) {
    List<Coupon> list = usable(u, fare, bookType);
    return list.isEmpty() ? 0 : list.get(0).discount(fare, bookType);
  }

  Coupon giveCoupon(User u, World.Template t) {
    Coupon c = new Coupon(id(500000), t, System.currentTimeMillis());
    u.coupons.add(c);
    return c;
  }

  private static List<Object> couponList(List<Coupon> coupons) {
    List<Object> out = new ArrayList<>();
    for (Coupon c : coupons) {
      World.Template t = c.t;
      out.add(map("book_type", t.bookType(), "coupon_money", plain(t.money()), "coupon_title", t.title(), "coupon_type", t.type(),
          "create_by", "system", "create_name", "平台", "create_time", time(c.getTime), "effective", t.days(), "full_money", plain(t.full()),
          "getTime", time(c.getTime), "id", c.id, "max_money", plain(t.max()), "status", c.status, "isOver", c.expired(System.currentTimeMillis()) ? 0 : 1));
    }
    return out;
  }

  private Object estimate(Req r) {
    double[] a = r.pt("point_s"), b = r.pt("point_e");
    int bookType = r.i("book_type", 3);
    City c = World.serviceCity(r.s("city"), a);
    List<Object> list = new ArrayList<>();
    for (int model = 0; model <= (bookType == 2 ? 1 : 0); model++) {
      Tariff t = World.tariff(c, bookType, model);
      if (t == null) throw new Fail("07", "该城市暂未开通此服务");
      Fare fr = fare(t, World.km(a, b), 0, 0);
      list.add(map("totalFee", World.money(fr.total()), "waitFee", "0.00", "thankFee", "0.00", "car_model", String.valueOf(model),
          "mileageFee", World.money(fr.mileage()), "startFee", World.money(fr.start()), "couponFee", bestDiscount(r.u, fr.price(), bookType),
          "book_type", String.valueOf(bookType), "distanceFee", World.money(fr.distance()), "wy_price", fr.price(), "reductionFee", fr.reduction()));
    }
    return ok(list);
  }

  // ---- orders ----

  private boolean hasOpenOrder(User u) {
    for (Order o : orders.values()) if (o.userId.equals(u.id) && OPEN.contains(o.status)) return true;
    return false;
  }

  /** "01" with an order open, "04" while the balance is below zero, "05" for a booking under 15 minutes ahead. */
  private long checkCanOrder(User u, boolean booking, String time) {
    if (hasOpenOrder(u)) throw new Fail("01", "您有进行中的行程");
    if (u.balance < 0) throw new Fail("04", "账户余额不足，请先充值");
    long at = booking ? parseTime(time) : 0;
    if (at < 0 || (booking && time.isEmpty())) throw new Fail("07", "预约时间有误");
    if (booking && at < System.currentTimeMillis() + BOOKING_LEAD) throw new Fail("05", "仅支持15分钟以后的预约");
    return at;
  }

  private Order newOrder(User u, Req r, double[] a, double[] b, int bookType, long at) {
    Order o = new Order();
    o.id = id(30000000);
    o.userId = u.id;
    o.bookType = bookType;
    o.start = a;
    o.end = b;
    o.km = World.km(a, b);
    o.startLoc = r.s("start_location");
    o.endLoc = r.s("end_location");
    o.username = r.s("username").isEmpty() ? u.phone : r.s("username");
    o.proxyName = r.s("proxy_username");
    o.proxyPhone = r.s("proxy_phone");
    o.remark = r.s("remark");
    o.thankFee = r.s("thank_fee");
    o.createdAt = o.updatedAt = System.currentTimeMillis();
    o.nextAt = o.createdAt + step;
    o.status = 1;
    o.pretype = at > 0 ? 1 : 0;
    o.pretime = time(at);
    o.startAt = at;
    Region ra = World.locate(a);
    o.city = ra == null ? "" : ra.city();
    o.area = ra == null ? "" : ra.area();
    orders.put(o.id, o);
    return o;
  }

  private Object createOrder(Req r) {
    long at = checkCanOrder(r.u, r.i("pretype", 0) == 1, r.s("pretime"));
    int bookType = r.i("book_type", 0), model = r.i("car_model", 0);
    double[] a = r.pt("start_point"), b = r.pt("end_point");
    City c = World.serviceCity(r.s("city_name"), a);
    Tariff t = World.tariff(c, bookType, model);
    if (t == null) throw new Fail("07", "该城市暂未开通此服务");
    Driver wanted = drivers.get(r.s("from_owner_id")); // the driver whose QR code was scanned
    if (!r.s("from_owner_id").isEmpty() && (wanted == null || wanted.routeOnly)) throw new Fail("07", "司机不存在");
    if (wanted != null && busy(wanted, null)) throw new Fail("06", "该司机已有订单");
    double thank = r.d("thank_fee", 0);
    Order o = newOrder(r.u, r, a, b, bookType, at);
    o.city = c.name();
    if (!r.s("area_name").isEmpty()) o.area = r.s("area_name");
    o.carModel = model;
    o.passengerNum = r.i("passenger_num", 1);
    o.ccType = r.i("cc_usercar_type", 0);
    o.requestedDriver = wanted == null ? null : wanted.id;
    o.totalFee = o.wyPrice = fare(t, o.km, 0, thank).price();
    return ok(map("id", o.id, "price", o.wyPrice));
  }

  private Object createIntercityOrder(Req r) {
    long at = checkCanOrder(r.u, !r.s("go_time").isEmpty(), r.s("go_time"));
    int cc = r.i("cc_usercar_type", 1), seats = Math.max(1, r.i("seat_num", 1));
    Line l = line(r);
    World.CarType type = charterType(r, l, cc);
    Order o = newOrder(r.u, r, r.pt("start_point"), r.pt("end_point"), 5, at);
    o.flag = l.flag();
    o.ccType = cc;
    o.carTypeId = cc == 2 ? type.id() : null;
    o.passengerNum = cc == 2 ? type.seats() : seats;
    o.quotedPrice = o.totalFee = o.wyPrice = linePrice(l, o.km, cc, type, seats);
    return ok(map("id", o.id, "price", o.wyPrice));
  }

  private static String bookTypeName(int t) {
    return t == 2 ? "专车" : t == 3 ? "快车" : t == 4 ? "出租车" : t == 5 ? "城际" : "不限";
  }

  private static double due(Order o) {
    return World.round(Math.max(0, o.price - o.couponFee));
  }

  private static long waitedSeconds(Order o) {
    return o.arrivedAt == 0 ? 0 : ((o.startedAt > 0 ? o.startedAt : System.currentTimeMillis()) - o.arrivedAt) / 1000;
  }

  /** An order as OrderModel reads it: {"netsendsingle": the order, "user": passenger and driver}. */
  Map<String, Object> orderJson(Order o) {
    User u = users.get(o.userId);
    Driver d = drivers.get(String.valueOf(o.driverId));
    City c = World.city(o.city);
    Map<String, Object> n = map("id", o.id, "user_id", o.userId, "book_type", o.bookType, "order_type", bookTypeName(o.bookType),
        "pretype", o.pretype, "pretime", o.pretime, "create_time", time(o.createdAt), "update_time", time(o.updatedAt),
        "status", o.status, "city_name", o.city, "area_name", o.area,
        "start_location", o.startLoc, "start_point", World.text(o.start), "end_location", o.endLoc, "end_point", World.text(o.end),
        "uusername", o.proxyPhone.isEmpty() ? o.username : o.proxyPhone, "uname", o.proxyName.isEmpty() ? u.name() : o.proxyName,
        "hhead_url", head(u), "userType", 1, "passenger_num", o.passengerNum, "remark", o.remark, "thank_fee", o.thankFee,
        "distance", World.money(o.km), "start_fee", o.startFee, "mileage_fee", o.mileageFee, "distance_fee", World.money(o.distanceFee),
        "wait_fee", o.waitFee, "add_fee", o.addFee, "add_feeType", o.addFee > 0 ? "感谢费" : "", "total_fee", o.totalFee,
        "reduction_fee", o.reductionFee, "wy_price", World.money(o.wyPrice), "price", World.money(o.price),
        "coupon_id", o.couponId, "coupon_fee", o.couponFee, "yuefee", o.yuefee, "pay_fee", World.money(o.price > 0 ? due(o) : o.wyPrice),
        "payType", o.payType, "fpstatus", "0", "owner_id", o.driverId,
        "arrive_time", time(o.arrivedAt), "start_time", time(o.startedAt),
        "remaining_time", o.status == 1 ? Math.max(0, (o.createdAt + DISPATCH_TIMEOUT - System.currentTimeMillis()) / 1000) : 0,
        "remaining_p_time", waitedSeconds(o), "WaitTime", String.valueOf(waitedSeconds(o) / 60),
        "mode_type", o.carModel, "cc_order_type", String.valueOf(o.ccType), "car_type_id", o.carTypeId, "order_route_id", o.routeId,
        "user_impression", o.userStars, "user_lable", o.userComment, "user_bq", o.userLabels,
        "owner_impression", o.ownerStars, "owner_lable", "", "owner_bq", o.ownerLabels,
        "teamTel", c == null ? World.NATIONAL_PHONE : c.phone());
    Map<String, Object> p = map("uid", u.id, "userhead", head(u), "userphone", u.phone, "username", u.name(), "sex", u.profile.get("sex"),
        "create_time_f", time(u.createdAt));
    if (d != null) p.putAll(map("seable", d.brand, "ownerhead", avatar, "carnum", d.carNum, "carcolor", d.carColor, "ownerphone", d.phone, "ownername", d.name));
    return map("netsendsingle", n, "user", p);
  }

  /** The evaluation screen's view of an order (queryOrderDetail): both sides and their evaluations. */
  private Map<String, Object> orderInfo(Order o) {
    User u = users.get(o.userId);
    Map<String, Object> m = map("redfee", "0.00", "runTime", o.endedAt > 0 ? (int) Math.ceil((o.endedAt - o.startedAt) / (double) MIN) : 0,
        "uusername", o.username, "username", u.phone, "uname", u.name(), "usex", u.profile.get("sex"), "uhead_url", head(u),
        "user_impression", o.userStars, "user_lable", o.userComment, "user_bq", o.userLabels,
        "owner_impression", o.ownerStars, "owner_lable", "", "owner_bq", o.ownerLabels,
        "start_location", o.startLoc, "end_location", o.endLoc, "start_fee", World.money(o.startFee), "mileage_fee", World.money(o.mileageFee),
        "wait_fee", World.money(o.waitFee), "add_fee", World.money(o.addFee), "add_feeType", o.addFee > 0 ? "感谢费" : "",
        "total_fee", World.money(o.totalFee), "yuefee", World.money(o.yuefee), "wy_price", World.money(o.wyPrice),
        "price", World.money(o.price), "order_type", bookTypeName(o.bookType));
    Driver d = drivers.get(String.valueOf(o.driverId));
    if (d != null) m.putAll(map("car_num", d.carNum, "car_color", d.carColor, "car_model", d.brand, "name", d.name, "sex", "男", "head_url", avatar));
    return m;
  }

  /** Current (0/1/3/31/4/5) or past orders, newest first; iffp=1 keeps the paid ones (not yet invoiced). */
  private List<Object> orderList(User u, boolean current, int page, int size, int iffp) {
    List<Order> list = new ArrayList<>();
    for (Order o : orders.values()) {
      if (o.userId.equals(u.id) && CURRENT.contains(o.status) == current && (iffp != 1 || o.status == 6 || o.status == 7)) list.add(0, o);
    }
    List<Object> out = new ArrayList<>();
    for (int n = (Math.max(1, page) - 1) * Math.max(1, size); n < list.size() && out.size() < Math.max(1, size); n++) out.add(orderJson(list.get(n)));
    return out;
  }

  /** The fee to cancel now: free before a driver accepts and for a booking over an hour ahead; -1 once the trip started. */
  private double cancelFee(Order o) {
    if (o.status == 0 || o.status == 1) return 0;
    if (o.status != 3 && o.status != 31) return -1;
    if (o.status == 3 && o.startAt - System.currentTimeMillis() > FREE_CANCEL_BEFORE) return 0;
    if (o.bookType == 5) return World.round(Math.max(5, o.quotedPrice * (o.status == 3 ? 0.2 : 0.3)));
    return o.status == 3 ? FEE_ACCEPTED : FEE_ARRIVED;
  }

  private void close(Order o, String reason) {
    o.status = 2;
    o.nextAt = 0;
    o.updatedAt = System.currentTimeMillis();
    if (!reason.isEmpty()) o.cancelReason = reason;
    Route k = o.routeId == null ? null : routes.get(o.routeId);
    if (k != null) k.remaining = Math.min(k.seats, k.remaining + o.passengerNum);
    notify(o.userId, "订单已取消", "您" + time(o.createdAt) + "的" + bookTypeName(o.bookType) + "订单已取消。" + o.cancelReason);
  }

  /** setstatus: flag=1 quotes a cancellation (a bare number for book_type 5); without flag the status is applied. */
  private Object setStatus(Req r) {
    Order o = own(r, "id");
    int status = r.i("status", -1);
    double fee = cancelFee(o);
    if (status == 2 && fee < 0) throw new Fail("08", "行程已开始，无法取消");
    if (!r.s("cance_reason").isEmpty()) o.cancelReason = r.s("cance_reason");
    if (r.i("flag", 0) == 1) {
      if (status != 2) throw new Fail("07", "不支持的操作");
      if (o.bookType == 5) return ok(fee > 0 ? fee : null);
      double yue = World.round(Math.min(Math.max(r.u.balance, 0), fee));
      return ok(map("cance_fee", fee, "pay_fee", World.round(fee - yue), "yuefee", yue));
    }
    if (status == 2) {
      pay(o, r.u, fee, fee, "2"); // the fee is taken from the balance, which may go below zero
      return ok(fee);
    }
    int next = o.status == 1 ? 3 : o.status == 3 ? 31 : o.status == 31 ? 4 : o.status == 4 ? 42 : o.status == 42 ? 5 : -1;
    if (status != o.status && status != next) throw new Fail("07", "订单状态有误");
    if (status == next) advance(o, System.currentTimeMillis());
    return ok(o.price);
  }

  // ---- the drivers' side: each order moves one step every `step` ms ----

  synchronized void tick() {
    long now = System.currentTimeMillis(), dt = Math.max(1, now - lastTick);
    lastTick = now;
    try {
      for (Order o : new ArrayList<>(orders.values())) if (o.nextAt > 0 && now >= o.nextAt) advance(o, now);
      for (Driver d : drivers.values()) move(d, now, dt);
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }

  /** The requested driver if free, else the nearest free driver of the service within 30 km of the start. */
  private Driver pick(Order o) {
    if (o.requestedDriver != null) return busy(drivers.get(o.requestedDriver), o) ? null : drivers.get(o.requestedDriver);
    Driver best = null;
    for (Driver d : drivers.values()) {
      if (d.routeOnly || d.type != o.bookType || !World.sameCity(d.city, o.city) || busy(d, o)) continue;
      double km = World.km(o.start[0], o.start[1], d.lat, d.lng);
      if (km <= 30 && (best == null || km < World.km(o.start[0], o.start[1], best.lat, best.lng))) best = d;
    }
    return best;
  }

  /** One step: 1 → 3 accepted (a booking then waits till 10 min before) → 31 arrived → 4 → 42 ended → 5 fare due. */
  void advance(Order o, long now) {
    Driver d = drivers.get(String.valueOf(o.driverId));
    o.updatedAt = now;
    o.nextAt = now + step;
    if (o.status == 1) {
      Driver p = pick(o);
      if (p != null) {
        o.driverId = p.id;
        o.status = 3;
        o.nextAt = Math.max(now + step, o.startAt - HOLD_BEFORE);
        notify(o.userId, "司机已接单", p.name + "（" + p.carColor + p.brand + " " + p.carNum + "）已接单，正在赶来。");
      } else if (now - o.createdAt >= DISPATCH_TIMEOUT) {
        close(o, "附近暂无司机接单，订单已自动取消");
      }
    } else if (o.status == 3 && (o.routeId != null || !busy(d, o))) {
      o.status = 31;
      o.arrivedAt = now;
      moveTo(d, o.start[0], o.start[1]);
    } else if (o.status == 31) {
      o.status = 4;
      o.startedAt = now;
    } else if (o.status == 4) {
      o.status = 42;
      o.endedAt = now;
      moveTo(d, o.end[0], o.end[1]);
    } else if (o.status == 42) {
      settle(o);
    } else if (o.status != 3) {
      o.nextAt = 0;
    }
  }

  /** The fare from the route travelled and the wait at the start (status 5); the driver rates the passenger. */
  private void settle(Order o) {
    o.status = 5;
    o.nextAt = 0;
    if (o.bookType == 5) {
      o.startFee = o.totalFee = o.price = o.quotedPrice;
    } else {
      long waited = Math.max(0, (o.startedAt - o.arrivedAt) / MIN - World.FREE_WAIT_MINUTES);
      Fare fr = fare(World.tariff(World.city(o.city), o.bookType, o.carModel), o.km, waited, o.thankFee.isEmpty() ? 0 : Double.parseDouble(o.thankFee));
      o.startFee = fr.start();
      o.mileageFee = fr.mileage();
      o.distanceFee = fr.distance();
      o.waitFee = fr.waitFee();
      o.addFee = fr.add();
      o.totalFee = fr.total();
      o.reductionFee = fr.reduction();
      o.price = fr.price();
    }
    o.ownerStars = o.startedAt - o.arrivedAt <= World.FREE_WAIT_MINUTES * MIN ? 5 : 4;
    o.ownerLabels = o.ownerStars == 5 ? "准时上车,礼貌友善" : "礼貌友善";
    notify(o.userId, "行程已结束", "本次行程" + World.money(o.km) + "公里，费用" + World.money(o.price) + "元，请及时支付。");
  }

  private static void moveTo(Driver d, double lat, double lng) {
    double dLat = lat - d.lat, dLng = (lng - d.lng) * Math.cos(Math.toRadians(lat));
    if (!d.trail.isEmpty() && Math.abs(dLat) + Math.abs(dLng) < 1e-7) return;
    if (!d.trail.isEmpty()) d.heading = (Math.toDegrees(Math.atan2(dLng, dLat)) + 360) % 360;
    d.lat = lat;
    d.lng = lng;
    d.trail.addLast(new double[] {lat, lng});
    if (d.trail.size() > 5) d.trail.removeFirst();
  }

  /** A driver on a trip heads for its next point, there at the next step; the others cruise within 4 km of home. */
  private void move(Driver d, long now, long dt) {
    for (Order o : orders.values()) {
      if (!d.id.equals(o.driverId) || o.held(now) || (o.status != 3 && o.status != 4)) continue;
      double[] target = o.status == 3 ? o.start : o.end;
      double k = Math.min(1, (double) dt / Math.max(dt, o.nextAt - now + dt));
      moveTo(d, d.lat + (target[0] - d.lat) * k, d.lng + (target[1] - d.lng) * k);
      return;
    }
    if (busy(d, null) || d.routeOnly) return;
    double km = 0.008 * dt / 1000.0 * (0.5 + random.nextDouble()), cos = Math.cos(Math.toRadians(d.lat));
    double heading = Math.toRadians(World.km(d.lat, d.lng, d.homeLat, d.homeLng) > 4
        ? Math.toDegrees(Math.atan2((d.homeLng - d.lng) * cos, d.homeLat - d.lat)) : d.heading + random.nextGaussian() * 25);
    moveTo(d, d.lat + km * Math.cos(heading) / 111.0, d.lng + km * Math.sin(heading) / (111.0 * cos));
  }

  private Object evaluate(Req r) {
    Order o = own(r, "journeyId");
    int stars = r.i("starLevel", 0);
    if (stars < 1 || stars > 5) throw new Fail("07", "请选择星级");
    if (o.userStars != null) throw new Fail("08", "已评价");
    if (o.status != 6 && o.status != 8) throw new Fail("07", "订单尚未完成支付");
    o.userStars = stars;
    o.userComment = r.s("impression");
    o.userLabels = r.s("evaluateLable");
    o.status = o.status == 6 ? 7 : 9;
    o.updatedAt = System.currentTimeMillis();
    return ok(map("id", o.id, "status", o.status));
  }

  // ---- intercity lines and published routes ----

  private Line line(Req r) {
    Line l = World.line(r.pt("start_point"), r.pt("end_point"), r.i("flag", 1));
    if (l == null) throw new Fail("07", "路线不存在");
    return l;
  }

  /** The car type asked for (carTypeId); a charter (cc_usercar_type 2) needs one that the line offers. */
  private static World.CarType charterType(Req r, Line l, int cc) {
    World.CarType type = World.carType(r.s("carTypeId"));
    if (cc == 2 && (type == null || !l.carTypes().contains(type))) throw new Fail("07", "请选择车型");
    return type;
  }

  private Object intercityPrice(Req r) {
    Line l = line(r);
    double km = World.km(r.pt("start_point"), r.pt("end_point")), beyond = Math.max(0, km - l.baseKm());
    int cc = r.i("cc_usercar_type", 1);
    World.CarType type = charterType(r, l, cc);
    double total = linePrice(l, km, cc, type, Math.max(1, r.i("seat_num", 1)));
    return ok(map("id", l.id(), "base_mileage", l.baseKm(), "base_price", l.basePrice(), "beyond_km_price", l.perKm(),
        "beyond_price", World.money(beyond * l.perKm()), "beyong_distance", World.round(beyond),
        "coupon_fee", bestDiscount(r.u, total, 5), "total_fee", total, "sum_distance", World.round(km)));
  }

  private boolean bookable(Route k) {
    return "0".equals(k.status) && k.goTime > System.currentTimeMillis();
  }

  /** The boarding points of routes from a city, or the alighting points of routes to one. */
  private Object routeStops(Req r) {
    String from = r.s("city_name"), to = r.s("end_city_name");
    if (from.isEmpty() && to.isEmpty()) throw new Fail("07", "请选择城市");
    Map<String, Object> stops = new LinkedHashMap<>();
    for (Route k : routes.values()) {
      World.Stop s = !from.isEmpty() ? (World.sameCity(k.fromCity, from) ? k.from : null) : World.sameCity(k.toCity, to) ? k.to : null;
      if (s != null && bookable(k)) stops.put(s.name(), map("location", s.name(), "detail_address", s.address()));
    }
    return ok(new ArrayList<>(stops.values()));
  }

  private Object routeList(Req r) {
    String a = r.s("start_location"), b = r.s("end_location"), day = r.s("go_time");
    List<Object> out = new ArrayList<>();
    for (Route k : routes.values()) {
      if (!bookable(k) || k.remaining <= 0 || !World.sameCity(k.fromCity, r.s("city_name")) || !World.sameCity(k.toCity, r.s("end_city_name"))
          || (!a.isEmpty() && !a.equals(k.from.name())) || (!b.isEmpty() && !b.equals(k.to.name()))
          || !time(k.goTime).startsWith(day.length() > 10 ? day.substring(0, 10) : day)) continue;
      Driver d = drivers.get(k.driverId);
      out.add(map("order_route_id", k.id, "start_location", k.from.name(), "start_point", World.text(new double[] {k.from.lat(), k.from.lng()}),
          "end_location", k.to.name(), "end_point", World.text(new double[] {k.to.lat(), k.to.lng()}), "go_time", time(k.goTime),
          "seat_num", k.seats, "remaining_seat_num", k.remaining, "status", k.status, "car_num", d.carNum, "car_color", d.carColor,
          "seable", d.brand, "ownername", d.name, "ownerphone", d.phone, "ownerhead", avatar,
          "sign_mileage_fee", k.sign[0], "sign_transfer_fee", k.sign[1], "sign_stop_fee", k.sign[2], "sign_road_fee", k.sign[3], "sign_insurance_fee", k.sign[4],
          "all_mileage_fee", k.all[0], "all_transfer_fee", k.all[1], "all_stop_fee", k.all[2], "all_road_fee", k.all[3], "all_insurance_fee", k.all[4],
          "distance", 0));
    }
    return ok(out);
  }

  private Route route(Req r) {
    Route k = routes.get(r.s("order_route_id"));
    if (k == null) throw new Fail("07", "行程不存在");
    return k;
  }

  /** Shared seats pay the per-seat fees each; exclusive use (mode 2) pays the whole-car fees. */
  private static double routeFee(Route k, int mode, int seats) {
    return World.round(Arrays.stream(mode == 2 ? k.all : k.sign).sum() * (mode == 2 ? 1 : seats));
  }

  private Object joinRoute(Req r) {
    Route k = route(r);
    if (!bookable(k)) throw new Fail("05", "司机已取消行程");
    if (drivers.get(k.driverId).phone.equals(r.u.phone)) throw new Fail("06", "无法加入自己的行程");
    if (hasOpenOrder(r.u)) throw new Fail("01", "您有订单尚未处理");
    int mode = r.i("cc_usercar_type", 1), seats = mode == 2 ? k.seats : r.i("seat_num", 1);
    if (seats < 1 || seats > k.remaining) throw new Fail("03", "剩余座位数量不足");
    k.remaining -= seats;
    Map<String, String> f = new HashMap<>(r.f);
    f.putAll(Map.of("start_location", k.from.name(), "end_location", k.to.name()));
    Order o = newOrder(r.u, new Req(f), new double[] {k.from.lat(), k.from.lng()}, new double[] {k.to.lat(), k.to.lng()}, 5, k.goTime);
    o.flag = 1;
    o.routeId = k.id;
    o.ccType = mode;
    o.passengerNum = seats;
    o.driverId = k.driverId;
    o.status = 3;
    o.nextAt = Math.max(o.createdAt + step, k.goTime - HOLD_BEFORE);
    o.quotedPrice = o.totalFee = o.wyPrice = routeFee(k, mode, seats);
    return ok(map("id", o.id, "pay_fee", World.money(o.wyPrice)));
  }

  // ---- balance and payment ----

  private Object balanceInfo(Req r) {
    int type = r.i("incomeType", 2); // 2 all, 1 expenses, 0 income
    List<Object> detail = new ArrayList<>();
    for (Entry e : r.u.ledger) {
      if (type == 2 || (type == 1) == (e.incomeType() == 1)) detail.add(0, map("listid", e.id(), "createTime", time(e.time()), "money", e.money(),
          "incomeType", e.incomeType(), "paystatus", "1", "listType", e.listType(), "start_location", e.start(), "end_location", e.end(), "source", e.source()));
    }
    return ok(map("balance", World.money(r.u.balance), "detail", detail));
  }

  Recharge newRecharge(User u, double amount, String channel) {
    Recharge k = new Recharge("R" + id(40000000), u.id, amount, channel);
    recharges.put(k.id, k);
    return k;
  }

  /** WeChat app-pay parameters of a prepay order (the keys of model/RechargeModel). */
  private Map<String, Object> wechatParams(String id, double amount) {
    String prepay = "wx" + hex(14), nonce = hex(16), time = String.valueOf(System.currentTimeMillis() / 1000);
    return map("appid", "wxb4ba3c02aa476ea1", "noncestr", nonce, "package", "Sign=WXPay", "partnerid", "1900006771", "prepayid", prepay,
        "timestamp", time, "sign", md5(prepay + nonce + time).toUpperCase(), "returnCode", "00", "orderid", id, "total_fee", World.money(amount));
  }

  private Object wechatRecharge(Req r) {
    if (r.d("totalFee", 0) <= 0) throw new Fail("07", "充值金额有误");
    Map<String, Object> m = wechatParams(newRecharge(r.u, r.d("totalFee", 0), "微信").id, r.d("totalFee", 0));
    m.putAll(map("balance", World.money(r.u.balance), "detail", List.of()));
    return ok(m);
  }

  /** A WeChat prepay for a recharge (pay_type 3, its amount), a fare due (0) or a cancellation fee (8), less the balance. */
  private Object wechatPay(Req r) {
    Recharge k = recharges.get(r.s("netid"));
    if (r.i("pay_type", 0) == 3) {
      if (k == null || !k.userId.equals(r.u.id) || k.paid || r.d("totalFee", 0) <= 0) throw new Fail("07", "充值订单有误");
      k.amount = r.d("totalFee", 0);
      k.channel = "微信";
      return ok(wechatParams(k.id, k.amount));
    }
    Order o = own(r, "netid");
    double owed = r.i("pay_type", 0) == 8 ? cancelFee(o) : o.status == 5 ? due(o) : -1;
    if (owed <= 0) throw new Fail("07", "订单无需支付");
    return ok(wechatParams(o.id, World.round(owed - Math.min(Math.max(r.u.balance, 0), owed))));
  }

  /** Settles what an order owes, `fromBalance` of it from the balance: a fare due (5 → 6) or a cancellation fee (→ 2). */
  private void pay(Order o, User u, double owed, double fromBalance, String platform) {
    boolean fare = o.status == 5;
    if (fromBalance > 0) ledger(u, fromBalance, 1, fare ? 0 : 8, o, fare ? "余额支付车费" : "取消订单扣除");
    if (!fare) {
      o.cancelFee = owed;
      close(o, "");
      return;
    }
    for (Coupon c : u.coupons) if (c.id.equals(o.couponId)) c.status = 1;
    o.yuefee = fromBalance;
    o.status = 6;
    o.payType = platform;
    o.nextAt = 0;
    o.updatedAt = System.currentTimeMillis();
  }

  /** Pays a fare due or, with pay_type 8, a cancellation fee wholly from the balance ("04" when it is short). */
  private Object payByBalance(Req r) {
    Order o = own(r, "orderId");
    double owed = r.i("pay_type", 0) == 8 ? cancelFee(o) : o.status == 5 ? due(o) : -1;
    if (owed < 0) throw new Fail("07", "订单无需支付");
    if (r.u.balance < owed) throw new Fail("04", "余额不足");
    pay(o, r.u, owed, owed, "2");
    return ok(map("balance", World.money(r.u.balance)));
  }

  /** A payment made outside (Alipay, WeChat): a recharge order, a fare due or a cancellation fee; the balance pays first. */
  synchronized boolean completePayment(String id, double amount) {
    Recharge k = recharges.get(id);
    Order o = orders.get(id);
    if (k != null && !k.paid && (amount > 0 || k.amount > 0)) {
      k.amount = amount > 0 ? amount : k.amount;
      k.paid = true;
      User u = users.get(k.userId);
      ledger(u, k.amount, 0, 3, null, (k.channel.isEmpty() ? "支付宝" : k.channel) + "充值");
      notify(u.id, "充值成功", "您已成功充值" + World.money(k.amount) + "元，当前余额" + World.money(u.balance) + "元。");
      return true;
    }
    double owed = o == null ? -1 : o.status == 5 ? due(o) : cancelFee(o);
    if (o == null || owed < 0 || (o.status != 5 && owed == 0)) return false;
    User u = users.get(o.userId);
    pay(o, u, owed, World.round(Math.min(Math.max(u.balance, 0), owed)), "1");
    return true;
  }

  /** The order's coupon ("0" = none), and what is left to pay after it and the balance. */
  private Object couponPrice(Req r) {
    Order o = own(r, "orderId");
    if (o.status != 5) throw new Fail("07", "订单不是待支付状态");
    Coupon c = null;
    for (Coupon k : usable(r.u, o.price, o.bookType)) if (k.id.equals(r.s("couponId"))) c = k;
    if (c == null && !r.s("couponId").isEmpty() && !"0".equals(r.s("couponId"))) throw new Fail("07", "优惠券不可用");
    o.couponId = c == null ? "0" : c.id;
    o.couponFee = c == null ? 0 : c.discount(o.price, o.bookType);
    double yue = World.round(Math.min(Math.max(r.u.balance, 0), due(o)));
    return ok(map("pay_fee", World.round(due(o) - yue), "yuefee", yue, "coupon_fee", o.couponFee));
  }

  private Object redeemCode(Req r) {
    String code = r.s("code").toUpperCase(), template = promoCodes.get(code);
    if (template == null || !(r.s("market_id").isEmpty() || "1".equals(r.s("market_id")))) throw new Fail("07", "兑换码无效");
    if (!r.u.codesUsed.add(code)) throw new Fail("09", "兑换码已使用");
    Coupon c = giveCoupon(r.u, World.template(template));
    notify(r.u.id, "优惠券已到账", "兑换码" + code + "已兑换：" + c.t.title() + "。");
    return ok(couponList(List.of(c)).get(0));
  }

  private List<Campaign> campaignsFor(String province, String city, String area) {
    List<Campaign> out = new ArrayList<>();
    for (Campaign c : campaigns) {
      if ((province.isEmpty() || province.equals(c.province())) && World.sameCity(c.city(), city) && (c.area().isEmpty() || c.area().equals(area))) out.add(c);
    }
    return out;
  }

  /** The region's gift packs not over yet and not claimed by the user: a non-empty list shows the red pocket. */
  private Object campaignList(Req r) {
    List<Object> out = new ArrayList<>();
    for (Campaign c : campaignsFor(r.s("province"), r.s("city"), r.s("area"))) {
      if (c.to() >= System.currentTimeMillis() && (r.u == null || !r.u.claimed.contains(c.id()))) {
        out.add(map("id", c.id(), "title", c.title(), "start_time", time(c.from()), "end_time", time(c.to())));
      }
    }
    return ok(out);
  }

  /** The gift pack of the user's region (set by updateMyArea): "07" none there, "09" claimed, "27" outside its time. */
  private Object claimGiftPack(Req r) {
    User u = r.u;
    List<Campaign> list = campaignsFor(u.profile.get("provincename"), u.profile.get("cityname"), u.profile.get("areaname"));
    if (list.isEmpty()) throw new Fail("07", "该区域暂未发放礼包");
    list.removeIf(c -> u.claimed.contains(c.id()));
    if (list.isEmpty()) throw new Fail("09", "礼包已领取");
    Campaign c = list.stream().filter(k -> k.open(System.currentTimeMillis())).findFirst().orElseThrow(() -> new Fail("27", "不在活动时间内"));
    u.claimed.add(c.id());
    List<Coupon> got = new ArrayList<>();
    for (String t : c.templates()) got.add(giveCoupon(u, World.template(t)));
    notify(u.id, "礼包已到账", c.title() + "的" + got.size() + "张优惠券已发放至您的钱包。");
    return ok(couponList(got));
  }

  synchronized Notice notice(String id) {
    for (Notice n : notices) if (n.id().equals(id)) return n;
    return null;
  }
}
