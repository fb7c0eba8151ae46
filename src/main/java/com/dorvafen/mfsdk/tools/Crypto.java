/*
 * Both public methods share one string builder and differ only in the digest algorithm. Key order,
 * the skipping of nulls and the value formatting all change the hash, so the receiver must rebuild
 * exactly the same string from the same map contents. The app key is read from MFAppInfo at call
 * time, so a signature made before it is set uses whatever the field holds then.
 */
package com.dorvafen.mfsdk.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.dorvafen.mfsdk.base.MFAppInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request and response signatures: the entries sorted by key, joined as k=v with '&' (null values
 * skipped), the app key appended, then hashed to lowercase hex. Strings, numbers and booleans are
 * written as they are; other values (nested objects, lists) as JSON with sorted fields.
 */
public class Crypto {

    /** MD5 signature. */
    public static String MakeSignature2(Map<String, Object> params) {
        return digest("MD5", params);
    }

    /** SHA-256 signature. */
    public static String MakeSignature4(Map<String, Object> params) {
        return digest("SHA-256", params);
    }

    private static String digest(String algorithm, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts the keys in case-sensitive String order, so "B" comes
        // before "a", whatever kind of map the caller passed. A null key throws here.
        for (Map.Entry<String, Object> e : new TreeMap<>(params).entrySet()) {
            Object v = e.getValue();
            if (v == null) {
                continue;
            }
            // The separator is written only between entries that are kept, so a skipped null never
            // leaves a double '&'. For example, {b=2, a=1, c=null} becomes "a=1&b=2", with the app
            // key appended directly after it and no separator.
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(v instanceof String || v instanceof Number || v instanceof Boolean
                    ? String.valueOf(v) : JSON.toJSONString(v, SerializerFeature.MapSortField));
        }
        sb.append(MFAppInfo.appKey);
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x keeps leading zeros and prints negative bytes as two digits, so each byte
                // becomes exactly two characters: 32 in all for MD5 and 64 for SHA-256.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5 and SHA-256, so this branch is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }
}
