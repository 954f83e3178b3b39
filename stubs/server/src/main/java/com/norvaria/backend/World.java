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

  /** An intercity (flag 1) or scenic (flag 0) line to a city, or to one district of it, with the car types chartered on it. */
  record Line(String id, String from, String toProvince, String to, String toArea, int flag, double baseKm, double basePrice, double perKm,
      List<CarType> carTypes) {}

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
    for (String r : ("东江省 云湖市 湖滨区 29.6440 118.2712,东江省 云湖市 青石区 29.6255 118.2888,东江省 云湖市 临江区 29.6621 118.2925,"
        + "东江省 临澜市 澜港区 30.1904 119.0573,东江省 临澜市 望山区 30.1740 119.0325,"
        + "西岭省 北岚市 岚城区 34.7758 111.8363,西岭省 北岚市 新桥区 34.7572 111.8119").split(",")) {
      String[] f = r.split(" ");
      double[] p = gcjToBd(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
      REGIONS.add(new Region(f[0], f[1], f[2], p[0], p[1]));
    }
    for (String c : ("云湖市 29.6418 118.2736 东A 1.0 0911-8706-6666 1,临澜市 30.1893 119.0514 东B 0.9 0912-8706-6666 0,"
        + "北岚市 34.7726 111.8351 西A 0.95 0921-8706-6666 1").split(",")) {
      String[] f = c.split(" ");
      double[] p = gcjToBd(Double.parseDouble(f[1]), Double.parseDouble(f[2]));
      CITIES.add(new City(f[0], p[0], p[1], f[3], Double.parseDouble(f[4]), f[5], f[6].equals("1")));
    }
    // the last field: the ids of the car types chartered on the line, "-" for none
    for (String l : ("1 云湖市 东江省 临澜市 - 1/2/3,1 临澜市 东江省 云湖市 - 1/2,1 云湖市 西岭省 北岚市 岚城区 2,1 云湖市 西岭省 北岚市 新桥区 2,"
        + "1 北岚市 东江省 云湖市 - -,0 云湖市 东江省 云湖市 临江区 -,0 云湖市 东江省 临澜市 望山区 3").split(",")) {
      String[] f = l.split(" ");
      boolean intercity = f[0].equals("1");
      List<CarType> types = new ArrayList<>();
      for (String id : f[5].split("/")) if (carType(id) != null) types.add(carType(id));
      LINES.add(new Line("L" + (LINES.size() + 1), f[1], f[2], f[3], f[4].equals("-") ? "" : f[4], intercity ? 1 : 0,
          intercity ? 50 : 60, intercity ? 45 : 68, intercity ? 0.6 : 0.5, types));
    }
    for (String s : ("云湖市 云湖火车站 湖滨区站前路1号 29.6531 118.2619,云湖市 湖滨广场 湖滨区湖滨路88号 29.6421 118.2740,"
        + "临澜市 临澜东站 澜港区高铁大道8号 30.1975 119.0723,临澜市 澜港中心广场 澜港区人民路1号 30.1894 119.0510,"
        + "北岚市 北岚北站 岚城区站北路2号 34.7880 111.8312,北岚市 新桥汽车站 新桥区新桥路100号 34.7553 111.8121").split(",")) {
      String[] f = s.split(" ");
      double[] p = gcjToBd(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
      STOPS.add(new Stop(f[0], f[1], f[2], p[0], p[1]));
    }
    String[] labels = "车内整洁,准时到达,服务热情,驾驶平稳,路线熟悉,绕路行驶,准时上车,礼貌友善,爱护车辆".split(",");
    for (int n = 0; n < labels.length; n++) LABELS.add(new Label(String.valueOf(n + 1), labels[n], n < 6 ? 0 : 1));
  }

  /** "云湖" and "云湖市" name the same city. */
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
