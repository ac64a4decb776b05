/*
 * Authenticates against the store's MobileAPI3 auth and member services and turns their XML
 * replies into DataAuthType objects. Login and AuthSleepRecover build a per-request key from the
 * reversed device ID and the seconds of the current timestamp. They encrypt the password with AES
 * under a SHA-1-derived key, then send ID, ciphertext, device ID and the same timestamp as query
 * parameters. Replies come from ApiXmlHelper.getDocument and are flattened by
 * ApiXmlHelper.nodeListToMap into loadFromMap calls; member info also walks a nested PhoneInfo
 * list.
 */
package com.quavolio.ebook.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quavolio.ebook.data.DataAuthType;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ApiAuth {
    private static byte[] iv = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    /**
     * Built once from iv and reused by every encrypt call.
     */
    private static AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);

    public static DataAuthType.AuthInfo Login(Context context, String Id, String pw, String AppKey) {
        String time = getTimeStr(),
                udid = getUdid(context);
        // Key text is 16 chars: the first 14 of the reversed device ID plus time positions 12–13,
        // the seconds of the yyyyMMddHHmmss stamp; e.g. udid 123456789012345 reverses to
        // 543210987654321, and at second 07 the key text becomes 5432109876543207.
        String crypto = encrypt(pw, reverseString(udid).substring(0, 14) + time.substring(12, 14));
        return Login(Id, crypto, udid, time, AppKey);
    }

    private static DataAuthType.AuthInfo Login(String Id, String crypto, String udid, String time, String AppKey) {
        Document doc = null;
        try {
            // Only Id is URL-encoded; URLEncoder.encode declares a checked exception, and any
            // exception raised while building the URL or fetching is logged and ends in a null
            // return.
            doc = ApiXmlHelper.getDocument("http://api.ebookstore.example/MobileAPI3/Auth.svc/Login?ID=" + URLEncoder.encode(Id, "utf-8") + "&crypto=" + crypto + "&udid=" + udid + "&time=" + time + (AppKey != null ? "&appKey=" + AppKey : ""));
        } catch (Exception ex) {
            Log.e("ebookstoretest", ex.toString());
        }
        if (doc == null) return null;
        return createAuthInfo( doc);
    }

    /**
     * Sends no credentials; returns null when no document comes back, otherwise parses the reply
     * exactly as Login does.
     */
    public static DataAuthType.AuthInfo LoginNoMem() {
        Document doc = ApiXmlHelper.getDocument("http://api.ebookstore.example/MobileAPI3/Auth.svc/LoginNoMem");
        if (doc == null)
            return null;
        return createAuthInfo(doc);
    }

    public static DataAuthType.AuthInfo AuthSleepRecover(Context context, String Id, String pw, String AppKey) {
        String time = getTimeStr(),
                udid = getUdid(context);
        // Same key derivation and encryption as Login; the request goes to the DormancyUpdate
        // endpoint instead, and nothing here catches exceptions.
        String crypto = encrypt(pw, reverseString(udid).substring(0, 14) + time.substring(12, 14));
        return AuthSleepRecover(Id, crypto, udid, time, AppKey);
    }

    private static DataAuthType.AuthInfo AuthSleepRecover(String Id, String crypto, String udid, String time, String AppKey) {
        Document doc = null;
        doc = ApiXmlHelper.getDocument("http://api.ebookstore.example/MobileAPI3/Auth.svc/DormancyUpdate?ID=" + Id + "&crypto=" + crypto + "&udid=" + udid + "&time=" + time + (AppKey != null ? "&appKey=" + AppKey : ""));
        if (doc == null) return null;
        return createAuthInfo( doc);
    }

    /**
     * Always returns a new AuthInfo; when nodeListToMap yields null, loadFromMap is skipped and
     * the object keeps its defaults.
     */
    public static DataAuthType.AuthInfo createAuthInfo(Document doc) {

        NodeList returnList = doc.getDocumentElement().getChildNodes();
        DataAuthType.AuthInfo r = new DataAuthType.AuthInfo();
        HashMap<String, String> nm = ApiXmlHelper.nodeListToMap(returnList);
        if (nm != null) r.loadFromMap(nm);
        return r;
    }



    public static String getUdid(Context context) {
        String rtn = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // A missing ID or one shorter than 14 characters is replaced by a 15-character fallback,
        // so reverseString(udid).substring(0, 14) in the callers stays in range.
        if (rtn == null || rtn.length() < 14) rtn = "000000000000000";
        return rtn;
    }

    public static String getTimeStr() {
        // Fourteen digits in device-local time; characters 12–13 are the seconds mixed into the
        // key. A new formatter per call means no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        String rtn = f.format(new Date());
        return rtn;
    }

    public static String reverseString(String str) {
        StringBuffer buf = new StringBuffer();

        for (int i = str.length() - 1; i >= 0; i--) {
            buf.append(str.charAt(i));
        }
        return buf.toString();
    }

    private static String encrypt(String data, String key) {
        try {
            // Each key char is cut to its low byte before hashing, so the 16-char key text becomes
            // 16 bytes.
            byte[] keys = new byte[key.length()];
            for (int i = 0; i < key.length(); i++)
                keys[i] = (byte) ((int) key.charAt(i) & 0xFF);
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(keys);
            keys = md.digest();
            // SHA-1 yields 20 bytes; getRealKey cuts them to the 16 bytes an AES-128 key needs.
            keys = getRealKey(keys);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            SecretKeySpec skeySpec = new SecretKeySpec(keys, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, paramSpec);
            char[] encrypted = BASE64Encoder.encode(cipher.doFinal(data.getBytes()));
            String encode_pass = new String(encrypted);
            return encode_pass;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception is printed and the caller receives null instead of a ciphertext.
        return null;
    }

    /**
     * j runs 0, 8, …, 120 while i runs 0 to 15, and j / 8.0 always equals i, so rtn[i] = key[i %
     * key.length]; with a 20-byte SHA-1 digest this is simply its first 16 bytes, while a shorter
     * input would wrap around.
     */
    private static byte[] getRealKey(byte[] key) {
        byte[] rtn = new byte[16];
        int i = 0;
        for (int j = 0; j < 128; j += 8, i++)
            rtn[i] = key[(int) (j / 8.0) % key.length];
        return rtn;
    }

    /**
     * Returns null when no document arrives; otherwise the root's children fill a MemInfo.
     */
    public static DataAuthType.MemInfo GetMemberInfo(String appKey) {
        String url = "http://api.ebookstore.example/MobileAPI3/Member.svc/GetMemberIdNo?appKey=" + appKey;
        Log.d("EbookStoreApi", "GetMemberInfo : " + url);
        Document doc = ApiXmlHelper.getDocument(url);
        if (doc == null) return null;
        return createMemInfo(doc);
    }

    private static DataAuthType.MemInfo createMemInfo(Document doc) {
        if (doc == null) return null;
        Element e = doc.getDocumentElement();
        DataAuthType.MemInfo ret = new DataAuthType.MemInfo();
        NodeList p = e.getChildNodes();
        HashMap<String, String> nm = ApiXmlHelper.nodeListToMap(p);
        if (nm != null) ret.loadFromMap(nm);
        // Only the first child named PhoneInfo, matched case-insensitively, is expanded into the
        // phone list; the break leaves any later ones unread.
        for (int i = 0; i < p.getLength(); i++) {
            Node item = p.item(i);
            if (item.getNodeName().equalsIgnoreCase("PhoneInfo")) {
                ret.PhoneInfo = createPhoneInfo(item.getChildNodes());
                break;
            }
        }
        return ret;
    }

    /**
     * Every child of PhoneInfo goes to createMemberPhoneInfo; nodes without children, such as
     * whitespace text nodes between elements, come back null and are dropped, so the list may be
     * empty but never null.
     */
    private static List<DataAuthType.MemberPhoneInfo> createPhoneInfo(NodeList nodes) {
        List<DataAuthType.MemberPhoneInfo> rtn = new ArrayList<DataAuthType.MemberPhoneInfo>();

        for (int i = 0; i < nodes.getLength(); i++) {
            DataAuthType.MemberPhoneInfo item = createMemberPhoneInfo(nodes.item(i));
            if (item != null) rtn.add(item);
        }
        return rtn;
    }

    private static DataAuthType.MemberPhoneInfo createMemberPhoneInfo(Node n) {
        NodeList p = n.getChildNodes();
        // A node with no children has nothing to map, so it yields null rather than an empty
        // MemberPhoneInfo.
        if (p == null || p.getLength() <= 0) return null;
        DataAuthType.MemberPhoneInfo ret = new DataAuthType.MemberPhoneInfo();
        HashMap<String, String> nm = ApiXmlHelper.nodeListToMap(p);
        if (nm != null) ret.loadFromMap(nm);
        return ret;
    }


}
