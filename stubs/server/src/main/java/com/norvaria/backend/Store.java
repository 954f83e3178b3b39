// Stand-in of the app's backend (not the real one): the records it keeps in memory.
package com.norvaria.backend;

import java.util.*;

final class Store {
  private Store() {}

  static final class User {
    final String id, phone;
    final long createdAt = System.currentTimeMillis();
    final Map<String, String> profile = new LinkedHashMap<>(); // the keys of Backend.PROFILE
    final List<Entry> ledger = new ArrayList<>();
    final List<Coupon> coupons = new ArrayList<>();
    final Set<String> claimed = new HashSet<>(), codesUsed = new HashSet<>();
    String secretKey;
    double balance;
    int logins;

    User(String id, String phone, String name) {
      this.id = id;
      this.phone = phone;
      for (String k : Backend.PROFILE) profile.put(k, "");
      profile.put("name", name);
      profile.put("headImgUrl", null);
    }

    String name() {
      return profile.get("name");
    }
  }

  /** One balance movement; incomeType 1 = expense, 0 = income. */
  record Entry(String id, long time, double money, int incomeType, int listType, String start, String end, String source) {}

  record Notice(String id, String userId, String title, String body, long time) {}

  static final class Sms {
    String code, day;
    long sentAt;
    int countToday;
  }

  static final class Driver {
    String id, name, phone, carNum, carColor, brand, city;
    int type; // 2 专车, 3 快车, 4 出租车, 5 城际
    boolean routeOnly;
    double homeLat, homeLng, lat, lng, heading;
    final Deque<double[]> trail = new ArrayDeque<>();
  }

  static final class Order {
    String id, userId, driverId, requestedDriver, routeId, carTypeId, pretime, remark, thankFee, username, proxyName, proxyPhone, startLoc, endLoc;
    String city, area, couponId = "0", cancelReason = "", payType = "", userComment = "", userLabels = "", ownerLabels = "";
    int bookType, pretype, status, carModel, flag, ccType, passengerNum = 1;
    double[] start, end;
    long createdAt, startAt, nextAt, arrivedAt, startedAt, endedAt, updatedAt;
    double km, startFee, mileageFee, distanceFee, waitFee, addFee, totalFee, reductionFee, price, wyPrice, couponFee, yuefee, cancelFee, quotedPrice;
    Integer userStars, ownerStars;

    /** An accepted booking whose time is still far off leaves its driver free meanwhile. */
    boolean held(long now) {
      return status == 3 && nextAt > now && startAt - Backend.HOLD_BEFORE > now;
    }
  }

  static final class Coupon {
    final String id;
    final World.Template t;
    final long getTime;
    int status; // 0 unused, 1 used

    Coupon(String id, World.Template t, long getTime) {
      this.id = id;
      this.t = t;
      this.getTime = getTime;
    }

    boolean expired(long now) {
      return t.days() >= 0 && now > getTime + t.days() * 86_400_000L;
    }

    /** The amount taken off a fare of a book_type (template book_type 0 = any), 0 when the coupon does not apply. */
    double discount(double fare, int bookType) {
      if (status != 0 || (t.bookType() != 0 && t.bookType() != bookType) || fare < t.full()) return 0;
      return World.round(Math.min(fare, t.type() == 1 ? Math.min(fare * (1 - t.money()), t.max()) : t.money()));
    }
  }

  /** A region's gift pack: coupons of templates, one claim per user, open within [from, to]. */
  record Campaign(String id, String title, String province, String city, String area, long from, long to, List<String> templates) {
    boolean open(long now) {
      return from <= now && now <= to;
    }
  }

  static final class Route {
    String id, driverId, fromCity, toCity, status = "0"; // "0" open, "05" cancelled by the driver
    World.Stop from, to;
    long goTime;
    int seats, remaining;
    double[] sign, all; // per seat and whole car: mileage, transfer, stop, road, insurance
  }

  static final class Recharge {
    final String id, userId;
    String channel;
    double amount;
    boolean paid;

    Recharge(String id, String userId, double amount, String channel) {
      this.id = id;
      this.userId = userId;
      this.amount = amount;
      this.channel = channel;
    }
  }
}
