// Stand-in for the maker's ads library (its ads manager): no ad server or ad network is reached
// here. It reports the ParamGestionApp it holds, from the main looper as an answer would come,
// and never any ad.
package lib.core.common.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet.Campagne;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import core.common.android.utils.FontManager;
import lib.core.common.tools.RatingListener;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {
    AdsListener listener;
    ParamGestionApp paramGestionApp;

    public interface AdsListener {
        void onClickNative();
        void onLoaded();
        void onCampagne(Campagne campagne);
        void onShowRating();
        void onClosed();
        void onCanShow(boolean canShow);
        void onParamGestionApp(ParamGestionApp paramGestionApp);
        void onNativeLoaded(ObjRecyclerViewAbstract x);
        void onNativeClicked(ObjRecyclerViewAbstract x);
    }

    public AdsManager(Application application, Activity activity, String userId, boolean debug, String urlApi, RatingListener ratingListener, FontManager fontManager, AdsListener listener, ParamGestionApp paramGestionApp) {
        this.listener = listener;
        this.paramGestionApp = paramGestionApp != null ? paramGestionApp : new ParamGestionApp();
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onParamGestionApp(paramGestionApp));
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void refresh() {
    }

    public void removeAds() {
    }

    public List<ObjRecyclerViewAbstract> getNativeAds() {
        return new ArrayList<>();
    }
}
