# Stand-in for the KuguaJob app's PHP backend, for running and testing the app on this machine.
# It keeps all its data in memory, loaded from data.json at start; nothing is written back.
# Usage: python3 stubs/server/server.py [--port 8686] [--data PATH]   (listens on 127.0.0.1 only)
# Each script is served as /<script>.php (GET or POST, params from the query string and/or a
# form-encoded body); /images/... and /download/... answer with placeholder.png's bytes.
import argparse
import datetime as dt
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PLACEHOLDER = os.path.join(HERE, "placeholder.png")
LOCK = threading.Lock()
DB = {}
TODAY = dt.date.today()

DETAIL_KEYS = [
    "schedule_id", "com_id", "date_start", "date_end", "time", "location", "workaddress", "position",
    "vacancies", "content_work", "age_min", "age_max", "gender", "height_min", "height_max",
    "education", "profession", "experience", "shift", "content_shift", "noillness", "appearance",
    "overtime", "alphabet", "math", "salary_detail", "payday", "welfare", "insurance", "food", "stay",
    "contactwindow", "contactno", "remark", "materials", "created_at", "updated_at", "latitude",
    "longitude"]
USER_KEYS = ["mobile", "name", "birthday", "gender", "height", "introducer", "created_at",
             "updated_at", "birthplace"]
FLAGS = ["com_hire", "done_interview_bycom", "deleteduser_bycom", "canceled_byuser", "canceled_bycom"]


# ---------------------------------------------------------------- data

def day(n):
    return (TODAY + dt.timedelta(days=int(n))).isoformat()


def now():
    return dt.datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def load(path):
    global TODAY
    TODAY = dt.date.today()
    with open(path, encoding="utf-8") as f:
        d = json.load(f)
    slots = []
    companies = {c["com_id"]: c for c in d["companies"]}
    for p in d["positions"]:
        c = companies[p["com_id"]]
        for k, v in d["position_defaults"].items():
            p.setdefault(k, v)
        for k in ("location", "location_short", "latitude", "longitude"):
            p.setdefault(k, c[k])
        p.setdefault("workaddress", c["fulladdress"])
        p["date_start"], p["date_end"] = day(p.pop("start_day")), day(p.pop("end_day"))
        p["updated_at"] = p["created_at"] = day(p.pop("updated_day")) + " 10:00:00"
        for s in p.pop("slots"):
            slots.append({"interview_schedule_id": s["id"], "schedule_id": p["schedule_id"],
                          "interview_date": day(s["day"]), "interview_time": s["time"]})
    for b in d["bookings"]:
        b["created_at"] = day(b.pop("created_day")) + " 12:00:00"
        for k in FLAGS:
            b.setdefault(k, 0)
    for i, b in enumerate(d["bookings"], 1):
        s = next(s for s in slots if s["interview_schedule_id"] == b["interview_schedule_id"])
        b.update(id=i, schedule_id=s["schedule_id"])
    for n in d["news"]:
        n["created_date"] = day(n.pop("day"))
    d["slots"] = slots
    d["com_applications"] = []
    DB.clear()
    DB.update(d)


def num(v):
    try:
        return int(str(v).strip())
    except (TypeError, ValueError):
        return None


def find(table, key, value):
    return next((r for r in DB[table] if r[key] == value), None)


def company(cid):
    return find("companies", "com_id", cid)


def position(sid):
    return find("positions", "schedule_id", sid)


def slot(iid):
    return find("slots", "interview_schedule_id", iid)


def user(uid):
    return find("users", "user_id", uid)


def listed():
    """All positions, in the one stable order every list uses: newest updated_at first."""
    return sorted(DB["positions"], key=lambda p: (p["updated_at"], p["schedule_id"]), reverse=True)


def active(b):
    return not (b["canceled_byuser"] or b["canceled_bycom"] or b["deleteduser_bycom"])


def pending(b):
    """An active booking whose interview is today or later (what the user's schedule lists)."""
    return active(b) and slot(b["interview_schedule_id"])["interview_date"] >= today()


def today():
    return dt.date.today().isoformat()


def bookable(s):
    """Booking closes at 15:00 on the day before the interview (server local time)."""
    d = dt.date.fromisoformat(s["interview_date"]) - dt.timedelta(days=1)
    return dt.datetime.now() < dt.datetime.combine(d, dt.time(15, 0))


def applicants(s):
    return [b for b in DB["bookings"]
            if b["interview_schedule_id"] == s["interview_schedule_id"] and active(b)]


def age(birthday):
    try:
        b = dt.date.fromisoformat(str(birthday).strip()[:10])
    except ValueError:
        return ""
    t = dt.date.today()
    return str(t.year - b.year - ((t.month, t.day) < (b.month, b.day)))


def err(msg, **extra):
    return {"error": True, "error_msg": msg, "message": msg, **extra}


def listing(key, rows, empty="no data"):
    """A list reply; error is true when the list is empty (with message/error_msg)."""
    if rows:
        return {"error": False, key: rows}
    return {"error": True, key: [], "message": empty, "error_msg": empty}


# ---------------------------------------------------------------- row shapes

def home_row(p):
    return {"schedule_id": str(p["schedule_id"]), "com_id": str(p["com_id"]),
            "displayname": company(p["com_id"])["displayname"], "position": p["position"],
            "location": p["location"], "salary_min": p["salary_min"], "salary_max": p["salary_max"],
            "updated_at": p["updated_at"]}


def search_row(p):
    return {"schedule_id": str(p["schedule_id"]), "com_id": p["com_id"],
            "displayname": company(p["com_id"])["displayname"], "position": p["position"],
            "location_short": p["location_short"], "salary_min": p["salary_min"],
            "salary_max": p["salary_max"]}


def slot_row(s, with_count=False):
    r = {"interview_schedule_id": str(s["interview_schedule_id"]),
         "interview_date": s["interview_date"], "interview_time": s["interview_time"]}
    if with_count:
        r["number_of_interviewers"] = str(len(applicants(s)))
    return r


def booking_row(b):
    s, p = slot(b["interview_schedule_id"]), position(b["schedule_id"])
    r = {"user_id": str(b["user_id"]), "com_id": str(p["com_id"]),
         "schedule_id": str(b["schedule_id"]), "interview_schedule_id": str(s["interview_schedule_id"]),
         "interview_date": s["interview_date"], "interview_time": s["interview_time"],
         "displayname": company(p["com_id"])["displayname"], "position": p["position"],
         "created_at": b["created_at"]}
    r.update({k: str(int(b[k])) for k in FLAGS})
    return r


def user_reply(u):
    return {"error": False, "user_id": str(u["user_id"]),
            "user": {k: str(u.get(k, "")) for k in USER_KEYS}}


# ---------------------------------------------------------------- A. job-seeker accounts

def register(p, req):
    tag = p.get("tag", "")
    if tag == "login":
        u = find("users", "mobile", p.get("mobile", "").strip())
        if not u or u["pwd"] != p.get("pwd", ""):
            return err("Login credentials are incorrect. Please try again!")
        return user_reply(u)
    if tag != "register":
        return err("Unknown tag")
    mobile, pwd = p.get("mobile", "").strip(), p.get("pwd", "")
    if not mobile or not pwd:
        return err("Required parameters (mobile, pwd) are missing")
    if find("users", "mobile", mobile):
        return err("User already existed")
    t = now()
    u = {k: p.get(k, "") for k in USER_KEYS}
    u.update(user_id=max([x["user_id"] for x in DB["users"]], default=0) + 1, mobile=mobile,
             pwd=pwd, created_at=t, updated_at=t)
    DB["users"].append(u)
    return user_reply(u)


def change_password_personalinfo(p, req):
    tag = p.get("tag", "")
    if tag == "changepersonalinfo":
        u = user(num(p.get("user_id")))
        if not u:
            return err("Unknown user")
        for k in ("name", "birthday", "gender", "height", "introducer", "birthplace"):
            if k in p:
                u[k] = p[k]
        u["updated_at"] = now()
        return user_reply(u)
    if tag == "changepwd":
        u = find("users", "mobile", p.get("mobile", "").strip())
        if not u or not p.get("pwd"):
            return err("Unknown mobile or empty password")
        u["pwd"], u["updated_at"] = p["pwd"], now()
        return {"error": False, "message": "Password updated"}
    return err("Unknown tag")


# ---------------------------------------------------------------- B. company accounts

def com_login(p, req):
    acc = p.get("acc", "")
    c = next((c for c in DB["companies"] if acc and c.get("acc") == acc), None)
    if not c or c.get("pwd") != p.get("pwd", ""):
        return err("Login credentials are incorrect. Please try again!")
    return {"error": False, "com_id": str(c["com_id"]),
            "company": {"acc": c["acc"], "fullname": c["fullname"], "displayname": c["displayname"]}}


def com_apply(p, req):
    fields = ("name", "contactwindow", "email", "contactno")
    if not all(p.get(k, "").strip() for k in fields):
        return err("Required parameters (name, contactwindow, email, contactno) are missing")
    DB["com_applications"].append({**{k: p[k].strip() for k in fields}, "created_at": now()})
    return {"error": False, "message": "Request stored"}


# ---------------------------------------------------------------- C. home, global info, news

def getCounts(p, req):
    return {"error": False, "counts": [{"user_count": str(len(DB["users"])),
                                        "schedule_count": str(len(listed()))}]}


def show_all_company_athome(p, req):
    start, count = num(p.get("start_count", 0)), num(p.get("query_count", 10))
    if start is None or count is None or start < 0 or count < 0:
        return err("Bad start_count/query_count", schedule_list=[])
    return listing("schedule_list", [home_row(x) for x in listed()[start:start + count]])


def check_home_postionUpdate_info(p, req):
    rows = listed()
    if not rows:
        return {"success": 0, "schedule_list": [], "message": "no data"}
    return {"success": 1, "schedule_list": [{"updated_at": rows[0]["updated_at"]}]}


def check_home_trigger_Info(p, req):
    b = DB["banner_releases"][-1]
    return {"error": False, "homeTriggerInfo": [{"release_id": b["release_id"],
            "photo_count": b["photo_count"], "created_at": b["created_at"]}]}


def get_app_Update_Info(p, req):
    r = dict(DB["app_releases"][-1])
    link = r["download_link"]
    if "://" not in link:
        host = req.headers.get("Host") or "127.0.0.1:%d" % req.server.server_address[1]
        r["download_link"] = "http://%s/%s" % (host, link.lstrip("/"))
    return {"error": False, "appUpdateInfo": [r]}


def show_news(p, req):
    news = sorted(DB["news"], key=lambda n: (n["created_date"], n["news_id"]))
    return {"success": 1, "news": [{k: n[k] for k in ("news_id", "title", "content", "created_date")}
                                   for n in news]}


# ---------------------------------------------------------------- D. search

def show_search_result(p, req):
    loc, pos, shift, kw = (p.get(k, "").strip() for k in ("location", "position", "shift", "keyword"))
    salary = p.get("salary", "").strip()
    digits = "".join(ch for ch in salary if ch.isdigit())
    if salary and not digits:
        return err("Bad salary filter", schedule_list=[])
    rows = []
    for x in listed():
        c = company(x["com_id"])
        if loc and not any(loc in x[k] for k in ("location", "location_short", "workaddress")):
            continue
        if pos and pos not in x["position"]:
            continue
        if shift and shift != x["shift"]:
            continue
        if digits and x["salary_max"] < int(digits):
            continue
        if kw and not any(kw in s for s in (x["position"], c["displayname"], c["fullname"],
                                            x["content_work"])):
            continue
        rows.append(search_row(x))
    return listing("schedule_list", rows, "没有符合条件的岗位")


def show_hot_position(p, req):
    def score(x):
        apps = sum(len(applicants(s)) for s in DB["slots"] if s["schedule_id"] == x["schedule_id"])
        favs = sum(1 for f in DB["favorites"] if f["schedule_id"] == x["schedule_id"])
        return apps + favs
    rows = sorted(listed(), key=score, reverse=True)[:20]  # sort is stable: ties keep list order
    return listing("schedule_list", [search_row(x) for x in rows])


def distinct(values):
    return [v for v in dict.fromkeys(values) if v != ""]


def show_location(p, req):
    return {"success": 1, "location": [{"class_2": v} for v in
                                       distinct(x["location_short"] for x in listed())]}


def show_shift(p, req):
    return {"success": 1, "shift": [{"shift": v} for v in distinct(x["shift"] for x in listed())]}


def show_salary(p, req):
    return {"success": 1, "salary": [{"salary_min": str(v)} for v in
                                     sorted(set(x["salary_min"] for x in listed()))]}


def show_position(p, req):
    return {"success": 1, "position": [{"name": v} for v in
                                       distinct(x["position"] for x in listed())]}


# ---------------------------------------------------------------- E. job detail, applying

def show_jobdetail(p, req):
    x = position(num(p.get("schedule_id")))
    if not x:
        return err("Position not found")
    c = company(x["com_id"])
    d = {k: str(x.get(k, "")) for k in DETAIL_KEYS}
    n = sum(len(applicants(s)) for s in DB["slots"] if s["schedule_id"] == x["schedule_id"])
    d.update(fullname=c["fullname"], displayname=c["displayname"], no_of_interviewer=str(n),
             salary_min=x["salary_min"], salary_max=x["salary_max"])
    return {"error": False, "jobdetail": d}


def get_interviewdatetime(p, req):
    sid = num(p.get("schedule_id"))
    # From today on, past the deadline too: apply_interview answers those with request_status 4
    slots = sorted((s for s in DB["slots"] if s["schedule_id"] == sid and s["interview_date"] >= today()),
                   key=lambda s: (s["interview_date"], s["interview_time"]))
    if not slots:
        return {"error": True, "message": "no data", "success": 0, "interview_schedule_list": []}
    return {"error": False, "message": "ok", "success": 1,
            "interview_schedule_list": [slot_row(s) for s in slots]}


def apply_interview(p, req):
    uid, sid = num(p.get("user_id")), num(p.get("schedule_id"))
    s = slot(num(p.get("interview_schedule_id")))
    if not user(uid) or not position(sid) or not s or s["schedule_id"] != sid:
        return err("Required parameters are missing or unknown", request_status=3)
    mine = [b for b in DB["bookings"] if b["user_id"] == uid and pending(b)]
    if any(b["schedule_id"] == sid for b in mine):
        return err("You have already applied for this position", request_status=1)
    for b in mine:
        o = slot(b["interview_schedule_id"])
        if (o["interview_date"], o["interview_time"]) == (s["interview_date"], s["interview_time"]):
            return err("You already have an interview at this date and time", request_status=2)
    if not bookable(s):
        return err("Applications close at 15:00 the day before the interview", request_status=4)
    b = {"id": max([b["id"] for b in DB["bookings"]], default=0) + 1, "user_id": uid,
         "schedule_id": sid, "interview_schedule_id": s["interview_schedule_id"], "created_at": now()}
    b.update({k: 0 for k in FLAGS})
    DB["bookings"].append(b)
    return {"error": False, "request_status": 0, "message": "ok", "schedule_id": str(sid),
            "interview_schedule_id": str(s["interview_schedule_id"]),
            "interview_date": s["interview_date"], "interview_time": s["interview_time"]}


def add_to_favorite(p, req):
    uid, sid = num(p.get("user_id")), num(p.get("schedule_id"))
    if not user(uid) or not position(sid):
        return err("Unknown user or position")
    if any(f["user_id"] == uid and f["schedule_id"] == sid for f in DB["favorites"]):
        return err("Already in favourites")
    DB["favorites"].append({"user_id": uid, "schedule_id": sid, "created_at": now()})
    return {"error": False, "message": "ok"}


def check_user_interview_status(p, req):
    iid, uid = num(p.get("interview_schedule_id")), num(p.get("user_id"))
    rows = [booking_row(b) for b in DB["bookings"] if b["interview_schedule_id"] == iid
            and (uid is None or b["user_id"] == uid)]
    return listing("interview_status_list", rows)


# ---------------------------------------------------------------- F. my favourites area

def user_schedule(uid):
    rows = [b for b in DB["bookings"] if b["user_id"] == uid and pending(b)]
    return sorted(rows, key=lambda b: (slot(b["interview_schedule_id"])["interview_date"],
                                       slot(b["interview_schedule_id"])["interview_time"]))


def user_history(uid):
    rows = [b for b in DB["bookings"] if b["user_id"] == uid]
    return sorted(rows, key=lambda b: (b["created_at"], b["id"]), reverse=True)


def user_favorites(uid):
    return [position(f["schedule_id"]) for f in reversed(DB["favorites"]) if f["user_id"] == uid]


def user_favorite_companies(uid):
    return [company(f["com_id"]) for f in reversed(DB["favorite_companies"]) if f["user_id"] == uid]


def show_myFavoriteCount(p, req):
    uid = num(p.get("user_id"))
    return {"error": False, "myFavoriteCount": [{
        "schedule_Count": len(user_schedule(uid)), "history_Count": len(user_history(uid)),
        "favoirte_Count": len(user_favorites(uid)),
        "favoirteCom_Count": len(user_favorite_companies(uid))}]}


def show_user_schedule(p, req):
    rows = []
    for b in user_schedule(num(p.get("user_id"))):
        r = booking_row(b)
        rows.append({"schedule_id": r["schedule_id"], "interview_schedule_id": r["interview_schedule_id"],
                     "name": r["displayname"],
                     "interview_date": r["interview_date"], "interview_time": r["interview_time"],
                     "user_id": r["user_id"], "position": r["position"]})
    return listing("user_schedule_list", rows)


def user_delete_interview(p, req):
    uid, sid = num(p.get("user_id")), num(p.get("schedule_id"))
    rows = [b for b in user_schedule(uid) if b["schedule_id"] == sid]
    if not rows:
        return err("No active application for this position")
    for b in rows:
        b["canceled_byuser"] = 1
    return {"error": False, "message": "ok"}


def show_user_interview_history(p, req):
    return listing("interview_history_list",
                   [booking_row(b) for b in user_history(num(p.get("user_id")))])


def show_user_favorite(p, req):
    rows = [home_row(x) for x in user_favorites(num(p.get("user_id")))]
    for r in rows:
        del r["updated_at"]
    return listing("schedule_list", rows)


def user_delete_favorite(p, req):
    uid, sid = num(p.get("user_id")), num(p.get("schedule_id"))
    f = next((f for f in DB["favorites"] if f["user_id"] == uid and f["schedule_id"] == sid), None)
    if not f:
        return err("Not in favourites")
    DB["favorites"].remove(f)
    return {"error": False, "message": "ok"}


def show_myFavoriteCom(p, req):
    rows = [{"com_id": str(c["com_id"]), "displayname": c["displayname"], "com_size": c["com_size"],
             "location_short": c["location_short"],
             "positionNumber": str(len(company_positions(c["com_id"])))}
            for c in user_favorite_companies(num(p.get("user_id")))]
    return listing("favoritecomData", rows)


def user_delete_favoriteCom(p, req):
    uid, cid = num(p.get("user_id")), num(p.get("com_id"))
    f = next((f for f in DB["favorite_companies"] if f["user_id"] == uid and f["com_id"] == cid), None)
    if not f:
        return err("Not in favourites")
    DB["favorite_companies"].remove(f)
    return {"error": False, "message": "ok"}


# ---------------------------------------------------------------- G. company pages

def company_positions(cid):
    return [x for x in listed() if x["com_id"] == cid]


def show_enterprise_intro(p, req):
    c = company(num(p.get("com_id")))
    if not c:
        return err("Company not found")
    keys = ("fullname", "displayname", "introduction", "hy_id", "com_size", "com_property", "fax",
            "website", "phonenumber", "latitude", "longitude", "fulladdress")
    return {"error": False, "show_enterprise_intro": {"com_id": str(c["com_id"]),
                                                      **{k: str(c.get(k, "")) for k in keys}}}


def show_enterprise_position_list(p, req):
    rows = [{"schedule_id": str(x["schedule_id"]), "position": x["position"],
             "date_start": x["date_start"], "date_end": x["date_end"], "salary_min": x["salary_min"],
             "salary_max": x["salary_max"], "shift": x["shift"]}
            for x in company_positions(num(p.get("com_id")))]
    return listing("com_position_list", rows)


def add_to_favoriteCom(p, req):
    uid, cid = num(p.get("user_id")), num(p.get("com_id"))
    if not user(uid) or not company(cid):
        return err("Unknown user or company")
    if any(f["user_id"] == uid and f["com_id"] == cid for f in DB["favorite_companies"]):
        return err("Already in favourites")
    DB["favorite_companies"].append({"user_id": uid, "com_id": cid, "created_at": now()})
    return {"error": False, "message": "ok"}


def position_slots(p, upcoming):
    sid, t = num(p.get("schedule_id")), today()
    rows = [s for s in DB["slots"] if s["schedule_id"] == sid
            and (s["interview_date"] >= t) == upcoming]
    rows.sort(key=lambda s: (s["interview_date"], s["interview_time"]), reverse=not upcoming)
    return listing("interview_schedule_list", [slot_row(s, True) for s in rows])


def show_enterprise_interview_schedule_list(p, req):
    return position_slots(p, True)


def show_enterprise_interview_history_schedule_list(p, req):
    return position_slots(p, False)


def show_interviewers(p, req):
    s = slot(num(p.get("interview_schedule_id")))
    rows = []
    for b in applicants(s) if s else []:
        u = user(b["user_id"])
        rows.append({"name": u["name"], "gender": str(u["gender"]), "birthday": age(u["birthday"]),
                     "birthplace": u["birthplace"], "mobile": u["mobile"], "height": str(u["height"])})
    return listing("interviewers", rows)


# ---------------------------------------------------------------- H. map, I. unused

def get_all_com_latlng(p, req):
    return {"error": False, "mapinfo": [
        {"com_id": str(c["com_id"]), "displayname": c["displayname"],
         "latitude_worklocation": c["latitude"], "longitude_worklocation": c["longitude"]}
        for c in DB["companies"]]}


def get_mapinfolist(p, req):
    rows = [{"schedule_id": str(x["schedule_id"]), "position": x["position"],
             "salary_min": x["salary_min"], "salary_max": x["salary_max"], "shift": x["shift"]}
            for x in company_positions(num(p.get("com_id")))]
    return listing("mapinfo", rows)


def show_all_company(p, req):
    rows = [{"com_id": str(x["com_id"]), "displayname": company(x["com_id"])["displayname"],
             "fullname": company(x["com_id"])["fullname"], "position": x["position"],
             "salary": "%d-%d" % (x["salary_min"], x["salary_max"]), "worklocation": x["location"],
             "created_at": x["created_at"], "updated_at": x["updated_at"]} for x in listed()]
    return {"success": 1 if rows else 0, "company": rows, "message": "ok" if rows else "no data"}


def create_schedule(p, req):
    # The app posts only `position` and a fixed, old `updated_at`; the new row gets the current
    # time instead, so Home's refresh check sees the change. com_id is optional (default: first).
    name = p.get("position", "").strip()
    c = company(num(p.get("com_id"))) or DB["companies"][0]
    if not name:
        return {"success": 0, "message": "Required parameter (position) is missing"}
    t, latest = now(), max([x["updated_at"] for x in DB["positions"]], default="")
    if t <= latest:  # keep updated_at rising, so the refresh check always sees a new row
        t = (dt.datetime.fromisoformat(latest) + dt.timedelta(seconds=1)).strftime("%Y-%m-%d %H:%M:%S")
    sid = max([x["schedule_id"] for x in DB["positions"]], default=0) + 1
    x = dict(DB["position_defaults"])
    for k in ("start_day", "end_day", "updated_day"):
        del x[k]
    x.update(schedule_id=sid, com_id=c["com_id"], position=name, shift="", location=c["location"],
             location_short=c["location_short"], workaddress=c["fulladdress"],
             latitude=c["latitude"], longitude=c["longitude"], date_start=day(0), date_end=day(30),
             created_at=t, updated_at=t)
    DB["positions"].append(x)
    iid = max([s["interview_schedule_id"] for s in DB["slots"]], default=0) + 1
    DB["slots"].append({"interview_schedule_id": iid, "schedule_id": sid, "interview_date": day(7),
                        "interview_time": x["time"]})
    return {"success": 1, "message": "ok", "schedule_id": str(sid)}


SCRIPTS = {f.__name__ + ".php": f for f in [
    register, change_password_personalinfo, com_login, com_apply, getCounts,
    show_all_company_athome, check_home_postionUpdate_info, check_home_trigger_Info,
    get_app_Update_Info, show_news, show_search_result, show_hot_position, show_location,
    show_shift, show_salary, show_position, show_jobdetail, get_interviewdatetime, apply_interview,
    add_to_favorite, check_user_interview_status, show_myFavoriteCount, show_user_schedule,
    user_delete_interview, show_user_interview_history, show_user_favorite, user_delete_favorite,
    show_myFavoriteCom, user_delete_favoriteCom, show_enterprise_intro,
    show_enterprise_position_list, add_to_favoriteCom, show_enterprise_interview_schedule_list,
    show_enterprise_interview_history_schedule_list, show_interviewers, get_all_com_latlng,
    get_mapinfolist, show_all_company, create_schedule]}


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer(b"")

    def do_POST(self):
        n = num(self.headers.get("Content-Length")) or 0
        self.answer(self.rfile.read(n) if n > 0 else b"")

    def answer(self, body):
        url = urlsplit(self.path)
        if url.path.startswith(("/images/", "/download/")):
            kind = "image/png" if url.path.startswith("/images/") \
                else "application/vnd.android.package-archive"
            with open(PLACEHOLDER, "rb") as f:
                return self.send(f.read(), kind)
        params = {}
        for text in (url.query, body.decode("utf-8", "replace")):
            for k, v in parse_qs(text, keep_blank_values=True).items():
                params[k] = v[-1]
        fn = SCRIPTS.get(url.path.lstrip("/"))
        try:
            with LOCK:
                reply = fn(params, self) if fn else err("Unknown script", message="No script " + url.path)
        except Exception as e:  # a bad request must still get an error JSON with HTTP 200
            reply = err("Server error: %s" % e, request_status=3, success=0)
        self.send(json.dumps(reply, ensure_ascii=False).encode("utf-8"),
                  "application/json; charset=utf-8")

    def send(self, data, kind):
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.send_header("Cache-Control", "no-cache, no-store")
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the KuguaJob PHP backend.")
    ap.add_argument("--port", type=int, default=8686)
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
    a = ap.parse_args()
    load(a.data)
    server = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    print("stub server listening on http://127.0.0.1:%d/" % a.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
