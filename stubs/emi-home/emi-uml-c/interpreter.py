#!/usr/bin/env python3
"""Stand-in for the model's interpreter of the EMI home (a C host program, not available here).

Usage: python3 interpreter.py PORT [BANK_MAX]

Serves one analysis server at a time on localhost:PORT, with the EMI protocol (big-endian;
header = byte code + int size, then the body; reply code = 100 + request code, or 1 = failure):
  2  body: int count, count x (int size, transition bytes) -> 102 + a JSON array of transitions.
     Its own marshaling of one transition is ASCII words: kind [object source (name vertex)...],
     "-" for no name, e.g. "explicit lamp off push on".
  3  body: int n, n x (int length, path of a compiled atom), int m, m x (int length, param)
     -> 103 + one byte per atom: int atom(const int *p) of the loaded library, p = the params.
  4  no body -> 104 + int bank max + int size max (the most bytes of a request 3 body it takes).
"""
import _ctypes
import ctypes
import json
import socketserver
import struct
import sys

BANK_MAX = int(sys.argv[2]) if len(sys.argv) > 2 else 8
SIZE_MAX = 4096


def take(body, offset):
    """Reads an int length, then that many bytes; returns them and the next offset."""
    (length,) = struct.unpack_from(">i", body, offset)
    return body[offset + 4:offset + 4 + length], offset + 4 + length


def translate(body):
    (count,) = struct.unpack_from(">i", body, 0)
    offset, transitions = 4, []
    for _ in range(count):
        data, offset = take(body, offset)
        words = data.decode("ascii").split()
        kind, rest = words[0], words[1:] + ["", ""]
        steps = words[3:]
        vertices = [rest[1]] + steps[1::2]
        transitions.append({"transitionIdKind": kind, "activeObject": rest[0],
                            "source": rest[1], "target": vertices[-1], "vertices": vertices,
                            "transitions": ["" if name == "-" else name for name in steps[0::2]]})
    return json.dumps(transitions).encode("utf-8")


def evaluate(body):
    if len(body) > SIZE_MAX:
        raise ValueError("request larger than the size max")
    (n,) = struct.unpack_from(">i", body, 0)
    offset, paths = 4, []
    for _ in range(n):
        path, offset = take(body, offset)
        paths.append(path.decode("utf-8"))
    (m,) = struct.unpack_from(">i", body, offset)
    offset, params = offset + 4, []
    for _ in range(m):
        param, offset = take(body, offset)
        params.append(int.from_bytes(param, "big", signed=True))
    p = (ctypes.c_int * max(m, 1))(*params)
    results = bytearray()
    for path in paths:
        library = ctypes.CDLL(path)
        results.append(1 if library.atom(p) else 0)
        # Unloaded at once, so that an atom rebuilt under the same path is loaded anew.
        _ctypes.dlclose(library._handle)
    return bytes(results)


SERVICES = {2: translate, 3: evaluate, 4: lambda body: struct.pack(">ii", BANK_MAX, SIZE_MAX)}


class Handler(socketserver.StreamRequestHandler):
    def handle(self):
        while True:
            header = self.rfile.read(5)
            if len(header) < 5:
                return
            code, size = struct.unpack(">bi", header)
            body = self.rfile.read(size)
            try:
                answer = SERVICES[code](body)
                reply = struct.pack(">bi", 100 + code, len(answer)) + answer
            except Exception as error:
                print("request %d failed: %r" % (code, error), file=sys.stderr)
                reply = struct.pack(">bi", 1, 0)
            self.wfile.write(reply)
            self.wfile.flush()


if __name__ == "__main__":
    socketserver.TCPServer.allow_reuse_address = True
    with socketserver.TCPServer(("localhost", int(sys.argv[1])), Handler) as server:
        print("interpreter stand-in listening on port %d" % int(sys.argv[1]), flush=True)
        server.serve_forever()
