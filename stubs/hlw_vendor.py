#!/usr/bin/env python3
"""Stand-in for the ECG interpretation vendor's (好络维) HTTP API, not the real service.

The server reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080),
so it answers whatever host a request names and routes on the path alone:
  POST /oauth/token   form: grant_type client_credentials or refresh_token_user
  POST /mini/api/     JSON {reqHead, body}, both JSON strings
It analyses no ECG: a result's report is made from the upload's symptoms and pastHistory.
Users, orders and issued tokens are kept in hlw_vendor_state.json beside this file.
Usage: python3 stubs/hlw_vendor.py [port]   (default 18080, listens on 127.0.0.1)
"""
import json
import os
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

# the vendor's doctors: mobile -> doctorNo, orders are assigned to them in turn
DOCTORS = {"13800000001": "D1001", "13800000002": "D1002"}
STATE_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "hlw_vendor_state.json")
LOCK = threading.Lock()


def load_state():
    try:
        with open(STATE_FILE, encoding="utf-8") as f:
            return json.load(f)
    except FileNotFoundError:
        return {"tokens": [], "refresh_tokens": [], "users": {}, "orders": {}}


state = load_state()


def save_state():
    with open(STATE_FILE + ".tmp", "w", encoding="utf-8") as f:
        json.dump(state, f, ensure_ascii=False)
    os.replace(STATE_FILE + ".tmp", STATE_FILE)


def new_tokens():
    access, refresh = secrets.token_hex(16), secrets.token_hex(16)
    state["tokens"].append(access)
    state["refresh_tokens"].append(refresh)
    save_state()
    return {"access_token": access, "refresh_token": refresh, "token_type": "bearer", "expires_in": 7200}


def token(form):
    grant = form.get("grant_type")
    if grant == "client_credentials" and form.get("client_id") and form.get("client_secret"):
        return 200, new_tokens()
    if grant == "refresh_token_user" and form.get("refresh_token_user") in state["refresh_tokens"]:
        return 200, new_tokens()
    return 400, {"error": "invalid_grant", "error_description": "授权信息无效"}


def reply(data=None, code="000", msg="成功"):
    body = {} if data is None else {"data": json.dumps(data, ensure_ascii=False)}
    return {"reqHead": json.dumps({"respCode": code, "respMsg": msg}, ensure_ascii=False),
            "body": json.dumps(body, ensure_ascii=False)}


def fail(msg):
    return reply(code="001", msg=msg)


def mini_api(request):
    head = json.loads(request.get("reqHead") or "{}")
    body = json.loads(request.get("body") or "{}")
    auth = head.get("authorization") or ""
    if not auth.lower().startswith("bearer") or auth[len("bearer"):].strip() not in state["tokens"]:
        return fail("token无效或已过期")
    function_id = head.get("functionId")
    if function_id == "XHJD001107001" and not body.get("userId"):
        user_id = "U" + secrets.token_hex(6)
        state["users"][user_id] = body
        save_state()
        return reply({"userId": user_id})
    if function_id == "XHJD001107001":
        if body["userId"] not in state["users"]:
            return fail("用户不存在")
        report_no = "R" + secrets.token_hex(8)
        doctor_nos = list(DOCTORS.values())
        body["doctorNo"] = doctor_nos[len(state["orders"]) % len(doctor_nos)]
        body["analyzeTime"] = int(body.get("length") or 0) * 2
        state["orders"][report_no] = body
        save_state()
        return reply({"reportNo": report_no, "analyzeTime": body["analyzeTime"]})
    if function_id == "XHJD001105001":
        order = state["orders"].get(body.get("reportNo"))
        if order is None:
            return fail("订单不存在")
        report = {"ecg_result_tz": "症状: " + str(order.get("symptoms")),
                  "ecg_result": "待医生确认",
                  "abnor_analysis": "疾病史: " + str(order.get("pastHistory")),
                  "suggestions": "如有不适请及时就医",
                  "care": "规律作息,适量运动"}
        return reply({"reportNo": body["reportNo"], "remoteEcgUserId": order["userId"],
                      "analyzeTime": order["analyzeTime"], "doctorNo": order["doctorNo"], "orderStatus": 3,
                      "report": json.dumps(report, ensure_ascii=False)})
    if function_id == "XHJD001106001":
        if body.get("mobile") not in DOCTORS:
            return fail("医生不存在")
        return reply({"doctorNo": DOCTORS[body["mobile"]]})
    if function_id == "XHJD001106002":
        return reply({"num": sum(1 for o in state["orders"].values() if o["doctorNo"] == body.get("doctorNo"))})
    return fail("未知的functionId")


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        path = urlsplit(self.path).path
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        with LOCK:
            if path == "/oauth/token":
                status, answer = token({k: v[0] for k, v in parse_qs(raw).items()})
            elif path.rstrip("/") == "/mini/api":
                status, answer = 200, mini_api(json.loads(raw))
            else:
                status, answer = 404, {"error": "not_found"}
        data = json.dumps(answer, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
