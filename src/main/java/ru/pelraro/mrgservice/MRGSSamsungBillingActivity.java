/*
 * Works as a blank bridge between the app and an external in-app purchase app. The caller starts
 * it with an intention extra. onCreate opens that app's account screen or payment screen for a
 * result. onActivityResult turns the outcome into one of the ACTION_* broadcasts, with the item
 * id, result object or error details in the EXTRA_* keys, and then finishes. The activity keeps no
 * fields, so everything it needs travels in intents.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

public class MRGSSamsungBillingActivity extends Activity {

    /**
     * Actions of the broadcasts sent from onActivityResult. A login result produces exactly one of
     * these two.
     */
    static protected final String ACTION_LOGIN_SUCCESS = "mrgs.samsung.ipa.login.success";
    static protected final String ACTION_LOGIN_ERROR = "mrgs.samsung.ipa.login.error";

    /**
     * A purchase result produces at most one of these three, and no broadcast at all for an
     * unexpected result code.
     */
    static protected final String ACTION_PURCHASE_SUCCESS = "mrgs.samsung.ipa.purchase.success";
    static protected final String ACTION_PURCHASE_ERROR = "mrgs.samsung.ipa.purchase.error";
    static protected final String ACTION_PURCHASE_CANCELED = "mrgs.samsung.ipa.purchase.canceled";

    /**
     * The item id goes on all three purchase broadcasts; the result object goes only on success,
     * and the code and message only on error.
     */
    static protected final String EXTRA_PURCHASE_ITEM_ID = "mrgs.samsung.extra.purchase.itemId";
    static protected final String EXTRA_PURCHASE_SUCCESS_OBJECT = "mrgs.samsung.extra.purchase.success.object";
    static protected final String EXTRA_PURCHASE_ERROR_CODE = "mrgs.samsung.extra.purchase.error.code";
    static protected final String EXTRA_PURCHASE_ERROR_STRING = "mrgs.samsung.extra.purchase.error.string";

    /**
     * These extras are read from the launching intent in onCreate.
     */
    static protected final String EXTRA_INTENTION = "mrgs.samsung.extra.intention";
    static protected final String EXTRA_ITEM_GROUP_ID = "mrgs.samsung.extra.groupId";
    static protected final String EXTRA_ITEM_ID = "mrgs.samsung.extra.itemId";

    static protected final int INTENTION_LOGIN = 1;
    static protected final int INTENTION_PURCHASE = 2;

    /**
     * Request codes route each startActivityForResult call to its branch in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 1001;
    private static final int REQUEST_PURCHASE = 1002;

    public MRGSSamsungBillingActivity() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        MRGSPayLog.log("SamsungBilling ", "MRGSSamsungBillingActivity onActivityResult");
        switch (requestCode) {
            case REQUEST_LOGIN:
                // Any result other than RESULT_OK, including a cancel, is reported as a login
                // error.
                if (resultCode == RESULT_OK) {
                    sendBroadcast(new Intent(ACTION_LOGIN_SUCCESS));
                    MRGSPayLog.log("SamsungBilling ", "MRGSSamsungBillingActivity login ok");
                } else {
                    sendBroadcast(new Intent(ACTION_LOGIN_ERROR));
                    MRGSPayLog.log("SamsungBilling ", "MRGSSamsungBillingActivity login error");
                }
                finish();
                break;
            case REQUEST_PURCHASE:
                String itemId = "";
                String resultString = "";
                String thirdPartyName = "";
                // The default is non-zero, so a missing extras bundle counts as a failure, not a
                // success.
                int statusCode = 1;
                Bundle extras = intent != null ? intent.getExtras() : null;
                // getting purchase result
                if (extras != null) {
                    thirdPartyName = extras.getString("THIRD_PARTY_NAME");
                    statusCode = extras.getInt("STATUS_CODE");
                    resultString = extras.getString("ERROR_STRING");
                    itemId = extras.getString("ITEM_ID");

                    MRGSLog.v("3rdParty Name : " + thirdPartyName + "\n"
                            + "ItemId        : " + itemId + "\n"
                            + "StatusCode    : " + statusCode + "\n"
                            + "errorString   : " + resultString);
                }

                // A status of 0 can only come from extras, so extras is non-null on the success
                // path, where RESULT_OBJECT is read.
                if (resultCode == RESULT_OK) {
                    if (statusCode == 0) {
                        Intent success = new Intent(ACTION_PURCHASE_SUCCESS);
                        success.putExtra(EXTRA_PURCHASE_ITEM_ID, itemId);
                        success.putExtra(EXTRA_PURCHASE_SUCCESS_OBJECT, extras.getString("RESULT_OBJECT"));
                        sendBroadcast(success);
                        MRGSPayLog.log("SamsungBilling ", "MRGSSamsungBillingActivity purchase item (" + itemId + ") ok.");
                    } else {
                        Intent error = new Intent(ACTION_PURCHASE_ERROR);
                        error.putExtra(EXTRA_PURCHASE_ITEM_ID, itemId);
                        error.putExtra(EXTRA_PURCHASE_ERROR_CODE, statusCode);
                        error.putExtra(EXTRA_PURCHASE_ERROR_STRING, resultString);
                        sendBroadcast(error);
                        MRGSPayLog.log("SamsungBilling ", "MRGSSamsungBillingActivity purchase item (" + itemId + ") error: " + resultString);
                    }
                } else if (resultCode == 0) {
                    Intent closed = new Intent(ACTION_PURCHASE_CANCELED);
                    closed.putExtra(EXTRA_PURCHASE_ITEM_ID, itemId);
                    sendBroadcast(closed);
                    MRGSPayLog.log("SamsungBilling ", "MRGSSamsungBillingActivity purchase item (" + itemId + ") cancel.");
                }
                finish();
                break;
            default:
                // Results for other request codes go to the base class and do not finish the
                // activity.
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MRGSPayLog.log("SamsungBilling ", "MRGSSamsungBillingActivity onCreate");
        super.onCreate(savedInstanceState);
        // An empty layout keeps the window blank while the external screen is on top.
        RelativeLayout mRl = new RelativeLayout(this);
        setContentView(mRl);
        Intent launchIntent = getIntent();
        // A missing intention extra defaults to login.
        int intention = launchIntent.getIntExtra(EXTRA_INTENTION, INTENTION_LOGIN);
        switch (intention) {
            case INTENTION_LOGIN:
                MRGSPayLog.log("SamsungBilling ", "MRGSSamsungBillingActivity. Login.");
                // The screen is started by explicit component name, so if that package is not
                // installed, startActivityForResult throws ActivityNotFoundException.
                ComponentName compname = new ComponentName("com.sec.android.iap", "com.sec.android.iap.activity.AccountActivity");
                Intent intent = new Intent();
                intent.setComponent(compname);
                startActivityForResult(intent, REQUEST_LOGIN);
                break;
            case INTENTION_PURCHASE:
                MRGSPayLog.log("SamsungBilling ", "MRGSSamsungBillingActivity. Purchase.");
                Bundle extra = new Bundle();
                // The item group id and item id are copied from the launching intent; if either is
                // missing, null is passed on.
                extra.putString("THIRD_PARTY_NAME", this.getPackageName());
                extra.putString("ITEM_GROUP_ID", launchIntent.getStringExtra(EXTRA_ITEM_GROUP_ID));
                extra.putString("ITEM_ID", launchIntent.getStringExtra(EXTRA_ITEM_ID));

                ComponentName compName = new ComponentName("com.sec.android.iap", "com.sec.android.iap.activity.PaymentMethodListActivity");

                Intent paymentActivity = new Intent(Intent.ACTION_MAIN);
                paymentActivity.addCategory(Intent.CATEGORY_LAUNCHER);
                paymentActivity.setComponent(compName);
                paymentActivity.putExtras(extra);
                startActivityForResult(paymentActivity, REQUEST_PURCHASE);
                break;
            default:
                // An unknown intention is only logged. Nothing is started, no broadcast is sent
                // and the activity is not finished.
                String message = String.format("Unknown intention for MRGSSamsungBillingActivity: %d", intention);
                MRGSLog.error(message);
                MRGSPayLog.log("SamsungBilling ", message);
                break;
        }
    }
}
