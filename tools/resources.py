#!/usr/bin/env python3
# Build step: aapt compiles src/main/res and the manifest into target/app.apk; aapt 1 keeps type 1
# for (empty) attr, numbering each type one above R.java, so this shifts every type down by one.
# Given the androidx.test:monitor AAR, it also extracts its classes.jar to target/monitor/ for the
# test class path (Maven cannot unpack an AAR).
import os, struct, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def lower_refs(data):
    """Res_value {size 8, res0 0, TYPE_REFERENCE 1, 0x7fTTxxxx} -> 0x7f(TT-1)xxxx."""
    b = bytearray(data)
    i = b.find(b"\x08\x00\x00\x01")
    while i >= 0:
        if i + 8 <= len(b) and b[i + 7] == 0x7F and b[i + 6] > 1:
            b[i + 6] -= 1
        i = b.find(b"\x08\x00\x00\x01", i + 1)
    return bytes(b)


def shift_table(data):
    b = bytearray(lower_refs(data))
    pos = struct.unpack_from("<H", b, 2)[0]            # past the table header
    while pos < len(b):
        ctype, hsize, size = struct.unpack_from("<HHI", b, pos)
        if ctype == 0x0200:                              # package
            types = pos + struct.unpack_from("<I", b, pos + 268)[0]
            count = struct.unpack_from("<I", b, types + 8)[0]
            at = types + struct.unpack_from("<H", b, types + 2)[0]
            offs = list(struct.unpack_from("<%dI" % count, b, at))
            struct.pack_into("<%dI" % count, b, at, *(offs[1:] + offs[:1]))  # "attr" goes last
            child = pos + hsize
            while child < pos + size:
                ctype, _, csize = struct.unpack_from("<HHI", b, child)
                if ctype in (0x0201, 0x0202) and b[child + 8] == 1:  # attr's empty typeSpec
                    del b[child:child + csize]
                    size -= csize
                    struct.pack_into("<I", b, pos + 4, size)
                    struct.pack_into("<I", b, 4, len(b))
                    continue
                if ctype in (0x0201, 0x0202):            # type, typeSpec
                    b[child + 8] -= 1
                child += csize
        pos += size
    return bytes(b)


def main():
    os.makedirs("target", exist_ok=True)
    subprocess.run(["aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml",
                    "-S", "src/main/res", "-I", FRAMEWORK, "-F", "target/app.ap_"], check=True)
    with zipfile.ZipFile("target/app.ap_") as src, zipfile.ZipFile("target/app.apk", "w") as out:
        for info in src.infolist():
            data = src.read(info)
            if info.filename == "resources.arsc":
                data = shift_table(data)
            elif info.filename == "AndroidManifest.xml":
                data = lower_refs(data)
            out.writestr(info, data)
    if len(sys.argv) > 1:
        os.makedirs("target/monitor", exist_ok=True)
        with zipfile.ZipFile(sys.argv[1]) as aar, open("target/monitor/classes.jar", "wb") as jar:
            jar.write(aar.read("classes.jar"))


if __name__ == "__main__":
    sys.exit(main())
