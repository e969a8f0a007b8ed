/*
 * Bridges the AIR call for posting to the user's wall. call reads the network id, the post JSON
 * and an app id, then hands the post to that network's singleton. The outcome arrives later as a
 * status event sent by PostCallback, not as the return value, which is always null.
 */
package com.my.mcsocial;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONException;

public class MCSPostOnUserWallFunction implements FREFunction {

    /**
     * Turns the network's result into an AIR status event, either "postOnUserWallError" or
     * "postOnUserWallSuccess", carrying JSON.
     */
    private class PostCallback implements MCSocial.PostOnWallCallback {

        /**
         * Kept so the error JSON names the network that was asked, since the error JSON is built
         * from this id.
         */
        private final int mSocialId;
        private final FREContext mContext;

        public PostCallback(FREContext context, int socialId) {
            mContext = context;
            mSocialId = socialId;
        }

        @Override
        public void onError(MCSocial social, MCSocialException error) {

            String data = "";
            try {
                // If serialization fails, the event is still sent, with an empty string as data.
                data = MCSJsonUtils.getErrorJSONString(mSocialId, error);
            } catch (JSONException e) {
                Log.e("MCSocial.air", "Fail to serialize error to JSON: " + e.getMessage());
            }

            mContext.dispatchStatusEventAsync("postOnUserWallError", data);
        }

        @Override
        public void onSuccess(MCSocial social, MCSPost post) {
            String data = "";
            try {
                // As with errors, a failed serialization still sends the success event, with empty
                // data.
                data = MCSJsonUtils.toJSONString(post);
            } catch (JSONException e) {
                Log.e("MCSocial.air", "Fail to serialize MCSPost to JSON: " + e.getMessage());
            }

            mContext.dispatchStatusEventAsync("postOnUserWallSuccess", data);
        }
    }

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {

        try {

            // Argument order is network id, post JSON, app id. A missing or mistyped argument
            // throws, is printed by the catch below, and sends no event.
            int socialId = freObjects[0].getAsInt();
            MCSPost post = MCSJsonUtils.postFromJSONString(freObjects[1].getAsString());
            String appId = freObjects[2].getAsString();

            // A post that cannot be built is only logged, and no event is sent.
            if (post == null) {
                Log.e("MCSocial.air", "Post is null");
                return null;
            }

            // Unknown ids are logged and send no event.
            switch (socialId) {
                case MCSocial.FACEBOOK:
                    MCSFacebook.instance().postOnUserWall(post, appId, new PostCallback(freContext, socialId));
                    break;
                case MCSocial.TWITTER:
                    MCSTwitter.instance().postOnUserWall(post, appId, new PostCallback(freContext, socialId));
                    break;
                case MCSocial.ODNOKLASSNIKI:
                    MCSOdnoklassniki.instance().postOnUserWall(post, appId, new PostCallback(freContext, socialId));
                    break;
                case MCSocial.MAILRU:
                    MCSMailRu.instance().postOnUserWall(post, appId, new PostCallback(freContext, socialId));
                    break;
                case MCSocial.VKONTAKTE:
                    MCSVKontakte.instance().postOnUserWall(post, appId, new PostCallback(freContext, socialId));
                    break;
                case MCSocial.GOOGLE_GAMES:
                    MCSGoogleGames.instance().postOnUserWall(post, appId, new PostCallback(freContext, socialId));
                    break;
                case MCSocial.GOOGLE_PLUS:
                    MCSGooglePlus.instance().postOnUserWall(post, appId, new PostCallback(freContext, socialId));
                    break;
                default:
                    Log.e("MCSocial.air", "Unknown social network: " + socialId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
