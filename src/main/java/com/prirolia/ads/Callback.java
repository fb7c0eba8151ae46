/*
 * Turns a method name and parameter list into a single string message for Unity. The parameters
 * are flattened into one tilde-joined string, wrapped with the name in a JSON object, and
 * delivered through UnitySendMessage; nothing is returned to the caller.
 */
package com.prirolia.ads;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards a native event to the Unity object "PriroliaAdsGameObject" as a JSON string with the
 * keys methodName and paramList.
 */
public class Callback {
    public  void callback(String methodName, List<Object> paramList) {
        Log.d("AdsCallback", methodName);
        UnityMessage unityMessage = new UnityMessage(methodName);
        // Every parameter is followed by a tilde, so the list ["a", 2] becomes "a~2~", keeping a
        // trailing separator.
        for (Object para : paramList) {
            unityMessage.paramList += para.toString() + "~";
        }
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
