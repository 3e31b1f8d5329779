# Stand-in for the video platform's API, geolocation, analytics ping and licence servers, used by
# the tests and the example. It answers from the files under data/ (players, partners, skins, ad
# schedules, videos and playlists by id; media, images, storyboards and VAST files by path),
# records every analytics and debug ping, and refuses every licence request.
#
#   python3 stubs/server/platform_server.py [--port N]      (default 8765; 0 picks a free port)
#
# "{base}" in the data is written as this server's own http://127.0.0.1:PORT/ in every answer.

import argparse
import json
import mimetypes
import os
import re
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
TEXT_TYPES = {".json": "application/json", ".vtt": "text/vtt", ".xml": "application/xml",
              ".mpd": "application/dash+xml"}
LICENCE_PATH = "license/widevine"

pings = []
pings_lock = threading.Lock()


class NotFound(Exception):
    pass


class BadRequest(Exception):
    pass


def read_json(*parts):
    path = os.path.join(DATA, *parts)
    if not os.path.isfile(path):
        raise NotFound(path)
    with open(path, encoding="utf-8") as f:
        return json.load(f)


def all_videos():
    folder = os.path.join(DATA, "videos")
    videos = [read_json("videos", name) for name in os.listdir(folder) if name.endswith(".json")]
    return sorted(videos, key=lambda video: video["id"])


def videos_by_id(ids):
    return [read_json("videos", "%d.json" % video_id) for video_id in ids]


def player_answer(player_id, videos, playlist=None):
    """The Api answer: the player's settings with its partner, skin and ad schedule, and videos."""
    record = read_json("players", "%s.json" % player_id)
    player = record["player"]
    schedule_id = player.get("ad_schedule_id") if isinstance(player, dict) else None
    return {
        "player": player,
        "partner": read_json("partners", "%d.json" % record["partner"]),
        "playlist": playlist,
        "video": videos,
        "adSchedule": read_json("adschedules", "%s.json" % schedule_id) if schedule_id else None,
        "related": [],
        "skin": read_json("skins", "%d.json" % record["skin"]),
    }


def number(query, name, default):
    values = query.get(name)
    if not values:
        return default
    if not values[0].isdecimal():
        raise BadRequest(name)
    return int(values[0])


def api_answer(parts, query):
    """The JSON answer for an API path split at "/", or None when the path is not an API path."""
    if parts == ["location"]:
        return read_json("location.json")
    if len(parts) < 2 or parts[0] != "player" or not parts[1].isdecimal():
        return None
    player_id = int(parts[1])
    rest = parts[2:]
    if not rest:
        return player_answer(player_id, [])
    if rest == ["latest"]:
        return player_answer(player_id, sorted(all_videos(), key=lambda v: v["id"], reverse=True))
    if len(rest) != 2:
        return None
    kind, key = rest
    if kind == "video" and key.isdecimal():
        return player_answer(player_id, videos_by_id([int(key)]))
    if kind == "playlist" and key.isdecimal():
        playlist = read_json("playlists", "%s.json" % key)
        ids = playlist["videos"]
        offset = number(query, "offset", 0)
        size = number(query, "size", len(ids))
        header = {name: value for name, value in playlist.items() if name != "videos"}
        return player_answer(player_id, videos_by_id(ids[offset:offset + size]), header)
    if kind == "channel" and key.isdecimal():
        videos = [v for v in all_videos() if (v.get("channel") or {}).get("id") == int(key)]
    elif kind == "tag":
        videos = [v for v in all_videos() if key in v.get("tags", [])]
    else:
        return None
    if not videos:
        raise NotFound(key)
    return player_answer(player_id, videos)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "PlatformStandIn/1"

    def base(self):
        return "http://127.0.0.1:%d/" % self.server.server_address[1]

    def do_HEAD(self):
        self.handle_request(send_body=False)

    def do_GET(self):
        self.handle_request(send_body=True)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            self.rfile.read(length)
        if urlsplit(self.path).path.strip("/") == LICENCE_PATH:
            self.reply(403, b"licence refused\n", "text/plain", True)
        else:
            self.reply(404, b"not found\n", "text/plain", True)

    def handle_request(self, send_body):
        url = urlsplit(self.path)
        path = unquote(url.path).strip("/")
        query = parse_qs(url.query, keep_blank_values=True)
        try:
            if path == "pings":
                with pings_lock:
                    body = json.dumps(pings, indent=2)
                self.reply(200, body.encode("utf-8"), "application/json", send_body)
            elif path.split("/")[-1] == "ping.gif" or (path == "" and "p" in query):
                if send_body:
                    with pings_lock:
                        pings.append(self.path)
                with open(os.path.join(DATA, "images", "pixel.gif"), "rb") as f:
                    self.reply(200, f.read(), "image/gif", send_body)
            elif path == LICENCE_PATH:
                self.reply(403, b"licence refused\n", "text/plain", send_body)
            else:
                answer = api_answer(path.split("/"), query)
                if answer is not None:
                    body = json.dumps(answer, indent=2).replace("{base}", self.base())
                    self.reply(200, body.encode("utf-8"), "application/json", send_body)
                else:
                    self.send_file(path, send_body)
        except NotFound:
            self.reply(404, b"not found\n", "text/plain", send_body)
        except BadRequest:
            self.reply(400, b"bad parameter\n", "text/plain", send_body)

    def send_file(self, path, send_body):
        file = os.path.realpath(os.path.join(DATA, path))
        if not file.startswith(DATA + os.sep) or not os.path.isfile(file):
            raise NotFound(path)
        extension = os.path.splitext(file)[1].lower()
        with open(file, "rb") as f:
            body = f.read()
        if extension in TEXT_TYPES:
            body = body.replace(b"{base}", self.base().encode("ascii"))
            content_type = TEXT_TYPES[extension]
        else:
            content_type = mimetypes.guess_type(file)[0] or "application/octet-stream"
        match = re.fullmatch(r"bytes=(\d*)-(\d*)", self.headers.get("Range", "").strip())
        if not match or match.groups() == ("", ""):
            self.reply(200, body, content_type, send_body)
            return
        first, last = match.groups()
        end = len(body) - 1
        if not first:
            start = max(len(body) - int(last), 0)
        else:
            start = int(first)
            if last:
                end = min(int(last), end)
        if start >= len(body) or start > end:
            self.reply(416, b"", content_type, send_body, {"Content-Range": "bytes */%d" % len(body)})
            return
        self.reply(206, body[start:end + 1], content_type, send_body,
                   {"Content-Range": "bytes %d-%d/%d" % (start, end, len(body))})

    def reply(self, code, body, content_type, send_body, headers=None):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Accept-Ranges", "bytes")
        for name, value in (headers or {}).items():
            self.send_header(name, value)
        self.end_headers()
        if send_body:
            self.wfile.write(body)


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the video platform's servers.")
    parser.add_argument("--port", type=int, default=8765)
    port = parser.parse_args().port
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print("listening on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
