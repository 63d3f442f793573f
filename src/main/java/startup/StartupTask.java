/*
 * Starts the catalogue sync from the stored state and shares one SyncCallback between the
 * catalogue and newbie requests, so every successful request posts one refresh event on EventBus.
 * Whether a latest timestamp has been stored chooses between the full and the patch request. The
 * newbie request runs in addition when it is turned on and not yet done.
 */
package startup;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obtetro.coloringbynumber.database.MessageCode;
import com.obtetro.coloringbynumber.database.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import app.sync.InitDataLoader;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.GameConfig;
import listener.SyncCallback;

/**
 * Brings the template catalogue up to date when the main screen starts: the full package while
 * nothing has been synced yet, otherwise the changes since the last sync. While the remote config
 * turns newbie pictures on, they are fetched until one fetch has worked. Each sync that brings
 * data asks the home list to refresh.
 */
public class StartupTask {

    public static void run() {
        Context context = AppUtils.getApplication();
        String countryCode = AppUtils.getCountryCode(context);
        // Failures are ignored; the home list keeps what it already shows.
        SyncCallback refresh = new SyncCallback() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new MessageEvent<>(MessageCode.EVENT_REFRESH_MAIN_TEMPLATE));
            }

            @Override
            public void onFailure() {
            }
        };
        long latestTimestamp = GameConfig.getLatestTimestamp();
        // 0 means no sync has stored a timestamp yet, so the full package is fetched; any other
        // value is passed to getPatchData as the point to fetch changes from.
        if (latestTimestamp == 0) {
            InitDataLoader.getServerInitData(refresh, countryCode);
        } else {
            InitDataLoader.getPatchData(refresh, countryCode, latestTimestamp);
        }
        if (AppPrefs.isStartNewbiePic() && !GameConfig.isInitNewBiePic()) {
            // getSystemService can return null on devices without telephony, hence the empty
            // fallbacks.
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String carrier = telephony == null ? "" : telephony.getSimOperatorName();
            String operator = telephony == null ? "" : telephony.getSimOperator();
            // The SIM operator code starts with the 3-digit mobile country code.
            String mcc = !TextUtils.isEmpty(operator) && operator.length() >= 3 ? operator.substring(0, 3) : "";
            // For a five- or six-digit operator code the mcc is its first three digits; an empty
            // or shorter code gives an empty mcc.
            InitDataLoader.getNewBiePic(refresh, carrier, mcc);
        }
    }
}
