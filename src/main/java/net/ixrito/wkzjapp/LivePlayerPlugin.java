/*
 * Cordova plugin that, for the play action, opens LivePlayerActivity with the first two arguments
 * as liveId and sessionid in a Bundle under the webArgs extra, and reports success at once.
 */
package net.ixrito.wkzjapp;

import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin "LivePlayer" (res/xml/config.xml) that the site calls to open a live class:
 * cordova.exec(success, error, "LivePlayer", "play", [liveId, sessionid]).
 */
public class LivePlayerPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returning false makes Cordova answer the call as an invalid action.
        if (!"play".equals(action)) {
            return false;
        }
        Bundle bundle = new Bundle();
        // A missing argument throws JSONException from getString.
        bundle.putString("liveId", args.getString(0));
        bundle.putString("sessionid", args.getString(1));
        Intent intent = new Intent(cordova.getActivity(), LivePlayerActivity.class);
        intent.putExtra("webArgs", bundle);
        cordova.getActivity().startActivity(intent);
        callbackContext.success();
        return true;
    }
}
