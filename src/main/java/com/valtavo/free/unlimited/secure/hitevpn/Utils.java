package com.valtavo.free.unlimited.secure.hitevpn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Utils {
    private static final String FLAG_URL = "https://flags.example/";

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The flag image of a country code, e.g. "jp" gives https://flags.example/jp.png.
     */
    public static String getIMGUrl(String code) {
        return FLAG_URL + code.toLowerCase() + ".png";
    }
}
