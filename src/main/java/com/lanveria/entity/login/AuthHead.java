/*
 * Builds the authentication string sent for the game-server handshake. getHead picks a random seed
 * and gathers device, app and account fields into a sorted map through either randomHead or head.
 * It then serialises that map to JSON and appends two encodings of it produced by the application
 * object. The two builders differ in a few fields: how macID is derived, whether BYGUID or an
 * empty sitemid is included, and where the operator name comes from. Each builder also stores its
 * JSON in the static myAuthHead, so the most recent call wins.
 */
package com.lanveria.entity.login;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.APNUtil;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.SimUtil;
import com.lanveria.entity.encry.Hash;
import com.lanveria.entity.encry.Md5;
import com.lanveria.texaspoker.LanveriaApp;

import java.util.Random;
import java.util.TreeMap;

/**
 * @Description: 认证信息
 */
public class AuthHead {

    /**
     * Created on the first getInstance call, with no synchronisation around the null check.
     */
    private static AuthHead authHead;
    private static String myAuthHead;

    public static AuthHead getInstance() {
        if (authHead == null) {
            authHead = new AuthHead();
        }
        return authHead;
    }

    /**
     *  获取认证关键字 and 游戏服务器握手交换key
     */
    public String getHead(int serverTime, String appId, int zuid, String password, int encryKey, int isRand, String version) {

        // nextInt(1000) yields 0..999 and is never negative, and a 0 is then replaced by 1, so the
        // seed always lies in 1..999.
        int zSeed = Math.abs(new Random().nextInt(1000));
        if (zSeed == 0) {
            zSeed = 1;
        }
        StringBuilder auth = new StringBuilder();
        // The layout is version&hexSeed&encode1&encode2. For example, a zSeed of 255 makes the
        // second field "ff".
        auth.append("2.0.0&");
        auth.append(Integer.toHexString(zSeed) + "&");
        // An isRand of exactly 1 selects the random-macID variant; any other value uses head.
        String authString = isRand == 1 ? randomHead(zSeed, serverTime, appId, version, zuid, password)
                : head(zSeed, serverTime, appId, version, zuid, password);
        // Both encodings take the same JSON bytes in the platform default charset. encode1 also
        // receives the seed, and encode2 receives the caller's encryKey.
        auth.append(LanveriaApp.getApplication().encode1(authString.getBytes(), zSeed) + "&");
        auth.append(LanveriaApp.getApplication().encode2(authString.getBytes(), encryKey));
        return auth.toString();
    }

    /**
     *  获取认证关键字 and 游戏服务器握手交换key
     */
    public String randomHead(int zSeed, int serverTime, String appId, String version, int zuid, String password) {
        String binhash = new Hash().giveHash();
        // A null hash becomes an empty string, so the map always carries a binHash entry.
        if (binhash == null) {
            binhash = "";
        }
        // TreeMap keeps the keys in natural String order, with uppercase before lowercase, so in
        // head "BYGUID" sorts ahead of "androidId".
        TreeMap<String, Object> authMap = new TreeMap<>();
        authMap.put("api", serverTime + "");
        authMap.put("appID", appId);
        authMap.put("appVer", String.valueOf(version));
        authMap.put("zSeed", zSeed);
        authMap.put("zUid", zuid);
        authMap.put("blistHash", binListHash());
        authMap.put("binHash", binhash);
        authMap.put("iOSModel", PhoneHelper.getInstance().getModel() + "");
        authMap.put("iOSType", "android");
        authMap.put("iOSVer", PhoneHelper.getInstance().getRelease());
        // Seeded with the current millisecond time, the loop appends 15 digits from 0 to 9, such
        // as "482019375610284". macID is the MD5 of that string and differs from call to call.
        Random rand = new Random(System.currentTimeMillis());
        String imeiFake = "";
        for (int i = 0; i < 15; i++)
            imeiFake += rand.nextInt(10);
        authMap.put("macID", Md5.hash(imeiFake));
        authMap.put("macAddr", PhoneHelper.getInstance().getMacAddress());
        authMap.put("udid", PhoneHelper.getInstance().getImeiId());
        // randomHead sends an empty sitemid where head sends BYGUID.
        authMap.put("sitemid","");
        authMap.put("androidId", getAndroidId());
        authMap.put("m_dtype", Build.MODEL);
        authMap.put("m_pixel", Game.mGame.mWidth +"*"+ Game.mGame.mHeight);
        authMap.put("m_os", Build.VERSION.RELEASE);
        authMap.put("m_network", APNUtil.getNetWorkTypeName(Game.mGame));
        authMap.put("m_operator", APNUtil.getMobileTypeName());
        authMap.put("password", password);
        myAuthHead = new JsonUtil(authMap, 0).toString();
        return myAuthHead;
    }

    /**
     *  获取认证关键字 and 游戏服务器握手交换key
     */
    public String head(int zSeed, int serverTime, String appId, String version, int zuid, String password) {
        String binhash = new Hash().giveHash();
        if (binhash == null) {
            binhash = "";
        }
        TreeMap<String, Object> authMap = new TreeMap<>();
        authMap.put("api", serverTime + "");
        authMap.put("appID", appId);
        authMap.put("appVer", String.valueOf(version));
        authMap.put("zSeed", zSeed);
        authMap.put("zUid", zuid);
        authMap.put("blistHash", binListHash());
        authMap.put("binHash", binhash);
        authMap.put("iOSModel", PhoneHelper.getInstance().getModel() + "");
        authMap.put("iOSType", "android");
        authMap.put("iOSVer", PhoneHelper.getInstance().getRelease());
        // Here macID comes from PhoneHelper.imeiHash rather than from random digits.
        authMap.put("macID", PhoneHelper.getInstance().imeiHash());
        authMap.put("macAddr", PhoneHelper.getInstance().getMacAddress());
        authMap.put("udid", PhoneHelper.getInstance().getImeiId());
        authMap.put("BYGUID", LoginUtil.getGUID(LoginType.GUEST));
        authMap.put("androidId", getAndroidId());
        authMap.put("m_dtype", Build.MODEL);
        authMap.put("m_pixel", Game.mGame.mWidth +"*"+ Game.mGame.mHeight);
        authMap.put("m_os", Build.VERSION.RELEASE);
        authMap.put("m_network", APNUtil.getNetWorkTypeName(Game.mGame));
        // The operator name comes from SimUtil here, but from APNUtil in randomHead.
        authMap.put("m_operator", SimUtil.getOperatorName());
        authMap.put("password", password);
        myAuthHead = new JsonUtil(authMap, 0).toString();
        return myAuthHead;
    }


    // blistHash
    private String binListHash() {
        Signature sign = null;
        try {
            // Only the first signing certificate is used. Its toCharsString is the hex form, which
            // is then MD5-hashed.
            sign = LanveriaApp.getApplication().getPackageManager().getPackageInfo(LanveriaApp.getApplication().getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
        } catch (PackageManager.NameNotFoundException e) {
        }
        return sign.toCharsString() != null ? Md5.hash(sign.toCharsString()) : "";
    }

    private String getAndroidId() {
        String android_id = Settings.System.getString(LanveriaApp.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ID is mapped to an empty string, so the map value is never null.
        return android_id == null ? "" : android_id;
    }
}
