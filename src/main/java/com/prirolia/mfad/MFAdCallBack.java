/*
 * Delivers ad events to Unity as JSON. The parameters are tilde-joined into one string, paired
 * with the method name and sent through UnitySendMessage. A single eagerly created instance is
 * shared via getInstance.
 */
package com.prirolia.mfad;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that sends ad events to the Unity object "PriroliaAdsGameObject" as JSON with
 * methodName and paramList.
 */
public class MFAdCallBack {
    private static final MFAdCallBack ourInstance = new MFAdCallBack();

    public static final MFAdCallBack getInstance() {
        return ourInstance;
    }

    public  void callback(String methodName, List<Object> paramList) {
        Log.d("AdsCallback", methodName);
        UnityMessage unityMessage = new UnityMessage(methodName);
        for (Object para : paramList) {
            unityMessage.paramList += para.toString() + "~";
        }
        // Drops the trailing tilde left by the loop, so ["1", true] becomes "1~true" rather than
        // "1~true~". Every caller in MFAdManager passes at least one value, which this cut relies
        // on.
        unityMessage.paramList = unityMessage.paramList.substring(0, unityMessage.paramList.length() - 1);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodName", unityMessage.methodName);
            jsonObject.put("paramList", unityMessage.paramList);
            UnityPlayer.UnitySendMessage("PriroliaAdsGameObject", "OnJavaCallback", jsonObject.toString());
        } catch (JSONException e) {
            Log.e("ADCallBack", e.getMessage());
        }
    }

    public class UnityMessage {
        public String methodName;
        public String paramList;

        public UnityMessage(String methodName) {
            this.methodName = methodName;
            this.paramList = "";
        }
    }
}
