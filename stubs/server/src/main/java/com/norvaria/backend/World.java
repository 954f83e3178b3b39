// Stand-in of the app's backend (not the real one): the setting it serves. Regions, service cities,
// tariffs, intercity lines, route stops, coupon templates and labels, and the BD-09 geometry.
package com.norvaria.backend;

import java.util.ArrayList;
import java.util.List;

final class World {
  private World() {}

  /** A district or county; lat/lng are BD-09 like every point the server keeps. */
  record Region(String province, String city, String area, double lat, double lng) {}

  /** A city with its own service: centre, plate prefix, tariff factor, service phone, whether 专车 runs. */
  record City(String name, double lat, double lng, String plate, double factor, String phone, boolean premium) {}

  /** The fare rules of one service; yuan and km. */
  record Tariff(double startFee, double startKm, double perKm, double longKm, double longPerKm, double waitPerMin,
      double reductionRate, double reductionCap) {}

  /** An intercity (flag 1) or scenic (flag 0) line to a city, or to one district of it. */
  record Line(String id, String from, String toProvince, String to, String toArea, int flag, double baseKm, double basePrice, double perKm) {}

  record CarType(String id, String title, int seats) {}

  /** A boarding or alighting point of drivers' published routes. */
  record Stop(String city, String name, String address, double lat, double lng) {}

  /** Coupon type 1 = discount rate (money 0.85 = 15 % off, up to max), 2 = spend full, save money; days -1 = no end. */
  record Template(String id, String title, int bookType, int type, double money, double full, double max, int days) {}

  record Label(String id, String content, int userType) {}

  static final String NATIONAL_PHONE = "400-820-6666";
  static final long FREE_WAIT_MINUTES = 3;
  static final String[] MENU_NAMES = {"", "专车", "快车", "出租车", "城际", "", "", "景区直通车"};
  static final List<Region> REGIONS = new ArrayList<>();
  static final List<City> CITIES = new ArrayList<>();
  static final List<Line> LINES = new ArrayList<>();
  static final List<Stop> STOPS = new ArrayList<>();
  static final List<CarType> CAR_TYPES = List.of(new CarType("1", "经济型5座", 5), new CarType("2", "商务型7座", 7), new CarType("3", "中巴12座", 12));
  static final List<Template> TEMPLATES = List.of(
      new Template("T1", "快车新人券", 3, 2, 10, 20, 10, 7), new Template("T2", "专车85折券", 2, 1, 0.85, 0, 15, 30),
      new Template("T3", "出租车立减券", 4, 2, 5, 15, 5, 15), new Template("T4", "城际满减券", 5, 2, 20, 100, 20, 30),
      new Template("T5", "通用立减券", 0, 2, 3, 0, 3, -1));
  static final List<Label> LABELS = new ArrayList<>();

  static {
    // GCJ-02 as the app's map gives them, kept as BD-09
    for (String r : ("浙江省 杭州市 上城区 30.2425 120.1693,浙江省 杭州市 拱墅区 30.3190 120.1419,浙江省 杭州市 西湖区 30.2594 120.1300,"
        + "浙江省 杭州市 滨江区 30.2085 120.2119,浙江省 杭州市 萧山区 30.1838 120.2645,浙江省 杭州市 余杭区 30.4189 120.2998,"
        + "浙江省 杭州市 淳安县 29.6089 119.0424,浙江省 湖州市 吴兴区 30.8677 120.0904,浙江省 湖州市 南浔区 30.8497 120.4180,"
        + "浙江省 湖州市 德清县 30.5427 119.9773,浙江省 湖州市 安吉县 30.6381 119.6800,浙江省 绍兴市 越城区 30.0009 120.5827,"
        + "浙江省 绍兴市 柯桥区 30.0817 120.4950,浙江省 绍兴市 上虞区 30.0328 120.8683,浙江省 宁波市 海曙区 29.8597 121.5508,"
        + "浙江省 宁波市 鄞州区 29.8170 121.5470,浙江省 宁波市 江北区 29.8863 121.5550,浙江省 嘉兴市 南湖区 30.7474 120.7834,"
        + "浙江省 嘉兴市 秀洲区 30.7650 120.7090,上海市 上海市 黄浦区 31.2317 121.4846,上海市 上海市 浦东新区 31.2215 121.5447,"
        + "上海市 上海市 闵行区 31.1127 121.3817,湖北省 武汉市 江岸区 30.6005 114.3093,湖北省 武汉市 江汉区 30.6015 114.2708,"
        + "湖北省 武汉市 武昌区 30.5540 114.3161,湖北省 武汉市 洪山区 30.5004 114.3437,湖北省 武汉市 汉阳区 30.5495 114.2189").split(",")) {
      String[] f = r.split(" ");
      double[] p = gcjToBd(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
      REGIONS.add(new Region(f[0], f[1], f[2], p[0], p[1]));
    }
    for (String c : ("杭州市 30.2741 120.1551 浙A 1.0 0571-8706-6666 1,宁波市 29.8683 121.5440 浙B 1.0 0574-8706-6666 1,"
        + "绍兴市 30.0303 120.5801 浙D 0.9 0575-8706-6666 0,湖州市 30.8930 120.0880 浙E 0.85 0572-8706-6666 0,"
        + "嘉兴市 30.7469 120.7555 浙F 0.9 0573-8706-6666 0,武汉市 30.5928 114.3055 鄂A 0.95 027-8706-6666 1").split(",")) {
      String[] f = c.split(" ");
      double[] p = gcjToBd(Double.parseDouble(f[1]), Double.parseDouble(f[2]));
      CITIES.add(new City(f[0], p[0], p[1], f[3], Double.parseDouble(f[4]), f[5], f[6].equals("1")));
    }
    for (String l : ("1 杭州市 浙江省 绍兴市 -,1 绍兴市 浙江省 杭州市 -,1 杭州市 浙江省 湖州市 -,1 湖州市 浙江省 杭州市 -,1 杭州市 浙江省 嘉兴市 -,"
        + "1 嘉兴市 浙江省 杭州市 -,1 杭州市 浙江省 宁波市 海曙区,1 杭州市 浙江省 宁波市 鄞州区,1 宁波市 浙江省 杭州市 -,"
        + "1 杭州市 上海市 上海市 黄浦区,1 杭州市 上海市 上海市 浦东新区,0 杭州市 浙江省 杭州市 淳安县,0 杭州市 浙江省 湖州市 安吉县").split(",")) {
      String[] f = l.split(" ");
      boolean intercity = f[0].equals("1");
      LINES.add(new Line("L" + (LINES.size() + 1), f[1], f[2], f[3], f[4].equals("-") ? "" : f[4], intercity ? 1 : 0,
          intercity ? 50 : 60, intercity ? 45 : 68, intercity ? 0.6 : 0.5));
    }
    for (String s : ("杭州市 杭州东站 上城区天城路1号 30.2906 120.2126,杭州市 武林广场 拱墅区体育场路 30.2741 120.1630,"
        + "绍兴市 绍兴北站 柯桥区钱陶公路 30.0620 120.5320,绍兴市 城市广场 越城区胜利东路 30.0000 120.5860,"
        + "宁波市 宁波站 海曙区南站东路 29.8620 121.5440,宁波市 天一广场 海曙区中山东路 29.8720 121.5560,"
        + "湖州市 湖州站 吴兴区湖州站路 30.8980 120.0720,嘉兴市 嘉兴南站 南湖区站前路 30.7120 120.7830,"
        + "上海市 人民广场 黄浦区人民大道 31.2310 121.4730,上海市 虹桥站 闵行区申贵路 31.1940 121.3200").split(",")) {
      String[] f = s.split(" ");
      double[] p = gcjToBd(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
      STOPS.add(new Stop(f[0], f[1], f[2], p[0], p[1]));
    }
    String[] labels = "车内整洁,准时到达,服务热情,驾驶平稳,路线熟悉,绕路行驶,准时上车,礼貌友善,爱护车辆".split(",");
    for (int n = 0; n < labels.length; n++) LABELS.add(new Label(String.valueOf(n + 1), labels[n], n < 6 ? 0 : 1));
  }

  /** "杭州" and "杭州市" name the same city. */
  static boolean sameCity(String a, String b) {
    return a != null && b != null && !a.isEmpty() && !b.isEmpty() && a.replaceAll("市$", "").equals(b.replaceAll("市$", ""));
  }

  static City city(String name) {
    for (City c : CITIES) if (sameCity(c.name, name)) return c;
    return null;
  }

  static List<Stop> stops(String city) {
    List<Stop> out = new ArrayList<>();
    for (Stop s : STOPS) if (sameCity(s.city, city)) out.add(s);
    return out;
  }

  /** The region nearest to a BD-09 point, or null when none is within 80 km. */
  static Region locate(double[] p) {
    Region best = null;
    for (Region r : REGIONS) if (p != null && km(p[0], p[1], r.lat, r.lng) < (best == null ? 80 : km(p[0], p[1], best.lat, best.lng))) best = r;
    return best;
  }

  /** The service city named, or else the one the point lies in. */
  static City serviceCity(String name, double[] point) {
    Region r = locate(point);
    return city(name) != null ? city(name) : r == null ? null : city(r.city);
  }

  /** The fare rules of 专车 (2; carModel 1 = goddess car), 快车 (3) or 出租车 (4) in a city; null where it does not run. */
  static Tariff tariff(City c, int bookType, int carModel) {
    double f = c == null ? 0 : c.factor;
    if (c == null || (bookType == 2 && !c.premium)) return null;
    return switch (bookType) {
      case 2 -> new Tariff((carModel == 1 ? 15 : 13) * f, 3, (carModel == 1 ? 3.2 : 2.9) * f, 15, f, 0.6 * f, 0.05, 8);
      case 3 -> new Tariff(8 * f, 2, 1.8 * f, 12, 0.8 * f, 0.4 * f, 0.10, 5);
      case 4 -> new Tariff(11 * f, 3, 2.5 * f, 10, 1.2 * f, 0.5 * f, 0, 0);
      default -> null;
    };
  }

  /** Whether a home tab is open in a city: 1 专车, 2 快车, 3 出租车, 4 城际, 7 景区直通车. */
  static boolean menuOpen(City c, int menuNum) {
    return c != null && switch (menuNum) {
      case 1 -> c.premium;
      case 2, 3 -> true;
      case 4, 7 -> !lines(c.name, menuNum == 4 ? 1 : 0).isEmpty();
      default -> false;
    };
  }

  static List<Line> lines(String fromCity, int flag) {
    List<Line> out = new ArrayList<>();
    for (Line l : LINES) if (l.flag == flag && sameCity(l.from, fromCity)) out.add(l);
    return out;
  }

  /** The line of a flag between two BD-09 points, or null. */
  static Line line(double[] from, double[] to, int flag) {
    Region a = locate(from), b = locate(to);
    for (Line l : a == null || b == null ? List.<Line>of() : lines(a.city, flag)) {
      if (sameCity(l.to, b.city) && (l.toArea.isEmpty() || l.toArea.equals(b.area))) return l;
    }
    return null;
  }

  static CarType carType(String id) {
    for (CarType t : CAR_TYPES) if (t.id.equals(id)) return t;
    return null;
  }

  static Template template(String id) {
    for (Template t : TEMPLATES) if (t.id.equals(id)) return t;
    return null;
  }

  private static final double X_PI = Math.PI * 3000.0 / 180.0;

  static double[] gcjToBd(double lat, double lng) {
    double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI), t = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
    return new double[] {z * Math.sin(t) + 0.006, z * Math.cos(t) + 0.0065};
  }

  /** Great-circle distance in km. */
  static double km(double lat1, double lng1, double lat2, double lng2) {
    double r = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
        + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
    return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }

  static double km(double[] a, double[] b) {
    return km(a[0], a[1], b[0], b[1]);
  }

  /** "lat,lng" to a point; null when the text is not one. */
  static double[] point(String s) {
    String[] p = s == null ? new String[0] : s.split(",");
    try {
      double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
      return p.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
    } catch (RuntimeException e) {
      return null;
    }
  }

  static String text(double[] p) {
    return String.format("%.6f,%.6f", p[0], p[1]);
  }

  static double round(double v) {
    return Math.round(v * 100) / 100.0;
  }

  static String money(double v) {
    return String.format("%.2f", v);
  }
}
