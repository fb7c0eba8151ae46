/*
 * Sends game SDK events to the Unity object MFGameSDKGameObject. Parameters are tilde-joined
 * without a trailing separator. fastjson then serializes the message object into a JSON string
 * holding methodName and paramList.
 */
package com.prirolia.morefungame;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class MFCallBack
{
    private static MFCallBack ourInstance = new MFCallBack();

    public static MFCallBack getInstance() {
        return ourInstance;
    }

    public void callback(String methodName, List<Object> paramList) {

        Log.d("GameCallback", methodName);

        UnityMessage unityMessage = new UnityMessage(methodName);

        for (Object para : paramList)
        {
            unityMessage.paramList += para.toString() + "~";
        }

        // Removes the last tilde, so [true, "abc"] yields "true~abc". Every MFGameManager call
        // supplies at least one value, which this cut needs.
        unityMessage.paramList = unityMessage.paramList.substring(0, unityMessage.paramList.length() - 1);

        String jsonString = JSON.toJSONString(unityMessage);

        Log.d("GameCallback", jsonString);

        UnityPlayer.UnitySendMessage("MFGameSDKGameObject", "OnJavaCallback", jsonString);

    }

    public class UnityMessage
    {
        public String methodName;
        public String paramList;

        public UnityMessage(String methodName)
        {
            this.methodName = methodName;
            this.paramList = "";
        }
    }


}
